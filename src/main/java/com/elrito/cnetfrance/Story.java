/*
 * Models one article from an RSS-style feed. The DOM constructor reads a feed item element once
 * and fills the fields from standard item tags plus prefixed media: and cbsi: extension tags.
 * These cover gallery and video lists, related stories, product votes, ratings, review text and an
 * ad tag. The setters and getters let other code build or read a Story directly. Two helpers turn
 * the publication date into display text, either with a caller's pattern or as a relative
 * "minutes/hours ago" string drawn from Android string resources.
 */
package com.elrito.cnetfrance;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Plain mutable holder. Nothing is validated, and any field can be overwritten later through its
 * setter.
 */
public class Story {
	/**
	 * String fields start as empty strings so callers get "" instead of null when the feed item
	 * lacks the matching tag.
	 */
	private String id = "";
	private String title = "";
	private String type = "";
	private String channel = "";
	private String author = "";
	private String permalink = "";
	private String summary = "";
	private String content = "";
	private String thumbnail = "";
	private String mainImage = "";
	private String podcastURL = "";
	/**
	 * Stays null when the item has no pubDate text or when the caller's formatter cannot parse it.
	 * modDate is never set by the parsing constructor.
	 */
	private Date pubDate;
	private Date modDate;
	/**
	 * These arrays stay null unless their feed section has at least one entry. Within a section
	 * they are parallel and indexed alike, so imageGallery[i] goes with imageCaptions[i],
	 * videoURLs[i] with videoImages[i] and videoDescription[i], and relatedStoryIds[i] with
	 * relatedStoryTitles[i].
	 */
	private String imageGallery[];
	private String imageCaptions[];
	private String videoURLs[];
	private String videoImages[];
	private String videoDescription[];
	private String relatedStoryIds[];
	private String relatedStoryTitles[];
	/**
	 * Unlike the other strings this has no default, so it is null when the item carries no product
	 * id.
	 */
	private String productId;
	/**
	 * True once the item has any sentiment entry, even if none of them carries a recognised name.
	 */
	private boolean hasSentimentVote = false;
	private int productOwn = 0;
	private int productWant = 0;
	private int productNotForMe = 0;
	private boolean hasProductRating = false;
	private float productEditorRating = 0.0f;
	private float productUserRating = 0.0f;
	private float productScore = 0.0f;
	private String productPros = "";
	private String productCons = "";
	private String productSpecs = "";
	private String productPrice = "";
	private boolean editorChoiceFlag = false;
	private String productEditorChoice = "";
	private String adTag = "";
	
	/**
	 * Defaults to false. The parser never touches it, so read state has to be set by the caller.
	 */
	private boolean isRead;
	
	
	public Story() {
		
	}
	
	public Story(String sid) {
		this.id = sid;
	}
	
