/*
 * Callback that the country dialog invokes with "ok" after it saves a new country.
 */
package com.elrito.cnetfrance;

public interface SettingCountryDialogListener {
	public void onComplete(String status);
}
