/*
 * Shows a single-choice dialog of small, medium and large font sizes and saves the chosen point
 * size under "CGAFontSize" in the "CGASettings" preferences when OK is pressed. The stored size,
 * which defaults to 13, is mapped to a list position so that the matching row is preselected. A
 * tapped row is mapped back to a size: rows 1, 2 and 3 become 13, 16 and 18. The listener's
 * onComplete("ok") runs only when the chosen size differs from the stored one, and Cancel does
 * nothing.
 */
package com.elrito.cnetfrance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;

/**
 * Create a dialog for selecting font size
 *
 */
public class SettingFontDialog {

	private Context mContext = null;
	private SettingFontDialogListener mListener;
	/**
	 * Point size picked in the list; 0 until a row is tapped, so pressing OK without tapping saves
	 * nothing.
	 */
	private int selectedFontSize;
	
	private Button okButton;
	
	
    /**
     * Constructor with 2 parameters
     *
     * @param context
     * @param dialogListener
     */
	public SettingFontDialog(Context context, SettingFontDialogListener dialogListener) {
		this.mContext = context;
		mListener = dialogListener;
	}

	
	/**
	 * Creates an Alert Dialog for selecting font size with the current saved value highlighted
	 */
	public void showDialog() {
	
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setIcon(R.drawable.icon_logo_30_30);
		dialogBuilder.setTitle(mContext.getString(R.string.setting_font_selection));

		
		// OK Button
		dialogBuilder.setPositiveButton(mContext.getString(R.string.btn_label_ok), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				SharedPreferences settings = mContext.getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
				// Uses the same default of 13 as the preselection, so an unset preference counts
				// as small.
				int currentSize = settings.getInt("CGAFontSize", 13);
				
				// Example: stored 13, user taps Large, selectedFontSize is 18 and differs, so 18
				// is written and onComplete runs.
				if (selectedFontSize > 0 && currentSize != selectedFontSize) {
					SharedPreferences.Editor edit = settings.edit();
					edit.putInt("CGAFontSize", selectedFontSize);
					edit.commit();
					mListener.onComplete("ok");
				}
			}
		});
		
		
		//CANCEL Button
		dialogBuilder.setNegativeButton(mContext.getString(R.string.btn_label_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		
		
		
		SharedPreferences settings = mContext.getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
		int currentFontSize = settings.getInt("CGAFontSize", 13);
		int savedFontSize = 1;
		
		// map the stored font size to its 1-based position in the list
		switch (currentFontSize) {
			case 13:
				savedFontSize = 1;
				break;
			case 16:
				savedFontSize = 2;
				break;
			case 18:
				savedFontSize = 3;
				break;
			default:
				savedFontSize = 1;
				break;
		}
		
		// The row order must match both switch mappings: small, medium, large.
		String[] FONT_SIZE_LIST = 	{
			  	mContext.getString(R.string.setting_font_small),
			  	mContext.getString(R.string.setting_font_medium),
			  	mContext.getString(R.string.setting_font_large)
				};
		// font size list
		dialogBuilder.setSingleChoiceItems(FONT_SIZE_LIST, savedFontSize - 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedFontSize = which + 1;
				
				// Turns the tapped row into the stored point size, e.g. index 1 (medium) gives 16.
				switch(which + 1) {
				case 1:
					selectedFontSize = 13;
					break;
				case 2:
					selectedFontSize = 16;
					break;
				case 3:
					selectedFontSize = 18;
					break;
				default:
					selectedFontSize = 13;
					break;
				}

				if (selectedFontSize > 0) {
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
        
		
	}

}
