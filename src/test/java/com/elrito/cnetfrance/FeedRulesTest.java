/*
 * Checks feed rules under Robolectric: Story fields read from small XML items, the relative-date
 * labels at their boundaries, and RestJSONClient's object-or-null results against the server that
 * FeedStandIn starts. Items are parsed with a default DocumentBuilderFactory, which is not
 * namespace-aware, so prefixed names such as media:content need no declarations and are matched
 * literally.
 */
package com.elrito.cnetfrance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
	/**
	 * Locale.ENGLISH lets the English day and month names of feed dates parse whatever the default
	 * locale is.
	 */
	private static final SimpleDateFormat FEED_DATE = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

	private static Story parse(String item) throws Exception {
		Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(item.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		return new Story(node, FEED_DATE);
	}

	@Test
	public void storyReadsItsItemFields() throws Exception {
		// Each part of this item hits one rule: the guid prefix is dropped, an empty media:text
		// falls back to description, an unparsable pubDate gives null and an empty label, the last
		// audio and last advert win, a photo group without a description gets an empty caption,
		// only the video-file of a video group is kept, absent sentiments and ratings read 0, and
		// editor_choice with value no is not a choice.
		Story story = parse("<item><guid>cnetfr-39780042</guid><title>Titre</title><description>Résumé</description>"
				+ "<media:text></media:text><pubDate>pas une date</pubDate>"
				+ "<media:content medium=\"audio\" url=\"a.mp3\"/><media:content medium=\"audio\" url=\"b.mp3\"/>"
				+ "<cbsi:photos><media:group><media:content url=\"p1.png\"/></media:group>"
				+ "<media:group><media:content url=\"p2.png\"/><media:description>Légende</media:description></media:group></cbsi:photos>"
				+ "<cbsi:videos><media:group><media:content name=\"still-image\" url=\"s.png\"/><media:content name=\"video-file\" url=\"v.mp4\"/></media:group></cbsi:videos>"
				+ "<cbsi:sentiment-votes><cbsi:sentiment name=\"own-it\" value=\"4\"/><cbsi:sentiment name=\"want-it\" value=\"7\"/></cbsi:sentiment-votes>"
				+ "<cbsi:ratings><cbsi:rating type=\"editor\" value=\"7.5\"/><cbsi:rating type=\"score\" value=\"60\"/></cbsi:ratings>"
				+ "<cbsi:editor_choice value=\"no\">Choix</cbsi:editor_choice>"
				+ "<cbsi:advertising><cbsi:advert type=\"banner_js_url\">ad1.js</cbsi:advert><cbsi:advert type=\"banner_js_url\">ad2.js</cbsi:advert></cbsi:advertising></item>");
		assertEquals("39780042", story.getId());
		assertEquals("Résumé", story.getContent());
		assertNull(story.getPubDate());
		assertEquals("", story.getPubDateFormated(RuntimeEnvironment.getApplication()));
		assertEquals("", story.getMainImage());
		assertEquals("b.mp3", story.getPodcastURL());
		assertArrayEquals(new String[] { "p1.png", "p2.png" }, story.getImageGallery());
		assertArrayEquals(new String[] { "", "Légende" }, story.getImageCaptions());
		assertArrayEquals(new String[] { "v.mp4" }, story.getVideoURLs());
		assertArrayEquals(new String[] { null }, story.getVideoDescription());
		assertTrue(story.getHasSentimentVote());
		assertEquals(7, story.getProductWant());
		assertEquals(0, story.getProductNotForMe());
		assertEquals(7.5f, story.getProductEditorRating(), 0f);
		assertEquals(0f, story.getProductUserRating(), 0f);
		assertEquals(60f, story.getProductScore(), 0f);
		assertFalse(story.isEditorChoice());
		assertEquals("", story.getProductEditorChoice());
		assertEquals("ad2.js", story.getAdTag());

		// A non-empty media:text wins over description, an image media:content becomes the main
		// image, and an item without cbsi:photos gives a null gallery rather than an empty array.
		Story imageFirst = parse("<item><media:text>Corps</media:text><description>Résumé</description>"
				+ "<media:content medium=\"image\" url=\"main.png\"/><cbsi:related_stories><cbsi:related_story id=\"7\">Autre</cbsi:related_story>"
				+ "</cbsi:related_stories></item>");
		assertEquals("Corps", imageFirst.getContent());
		assertEquals("main.png", imageFirst.getMainImage());
		assertArrayEquals(new String[] { "7" }, imageFirst.getRelatedStoryIds());
		assertNull(imageFirst.getImageGallery());
	}

	private static String ago(long minutes) {
		Story story = new Story("1");
		// The extra second puts the time just past each whole-minute boundary; ago(-30) lies
		// thirty minutes in the future.
		story.setPubDate(new Date(System.currentTimeMillis() - minutes * 60 * 1000 - 1000));
		return story.getPubDateFormated(RuntimeEnvironment.getApplication());
	}

	@Test
	public void relativeDatesFollowTheirBoundaries() {
		// Under 2 minutes, and future times, read one minute; 60 to 119 minutes read one hour;
		// from 780 minutes, 13 hours, the label becomes the date in dd/MM/yyyy.
		assertEquals("il y a une minute", ago(-30));
		assertEquals("il y a une minute", ago(1));
		assertEquals("il y a 2 minutes", ago(2));
		assertEquals("il y a 59 minutes", ago(59));
		assertEquals("il y a une heure", ago(60));
		assertEquals("il y a une heure", ago(119));
		assertEquals("il y a 2 heures", ago(120));
		assertEquals("il y a 12 heures", ago(779));
		Date old = new Date(System.currentTimeMillis() - 780 * 60 * 1000L - 1000);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(old), ago(780));
	}

	@Test
	public void restJsonClientGivesTheObjectOrNull() {
		new FeedStandIn();
		// The last three calls must give null, which request returns for a non-OK status, a body
		// that is not a JSON object, or any exception.
		assertEquals(3, RestJSONClient.get(FeedStandIn.baseUrl() + "/fr/commentcount?id=39780001").optInt("comment_count"));
		assertNull(RestJSONClient.get(FeedStandIn.baseUrl() + "/fr/commentcount?id=0"));
		assertNull(RestJSONClient.get(FeedStandIn.baseUrl() + "/fr/story?id=39780001"));
		assertNull(RestJSONClient.post(FeedStandIn.baseUrl() + "/fr/sentiment", "sentiment_type=own-it&product_id=1"));
	}
}
