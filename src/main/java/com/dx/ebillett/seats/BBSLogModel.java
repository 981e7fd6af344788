package com.dx.ebillett.seats;

// The log lines the card acquirer (BBS/Nets) wrote for a web-shop purchase (bbs_log).
public class BBSLogModel extends PaynetLogModel {

	public BBSLogModel() {
		// Same as PaynetLogModel, but reading the bbs_log lines.
		super("bbs_log");
	}
}
