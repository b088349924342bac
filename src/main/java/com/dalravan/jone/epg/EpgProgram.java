/*
 * Carries one program's title, synopsis, start time in milliseconds, stream URL and selection
 * flag. The stream URL is stored with its width and height query parameters removed.
 */
package com.dalravan.jone.epg;

import java.util.ArrayList;
import java.util.List;

public class EpgProgram
{

	// removes the width and height query parameters from the url
	private String stripSizeParams(String url) {

		// Each match is deleted as "&" plus the segment, so only segments that follow an ampersand
		// are removed. For example, "a?id=1&width=300&height=200" becomes "a?id=1", but
		// "a?width=1&id=2" keeps width=1 because that segment begins with "a?". Any segment that
		// starts with those words matches, such as "widthx=1".
		String[] params = url.split("&");

		StringBuffer strBuilder = new StringBuffer();
		strBuilder.append(url);
		List<String> paramsToRemove = new ArrayList<String>();
		for (String param : params) {
			if (param.startsWith("width")) {
				paramsToRemove.add("&" + param);
			}
			if (param.startsWith("height")) {
				paramsToRemove.add("&" + param);
			}
		}

		for (int i = 0; i < paramsToRemove.size(); i++) {
			int index = strBuilder.indexOf(paramsToRemove.get(i));
			strBuilder.delete(index, paramsToRemove.get(i).length() + index);
		}

		return strBuilder.toString();
	}
	
	
	public String title;
	public String synopsis;
	
	public String streamUrl;
	public long startTime;
	public boolean selected = false;
	
	public String getTitle() {
		return title;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSynopsis() {
		return this.synopsis;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = stripSizeParams(streamUrl);
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public boolean isSelected() {
		return selected;
	}

	public long getStartTime() {
		return startTime;
	}
	
}
