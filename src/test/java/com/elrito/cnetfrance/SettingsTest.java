/*
 * Drives the settings screen and the rating prompt of MainActivity under Robolectric, each test
 * starting from a fresh FeedStandIn built in setUp. openSettings reaches SettingActivity only the
 * way a user would, through the slide menu, and then builds it from the intent MainActivity
 * started, because Robolectric records started intents without launching them. Tests check the
 * values saved in the "CGASettings" and "apprater" preferences and the intents queued on the
 * activity shadows. The rating test seeds launch_count and date_firstlaunch before each launch and
 * then checks whether the launch leaves a showing dialog.
 */
package com.elrito.cnetfrance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Built anew before each test; launch settles it after MainActivity is set up, so the screen
	 * is inspected only after that step.
	 */
	private FeedStandIn feed;
	/**
	 * Holds the MainActivity from the latest launch; each launch replaces it, and the rating test
	 * reads the started market intent from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		feed = new FeedStandIn();
	}

	private MainActivity launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		feed.settle();
		return main;
	}

	/** Opens the settings screen from the slide menu's settings entry, as a user does. */
	private SettingActivity openSettings() {
		launch();
		main.findViewById(R.id.btnTopMosaicMenu).performClick();
		ListView menu = main.findViewById(R.id.menuListView);
		// The position getCount() - 1 takes the last menu entry, and the assertion below fails if
		// that entry starts anything other than SettingActivity. The view is null and the id 0,
		// since only the position is read here.
		menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is not run by Robolectric, so the test builds the settings activity
		// from it itself.
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	/**
	 * Unwraps a chooser: it asserts ACTION_CHOOSER and returns the intent held under EXTRA_INTENT,
	 * which is where Intent.createChooser stores the wrapped intent.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void fontDialogSavesTheChosenSizeAndRelabelsTheButton() {
		SettingActivity settings = openSettings();
		Button font = settings.findViewById(R.id.btnSettingFont);
		// "Petite" is the label before any size has been saved.
		assertEquals("Petite", font.getText().toString());
		font.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		feed.settle();
		// The default of 13 given here differs from the expected 18, so the assertion fails if the
		// dialog saved nothing.
		assertEquals(18, settings.getSharedPreferences("CGASettings", 0).getInt("CGAFontSize", 13));
		assertEquals("Grande", font.getText().toString());

		// With the label emptied, the same choice must leave it empty: the test expects the button
		// not to be relabelled in that case.
		font.setText("");
		font.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		feed.settle();
		assertEquals("", font.getText().toString());
	}

	@Test
	public void feedbackShareAndRateStartTheirIntents() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.btnSettingFeedback).performClick();
		// getNextStartedActivity takes intents off the queue in order, so each one is read
		// straight after the click that started it.
		Intent mail = chosen(shadowOf(settings).getNextStartedActivity());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Avis sur l'application (FR)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		settings.findViewById(R.id.btnSettingShare).performClick();
		Intent share = chosen(shadowOf(settings).getNextStartedActivity());
		assertEquals("Je lis l'actualité high-tech avec cette application.", share.getStringExtra(Intent.EXTRA_TEXT));

		settings.findViewById(R.id.btnSettingRate).performClick();
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.elrito.cnetfrance", rate.getDataString());

		settings.findViewById(R.id.btnTopSettingBack).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutPageMailtoLinkStartsAnEmailToThatAddress() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.btnSettingAbout).performClick();
		SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		WebView web = about.findViewById(R.id.settingAboutWeb);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
		InputStream page = about.getAssets().open("about.html");
		// The "\\A" delimiter makes the Scanner return the whole asset as one token.
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("href=\"mailto:feedback@newsapp.example\""));

		// Calls the client as the WebView would for a tapped mailto link; the test expects a
		// chooser whose mail intent lists exactly the one address from the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:feedback@newsapp.example");
		Intent mail = chosen(shadowOf(about).getNextStartedActivity());
		assertArrayEquals(new String[] { "feedback@newsapp.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Avis sur l'application (FR)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		about.findViewById(R.id.btnTopAboutBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void privacyOpensTheInAppBrowserOnThePolicy() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.btnSettingPrivacy).performClick();
		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
		// The expected URL is built from FeedStandIn.baseUrl(), so the policy page is read from
		// the same base address as the feed.
		assertEquals(FeedStandIn.baseUrl() + "/fr/privacy.html", browser.getStringExtra("urlStr"));
	}

	private static SharedPreferences rater() {
		// The rating prompt's counters live in this file; the tests write and read it directly.
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/** Stores the launches and the first launch date as earlier launches would have. */
	private static void launchedBefore(long launches, long daysAgo) {
		// For example, daysAgo = 4 gives 4 * 24 * 60 * 60 * 1000 = 345,600,000 ms before now.
		// commit() writes synchronously, so the next launch reads these values.
		rater().edit().putLong("launch_count", launches)
				.putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * 24 * 60 * 60 * 1000L).commit();
	}

	private Dialog promptOnLaunch() {
		// Clearing earlier dialogs makes getLatestDialog return only one opened by this launch; a
		// dialog that is not showing also counts as no prompt.
		ShadowDialog.reset();
		launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void ratingPromptComesAfterEnoughLaunchesAndDaysAndItsButtonsAct() {
		// 5 launches over 10 days and 10 launches over 1 day both give no prompt, while 6 launches
		// over 4 days give one. The prompt therefore needs both enough launches and enough days,
		// though these cases do not pin either threshold.
		launchedBefore(5, 10);
		assertNull(promptOnLaunch());
		launchedBefore(10, 1);
		assertNull(promptOnLaunch());

		launchedBefore(6, 4);
		Dialog remind = promptOnLaunch();
		// Remind dismisses the dialog and sets launch_count back to 0, so the next launch shows
		// nothing without new seeding.
		remind.findViewById(R.id.btnAppRaterRemind).performClick();
		assertFalse(remind.isShowing());
		assertEquals(0, rater().getLong("launch_count", -1));
		assertNull(promptOnLaunch());

		launchedBefore(6, 4);
		// After Yes, even 20 launches over 30 days give no prompt, so the choice is kept in
		// apprater.
		promptOnLaunch().findViewById(R.id.btnAppRaterYes).performClick();
		assertEquals("market://details?id=com.elrito.cnetfrance", shadowOf(main).getNextStartedActivity().getDataString());
		launchedBefore(20, 30);
		assertNull(promptOnLaunch());

		// Clearing apprater drops whatever Yes stored, so the No case starts from an empty file.
		rater().edit().clear().commit();
		launchedBefore(6, 4);
		// No must also stop all later prompts, checked again with 20 launches over 30 days.
		promptOnLaunch().findViewById(R.id.btnAppRaterNo).performClick();
		launchedBefore(20, 30);
		assertNull(promptOnLaunch());
	}
}
