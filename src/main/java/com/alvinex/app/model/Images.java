/*
 * Holds one image entry: a label, a small and a big image URL, and the two bitmaps for them. The
 * constructor sets only the label and URLs. Both bitmaps start null and change only through
 * setters, so getImages and getImagesBig return null until then.
 */
package com.alvinex.app.model;

import android.graphics.drawable.BitmapDrawable;

public class Images {
	
	private String label;
	private String image_url;
	private String image_big_url;
		
	private BitmapDrawable images = null;
	private BitmapDrawable imagesBig = null;
	
	public Images(String label, String image_url, String image_big_url) {
		this.label = label;
		this.image_url = image_url;
		this.image_big_url = image_big_url;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setImage_big_url(String image_big_url) {
		this.image_big_url = image_big_url;
	}

	public void setImages(BitmapDrawable images) {
		this.images = images;
	}

	public void setImagesBig(BitmapDrawable imagesBig) {
		this.imagesBig = imagesBig;
	}

	public String getLabel() {
		return label;
	}

	public String getImage_url() {
		return this.image_url;
	}

	public String getImage_big_url() {
		return this.image_big_url;
	}
	
	public BitmapDrawable getImages() {
		return images;
	}
	
	public BitmapDrawable getImagesBig() {
		return imagesBig;
	}


}
