// Stand-in for the Smart AdServer SDK's interstitial view: ad requests are accepted and nothing
// is shown.
package com.smartadserver.android.library;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

public class SASInterstitialView extends View {
	public SASInterstitialView(Context context) {
		super(context);
	}

	public void setLoaderView(View loader) {
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target) {
	}

	public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public void onDestroy() {
	}
}
