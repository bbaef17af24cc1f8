/*
 * Stores statistics protobuf messages in a cache file and later reads one back to post it.
 * saveProtoInfoToFile checks the action code (5, 7, 9, 11 or 13) against the message's runtime
 * type, makes sure the file and its folders exist, and appends the message bytes.
 * readProtoInfoFromFile parses the file as the type for that code and sends the encoded bytes to
 * NetworkUtil.postProtoInfo. The file has no type tag, so both calls must use the same code for a
 * given path.
 */
package com.xiaomi.mobilestats.common;

import com.xiaomi.mobilestats.data.ProtoMsg;
import com.xiaomi.mobilestats.object.Msg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProtoUtil {
	public static void saveProtoInfoToFile(int action, Object msg, String cachPath){
		// A null message or empty path returns before any file is created.
		if(msg == null || StringUtils.isEmpty(cachPath)){
			return;
		}
		ProtoMsg.StatsMsg.EventMsg eventMsg = null;
		ProtoMsg.StatsMsg.PageMsg pageMsg = null;
		ProtoMsg.StatsMsg.ClientMsg clientMsg = null;
		ProtoMsg.StatsMsg.CrashMsg crashMsg = null;
		ProtoMsg.StatsMsg.ErrorMsg errorMsg = null;
		
		FileOutputStream fos = null;
		// This runs before the action check, so an unknown action or wrong type still leaves an
		// empty file on disk.
		checkAndCreateFile(cachPath);
		
		try {
			// A stream opens only when the message type matches its code; for example, action 5
			// with an EventMsg returns without writing.
			switch(action){
			case 11:
				if(msg instanceof ProtoMsg.StatsMsg.ErrorMsg){
					errorMsg = (ProtoMsg.StatsMsg.ErrorMsg) msg;
					// Append mode adds each message after the earlier bytes instead of replacing
					// the file.
					fos = new FileOutputStream(cachPath, true);
				}else{
					return;
				}
				break;
			case 5:
				if(msg instanceof ProtoMsg.StatsMsg.PageMsg){
					pageMsg = (ProtoMsg.StatsMsg.PageMsg) msg;
					fos = new FileOutputStream(cachPath, true);
				}else{
					return;
				}
				break;
			case 7:
				if(msg instanceof ProtoMsg.StatsMsg.EventMsg){
					eventMsg = (ProtoMsg.StatsMsg.EventMsg) msg;	
					fos = new FileOutputStream(cachPath, true);
				}else{
					return;
				}
				break;
			case 9:
				if(msg instanceof ProtoMsg.StatsMsg.ClientMsg){
					clientMsg = (ProtoMsg.StatsMsg.ClientMsg) msg;
					fos = new FileOutputStream(cachPath, true);
				}else{
					return;
				}
				break;
			case 13:
				if(msg instanceof ProtoMsg.StatsMsg.CrashMsg){
					crashMsg = (ProtoMsg.StatsMsg.CrashMsg) msg;
					fos = new FileOutputStream(cachPath, true);
				}else{
					return;
				}
				break;
			default:
				return;
			}
			
			// Only one of these references can be set, since each case assigns one.
			if(eventMsg != null){
				eventMsg.writeTo(fos);
			}
			if(pageMsg != null){
				pageMsg.writeTo(fos);
			}
			if(clientMsg != null){
				clientMsg.writeTo(fos);
			}
			if(crashMsg != null){
				crashMsg.writeTo(fos);
			}
			if(errorMsg != null){
				errorMsg.writeTo(fos);
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				// fos stays null on the early-return paths, so nothing is flushed or closed there.
				if(fos != null){
					fos.flush();
					fos.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Failures are only printed, and the caller goes on to open the stream.
	 */
	private static void checkAndCreateFile(String cachPath){
		File file = new File(cachPath);
		File pparent = file.getParentFile();
		if(!pparent.exists()){
			pparent.mkdirs();  
		}
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null for an empty path, a missing file, an unknown action or a read error; otherwise
	 * it returns whatever postProtoInfo gives back.
	 */
	public static Msg readProtoInfoFromFile(int action, String cachPath){
		Msg postMsg = null;
		FileInputStream fis = null;
		if(StringUtils.isEmpty(cachPath)){
			return postMsg;
		}
		File file = new File(cachPath);
		if(file != null && !file.exists()){
			return postMsg;
		}
		
		try {
			switch(action){
			case 11:
				fis = new FileInputStream(cachPath);
				// parseFrom reads to the end of the stream, so several appended messages come back
				// merged into one.
				ProtoMsg.StatsMsg.ErrorMsg msg11 = ProtoMsg.StatsMsg.ErrorMsg.parseFrom(fis);
				if(msg11 != null){
					postMsg = NetworkUtil.postProtoInfo(11,
							StringUtils.encodeBytesData(msg11.toByteArray()));
				}
				break;
			case 5:
				fis = new FileInputStream(cachPath);
				ProtoMsg.StatsMsg.PageMsg msg5 = ProtoMsg.StatsMsg.PageMsg.parseFrom(fis);
				if(msg5 != null){
					postMsg = NetworkUtil.postProtoInfo(5,
							StringUtils.encodeBytesData(msg5.toByteArray()));
				}
				break;
			case 7:
				fis = new FileInputStream(cachPath);
				ProtoMsg.StatsMsg.EventMsg msg7 = ProtoMsg.StatsMsg.EventMsg.parseFrom(fis);
				if(msg7 != null){
					postMsg = NetworkUtil.postProtoInfo(7,
							StringUtils.encodeBytesData(msg7.toByteArray()));
				}
				break;
			case 9:
				fis = new FileInputStream(cachPath);
				ProtoMsg.StatsMsg.ClientMsg msg9 = ProtoMsg.StatsMsg.ClientMsg.parseFrom(fis);
				if(msg9 != null){
					postMsg = NetworkUtil.postProtoInfo(9,
							StringUtils.encodeBytesData(msg9.toByteArray()));
				}
				break;
			case 13:
				fis = new FileInputStream(cachPath);
				ProtoMsg.StatsMsg.CrashMsg msg13 = ProtoMsg.StatsMsg.CrashMsg.parseFrom(fis);
				if(msg13 != null){
					postMsg = NetworkUtil.postProtoInfo(13,
							StringUtils.encodeBytesData(msg13.toByteArray()));
				}
				break;
			default:
				break;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return postMsg;
	}
}
