/*
 * A plain holder with public fields; the strings start null and isChecked starts false.
 */
package com.britedor.nxerfmc.ui.data;

/**
 * One recording in RecordFileActivity: the file name, its path and the delete-mode check.
 */
public class RecordData {
	public String mTitle;
	public String mPath;
	public boolean isChecked;
}
