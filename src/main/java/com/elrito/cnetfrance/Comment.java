/*
 * Builds one comment or review from a DOM feed item: the constructor reads each child tag through
 * getText, keeping the field's own default when a tag is missing or has no text. After that the
 * fields change only through the two setters. pubDate is null when the tag is absent or does not
 * parse, and the rating stays -1 without a cbsi:rating.
 */
package com.elrito.cnetfrance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One comment or user review. A negative user rating means the comment has none.
 */
public class Comment {
	private String id = "";
	private String author = "";
	private Date pubDate;
	private String content = "";
	private String reviewSentiment = "";
	private float reviewUserRating = -1.0f;
	private String reviewPros = "";
	private String reviewCons = "";

	public Comment() {

	}

	/**
	 * Reads one item of a comment feed the way Story reads a story item: guid, media:credit,
	 * pubDate, description and, for reviews, cbsi:sentiment, cbsi:rating, cbsi:pros and cbsi:cons.
	 */
	public Comment(Node feedItem, SimpleDateFormat dateFormater) {
		Element commentElement = (Element) feedItem;
		// Each field passes its own initial value as the fallback, so an absent tag leaves "" in
		// place.
		id = getText(commentElement, "guid", id);
		author = getText(commentElement, "media:credit", author);
		content = getText(commentElement, "description", content);
		reviewSentiment = getText(commentElement, "cbsi:sentiment", reviewSentiment);
		reviewPros = getText(commentElement, "cbsi:pros", reviewPros);
		reviewCons = getText(commentElement, "cbsi:cons", reviewCons);

		String ratingStr = getText(commentElement, "cbsi:rating", "");
		// Only non-empty text is parsed; text that is not a number makes Float.parseFloat throw
		// NumberFormatException, which this constructor does not catch.
		if (ratingStr.length() > 0) {
			reviewUserRating = Float.parseFloat(ratingStr);
		}

		String pubDateStr = getText(commentElement, "pubDate", "");
		if (pubDateStr.length() > 0) {
			try {
				pubDate = dateFormater.parse(pubDateStr);
			} catch (ParseException e) {
				pubDate = null;
			}
		}
	}

	/**
	 * getElementsByTagName searches all descendants, so the first match in document order wins,
	 * and only its first child node's value is returned: <guid>abc</guid> gives "abc", while
	 * <guid/> gives defaultValue.
	 */
	private static String getText(Element element, String tag, String defaultValue) {
		NodeList optionList = element.getElementsByTagName(tag);
		if (optionList.getLength() > 0) {
			Node textNode = optionList.item(0).getFirstChild();
			if (textNode != null && textNode.getNodeValue() != null) {
				return textNode.getNodeValue();
			}
		}
		return defaultValue;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getAuthor() {
		return author;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public String getContent() {
		return content;
	}

	public String getReviewSentiment() {
		return reviewSentiment;
	}

	public float getReviewUserRating() {
		return reviewUserRating;
	}

	public String getReviewPros() {
		return reviewPros;
	}

	public String getReviewCons() {
		return reviewCons;
	}
}
