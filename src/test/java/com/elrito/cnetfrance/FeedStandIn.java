package com.elrito.cnetfrance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import feedserver.FeedServer;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: points the app at the feed server stand-in and runs the app's background tasks the
 * way a device would, on demand.
 */
public class FeedStandIn {
	private static FeedServer server;
	private final PausedExecutorService background = new PausedExecutorService();

	/**
	 * Starts the stand-in once per JVM, points AppConf's feedBase at it and routes AsyncTask work
	 * to an executor that settle() runs. Call before building an activity.
	 */
	public FeedStandIn() {
		try {
			if (server == null) {
				server = FeedServer.start(0);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("feedBase", server.getBaseUrl());
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	public static String baseUrl() {
		return server.getBaseUrl();
	}

	/**
	 * Runs background tasks and the main looper until neither has work left.
	 */
	public void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
