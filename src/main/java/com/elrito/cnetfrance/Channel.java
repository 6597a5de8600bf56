package com.elrito.cnetfrance;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One entry of the channel menu. A section header has only a name; a channel also has a feed URL
 * and may have an icon.
 */
public class Channel {
	private String name = "";
	private String feedURL;
	private String icon;
	private int localIcon = 0;

	public Channel() {

	}

	/**
	 * Reads a channel element of the channel feed: its name, url and optional icon children.
	 */
	public Channel(Node channelNode) {
		Element channelElement = (Element) channelNode;
		name = getText(channelElement, "name");
		feedURL = getText(channelElement, "url");
		icon = getText(channelElement, "icon");
	}

	private static String getText(Element element, String tag) {
		NodeList optionList = element.getElementsByTagName(tag);
		if (optionList.getLength() > 0 && optionList.item(0).getFirstChild() != null) {
			return optionList.item(0).getFirstChild().getNodeValue();
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFeedURL() {
		return feedURL;
	}

	public void setFeedURL(String feedURL) {
		this.feedURL = feedURL;
	}

	public String getIcon() {
		return icon;
	}

	public int getLocalIcon() {
		return localIcon;
	}

	public void setLocalIcon(int localIcon) {
		this.localIcon = localIcon;
	}
}
