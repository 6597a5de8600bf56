/*
 * Shows an HTML about page bundled in the app's assets inside a WebView whose client intercepts
 * every link. A mailto link opens an email chooser whose subject names the selected country
 * edition. shouldOverrideUrlLoading returns true for every URL, so tapping any link does not
 * navigate inside the WebView.
 */
package com.elrito.cnetfrance;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class SettingAboutActivity extends Activity {
	private WebView settingAboutWeb;
	private Button btnTopAboutBack;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);
        
        settingAboutWeb = (WebView)findViewById(R.id.settingAboutWeb);
        settingAboutWeb.setWebViewClient(new WebViewCallback());
        // The asset file name comes from a string resource, so each localization can ship its own
        // page.
        settingAboutWeb.loadUrl("file:///android_asset/" + getString(R.string.setting_about_file));
        
        btnTopAboutBack = (Button)findViewById(R.id.btnTopAboutBack);
        btnTopAboutBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingAboutActivity.this.finish();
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
	
	private class WebViewCallback extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if(url.startsWith("mailto:")) {
        		// Stripping the scheme leaves the recipient part of the link, which is passed as
        		// EXTRA_EMAIL.
        		String emailAddr = url.replace("mailto:", "");
        		
        		// Email Subject
        		int savedCountry = getSharedPreferences("CGASettings", MODE_PRIVATE).getInt("CGASelectedCountry", -1);
        		String cnetEdition;
        		if(savedCountry > 0) {
        			// Saved country indexes start at 1, so 3 reads COUNTRYCODE_LIST[2]; with no
        			// saved country, the subject uses "CNET".
        			cnetEdition = AppConf.COUNTRYCODE_LIST[savedCountry-1];
        		} else {
        			cnetEdition = "CNET"; // Just in case
        		}
        		String subject = String.format(getString(R.string.setting_feedback_title), cnetEdition);
        		
        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        		emailIntent.setData(Uri.parse("mailto:"));
        		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ emailAddr });
        		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        		emailIntent.setType("message/rfc822");
        		startActivity(Intent.createChooser(emailIntent, "Email"));
        	}
        		
        	// True is returned for every URL, so no link, mailto or not, loads in the WebView.
        	return true;
        }
    }
}
