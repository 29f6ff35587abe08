/*
 * A plain holder with public mutable fields and no logic; all fields start null.
 */
package com.britedor.nxerfmc.ui.data;

/**
 * One row of NoticeActivity: the decoded title, the date as MM/DD and the key that
 * NoticeDetailActivity requests.
 */
public class NoticeData {
	public String mTitle;
	public String mDate;
	public String mUKey;
}
