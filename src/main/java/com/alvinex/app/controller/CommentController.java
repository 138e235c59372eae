/*
 * Loads, caches and posts comments for an item, place or event, and renders them into a
 * caller-supplied LinearLayout. Both public operations run as AlvinexServerAction subclasses:
 * prepareDataBody makes the API call, processDataBody parses the JSON reply into Comments objects,
 * and updateUIBody changes the views. The comments live in the shared listComment vector, which
 * showCommentList fills or extends and sendComment prepends to. After a successful post,
 * sendComment calls showCommentList with updateFromCache set, so the list is redrawn from memory
 * without another fetch. sendComment uses currentCommentListMode, which is set by the most recent
 * showCommentList call.
 */
package com.alvinex.app.controller;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.model.Comments;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.plazaid.Contents;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.CommentBox;
import com.alvinex.app.view.adapter.CommentAdapter;
import com.alvinex.customjson.JSONObjectSafe;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentController {
	/**
	 * Values for currentCommentListMode; prepareDataBody in both methods calls the items API for
	 * ITEMS, the places API for PLACES, and the events API for any other value.
	 */
	public static final int ITEMS = 0;
	public static final int PLACES = 1;
	public static final int EVENTS = 2;
	
	public int currentCommentListMode = 0; // The page on which the comment list related process
											// is currently occurred. Value : ITEMS , PLACES , or EVENTS.
											// By default value = ITEMS
	public int currentNbCommentsView = 0; // offset of the comments requested from the server
									// reset to 0 when the list is loaded from the start
	
	private Vector listComment = null;
	/**
	 * Comment ids (as strings) already in listComment, each mapped to "OK", so paged loads never
	 * add the same comment twice; it is rebuilt together with listComment.
	 */
	private Hashtable listCommentCrosscheck = null;
	
	/**
	 * Activity used for system services, UI-thread posting, dialogs, the image loader slot and the
	 * items controller.
	 */
	private Alvinex mainProcess;
	
	public CommentController(Alvinex mainProcess) {
		this.mainProcess = mainProcess;
	}

	/**
	 * @return the listComment
	 */
	public Vector getListComment() {
		return listComment;
	}

	/**
	 * @param listComment the listComment to set
	 */
	public void setListComment(Vector listComment) {
		this.listComment = listComment;
	}
	
	/**
	 * Obtain the list of comments for the specified object and put it into the target layout.
	 * @param commentMode ITEMS, PLACES or EVENTS
	 * @param object_id The ID of the commented object.
	 * @param commentList Layout that receives the comment list
	 * @param updateFromCache Update from cache
	 * @param moreComments Flag to retrieve further comments and append them to the current list
	 */
	public void showCommentList (int commentMode, final int object_id, final LinearLayout commentList, final boolean updateFromCache, final boolean moreComments) {
		// Stored on the controller so the server action, the reload listener and a later
		// sendComment all read the same mode.
		this.currentCommentListMode = commentMode;
		
    	// Only a fresh load drops the old list; paging (moreComments) appends to it, and a cache
    	// redraw (updateFromCache) reuses it unchanged.
    	if (moreComments == false && updateFromCache == false) {
    		listComment = null;
    		listCommentCrosscheck = null;
    	}
    	
		// Placeholders shown while loading; updateUIBody removes both views once the request
		// finishes.
		final LinearLayout waitingAnimation = AlvinexScreen.generateWaitingAnimation (this.mainProcess, commentList, 1);
		final TextView waitingTxt = AlvinexScreen.generateWatingText(this.mainProcess, "Loading, please wait ...", commentList, 1);
    	
		if (moreComments) waitingTxt.requestFocus();
		
		new AlvinexServerAction () {
			@Override
			public void cancelCurrentAction () {
				super.cancelCurrentAction ();
			}
			
			@Override
			protected void prepareDataBody(ServerConnection conn) throws Exception {
				// A cache redraw makes no server call, so GA_serverResponse is left as it is and
				// processDataBody also skips parsing.
				if (updateFromCache == false) {
					// A fresh load asks for comments from offset 0; paging keeps the current
					// offset. Each request asks for Alvinex.nbObjectListInterval comments.
					if (!moreComments) currentNbCommentsView = 0;
					
					// The key is built from the object id, for example object 42 gives
					// "commentjson_42".
					SETTING_KEY = "commentjson_" + object_id;
					
					GA_serverResponse = new String[1];
					if (currentCommentListMode == ITEMS) {
						GA_serverResponse[0] = new AlvinexAPI (new ServerConnection (), "http://server.example")
																.itemsComments(Alvinex.currentUser.getToken(), String.valueOf(object_id), currentNbCommentsView, Alvinex.nbObjectListInterval);
					} else if (currentCommentListMode == PLACES) {
						GA_serverResponse[0] = new AlvinexAPI (new ServerConnection (), "http://server.example")
																.placesComments(Alvinex.currentUser.getToken(), String.valueOf(object_id), currentNbCommentsView, Alvinex.nbObjectListInterval);
					} else {
						GA_serverResponse[0] = new AlvinexAPI (new ServerConnection (), "http://server.example")
																.eventsComments(Alvinex.currentUser.getToken(), String.valueOf(object_id), currentNbCommentsView, Alvinex.nbObjectListInterval);
					}
				}
			}

			@Override
			protected void processDataBody(String[] dataResponsed) throws Exception {
				try {
					// If not from cache
					if (updateFromCache == false) {
						JSONObjectSafe respond = new JSONObjectSafe(dataResponsed[0]);
						JSONArray listComment = respond.getJSONArray ("comments");
						int nbElmt = listComment.length();
						
						// The vector is also created when paging finds no list yet, for example
						// after a failed first load nulled it.
						if (!moreComments || CommentController.this.listComment == null) {
							CommentController.this.listComment = new Vector(nbElmt);
							listCommentCrosscheck = new Hashtable();
						}
						
						for (int i = 0; i < nbElmt; i ++) {
							JSONObjectSafe obj = new JSONObjectSafe (listComment.getJSONObject(i));
							JSONObjectSafe user = obj.getJSONObjectSafe ("user");
							
							// The screen width is put into the thumbnail request so the server can
							// size the image to the display.
							WindowManager wm = (WindowManager) mainProcess.getSystemService(Context.WINDOW_SERVICE);
							int widthScreen = wm.getDefaultDisplay().getWidth();
							
							// Optional fields fall back to "". The thumbnail URL gets size
							// parameters: on a 720-pixel-wide screen where 175 dip converts to 350
							// px, "thumb" becomes "thumb&width=720&height=350".
							Comments tmpComment = new Comments (Integer.parseInt(obj.getString("id")), Integer.parseInt(user.getString("id")),
									user.getString("name"), obj.getString("created_time"), obj.getString("comment"),
									(user.has("avatar_path") && !user.getString("avatar_path").equals("") ? user.getString("avatar_path") : ""),
									(obj.has("comment_images_thumb") && !obj.getString("comment_images_thumb").equals("") ? (obj.getString("comment_images_thumb") + "&width=" + widthScreen + "&height=" + Extension.convertDipToPx(mainProcess, 175)) : "")
									
								);
							
							if (obj.has("comment_images_big") && !obj.getString("comment_images_big").equals("")) tmpComment.setCommentBigPictureUrl(obj.getString("comment_images_big"));
							
							// A page that overlaps comments already loaded skips those ids rather
							// than adding them twice.
							if (listCommentCrosscheck.get(obj.getString("id")) == null) {
								CommentController.this.listComment.addElement(tmpComment); // add the comment to the list
								listCommentCrosscheck.put(obj.getString("id"), "OK"); // mark the comment id as already added
							}
						}
					}
				} catch (Exception e) {
					// A failed fresh load leaves a null list for the adapter. A failed page keeps
					// what was loaded before, plus any comments parsed before the error.
					if (!moreComments) CommentController.this.listComment = null;
					System.out.println("[List Comment Error] " + e.getMessage());
					// not something to stress about unless there is problems occured when parsing
					// cause we can just assume that list is empty and go on
				}
				
			}

			@Override
			protected void updateUIBody(int mode) {
				// With no target layout, nothing is drawn and the placeholders stay untouched.
				if (commentList != null) {
					mainProcess.runOnUiThread(new Runnable () {
						@Override
						public void run() {
							// Remove loading animation and text
							commentList.removeView(waitingAnimation);
							commentList.removeView(waitingTxt);
						}
					});
					
					// The adapter gets the current list (possibly null). The click listener is the
					// reload action offered with the empty-list message.
					CommentAdapter.getInstances(CommentController.this.listComment, mainProcess).initList(commentList, "No comment found for this restaurant. Reload? ", mainProcess.imgLoaderSlot, new View.OnClickListener () {
						
						@Override
						public void onClick(View v) {
							// remove the "no comment" view first
							if (commentList.getChildCount() > 0) {
								// Removes the last child, the "no comment" view, so the reload
								// does not stack a second message below it.
								commentList.removeViews (commentList.getChildCount() - 1, 1);
							}
							
							// Reloads as a paged request (moreComments true) so the list is not
							// cleared first.
							showCommentList(currentCommentListMode, object_id, commentList, false, true);
						}
						
					}, updateFromCache);
				}
			}
			
		}.process (this.mainProcess, false);
	}
	
	/**
	 * Send new comment to server and put its output to the comment list view.
	 * @param object_id The ID of the commented object.
	 * @param commentTxtSent The comment text
	 */
	public void sendComment (final int object_id, final String commentTxtSent, final LinearLayout commentListTarget, final String photoFilePath, final byte[] photoFileData, final String last_comment_time) {
		new AlvinexServerAction () {
			private String message = "";
			
			@Override
			protected void prepareDataBody(ServerConnection conn) throws Exception {
				// The post is routed by the mode left by the last showCommentList call, so that
				// call must come first to target the right API.
				GA_serverResponse = new String[1];
				if (currentCommentListMode == ITEMS) {
					GA_serverResponse[0] = new AlvinexAPI (new ServerConnection (), "http://server.example")
														.itemsCommentPost(Alvinex.currentUser.getToken(), (object_id + ""), commentTxtSent, photoFilePath, photoFileData, last_comment_time);
				} else if (currentCommentListMode == PLACES) {
					GA_serverResponse[0] = new AlvinexAPI (new ServerConnection (), "http://server.example")
														.placesCommentPost(Alvinex.currentUser.getToken(), (object_id + ""), commentTxtSent, photoFilePath, photoFileData, last_comment_time);
				} else {
					GA_serverResponse[0] = new AlvinexAPI (new ServerConnection (), "http://server.example")
														.eventsCommentPost(Alvinex.currentUser.getToken(), (object_id + ""), commentTxtSent, photoFilePath, photoFileData, last_comment_time);
				}
			}

			@Override
			protected void processDataBody(String[] dataResponsed) throws Exception {
				try {
					JSONObjectSafe respond = new JSONObjectSafe(dataResponsed[0]);
					
					// Status "20" maps to state 0 and "21" to state 1; both count as accepted and
					// carry a message and the new comments. "4N" maps to state 2, any other status
					// to state 3, and a JSON failure to state 4. updateUIBody branches on these
					// values.
					if (respond.getString("status").trim().equals("20") || respond.getString("status").trim().equals("21")) {
						message = respond.getString("message");
						
						if (respond.getString("status").trim().equals("20")) {
							intermediateState = 0;
						} else {
							intermediateState = 1;
						}
						
						try {
							JSONArray listNewComment = respond.getJSONArray ("comments");
							int nbNewElmt = listNewComment.length();
							
							// A post can come before any list was loaded, so an empty vector is
							// created for the new comments.
							if (listComment == null) listComment = new Vector();
							
							// Walking backwards and inserting at index 0 keeps the server's order
							// at the front: a reply [A, B] inserts B, then A, giving [A, B,
							// old...]. These ids are not added to listCommentCrosscheck, and the
							// thumbnail gets no size parameters.
							for (int i = nbNewElmt - 1; i >= 0; i --) {
								JSONObjectSafe obj = new JSONObjectSafe (listNewComment.getJSONObject(i));
								JSONObjectSafe user = obj.getJSONObjectSafe ("user");
								
								Comments tmpComment = new Comments (Integer.parseInt(obj.getString("id")), Integer.parseInt(user.getString("id")),
																	user.getString("name"), obj.getString("created_time"), obj.getString("comment"),
																	(user.has("avatar_path") && !user.getString("avatar_path").equals("") ? user.getString("avatar_path") : ""),
																	(obj.has("comment_images_thumb") && !obj.getString("comment_images_thumb").equals("") ? obj.getString("comment_images_thumb") : "")
																);
								
								if (obj.has("comment_images_big") && !obj.getString("comment_images_big").equals("")) tmpComment.setCommentBigPictureUrl(obj.getString("comment_images_big"));
								
								listComment.insertElementAt(tmpComment, 0);
							}
						} catch (Exception e) {
							// not something to stress about unless there is problems occured when parsing
							// cause we can just assume that list is empty and go on
						}
					} else if (respond.getString("status").trim().equals("4N")) {
						intermediateState = 2;
					} else {
						intermediateState = 3;
					}
				} catch (JSONException ex) {
					// A reply that is not valid JSON, or lacks a status, falls into the generic
					// "no signal" dialog below.
					intermediateState = 4;
					System.out.println("[Send Comment Error] " + ex.getMessage());
				}
				
			}

			@Override
			protected void updateUIBody(int mode) {
				// Any mode other than 1 shows the connection-failed dialog, whatever
				// intermediateState holds.
				if (mode == 1) {
					// SUCCESS or WARNED
					if (intermediateState == 0 || intermediateState == 1) {
						if (commentListTarget != null) {
							mainProcess.runOnUiThread(new Runnable () {
								@Override
								public void run() {
									// The whole layout is cleared before the redraw, so the
									// placeholders and the old rows are not duplicated.
									commentListTarget.removeAllViews();
									
									if (CommentBox.comment != null) CommentBox.comment.setText("");
									if (CommentBox.commentPhoto != null) CommentBox.commentPhoto.setImageResource(R.drawable.imagesframe);
									
									// updateFromCache is true and moreComments false, so the
									// just-updated listComment is shown again without a fetch and
									// without being reset.
									showCommentList(currentCommentListMode, object_id, commentListTarget, true, false);
								}
							});
						} else {
							// With no list on screen, the server's message is shown in a dialog
							// instead. For ITEMS the restaurant detail is also refreshed so it
							// picks up the new comment.
							mainProcess.runOnUiThread(new Runnable () {
								@Override
								public void run() {
									if (CommentBox.comment != null) CommentBox.comment.setText("");
									if (CommentBox.commentPhoto != null) CommentBox.commentPhoto.setImageResource(R.drawable.imagesframe);
									
									mainProcess.dialog_title = mainProcess.getString(R.string.app_name);
									mainProcess.dialog_content = message;
									
									mainProcess.removeDialog (0);
									// Removing dialog 0 before showing it again makes it be
									// rebuilt, so it uses the dialog_title and dialog_content just
									// set.
									mainProcess.showDialog (0);
									
									if (currentCommentListMode == ITEMS) mainProcess.itemsController.showRestaurantDetail(object_id, false);
								}
							});
						}
						
						// Status "21" was accepted but adds a second dialog with the text for code
						// "21", posted after the success handling above.
						if (intermediateState == 1) {
							mainProcess.runOnUiThread(new Runnable () {
								@Override
								public void run() {
									mainProcess.dialog_title = mainProcess.getString(R.string.app_name);
									mainProcess.dialog_content = Contents.getErrorMessage("21");
									
									mainProcess.removeDialog (0);
									mainProcess.showDialog (0);
								}
							});
						}
					} else if (intermediateState == 2) { // ERROR
						mainProcess.runOnUiThread(new Runnable () {
							@Override
							public void run() {
								mainProcess.dialog_title = mainProcess.getString(R.string.app_name);
								mainProcess.dialog_content = "Failed to send your comment as it was marked as spam / junk !";
								
								mainProcess.removeDialog (0);
								mainProcess.showDialog (0);
							}
						});
					} else { // ERROR
						// Covers state 3 (an unrecognized status) and state 4 (a parse failure)
						// with the same message.
						mainProcess.runOnUiThread(new Runnable () {
							@Override
							public void run() {
								mainProcess.dialog_title = mainProcess.getString(R.string.app_name);
								mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
								
								mainProcess.removeDialog (0);
								mainProcess.showDialog (0);
							}
						});
					}
				} else { // ERROR
					// The request itself did not complete, so the dialog is titled "Connection
					// Failed".
					mainProcess.runOnUiThread(new Runnable () {
						@Override
						public void run() {
							mainProcess.dialog_title = "Connection Failed";
							mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
							
							mainProcess.removeDialog (0);
							mainProcess.showDialog (0);
						}
					});
				}
			}
			
		}.process (this.mainProcess, true);
	}
}