	/**
	 * Each section follows the same pattern: find the first element with the given tag anywhere
	 * under the item, then read the node value of its first child. Text split across several child
	 * nodes is therefore cut to its first piece. The formatter is supplied by the caller and must
	 * match the feed's date pattern.
	 */
	public Story(Node feedItem, SimpleDateFormat dateFormater) {
    	Element storyElement = (Element) feedItem;
    	Element optionElement;
    	NodeList optionList;
    	NodeList textList;
    	String pubDateStr;
    	
    	optionList = storyElement.getElementsByTagName("guid");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			// When the first child is not a text node, getNodeValue returns null and the null
    			// is stored as the id.
    			String idStr = textList.item(0).getNodeValue();
    			// Strip the "cnetfr-" prefix from the ID if present
    			if (idStr.startsWith("cnetfr-")) {
    				// replace removes every occurrence of the prefix in the id, not only the
    				// leading one.
    				idStr = idStr.replace("cnetfr-", "");
    			}
    			id = idStr;
    		}
    	}
    	
    	// getElementsByTagName searches all descendants, not just direct children, and matches the
    	// full prefixed tag name as written in the feed.
    	optionList = storyElement.getElementsByTagName("media:category");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			type = textList.item(0).getNodeValue();
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("media:credit");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			author = textList.item(0).getNodeValue();
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("title");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			title = textList.item(0).getNodeValue();
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("link");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			permalink = textList.item(0).getNodeValue();
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("pubDate");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			pubDateStr = textList.item(0).getNodeValue();
				try {
					// A missing pubDate tag and an unparseable one end up the same way, with
					// pubDate left null.
					pubDate = dateFormater.parse(pubDateStr);
				} catch (ParseException e) {
					// If the date can't be parsed, leave it unset
					pubDate = null;
				}
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("description");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			summary = textList.item(0).getNodeValue();
    		}
    	}

    	// The summary fallback only applies when a media:text element exists but has no children.
    	// If the tag is absent, content stays "".
    	optionList = storyElement.getElementsByTagName("media:text");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			content = textList.item(0).getNodeValue();
    		} else {
    			// Likely the item has no body, so use the summary as the content
    			if (summary.length() > 0) {
    				content = summary;
    			}
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("media:thumbnail");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		// DOM getAttribute returns an empty string when the attribute is missing, so thumbnail
    		// is "" instead of null in that case.
    		thumbnail = optionElement.getAttribute("url");
    	}

    	int i;

    	// This search also reaches media:content elements nested inside the photo and video groups
    	// parsed below, so the audio loop scans those as well.
    	optionList = storyElement.getElementsByTagName("media:content");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		
    		// Only the first media:content in document order is checked for an image. If it is
    		// audio or video, mainImage stays "".
    		if (optionElement.getAttribute("medium").equals("image")) { 
    			mainImage = optionElement.getAttribute("url");
    		}
    		
    		for (i = 0; i < optionList.getLength(); i++) {
    			Element mContentElement = (Element) optionList.item(i);
    			// The loop does not stop at the first match, so with several audio entries the
    			// last one in document order wins.
    			if (mContentElement.getAttribute("medium").equals("audio")) { 
    				podcastURL = mContentElement.getAttribute("url");
    			}
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("cbsi:photos");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		
    		NodeList mediaGroupList = optionElement.getElementsByTagName("media:group");
    		if (mediaGroupList.getLength() > 0) {
    			NodeList galleryImageNodes;
    			NodeList galleryCaptionNodes;
    			NodeList captionNodes;
    			Element groupElement;
    			Element galleryImageElement;
    			Element galleryCaptionElement;
    			// Both arrays are sized to the number of media:group elements, so every group gets
    			// an entry even when it lacks an image or caption. Those entries are filled with
    			// "".
    			String[] mImages = new String[mediaGroupList.getLength()];
    			String[] mCaptions = new String[mediaGroupList.getLength()];
    			
    			for (i = 0; i < mediaGroupList.getLength(); i++) {
    				groupElement = (Element) mediaGroupList.item(i);

    				galleryImageNodes = groupElement.getElementsByTagName("media:content");
    				if (galleryImageNodes.getLength() > 0) {
    					galleryImageElement = (Element) galleryImageNodes.item(0);
    					mImages[i] = galleryImageElement.getAttribute("url");
    				} else {
    					mImages[i] = "";
    				}
    				
    				galleryCaptionNodes = groupElement.getElementsByTagName("media:description");
    				if (galleryCaptionNodes.getLength() > 0) {
        				galleryCaptionElement = (Element) galleryCaptionNodes.item(0);
        				captionNodes = galleryCaptionElement.getChildNodes();
        				if (captionNodes.getLength() > 0) {
        					// A first child that is an element instead of text has a null node
        					// value. The caption then becomes "" so the array holds no nulls.
        					if (captionNodes.item(0).getNodeValue() != null) {
        						mCaptions[i] = captionNodes.item(0).getNodeValue();
        					} else {
        						mCaptions[i] = "";
        					}
        				} else {
        					mCaptions[i] = "";
        				}
    				} else {
    					mCaptions[i] = "";
    				}
    			}
    			// Save the gallery image URLs and captions
    			imageGallery = mImages;
    			imageCaptions = mCaptions;
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("cbsi:videos");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		
    		NodeList mediaGroupList = optionElement.getElementsByTagName("media:group");
    		if (mediaGroupList.getLength() > 0) {
    			NodeList mediaContentNodes;
    			NodeList captionNodes;
    			NodeList descriptionNodes;
    			Element groupElement;
    			Element mediaContentElement;
    			Element descriptionElement;
    			// Sized per video group like the gallery arrays. Unlike them, a slot stays null
    			// when its group has no matching content or description element.
    			String[] mURLs = new String[mediaGroupList.getLength()];
    			String[] mImages = new String[mediaGroupList.getLength()];
    			String[] mDescription = new String[mediaGroupList.getLength()];
    			
    			for (i = 0; i < mediaGroupList.getLength(); i++) {
    				groupElement = (Element) mediaGroupList.item(i);

    				mediaContentNodes = groupElement.getElementsByTagName("media:content");
    				if (mediaContentNodes.getLength() > 0) {
    					for (int j = 0; j < mediaContentNodes.getLength(); j++) {
    						mediaContentElement = (Element) mediaContentNodes.item(j);
    						// Each group's media:content entries are matched by their name
    						// attribute. If a group lists several video-file or still-image
    						// entries, the last one overwrites the earlier ones.
    						if (mediaContentElement.getAttribute("name").compareTo("video-file") == 0) {
    							mURLs[i] = mediaContentElement.getAttribute("url");
    						} else if (mediaContentElement.getAttribute("name").compareTo("still-image") == 0) {
    							mImages[i] = mediaContentElement.getAttribute("url");
    						}
    					}
    				}
    				
    				// With no media:description in the group, mDescription[i] keeps its default of
    				// null instead of "".
    				descriptionNodes = groupElement.getElementsByTagName("media:description");
    				if (descriptionNodes.getLength() > 0) {
    					descriptionElement = (Element) descriptionNodes.item(0);
        				captionNodes = descriptionElement.getChildNodes();
        				if (captionNodes.getLength() > 0) {
        					if (captionNodes.item(0).getNodeValue() != null) {
        						mDescription[i] = captionNodes.item(0).getNodeValue();
        					} else {
        						mDescription[i] = "";
        					}
        				} else {
        					mDescription[i] = "";
        				}
    				}
    				
    			}
    			// Save the video URLs, still images and descriptions
    			videoURLs = mURLs;
    			videoImages = mImages;
    			videoDescription = mDescription;
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("cbsi:related_stories");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		
    		NodeList mRelatedStoriesList = optionElement.getElementsByTagName("cbsi:related_story");
    		if (mRelatedStoriesList.getLength() > 0) {
    			NodeList itemNodes;
    			Element itemElement;
    			String[] mIds = new String[mRelatedStoriesList.getLength()];
    			String[] mTitles = new String[mRelatedStoriesList.getLength()];
    			
    			// The id comes from the element's id attribute and the title from its first child
    			// node. For example, a related story written with an id attribute of 42 and the
    			// text "Foo" yields mIds[i] = "42" and mTitles[i] = "Foo".
    			for (i = 0; i < mRelatedStoriesList.getLength(); i++) {
    				itemElement = (Element) mRelatedStoriesList.item(i);
    				itemNodes = itemElement.getChildNodes();
    				if (itemElement.getAttribute("id") != null) {
    					mIds[i] = itemElement.getAttribute("id");
    				} else {
    					mIds[i] = "";
    				}
    				if (itemNodes.getLength() > 0) {
    					// The node value may be null when the first child is not text, so title
    					// entries can be null.
    					mTitles[i] = itemNodes.item(0).getNodeValue();
    				} else {
    					mTitles[i] = "";
    				}
    			}
    			// Save the related story IDs and Titles
    			relatedStoryIds = mIds;
    			relatedStoryTitles = mTitles;
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("cbsi:product_id");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			productId = textList.item(0).getNodeValue();
    		}
    	}

    	optionList = storyElement.getElementsByTagName("cbsi:sentiment-votes");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		
    		NodeList sentimentList = optionElement.getElementsByTagName("cbsi:sentiment");
    		if (sentimentList.getLength() > 0) {
        		Element productVoteElement;
        		// Set before any value is parsed, so the flag is true even if every vote keeps its
        		// default of 0.
        		hasSentimentVote = true;
        		String voteStr;

        		for (int j = 0; j < sentimentList.getLength(); j++) {
    				productVoteElement = (Element) sentimentList.item(j);
    				if (productVoteElement.getAttribute("name").compareTo("own-it") == 0) {
    					voteStr = productVoteElement.getAttribute("value");
    					if (voteStr != null && voteStr.length() > 0) {
    						// A non-numeric value makes Integer.parseInt throw
    						// NumberFormatException, which escapes the constructor and no Story is
    						// created. An empty value leaves the count unchanged.
    						productOwn = Integer.parseInt(voteStr);
    					}
    				} else if (productVoteElement.getAttribute("name").compareTo("want-it") == 0) {
    					voteStr = productVoteElement.getAttribute("value");
    					if (voteStr != null && voteStr.length() > 0) {
    						productWant = Integer.parseInt(voteStr);
    					}
    				} else if (productVoteElement.getAttribute("name").compareTo("not-for-me") == 0) {
    					voteStr = productVoteElement.getAttribute("value");
    					if (voteStr != null && voteStr.length() > 0) {
    						productNotForMe = Integer.parseInt(voteStr);
    					}
    				}
        		}
    		}
    	}    	
    	
    	// Read the product ratings
    	optionList = storyElement.getElementsByTagName("cbsi:ratings");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		
    		NodeList ratingsList = optionElement.getElementsByTagName("cbsi:rating");
    		if (ratingsList.getLength() > 0) {
        		Element ratingElement;
        		// As with the votes, the flag only reports that rating entries exist, not that any
        		// of them was recognised.
        		hasProductRating = true;
        		String ratingStr;

        		for (int j = 0; j < ratingsList.getLength(); j++) {
    				ratingElement = (Element) ratingsList.item(j);
    				if (ratingElement.getAttribute("type").compareTo("editor") == 0) {
    					ratingStr = ratingElement.getAttribute("value");
    					if (ratingStr != null && ratingStr.length() > 0) {
    						productEditorRating = Float.parseFloat(ratingStr);
    					}
    				} else if (ratingElement.getAttribute("type").compareTo("user") == 0) {
    					ratingStr = ratingElement.getAttribute("value");
    					if (ratingStr != null && ratingStr.length() > 0) {
    						productUserRating = Float.parseFloat(ratingStr);
    					}
    				} else if (ratingElement.getAttribute("type").compareTo("score") == 0) {
    					ratingStr = ratingElement.getAttribute("value");
    					if (ratingStr != null && ratingStr.length() > 0) {
    						productScore = Float.parseFloat(ratingStr);
    					}
    				}
        		}
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("cbsi:pros");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			productPros = textList.item(0).getNodeValue();
    		}
    		// Reset to "" because a first child without text yields null. This keeps the getter
    		// non-null once the pros tag exists, and the same guard follows for cons, specs,
    		// price, the editor's choice text and the ad tag.
    		if (productPros == null) {
    			productPros = "";
    		}
    	}    	
    	
    	optionList = storyElement.getElementsByTagName("cbsi:cons");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			productCons = textList.item(0).getNodeValue();
    		}
    		if (productCons == null) {
    			productCons = "";
    		}
    	}
    	
    	optionList = storyElement.getElementsByTagName("cbsi:specs");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			productSpecs = textList.item(0).getNodeValue();
    		}
    		if (productSpecs == null) {
    			productSpecs = "";
    		}
    	}
    	   	
    	optionList = storyElement.getElementsByTagName("cbsi:price");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		if (textList.getLength() > 0) {
    			productPrice = textList.item(0).getNodeValue();
    		}
    		if (productPrice == null) {
    			productPrice = "";
    		}
    	}
    	
    	// Check for editor's choice
    	optionList = storyElement.getElementsByTagName("cbsi:editor_choice");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		textList = optionElement.getChildNodes();
    		// Case-sensitive comparison, so only the exact value "yes" sets the flag. Any other
    		// value, or a missing attribute (which gives ""), clears it.
    		if (optionElement.getAttribute("value").compareTo("yes") == 0) {
    			editorChoiceFlag = true;
            	if (textList.getLength() > 0) {
            		// The editor's choice text is read only when the flag is set. Otherwise
            		// productEditorChoice keeps its previous value, which is "" for a freshly
            		// parsed item.
            		productEditorChoice = textList.item(0).getNodeValue();
            	}
        		if (productEditorChoice == null) {
        			productEditorChoice = "";
        		}
    		} else {
    			editorChoiceFlag = false;
    		}
    	}    	
    	
    	// Check for ad listing
    	optionList = storyElement.getElementsByTagName("cbsi:advertising");
    	if (optionList.getLength() > 0) {
    		optionElement = (Element) optionList.item(0);
    		
    		NodeList mAdvertisingList = optionElement.getElementsByTagName("cbsi:advert");
    		if (mAdvertisingList.getLength() > 0) {
    			NodeList itemNodes;
    			Element itemElement;
    			
    			// Every advert is scanned, and only the banner_js_url type is kept. With several
    			// such adverts the last one in document order becomes adTag.
    			for (i = 0; i < mAdvertisingList.getLength(); i++) {
    				itemElement = (Element) mAdvertisingList.item(i);
    				if (itemElement.getAttribute("type").compareTo("banner_js_url") == 0) {
    					itemNodes = itemElement.getChildNodes();
                    	if (itemNodes.getLength() > 0) {
                    		adTag = itemNodes.item(0).getNodeValue();
                    	}
                		if (adTag == null) {
                			adTag = "";
                		}
    				}
    			}
    		}
    	}
    	
	}
	

	public void setId(String sid) {
		id = sid;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}
	
	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
	
	public void setModDate(Date modDate) {
		this.modDate = modDate;
	}
	
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public void setImageGallery(String[] iGallery) {
		imageGallery = iGallery;
	}
	
	public void setPodcastURL(String mPodcastURL) {
		podcastURL = mPodcastURL;
	}
	
	public void setImageCaptions(String[] iCaptions) {
		imageCaptions = iCaptions;
	}

	public void setVideoURLs(String[] vURLs) {
		videoURLs = vURLs;
	}
	
	public void setVideoImages(String[] vImages) {
		videoImages = vImages;
	}
	
	public void setVideoDescription(String[] vDescription) {
		videoDescription = vDescription;
	}
	
	public void setRelatedStoryIds(String[] rStoryIds) {
		relatedStoryIds = rStoryIds;
	}
	
	public void setRelatedStoryTitles(String[] rStoryTitles) {
		relatedStoryTitles = rStoryTitles;
	}
	
	public void setProductId(String pId) {
		productId = pId;
	}
	
	public void setProductOwn(int pOwn) {
		productOwn = pOwn;
	}
	
	public void setProductWant(int pWant) {
		productWant = pWant;
	}
	
	public void setProductNotForMe(int pNotForMe) {
		productNotForMe = pNotForMe;
	}
	
	public void setProductEditorRating (float pEditorRating) {
		productEditorRating = pEditorRating;
	}
	
	public void setProductUserRating (float pUserRating) {
		productUserRating = pUserRating;
	}
	
	public void setProductScore (float pScore) {
		productScore = pScore;
	}
	
	public void setProductPros(String pPros) {
		productPros = pPros;
	}

	public void setProductCons(String pCons) {
		productCons = pCons;
	}

	public void setProductSpecs(String pSpecs) {
		productSpecs = pSpecs;
	}
	
	public void setProductPrice(String pPrice) {
		productPrice = pPrice;
	}

	public void setProductEditorChoice(String pEditorChoice) {
		productEditorChoice = pEditorChoice;
	}

	public void setAdTag(String mAdTag) {
		adTag = mAdTag;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
	
	public String getType() {
		return type;
	}
	
	public String getChannel() {
		return channel;
	}

	public String getAuthor() {
		return author;
	}

	public String getPermalink() {
		return permalink;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}
	
	public String getMainImage() {
		return mainImage;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public Date getModDate() {
		return modDate;
	}
	
	/**
	 * Builds a new SimpleDateFormat from the given pattern on each call, using the default locale
	 * and time zone. Returns "" when pubDate is null.
	 */
	public String getPubDateStr(String format) {
		String formatedStr = "";
		
		if (pubDate != null) {
			SimpleDateFormat dateFormater = new SimpleDateFormat(format);
	    	formatedStr = dateFormater.format(pubDate);
		}

    	return formatedStr;
	}
	
	/**
	 * Chooses a phrase by how long ago the item was published. Under 2 minutes gives the
	 * one-minute phrase, 2 to 59 minutes the minutes phrase, and 60 to 119 minutes the one-hour
	 * phrase. Beyond that, up to 12 whole hours gives the hours phrase, and anything older is
	 * shown as a short date. Returns "" when pubDate is null.
	 */
	public String getPubDateFormated(Context context) {
		String formatedStr = "";
		
	    if (pubDate != null) {

	    	Calendar calendar1 = Calendar.getInstance();
			Calendar rightNow = Calendar.getInstance();
			calendar1.setTime(pubDate);
			
			// Integer division truncates, so 119.9 minutes counts as 119 and still gives the
			// one-hour phrase.
			long diffInMinutes = (rightNow.getTimeInMillis() - calendar1.getTimeInMillis()) / (1000 * 60);
			// A pubDate in the future gives a negative difference, which also lands in this first
			// branch.
			if (diffInMinutes < 2) {
				formatedStr = context.getString(R.string.formated_date_one_mintue_ago);
			} else if (diffInMinutes < 60) {
				formatedStr = String.format(context.getString(R.string.formated_date_x_mintues_ago), diffInMinutes);
			} else if (diffInMinutes < 120) {
				formatedStr = context.getString(R.string.formated_date_one_hour_ago);
			} else {
				// Whole hours, truncated. For example, 200 minutes gives 3 and shows "3 hours".
				// 779 minutes gives 12 and stays relative, while 780 minutes gives 13 and switches
				// to the short date.
				long diffInHours = (rightNow.getTimeInMillis() - calendar1.getTimeInMillis()) / (1000 * 60 * 60);
				if (diffInHours <= 12) {
					formatedStr = String.format(context.getString(R.string.formated_date_x_hours_ago), diffInHours);
				} else {
					SimpleDateFormat dateFormater = new SimpleDateFormat(context.getString(R.string.formated_date_format_short));
					// The formatted date is shown in the device's current time zone, whatever zone
					// the feed date was written in.
					dateFormater.setTimeZone(TimeZone.getDefault());
			    	formatedStr = dateFormater.format(pubDate);
				}
			}
	    }

    	return formatedStr;
	}
	
	/**
	 * Has no null check, unlike getPubDateStr, so modDate must have been set through setModDate
	 * first. The parsing constructor never sets it.
	 */
	public String getModDateStr(String format) {
		SimpleDateFormat dateFormater = new SimpleDateFormat(format);
    	return dateFormater.format(modDate);
	}
	
	public boolean isRead() {
		return isRead;
	}
	
	public String getPodcastURL() {
		return podcastURL;
	}
	
	/**
	 * Returns the stored array itself, so changes made by a caller show up in this Story and in
	 * every other holder of the same array. This holds for all the array getters below.
	 */
	public String[] getImageGallery() {
		return imageGallery;
	}
	
	public String[] getImageCaptions() {
		return imageCaptions;
	}

	public String[] getVideoURLs() {
		return videoURLs;
	}
	
	public String[] getVideoImages() {
		return videoImages;
	}
	
	public String[] getVideoDescription() {
		return videoDescription;
	}

	public String[] getRelatedStoryIds() {
		return relatedStoryIds;
	}
	
	public String[] getRelatedStoryTitles() {
		return relatedStoryTitles;
	}

	public String getProductId() {
		return productId;
	}
	
	/**
	 * Tells a caller whether the vote counts came from the feed, since a count of 0 alone cannot
	 * distinguish a missing vote from a real zero.
	 */
	public boolean getHasSentimentVote() {
		return hasSentimentVote;
	}

	public int getProductOwn() {
		return productOwn;
	}

	public int getProductWant() {
		return productWant;
	}

	public int getProductNotForMe() {
		return productNotForMe;
	}
	
	/**
	 * Likewise separates ratings that came from the feed from the 0.0 defaults.
	 */
	public boolean getHasProductRating() {
		return hasProductRating;
	}
	
	public float getProductEditorRating() {
		return productEditorRating;
	}
	
	public float getProductUserRating() {
		return productUserRating;
	}

	public float getProductScore() {
		return productScore;
	}
	
	public String getProductPros() {
		return productPros;
	}
	
	public String getProductCons() {
		return productCons;
	}
	
	public String getProductSpecs() {
		return productSpecs;
	}

	public String getProductPrice() {
		return productPrice;
	}

	/**
	 * False unless the feed's editor-choice value was exactly "yes". When true,
	 * getProductEditorChoice holds the accompanying text or "".
	 */
	public boolean isEditorChoice() {
		return editorChoiceFlag;
	}
	
	public String getProductEditorChoice() {
		return productEditorChoice;
	}

	public String getAdTag() {
		return adTag;
	}

}
