/*
 * Holds one posted comment: who wrote it, its title, time and text, plus image URLs and the
 * bitmaps drawn from them. It implements Basic by exposing the title as its name, so a comment can
 * sit wherever a Basic model is expected, such as inside History. The URLs come from the
 * constructor, while the three BitmapDrawable fields start null and change only through setters.
 * Readers must therefore check for null before drawing any of them.
 */
package com.alvinex.app.model;

import android.graphics.drawable.BitmapDrawable;

public class Comments implements Basic {
	
	private int id;
	private int commentUserId;
	private String title;
	private String commentTimestamp;
	private String commentText;
	private String commentUserAvatarUrl;
	
	/**
	 * These bitmaps stay null until a caller sets them; a null here only says no bitmap has been
	 * stored yet, even when the matching URL is present.
	 */
	private BitmapDrawable commentUserAvatarPic = null;
	private BitmapDrawable commentPicture = null;
	private BitmapDrawable commentBigPicture = null;
	private String commentPictureUrl;
	/**
	 * The big picture URL is not a constructor argument, so it stays null until
	 * setCommentBigPictureUrl is called.
	 */
	private String commentBigPictureUrl;
	
	public Comments(int id, int comments_user_id, String comments_title, String comments_timestamp,  String comments_text,
			String comments_user_avatar_url, String comments_picture_url){
		
		this.id = id;
		this.commentUserId = comments_user_id;
		this.title = comments_title;
		this.commentTimestamp = comments_timestamp;
		this.commentText = comments_text;
		this.commentUserAvatarUrl = comments_user_avatar_url;
		this.commentPictureUrl = comments_picture_url;
	}
	
	@Override
	public void setId(int _id){
		this.id = _id;
	}
	
	public void setCommentUserId(int _userId){
		this.commentUserId = _userId;
	}
	
	@Override
	public void setName(String _title){
		this.title = _title;
	}
	
	public void setCommentTimestamp(String _timestamp){
		this.commentTimestamp = _timestamp;
	}
	
	public void setCommentText(String _text){
		this.commentText = _text;
	}
	public void setCommentUserAvatarUrl(String _user_avatar_url){
		this.commentUserAvatarUrl = _user_avatar_url;
	}
	
	public void setCommentUserAvatarPic(BitmapDrawable _user_avatar_pic){
		this.commentUserAvatarPic = _user_avatar_pic;
	}
	
	public void setCommentPictureUrl(String _picture_url){
		this.commentPictureUrl = _picture_url;
	}
	public void setCommentBigPictureUrl(String _big_picture_url){
		this.commentBigPictureUrl = _big_picture_url;
	}
	
	public void setCommentPicture(BitmapDrawable _picture){
		this.commentPicture = _picture;
	}
	
	public void setCommentBigPicture(BitmapDrawable _big_picture){
		this.commentBigPicture = _big_picture;
	}
	
	@Override
	public int getId(){
		return this.id;
	}

	public int getCommentUserId(){
		return this.commentUserId;
	}
	
	@Override
	public String getName(){
		return this.title;
	}
	
	public String getCommentTimestamp(){
		return this.commentTimestamp;
	}
	
	public String getCommentText(){
		return this.commentText;
	}
	
	public String getCommentUserAvatarUrl(){
		return this.commentUserAvatarUrl;
	}
	
	public BitmapDrawable getCommentUserAvatarPic(){
		return this.commentUserAvatarPic;
	}
	
	public String getCommentPictureUrl(){
		return this.commentPictureUrl;
	}
	
	public String getCommentBigPictureUrl(){
		return this.commentBigPictureUrl;
	}
	
	public BitmapDrawable getCommentPicture(){
		return this.commentPicture;
	}
	
	public BitmapDrawable getCommentBigPicture(){
		return this.commentBigPicture;
	}

}
