/*
 * Callback that the font dialog invokes with "ok" after it saves a new size.
 */
package com.elrito.cnetfrance;

public interface SettingFontDialogListener {
	public void onComplete(String status);
}
