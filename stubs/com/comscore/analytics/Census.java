// Stand-in for the comScore analytics SDK's Census: the start notice is accepted and ignored.
package com.comscore.analytics;

import android.content.Context;

public class Census {
	private static final Census instance = new Census();

	public static Census getInstance() {
		return instance;
	}

	public void notifyStart(Context context, String publisherId, String publisherSecret) {
	}
}
