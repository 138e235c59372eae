/*
 * Builds the comment entry form and wires its send and add-picture actions. The static fields
 * comment and commentPhoto always point at the form built most recently; with cacheUpdate true, a
 * new form takes over the previous form's text and picture before replacing them. Sending reads
 * the text, shows dialog 0 when it is empty, and otherwise passes the text, the picture from the
 * shared TakePictureDialog and a timestamp to the comment controller.
 */
package com.alvinex.app.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.customui.TakePictureDialog;
import com.alvinex.android.util.Extension;
import com.alvinex.app.controller.CommentController;
import com.alvinex.app.model.Comments;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.AlvinexScreen;

public class CommentBox {
	/**
	 * The send handlers read this field when clicked rather than capturing it, so they always use
	 * the text of the form built last.
	 */
	public static  EditText comment;
	public static ImageView commentPhoto;
	public static LinearLayout generateCommentEntryForm(final Alvinex mainProcess,final int objectUniqueId, 
			LinearLayout comments,boolean cacheUpdate){
		
		LinearLayout formcomment = (LinearLayout) LinearLayout.inflate(mainProcess,R.layout.usercomment,null);
		// The old drawable is read before commentPhoto is reassigned, since after that the
		// previous view is no longer reachable.
		Drawable dr = null;
		if(cacheUpdate&&commentPhoto!=null)
			dr = commentPhoto.getDrawable();
		commentPhoto = (ImageView) formcomment.findViewById(R.id.commentpicture);
		if(dr!=null)
			commentPhoto.setImageDrawable(dr);//User CommentPhoto
		
		
		final LinearLayout commentsview = comments;
		String cr = "";
		if(cacheUpdate&&comment!=null)
			cr = comment.getText().toString();
		comment = (EditText) formcomment.findViewById(R.id.commenttext);
		// Text that is only whitespace is not carried over to the new form.
		if(cr != null&&!cr.trim().equals(""))
			comment.setText(cr);
		comment.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		
		CustomButton customBmp = (CustomButton) formcomment.findViewById(R.id.sendcommentbutton);
		customBmp.setCustomSetting(-1, R.drawable.comment_send,R.drawable.comment_send, true);
		customBmp.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				byte[] commentPictureData = null;
				String commentSent = comment.getText().toString();
				// Only exactly empty text is refused; text of spaces alone is sent.
				if(commentSent.equals("")){
					mainProcess.dialog_title = "Send Comment";
					mainProcess.dialog_content = "Comment should not be empty !";
					// Dialog 0 is removed first so it is rebuilt with the new dialog_title and
					// dialog_content instead of reusing the cached one.
					mainProcess.removeDialog(0);
					mainProcess.showDialog(0);
				}else{
					// Filename and picture data come from the shared dialog when it exists; the
					// timestamp is that of the first comment in the controller's list, or a fixed
					// default when the list is null or empty.
					mainProcess.commentController.sendComment(objectUniqueId,commentSent,commentsview,
							(mainProcess.takepicturedialog == null? null:mainProcess.takepicturedialog.getFilename()),
							(mainProcess.takepicturedialog != null) ? mainProcess.takepicturedialog.getFileData() : commentPictureData,
									(mainProcess.commentController.getListComment() != null && !mainProcess.commentController.getListComment().isEmpty() ? 
											((Comments) mainProcess.commentController.getListComment().elementAt(0)).getCommentTimestamp() : "2011-01-01 01:01:01"));
				}    
			}

		});
		
		
		CustomButton buttonPicture = (CustomButton) formcomment.findViewById(R.id.addcommentpicturebutton);
		buttonPicture.setCustomSetting(-1, R.drawable.comment_add_photo, R.drawable.comment_add_photo, true);
		
		// runOnUiThread runs the block at once only on the UI thread, so this method must be
		// called there for takepicturedialog to exist by the time init runs below.
		if(mainProcess.takepicturedialog  == null){
			mainProcess.runOnUiThread(new Runnable(){
				public void run(){
					mainProcess.takepicturedialog = new TakePictureDialog(mainProcess);
				}
			});
		}else
			mainProcess.takepicturedialog.reset();
		// Binds the dialog to the new photo view so a chosen picture appears in this form.
		mainProcess.takepicturedialog.init(commentPhoto, null);
		buttonPicture.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				mainProcess.takepicturedialog.show();
			}
		});
		return formcomment;
	}
	/**
	 * Variant that logs a view and puts the send button in the screen's header action bar. A
	 * comment list mode other than ITEMS, PLACES or EVENTS logs an empty activity segment.
	 */
	public static LinearLayout generateCommentEntryForm(final Alvinex mainProcess,final int objectUniqueId, 
			LinearLayout comments,boolean cacheUpdate,AlvinexScreen MainFormView){
		// Maps the controller's list mode to a path segment, for example PLACES gives the view
		// name android/places/comment.
		String activityName = "";
		if(mainProcess.commentController.currentCommentListMode == CommentController.ITEMS)
			activityName = "items";
		else if(mainProcess.commentController.currentCommentListMode == CommentController.PLACES)
			activityName = "places";
		else if(mainProcess.commentController.currentCommentListMode == CommentController.EVENTS)
			activityName = "events";
		
		mainProcess.gaTracker.sendView("android/" + activityName+"/comment");
		
		LinearLayout formcomment = (LinearLayout) LinearLayout.inflate(mainProcess,R.layout.usercomment,null);
		Drawable dr = null;
		if(cacheUpdate&&commentPhoto!=null)
			dr = commentPhoto.getDrawable();
		commentPhoto = (ImageView) formcomment.findViewById(R.id.commentpicture);
		// The picture view starts hidden in this variant.
		commentPhoto.setVisibility(View.INVISIBLE);
		if(dr!=null)
			commentPhoto.setImageDrawable(dr);//User CommentPhoto
		
		
		final LinearLayout commentsview = comments;
		String cr = "";
		if(cacheUpdate&&comment!=null)
			cr = comment.getText().toString();
		comment = (EditText) formcomment.findViewById(R.id.commenttext);
		if(cr != null&&!cr.trim().equals(""))
			comment.setText(cr);
		comment.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		Extension.getFocus(comment);
		Runnable sendComment  = new Runnable() { 
			public void run() {
				byte[] commentPictureData = null;
				String commentSent = comment.getText().toString();
				if(commentSent.equals("")){
					mainProcess.dialog_title = "Send Comment";
					mainProcess.dialog_content = "Comment should not be empty !";
					mainProcess.removeDialog(0);
					mainProcess.showDialog(0);
				}else{
					mainProcess.gaTracker.sendEvent("button", "pressed", "sendComment", 0L);
					mainProcess.commentController.sendComment(objectUniqueId,commentSent,commentsview,
							(mainProcess.takepicturedialog == null? null:mainProcess.takepicturedialog.getFilename()),
							(mainProcess.takepicturedialog != null) ? mainProcess.takepicturedialog.getFileData() : commentPictureData,

									(mainProcess.commentController.getListComment() != null && !mainProcess.commentController.getListComment().isEmpty() ? 
											((Comments) mainProcess.commentController.getListComment().elementAt(0)).getCommentTimestamp() : "2011-01-01 01:01:01"));
				}
			}
		};
	
		// The send button is created in code and added to the header action bar, so each call adds
		// another button to that screen's bar.
		CustomButton ok_button = new CustomButton(mainProcess);
		ok_button.setCustomSetting(0,R.drawable.send_corner_button_hover,R.drawable.send_corner_button,true);
		ok_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendComment.run();
			}});
		MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
		MainFormView.getHeaderActionBar().addView(ok_button);
		
		return formcomment;
	}

	
}
