/*
 * Serializable lookup from group code strings to arrays of authority code strings. initUserGroup
 * builds the table for each instance, and getUserAuthority reads it. getInstance lazily creates
 * one shared instance.
 */
package com.xiaomi.d.aclient.lib.model;

import java.io.Serializable;
import java.util.HashMap;

public class UserGroupEntity implements Serializable{

	private static final long serialVersionUID = -6041525948568235043L;
	
	private static UserGroupEntity _instance = null;
	public static UserGroupEntity getInstance() {
		if(_instance == null){
			_instance = new UserGroupEntity();
		}
		return _instance;
	}
	public UserGroupEntity(){
		// vUserGroup's field initializer runs before this constructor body, so this check always
		// sees null and each new instance builds its own table.
		if(vUserGroup == null){
			initUserGroup();
		}
	}
	HashMap<String,String[]> vUserGroup = null;
	public String[] getUserAuthority(String szUserGroup){
		// Returns null for an unknown group code, and an empty array for "0001".
		return vUserGroup.get(szUserGroup);
	}
	private void initUserGroup(){
		vUserGroup = new HashMap<String,String[]>();
		String[] vGroup00 = new String[0];
		vUserGroup.put("0001", vGroup00);
		String[] vGroup01 = {"01","02","03","04","05","06","07","08","09"};
		vUserGroup.put("0101", vGroup01);
		String[] vGroup02 = {"01","03","04","05","06","07","08","09"};
		vUserGroup.put("0102", vGroup02);
		String[] vGroup03 = {"01","02","03","06","07","08","09"};
		vUserGroup.put("0103", vGroup03);
		String[] vGroup04 = {"01","02","03","04","05"};
		vUserGroup.put("0104", vGroup04);
		String[] vGroup05 = {"05","06","07","08","09"};
		vUserGroup.put("0105", vGroup05);
		String[] vGroup06 = {"01","02","03","04","08","09"};
		vUserGroup.put("0106", vGroup06);
	}
	
}
