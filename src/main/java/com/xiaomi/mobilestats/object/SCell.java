/*
 * Fields shared by GSMCell and CDMACell, which print them first in their comma-separated toString.
 */
package com.xiaomi.mobilestats.object;

public class SCell {
	public int MCC;
	public int MNC;
	public int MCCMNC;
	public String cellType;
}
