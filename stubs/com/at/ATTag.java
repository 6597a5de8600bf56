// Stand-in for the AT Internet tagging SDK's ATTag: it keeps the site settings and logs each tag
// that ATParams sends, so a run shows the app's tagging. Nothing leaves the device.
package com.at;

import android.content.Context;

public class ATTag {
	private static ATTag instance;
	private final String subdomain;
	private final String siteId;
	private final String subsite;

	private ATTag(String subdomain, String siteId, String subsite) {
		this.subdomain = subdomain;
		this.siteId = siteId;
		this.subsite = subsite;
	}

	public static ATTag init(Context context, String subdomain, String siteId, String subsite) {
		instance = new ATTag(subdomain, siteId, subsite);
		return instance;
	}

	static void log(String hit) {
		String site = instance == null ? "-" : instance.subdomain + "/" + instance.siteId + "/" + instance.subsite;
		System.out.println("ATTag " + site + " " + hit);
	}
}
