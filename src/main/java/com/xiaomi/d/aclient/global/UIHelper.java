package com.xiaomi.d.aclient.global;

/**
 * Each group of constants is numbered on its own and the values overlap, so never compare across
 * groups.
 */
public class UIHelper {
	//startActivityForResult 的 返回码
	public static final int REQUEST_CODE_FOR_RESULT = 1;
	//回复 的 返回码
	public static final int REQUEST_CODE_FOR_REPLY = 2;
	
	//标识列表的翻页状态
	public final static int LISTVIEW_ACTION_INIT = 1;		//刷新，主要用于加载
	public final static int LISTVIEW_ACTION_REFRESH = 2;	//下拉刷新
	public final static int LISTVIEW_ACTION_SCROLL = 3;
	public final static int LISTVIEW_ACTION_SCROLLFINISH = 4;//翻页是否结束


	//表示listview 底部footerview 的状态
	public final static int LISTVIEW_DATA_MORE = 1;			//有更多
	public final static int LISTVIEW_DATA_LOADING = 2;		//加载中
	public final static int LISTVIEW_DATA_FULL = 3;
	public final static int LISTVIEW_DATA_EMPTY = 4;		//没有数据
	
}
