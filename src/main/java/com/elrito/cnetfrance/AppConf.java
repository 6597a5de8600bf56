package com.elrito.cnetfrance;

import java.util.HashMap;

/**
 * Per-edition settings. Editions are numbered from 1 in the order of COUNTRY_LIST: 1 Asia,
 * 2 Australia, 3 France, 4 UK. Every feed URL is built on one base URL, which the system property
 * feedBase replaces when it is set.
 */
public class AppConf {
	public static final String[] COUNTRY_LIST = { "Asia", "Australia", "France", "United Kingdom" };
	public static final String[] COUNTRYCODE_LIST = { "Asia", "AU", "FR", "UK" };

	private static final String DEFAULT_BASE = "http://feeds.newsapp.example";

	public static HashMap<String, String> getAppConf(int country) {
		String base = System.getProperty("feedBase", DEFAULT_BASE) + "/" + COUNTRYCODE_LIST[country-1].toLowerCase();
		HashMap<String, String> conf = new HashMap<String, String>();
		conf.put("feedChannel", base + "/channels");
		conf.put("feedStory", base + "/story?id=%s");
		conf.put("feedSearch", base + "/search?limit=%d&skip=%d&q=%s");
		// Editions 2 and 4 page their comments: page size, offset and story id.
		if (country == 2 || country == 4) {
			conf.put("feedComment", base + "/comments?limit=%d&skip=%d&id=%s");
		} else {
			conf.put("feedComment", base + "/comments?id=%s");
		}
		conf.put("feedCommentCount", base + "/commentcount?id=%s");
		conf.put("adsCode", base + "/ads.js?ord=%s");
		// Editions 2 and 3 have no sentiment vote.
		conf.put("sentimentTracker", (country == 2 || country == 3) ? "" : base + "/sentiment");
		conf.put("PrivacyPolicy", base + "/privacy.html");
		return conf;
	}
}
