package com.midevex.photoaquariumlivewallpaper;

/**
 * One entry of the more-apps grid: a name and the address of its icon.
 */
public class MoreApp {
	private final String appName;
	private final String imgUrl;

	public MoreApp(String appName, String imgUrl) {
		this.appName = appName;
		this.imgUrl = imgUrl;
	}

	public String getAppName() {
		return appName;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
