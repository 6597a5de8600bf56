/*
 * Exercises the story reader, its comment list, the image gallery and the in-app browser under
 * Robolectric, reading the data that FeedStandIn provides. setUp saves country 3 in CGASettings
 * before any activity starts, and the tests then expect French text and "/fr/" URLs. Activities
 * are built through start, which settles the feed after setup; story() builds a StoryActivity from
 * the same extras a mosaic tap sends. No page really loads here, so the tests read the HTML from
 * the WebView shadow's last loadDataWithBaseURL call and invoke the WebView client's callbacks
 * themselves. Links and buttons are checked through the intents queued on the activity shadow.
 */
package com.elrito.cnetfrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoryScreenTest {
	private FeedStandIn feed;

	@Before
	public void setUp() {
		feed = new FeedStandIn();
		// This is written before any activity is built, so every screen reads country 3. The
		// assertions on "FR:" and "/fr/" depend on that value.
		RuntimeEnvironment.getApplication().getSharedPreferences("CGASettings", Context.MODE_PRIVATE)
				.edit().putInt("CGASelectedCountry", 3).commit();
	}

	/**
	 * Every test that reads loaded content goes through here, so the feed is always settled after
	 * setup and before the activity is returned.
	 */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		feed.settle();
		return activity;
	}

	/**
	 * Opens the first id at index 0 in channel "Tout" and passes the whole array as the paging
	 * list. Called with no ids, it throws ArrayIndexOutOfBoundsException at ids[0].
	 */
	private StoryActivity story(String... ids) {
		Bundle extras = new Bundle();
		extras.putStringArray("storyIdList", ids);
		extras.putString("selectedStoryId", ids[0]);
		extras.putInt("selectedStoryIndex", 0);
		extras.putString("selectedStoryChannel", "Tout");
		return start(StoryActivity.class, new Intent().putExtras(extras));
	}

	private static String page(StoryActivity activity) {
		// Reads only content passed to loadDataWithBaseURL. If no such call was made, the shadow
		// returns null and .data throws NullPointerException.
		return shadowOf((WebView) activity.findViewById(R.id.storyWebView)).getLastLoadDataWithBaseURL().data;
	}

	/** Calls the WebView client as the WebView does once the page is loaded. */
	private void pageFinished(StoryActivity activity) {
		WebView web = activity.findViewById(R.id.storyWebView);
		// The counter and the comment count are checked only after this call, as the test expects
		// them to be filled once the page has finished.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
		feed.settle();
	}

	private static boolean openLink(StoryActivity activity, String url) {
		WebView web = activity.findViewById(R.id.storyWebView);
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void tappingAMosaicStoryOpensItsPageWithCounterCommentCountAndPaging() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		feed.settle();
		ListView mosaic = main.findViewById(R.id.mosaicListView);
		mosaic.getChildAt(0).findViewById(R.id.mosaicContianer1).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(StoryActivity.class.getName(), opened.getComponent().getClassName());
		// The paging list holds 19 ids, the story count that "1/19" shows later.
		assertEquals(19, opened.getStringArrayExtra("storyIdList").length);

		StoryActivity activity = start(StoryActivity.class, opened);
		String html = page(activity);
		assertTrue(html.contains("<h1>Smartphones pliables : les fabricants misent sur des écrans plus robustes cette année</h1>"));
		// A regex is used because the feed dates stories relative to the current time, so only the
		// shape "dd/dd/dddd à dd:dd" can be fixed.
		assertTrue(html.matches("(?s).*Par Claire Martin \\| \\d\\d/\\d\\d/\\d{4} à \\d\\d:\\d\\d.*"));
		assertTrue(html.contains("font-size:13px;"));
		assertTrue(html.contains("Les fabricants présentent leurs nouveaux <b>smartphones pliables</b>"));
		assertTrue(html.contains("<a href=\"imagegallery://view\">"));
		assertTrue(html.contains("<a href=\"related-story://39780004\">Test du smartphone Aurora X : une autonomie record</a>"));
		// Fails if any %NAME% placeholder is left unfilled in the page template.
		assertFalse(html.matches("(?s).*%[A-Z_]+%.*"));
		// The feed's markup runs under a file base URL, without access to local files.
		assertFalse(((WebView) activity.findViewById(R.id.storyWebView)).getSettings().getAllowFileAccess());

		pageFinished(activity);
		assertEquals("1/19", ((TextView) activity.findViewById(R.id.textStoryCount)).getText().toString());
		// The label is trimmed because only the number is compared.
		assertEquals("3", ((Button) activity.findViewById(R.id.btnStoryComment)).getText().toString().trim());

		// After Next the page is loaded again, and the counter and comment count change only once
		// pageFinished has run for the new story.
		activity.findViewById(R.id.btnStoryNext).performClick();
		feed.settle();
		pageFinished(activity);
		assertTrue(page(activity).contains("Vidéo : la prise en main"));
		assertEquals("2/19", ((TextView) activity.findViewById(R.id.textStoryCount)).getText().toString());
		assertEquals("0", ((Button) activity.findViewById(R.id.btnStoryComment)).getText().toString().trim());

		// The first Prev returns to index 0 and the second is pressed at index 0; the page must
		// still show the first story, so paging stops at the start.
		activity.findViewById(R.id.btnStoryPrev).performClick();
		feed.settle();
		activity.findViewById(R.id.btnStoryPrev).performClick();
		feed.settle();
		assertTrue(page(activity).contains("Smartphones pliables"));
		activity.findViewById(R.id.btnStoryHome).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reviewPageShowsRatingsPriceProsConsSpecsAndAward() {
		String html = page(story("39780004"));
		// A rating of 4.0 gives a star bar width of 80% and 3.5 gives 70%, which is 20% per star.
		// "[.,]" accepts either decimal separator, since the number's format depends on the
		// locale.
		assertTrue(html.matches("(?s).*Note de la rédaction : <span class=\"stars\"><span style=\"width:80%;\"></span></span> 4[.,]0 étoiles .*"));
		assertTrue(html.matches("(?s).*width:70%;.*3[.,]5 étoiles.*"));
		assertFalse(html.contains("Non noté"));
		assertTrue(html.contains("Prix: <span class=\"price\">499 €</span>"));
		assertTrue(html.contains("<th>Les plus</th><td>Autonomie, écran lumineux</td>"));
		assertTrue(html.contains("<h2>Caractéristiques</h2><ul><li>Écran 6,5 pouces</li>"));
		assertTrue(html.contains(">Choix de la rédaction</time>"));
		assertFalse(html.contains("sentimenttracker://"));

		String unrated = page(story("39780005"));
		// With limit -1, split keeps trailing empty pieces, so the number of pieces minus one is
		// the exact count of "Non noté": two are expected for this unrated review.
		assertEquals(2, unrated.split("Non noté", -1).length - 1);
	}

	@Test
	public void storyHtmlFollowsFontSizeAndMediaBlocks() {
		// The size is saved before the story opens, so the page must use 18px instead of the
		// default 13px seen in the first test.
		RuntimeEnvironment.getApplication().getSharedPreferences("CGASettings", Context.MODE_PRIVATE)
				.edit().putInt("CGAFontSize", 18).commit();
		StoryActivity activity = story("39780002");
		String video = page(activity);
		assertTrue(video.contains("font-size:18px;"));
		assertTrue(video.contains("<a href=\"cbsivideo://127.0.0.1:"));
		assertTrue(video.contains("/img/violet.png\" width=\"300\" />"));
		assertFalse(video.contains("imagegallery://"));

		// getStoryHTML is called directly on a bare Story, without loading it; a .mov URL must not
		// produce a Play Video block.
		Story mov = new Story("1");
		mov.setVideoURLs(new String[] { "http://host/clip.mov" });
		assertFalse(activity.getStoryHTML(mov).contains("Play Video"));

		String podcast = page(story("39780003"));
		assertTrue(podcast.contains("/media/semaine.mp3\"><figure><div class=\"videoPlay\" href=\"\">Play Podcast</div><img src=\""));
		assertTrue(podcast.contains("/img/vert.png\" width=\"300\" />"));
	}

	@Test
	public void shareSendsEditionTitleAndPermalinkThroughAChooser() {
		StoryActivity activity = story("39780006");
		activity.findViewById(R.id.btnStoryShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only the end is fixed, so any prefix before " FR:" is left unchecked.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" FR: La fibre optique arrive dans 500 nouvelles communes "
				+ FeedStandIn.baseUrl() + "/fr/article/39780006.htm"));
	}

	@Test
	public void linksInAStoryOpenStoriesGalleryMediaAndBrowser() {
		StoryActivity activity = story("39780001");
		// A site article URL must be handled in the app (the call returns true), and the opened
		// story id must be the number after the last hyphen, 39780006.
		assertTrue(openLink(activity, "http://127.0.0.1/com.elrito.cnetfrance/fr/news/smartphones/fibre-39780006.htm"));
		assertEquals("39780006", shadowOf(activity).getNextStartedActivity().getStringExtra("selectedStoryId"));
		openLink(activity, "related-story://39780004");
		assertEquals("39780004", shadowOf(activity).getNextStartedActivity().getStringExtra("selectedStoryId"));

		openLink(activity, "imagegallery://view");
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoryGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery receives all three story images and their captions in the same order, so
		// index 1 is the second caption.
		assertEquals(3, gallery.getStringArrayExtra("imageURLs").length);
		assertEquals("La charnière renforcée", gallery.getStringArrayExtra("imageCaptions")[1]);

		openLink(activity, "cbsivideo://media.example/clip.mp4");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://media.example/clip.mp4", video.getDataString());
		assertEquals("video/*", video.getType());
		openLink(activity, "http://media.example/clip.m4v");
		assertEquals("video/m4v", shadowOf(activity).getNextStartedActivity().getType());
		openLink(activity, "http://media.example/show.mp3");
		assertEquals("audio/*", shadowOf(activity).getNextStartedActivity().getType());
		openLink(activity, "http://www.youtube.com/v/abc123");
		assertEquals("vnd.youtube://abc123", shadowOf(activity).getNextStartedActivity().getDataString());
		openLink(activity, "http://www.example.org/pliables");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://www.example.org/pliables", browser.getStringExtra("urlStr"));

		// From here Robolectric throws ActivityNotFoundException when no activity resolves an
		// intent. The test then expects a toast for each kind of media.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		openLink(activity, "http://media.example/show.mp3");
		assertEquals("Aucune application ne peut lire ce podcast.", ShadowToast.getTextOfLatestToast());
		openLink(activity, "http://www.youtube.com/v/abc123");
		assertEquals("Impossible de lire cette vidéo YouTube.", ShadowToast.getTextOfLatestToast());
	}

	private CommentListActivity comments(StoryActivity story) {
		story.findViewById(R.id.btnStoryComment).performClick();
		return start(CommentListActivity.class, shadowOf(story).getNextStartedActivity());
	}

	private static View row(CommentListActivity activity, int position) {
		ListView list = activity.findViewById(R.id.commentListView);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void commentButtonListsCommentsWithDecodedBodies() {
		CommentListActivity activity = comments(story("39780001"));
		ListView list = activity.findViewById(R.id.commentListView);
		// One header row plus the story's three comments, so the comments start at position 1.
		assertEquals(1 + 3, list.getAdapter().getCount());
		View first = row(activity, 1);
		assertEquals("Julien", text(first, R.id.discoveryCommentAuthor));
		assertEquals(" - il y a 30 minutes", text(first, R.id.discoveryCommentByline));
		assertEquals("Enfin des écrans qui tiennent le choc !", text(first, R.id.discoveryCommentBody));
		// Plain comments have no rating, so the rating block is hidden.
		assertEquals(View.GONE, first.findViewById(R.id.discoveryCommentRatingContainer).getVisibility());
		assertEquals("Trop cher pour l'instant.", text(row(activity, 2), R.id.discoveryCommentBody));
		activity.findViewById(R.id.btnTopCommentBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reviewCommentsShowSentimentStarsProsAndCons() {
		CommentListActivity activity = comments(story("39780004"));
		assertEquals("Avis des utilisateurs", text(row(activity, 0), R.id.commentListHeader));
		View review = row(activity, 1);
		assertEquals("I own it", text(review, R.id.discoveryCommentSentiment));
		assertEquals(72, review.findViewById(R.id.discoveryCommentRating).getLayoutParams().width);
		assertEquals("Avis: Très satisfait de mon achat.", text(review, R.id.discoveryCommentBody));
		assertEquals("Les plus: Tient deux jours", text(review, R.id.discoveryCommentPros));
		assertEquals("Les moins: Lourd", text(review, R.id.discoveryCommentCons));
	}

	@Test
	public void storiesWithoutCommentsShowThePlaceholderAndAFailureTheNetworkToast() throws Exception {
		CommentListActivity empty = comments(story("39780006"));
		View placeholder = row(empty, 1);
		assertEquals("Aucun commentaire pour le moment.", text(placeholder, R.id.discoveryCommentBody));
		// The placeholder reuses the comment row with an empty author.
		assertEquals("", text(placeholder, R.id.discoveryCommentAuthor));

		StoryActivity story = story("39780001");
		// Port 0 takes a free port, and the server is stopped at once, so its URL refuses
		// connections. The comment request is then expected to fail and show the network toast.
		FeedServer stopped = FeedServer.start(0);
		stopped.stop();
		System.setProperty("feedBase", stopped.getBaseUrl());
		comments(story);
		assertEquals("Connexion au serveur impossible.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryShowsCounterAndCaptionAndATapTogglesThem() {
		Bundle extras = new Bundle();
		extras.putStringArray("imageURLs", new String[] { FeedStandIn.baseUrl() + "/img/rouge.png", FeedStandIn.baseUrl() + "/img/vert.png" });
		extras.putStringArray("imageCaptions", new String[] { "Vue de face", "La charnière" });
		StoryGalleryActivity activity = start(StoryGalleryActivity.class, new Intent().putExtras(extras));
		Gallery gallery = activity.findViewById(R.id.storyGallery);
		TextView header = activity.findViewById(R.id.galleryHeader);
		TextView caption = activity.findViewById(R.id.galleryCaption);
		// Selecting index 1 of two images must show "2/2" and the caption wrapped in newlines.
		gallery.setSelection(1);
		feed.settle();
		assertEquals("2/2", header.getText().toString());
		assertEquals("\nLa charnière\n", caption.getText().toString());

		// Header and caption start hidden. The first tap shows them and the next tap hides them
		// again.
		assertEquals(View.INVISIBLE, header.getVisibility());
		gallery.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.VISIBLE, caption.getVisibility());
		gallery.performItemClick(null, 1, 1);
		assertEquals(View.INVISIBLE, caption.getVisibility());
	}

	@Test
	public void inAppBrowserLoadsTheUrlShowsProgressAndHomeCloses() {
		InAppBrowserActivity activity = start(InAppBrowserActivity.class, new Intent().putExtra("urlStr", "http://www.example.org/page"));
		WebView web = activity.findViewById(R.id.inAppWebView);
		assertEquals("http://www.example.org/page", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		View progress = activity.findViewById(R.id.inAppProgressBar);
		// The progress bar is visible only between onPageStarted and onPageFinished.
		client.onPageStarted(web, "http://www.example.org/page", null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(web, "http://www.example.org/page");
		assertEquals(View.INVISIBLE, progress.getVisibility());
		activity.findViewById(R.id.btnInAppHome).performClick();
		assertTrue(activity.isFinishing());
	}
}
