package com.daltevo.birdsounds;

import android.graphics.Bitmap;

/**
 * One app of the "more apps" feed: its name, its url and the icon fetched from its image url.
 */
public class App {

	private String appName;
	private String appUrl;
	private Bitmap image;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
