/*
 * Builds the settings screen by wiring each button to one action. The font button shows the small,
 * medium or large label matching the stored "CGAFontSize" value. It opens SettingFontDialog and,
 * when that completes, re-reads the preference to refresh its label. Other buttons send a feedback
 * email with a subject naming the country edition, share promotional text, open the store listing,
 * open SettingAboutActivity, or open the country's privacy policy in InAppBrowserActivity. Every
 * preference read uses the "CGASettings" store.
 */
package com.elrito.cnetfrance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SettingActivity extends Activity {
	private ProgressDialog mSpinner;
	
	private Button btnSettingFont;
	private Button btnSettingFeedback;
	private Button btnSettingShare;
	private Button btnSettingRate;
	private Button btnSettingAbout;
	private Button btnSettingPrivacy;
	private Button btnTopSettingBack;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

    	// Progress Spinner
        mSpinner = new ProgressDialog(SettingActivity.this);
    	mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mSpinner.setMessage("Loading...");
        
        SharedPreferences prefs = getSharedPreferences("CGASettings", MODE_PRIVATE);
        
        btnSettingFont = (Button)findViewById(R.id.btnSettingFont);

        String savedFontSizeVal;
        // Values are point sizes 13, 16 and 18; unset (default 13) and any other value both show
        // the small label.
        switch(prefs.getInt("CGAFontSize", 13)) {
		case 13 : savedFontSizeVal = getString(R.string.setting_font_small);
			break;
		case 16 : savedFontSizeVal = getString(R.string.setting_font_medium);
			break;
		case 18 : savedFontSizeVal = getString(R.string.setting_font_large);
			break;
		default : savedFontSizeVal = getString(R.string.setting_font_small);
			break;
        }
        btnSettingFont.setText(savedFontSizeVal);
        btnSettingFont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// onComplete ignores its argument and re-reads the stored size, so the label shows
				// whatever value is in the preferences after the dialog.
				SettingFontDialogListener listener = new SettingFontDialogListener() {
					public void onComplete(String value) {
						SharedPreferences prefs =  getSharedPreferences("CGASettings", MODE_PRIVATE);
				        String savedFontSizeVal;
				        switch(prefs.getInt("CGAFontSize", 13)) {
						case 13 : savedFontSizeVal = getString(R.string.setting_font_small);
							break;
						case 16 : savedFontSizeVal = getString(R.string.setting_font_medium);
							break;
						case 18 : savedFontSizeVal = getString(R.string.setting_font_large);
							break;
						default : savedFontSizeVal = getString(R.string.setting_font_small);
							break;
				        }
				        btnSettingFont.setText(savedFontSizeVal);
					}
				};
				
				SettingFontDialog settingFontDialog = new SettingFontDialog(SettingActivity.this, listener);
				settingFontDialog.showDialog();
			}
        });
        
        btnSettingFeedback = (Button)findViewById(R.id.btnSettingFeedback);
        btnSettingFeedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Country indexes start at 1; here an unset country defaults to 3, so the subject
				// uses COUNTRYCODE_LIST[2].
				String subject = String.format(getString(R.string.setting_feedback_title), AppConf.COUNTRYCODE_LIST[getSharedPreferences("CGASettings", MODE_PRIVATE).getInt("CGASelectedCountry", 3) - 1]);
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    		emailIntent.setData(Uri.parse("mailto:feedback@newsapp.example"));
	    		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "feedback@newsapp.example" });
	    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    		// Setting the type to message/rfc822 narrows the chooser to apps that handle email
	    		// messages.
	    		emailIntent.setType("message/rfc822");
	    		startActivity(Intent.createChooser(emailIntent, "Email"));
			}
        });
        
        btnSettingShare = (Button)findViewById(R.id.btnSettingShare);
        btnSettingShare.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        		// The share intent carries only a subject and body text, with no link or
        		// attachment.
        		intent.setType("text/plain");
        		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.setting_share_title));
        		intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.setting_share_body));
        		startActivity(Intent.createChooser(intent, "Share"));
        	}
        });
        
        btnSettingRate = (Button)findViewById(R.id.btnSettingRate);
        btnSettingRate.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Intent to Google Play Market
        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elrito.cnetfrance")));
        	}
        });
        
        btnSettingAbout = (Button)findViewById(R.id.btnSettingAbout);
        btnSettingAbout.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
    	    	Intent i = new Intent(SettingActivity.this, SettingAboutActivity.class);
            	startActivity(i);
        	}
        });
        
        btnSettingPrivacy = (Button)findViewById(R.id.btnSettingPrivacy);
        btnSettingPrivacy.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Show Privacy
            	int savedCountry = getSharedPreferences("CGASettings", MODE_PRIVATE).getInt("CGASelectedCountry", -1);
            	// With no saved country (default -1), tapping the privacy button does nothing.
            	if(savedCountry > 0) {
    				String privacyURL = AppConf.getAppConf(savedCountry).get("PrivacyPolicy");
    	        	Intent i = new Intent(SettingActivity.this, InAppBrowserActivity.class);
    	        	Bundle extras = new Bundle();
    	        	// The country-specific privacy URL goes to InAppBrowserActivity under the key
    	        	// "urlStr".
    	        	extras.putString("urlStr", privacyURL);
    	        	i.putExtras(extras);
    				startActivity(i);
            	}
        	}
        });
        
        btnTopSettingBack = (Button)findViewById(R.id.btnTopSettingBack);
        btnTopSettingBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
        });
        
        
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
