/*
 * CDMA cell record that adds station, network and system ids to the shared SCell fields.
 */
package com.xiaomi.mobilestats.object;

public class CDMACell extends SCell {
	public int networkId;
	public int stationId;
	public int systemId;

	@Override
	public String toString() {
		// The ids are printed as station, network, system, which is not their declaration order.
		return cellType + "," + MCCMNC + "," + MCC + "," + MNC + "," + stationId + ","
				+ networkId + "," + systemId;
	}
}
