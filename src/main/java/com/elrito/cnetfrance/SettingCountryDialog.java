/*
 * Shows a single-choice dialog of the entries in AppConf.COUNTRY_LIST, with the stored country
 * preselected, and saves the picked country as a 1-based index under "CGASelectedCountry" in the
 * "CGASettings" preferences when OK is pressed. The list click handler records the choice in
 * selectedCountry and enables the OK button. showDialog disables that button after showing when no
 * country is stored yet. The listener's onComplete("ok") runs only when a country different from
 * the stored one is saved. With forceSelection the dialog cannot be cancelled, swallows Back and
 * has no Cancel button.
 */
package com.elrito.cnetfrance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Button;

/**
 * This class creates the dialog for setting the country
 *
 */
public class SettingCountryDialog {

	private Context mContext = null;
	private SettingCountryDialogListener mListener;
	/**
	 * When true, showDialog makes the dialog non-cancelable, consumes Back and leaves out the
	 * Cancel button.
	 */
	private boolean mForceSelection;
	/**
	 * 1-based position of the last tapped country; stays 0 until a row is tapped, so pressing OK
	 * without tapping saves nothing.
	 */
	private int selectedCountry;
	/**
	 * Captured after show() so the list handler can toggle it; null until the first showDialog
	 * call.
	 */
	private Button okButton;
	
    /**
     * Constructor with 2 parameters
     *
     * @param context
     * @param dialogListener
     */
	public SettingCountryDialog(Context context, SettingCountryDialogListener dialogListener) {
		this.mContext = context;
        this.mListener = dialogListener;
        
        mForceSelection = false;
	}

	
    /**
     * Constructor with 3 parameters
     *
     * @param context
     * @param dialogListener
     * @param forceSelection
     */
	public SettingCountryDialog(Context context,  SettingCountryDialogListener dialogListener, boolean forceSelection) {
		this.mContext = context;
        this.mListener = dialogListener;
        
        mForceSelection = forceSelection;
	}
	

	/**
	 * Creates an Alert Dialog for setting country with the current saved value highlighted
	 */
	public void showDialog() {
	
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setIcon(R.drawable.icon_logo_30_30);
		dialogBuilder.setTitle(mContext.getString(R.string.setting_edition_selection));

		
		// OK Button
		dialogBuilder.setPositiveButton(mContext.getString(R.string.btn_label_ok), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				// Re-reads the stored value so that an unchanged choice causes neither a write nor
				// the callback.
				SharedPreferences settings = mContext.getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
				int currentCountry = settings.getInt("CGASelectedCountry", 0);
				
				// Example: stored 2, user taps the third row, selectedCountry is 3, so 3 is
				// written and onComplete runs; tapping the second row instead changes nothing.
				if (selectedCountry > 0 && currentCountry != selectedCountry) {
					SharedPreferences.Editor edit = settings.edit();
					edit.putInt("CGASelectedCountry", selectedCountry);
					edit.commit();
					mListener.onComplete("ok");
				}
			}
		});
		
		
		//CANCEL Button
		if (mForceSelection) {
			// Stops the dialog from being cancelled, and the key listener below also consumes Back
			// key events.
			dialogBuilder.setCancelable(false);
			dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Do nothing;
						return true;
					}
					// Other keys fall through to the dialog's default handling.
					return false;
				}
			});
		} else {
			dialogBuilder.setNegativeButton(mContext.getString(R.string.btn_label_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			});
		}
		
		SharedPreferences settings = mContext.getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
		// 0 means no country has been stored yet.
		int currentCountry = settings.getInt("CGASelectedCountry", 0);
		// country selection
		dialogBuilder.setSingleChoiceItems(AppConf.COUNTRY_LIST, currentCountry - 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Converts the 0-based row back to the 1-based form that is stored.
				selectedCountry = which + 1;
				
				if (selectedCountry > 0) {
					if (okButton != null) {
						okButton.setEnabled(true);
					}
				} else {
					if (okButton != null) {
						okButton.setEnabled(false);
					}
				}
			}
		});
		
		
        // Create alert dialog
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        
		// The button exists only after show(), so it is fetched here; BUTTON1 is the positive (OK)
		// button.
		okButton = alertDialog.getButton(AlertDialog.BUTTON1);
		
		// Forces a first pick: OK stays disabled until a row is tapped.
		if (currentCountry <= 0) {
			okButton.setEnabled(false);
		}
	}

}
