/*
 * GSM cell record adding LAC and CID to SCell; toString prints LAC before CID.
 */
package com.xiaomi.mobilestats.object;

public class GSMCell extends SCell {
	public int CID;
	public int LAC;

	@Override
	public String toString() {
		return cellType + "," + MCCMNC + "," + MCC + "," + MNC + "," + LAC + ","
				+ CID;
	}
}
