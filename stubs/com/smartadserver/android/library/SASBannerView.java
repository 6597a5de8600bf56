// Stand-in for the Smart AdServer SDK's banner view: a layout view that keeps its place and shows
// no ad.
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class SASBannerView extends View {
	public SASBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target) {
	}

	public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public void onDestroy() {
	}
}
