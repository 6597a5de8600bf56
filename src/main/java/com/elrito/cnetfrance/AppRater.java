/*
 * Keeps a launch counter and a first-launch time in the private "apprater" preferences.
 * app_launched is meant to run on each launch: it returns at once when dontshowagain is set,
 * otherwise counts, commits, then tests both thresholds. The dialog's buttons write back through
 * the same Editor that app_launched created.
 */
package com.elrito.cnetfrance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Asks for a rating once the app has been launched LAUNCHES_UNTIL_PROMPT times over at least
 * DAYS_UNTIL_PROMPT days. Yes opens the market page; Yes and No stop the prompt for good, and
 * Remind starts the count again.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		// The stored count plus this launch, so the first call writes 1.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no start time has been stored yet; Remind later overwrites it with its own
		// time.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		editor.commit();

		// With 24L the product is a long: 3 days is 259,200,000 ms. The seventh launch on or after
		// that point shows the dialog, and so does every later launch until a button is pressed.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, editor);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(context.getString(R.string.prompt_rating_title));
		dialog.setContentView(R.layout.app_rater_dialog);

		dialog.findViewById(R.id.btnAppRaterYes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.btnAppRaterRemind).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restarts both counter and clock, so seven more launches over three more days are
				// needed.
				editor.putLong("launch_count", 0);
				editor.putLong("date_firstlaunch", System.currentTimeMillis());
				editor.commit();
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.btnAppRaterNo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
