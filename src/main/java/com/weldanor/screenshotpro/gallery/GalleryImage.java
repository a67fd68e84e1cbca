/*
 * Plain holder of a screenshot's title, file path and date text, all strings. It is Serializable
 * so that an ArrayList of them can be put in a Bundle, which is how ImageSliderFragment reads its
 * "images" argument.
 */
package com.weldanor.screenshotpro.gallery;

import java.io.Serializable;

public class GalleryImage implements Serializable {
	private String title;
	private String path;
	private String date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
