// Stand-in for the Google DoubleClick for Publishers banner view: it shows nothing.
package com.google.ads.doubleclick;

import com.google.ads.Ad;
import com.google.ads.AdListener;

public class DfpAdView implements Ad {
	public void setAdListener(AdListener listener) {
	}
}
