/*
 * Shared base for the content models (Places, Items, Events): id, type and category text, like and
 * favourite flags, counters, timestamps, a link, image URLs with their bitmaps, and arrays of
 * related content. The constructor fills only the text, flag and URL fields. Counters, type and
 * category ids, description, related arrays and bitmaps keep their defaults until setters run.
 * Dates are kept as strings and parsed through Extension only when a formatted or relative time is
 * requested.
 */
package com.alvinex.app.model;

import android.graphics.drawable.BitmapDrawable;

import com.alvinex.android.util.Extension;

public class CoreModel implements  Basic {

	// CoreModel Core Data
	protected int id;
	/**
	 * Ids and counters default to 0 and are not constructor arguments, so through the getters 0
	 * also means never set.
	 */
	protected int type_id = 0;
	protected int cat_id = 0;
	protected String name;
	protected String type;
	protected String category;
	protected int nbLikes = 0;
	/**
	 * liked and nbLikes are set independently; nothing here keeps the count in step when the flag
	 * changes.
	 */
	protected boolean liked;
	protected boolean favourites;
	protected int nbCheckIn = 0;
	protected String checkin_time;
	protected int nbComments = 0;
	protected String created_time;
	
	protected String url;
	/**
	 * Related arrays stay null until set and are stored by reference as passed in, so callers must
	 * handle null rather than expect an empty array.
	 */
	protected Places[] relatedPlaces = null;
	protected Items[] relatedItems = null;
	protected Events[] relatedEvents = null;
	protected Images[] relatedImages = null;
	protected String image_url;
	protected String image_big_url;
	/**
	 * The constructor stores only the image URLs; both bitmaps start null and are filled only
	 * through setImages and setImagesBig.
	 */
	protected BitmapDrawable images = null;
	protected BitmapDrawable imagesBig = null;
	
    /**
     * Not a constructor argument; null until setDescription is called.
     */
    protected String description = null;
	
	public CoreModel(int id, String name, String type, String category, 
			boolean liked, boolean favourites, 
			String checkin_time, String created_time, 
			String url, String image_url, String image_big_url) {
		
		this.id = id;
		this.name = name;
		this.type = type;
		this.category = category;
		
		this.liked = liked;
		this.favourites = favourites;
		
		this.checkin_time = checkin_time;
		this.created_time = created_time;
		
	    this.url = url;
	    this.image_url = image_url;
	    this.image_big_url = image_big_url;
	}

	public void setId(int _id) {
		this.id = _id;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
	
	public void setDescription(String desc) {
		this.description = desc;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public void setFavourites(boolean favourites) {
		this.favourites = favourites;
	}

	public void setCheckin_time(String checkin_time) {
		this.checkin_time = checkin_time;
	}
	
	public void setRelatedPlaces(Places[] rp) {
		this.relatedPlaces = rp;
	}

	public void setRelatedItems(Items[] ri) {
		this.relatedItems = ri;
	}

	public void setRelatedEvents(Events[] re) {
		this.relatedEvents = re;
	}

	public void setRelatedImages(Images[] ri) {
		this.relatedImages = ri;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImage_url(String itemsImgUrl) {
		this.image_url = itemsImgUrl;
	}

	public void setImages(BitmapDrawable itemsImg) {
		this.images = itemsImg;
	}
	
	public void setImage_big_url(String itemsBigImgUrl) {
		this.image_big_url = itemsBigImgUrl;
	}

	public void setImagesBig(BitmapDrawable itemsBigImg) {
		this.imagesBig = itemsBigImg;
	}
	
	public void setNbLikes(int nb_likes) {
		this.nbLikes = nb_likes;
	}
	
	public void setNbCheckIn(int nb_checkIn) {
		this.nbCheckIn = nb_checkIn;
	}
	
	public void setNbComments(int nb_comments) {
		this.nbComments = nb_comments;
	}
	
	public void setType_id(int _type_id) {
		this.type_id = _type_id;
	}
	
	public void setCat_id(int _category_id) {
		this.cat_id = _category_id;
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}

	public String getCreated_time() {
		return created_time;
	}
	
	public String getDescription() {
		return description;
	}

	public boolean isLiked() {
		return liked;
	}

	public boolean isFavourites() {
		return favourites;
	}

	public String getCheckin_time() {
		return checkin_time;
	}
	
	public Places[] getRelatedPlaces() {
		return relatedPlaces;
	}

	public Items[] getRelatedItems() {
		return relatedItems;
	}

	public Events[] getRelatedEvents() {
		return relatedEvents;
	}

	public Images[] getRelatedImages() {
		return relatedImages;
	}

	public String getUrl() {
		return url;
	}
	
	public String getImage_url() {
		return image_url;
	}

	public BitmapDrawable getImages() {
		return images;
	}
	
	public String getImage_big_url() {
		return image_big_url;
	}

	public BitmapDrawable getImagesBig() {
		return imagesBig;
	}
	
	public int getNbLikes() {
		return nbLikes;
	}
	
	public int getNbCheckIn() {
		return nbCheckIn;
	}
	
	public int getNbComments() {
		return nbComments;
	}
	
	public int getType_id() {
		return type_id;
	}
	
	public int getCat_id() {
		return cat_id;
	}
	
	/**
	 * Parses created_time with the year-month-day-hour-minute-second parser, then hands the
	 * resulting date to Extension's formatter.
	 */
	public String getFormattedCreatedTime() {
		return Extension.getFormattedDate(Extension.parseDateTimeYYYYMMDDHHMMSS(this.created_time));
	}
	
	/**
	 * Takes the gap between now and created_time in milliseconds, makes it positive and divides by
	 * 1000 to get whole seconds; a post made 90.5 seconds ago gives 90500 ms and then 90. Because
	 * of Math.abs, a created_time 90 seconds in the future yields the same 90 as one 90 seconds in
	 * the past.
	 */
	public String getTimeAgoCreatedTime() {
		return Extension.convertSecondsToAgo(Math.abs(
				System.currentTimeMillis() - 
					Extension.parseDateTimeYYYYMMDDHHMMSS(this.created_time).getTime()
				) / 1000);
	}

}
