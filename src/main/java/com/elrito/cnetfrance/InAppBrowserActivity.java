/*
 * Shows one web page in a WebView with a button that closes the activity. The URL arrives as the
 * "urlStr" intent extra, and WebViewCallback keeps links inside this WebView and shows the
 * progress bar from page start until page finish.
 */
package com.elrito.cnetfrance;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

public class InAppBrowserActivity extends Activity
{

	private WebView inAppWebView;
	private Button btnInAppHome;
	private ProgressBar inAppProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_browser);

		inAppProgressBar = (ProgressBar) this.findViewById(R.id.inAppProgressBar);
		
		inAppWebView = (WebView) this.findViewById(R.id.inAppWebView);
		inAppWebView.setWebViewClient(new WebViewCallback());
		// JavaScript, file access, plugins and pinch zoom with built-in controls are enabled for
		// every page loaded here.
		inAppWebView.getSettings().setJavaScriptEnabled(true);
		inAppWebView.getSettings().setAllowFileAccess(true);
		inAppWebView.getSettings().setPluginState(WebSettings.PluginState.ON);  
		inAppWebView.getSettings().setSupportZoom(true); 
        inAppWebView.getSettings().setBuiltInZoomControls(true);
        
        btnInAppHome = (Button) this.findViewById(R.id.btnInAppHome);
        btnInAppHome.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view){
        		// Finishing returns to whatever started this activity.
        		finish();
        	}
        });	
        
        Bundle extras = getIntent().getExtras(); 
        // Without extras nothing is loaded and the WebView stays empty.
        if (extras !=null)
        {
        	String urlStr = extras.getString("urlStr");
        	inAppWebView.loadUrl(urlStr);
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

	
	private class WebViewCallback extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr)
		{
			
			// Returning false lets the WebView load the link itself instead of handing it to
			// another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String urlStr, Bitmap favicon)
		{
			//progress bar
			inAppProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String urlStr)
		{

			// INVISIBLE hides the bar but keeps its space in the layout.
			inAppProgressBar.setVisibility(View.INVISIBLE);
		}

	}

}
