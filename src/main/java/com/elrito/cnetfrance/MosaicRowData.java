/*
 * Holds one mosaic row's stories in the order added; the adapter reads them by index and count,
 * and getStoryList returns the backing list itself.
 */
package com.elrito.cnetfrance;

import java.util.ArrayList;

public class MosaicRowData {
	private ArrayList<Story> storyList = new ArrayList<Story>();
	
	public void addStory(Story story) {
		this.storyList.add(story);
	}
	
	public ArrayList<Story> getStoryList() {
		return storyList;
	}
	
	public Story getStory(int i) {
		return this.storyList.get(i);
	}
	
	public int getStoryCount() {
		return this.storyList.size();
	}
}
