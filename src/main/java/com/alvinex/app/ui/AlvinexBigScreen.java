/*
 * Builds a full-size preview of one item, user or comment inside the gilkorbigscreen layout. The
 * constructor picks a big picture, a small picture and two header texts according to the object's
 * exact class. It shows the best picture it already has and hands the object to the activity's
 * imgLoaderSlotExtra when no big picture is present. The back handler it registers sends the
 * activity back to its current main form.
 */
package com.alvinex.app.ui;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.util.Extension;
import com.alvinex.app.model.Comments;
import com.alvinex.app.model.Items;
import com.alvinex.app.model.Users;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

import java.util.Vector;

public class AlvinexBigScreen extends AlvinexScreen{
	/**
	 * Constructor
	 * @param alvinexActivity The invoking activity
	 * @param objPreviewed The item, user or comment to preview
	 */
	public AlvinexBigScreen(Alvinex alvinexActivity, Object objPreviewed){
		// The inherited alvinex and mainView fields are used right after this call.
		super(alvinexActivity);
		
		mainView = (LinearLayout) LinearLayout.inflate(alvinex, R.layout.gilkorbigscreen, null);

		this.objectPreviewed = objPreviewed;

		/* Setup views and event listeners */
		this.bigPictureContainer = (ImageView) mainView.findViewById(R.id.mainimageview);
		this.topBar = (LinearLayout) mainView.findViewById(R.id.headerbar);
		
		this.bigTextLabel = (TextView) mainView.findViewById(R.id.headerbarbigtext);
		this.bigTextLabel.setTypeface(Alvinex.typefaceRegular, Typeface.BOLD);
		this.smallTextLabel = (TextView) mainView.findViewById(R.id.headerbarsmalltext);
		this.smallTextLabel.setTypeface(Alvinex.typefaceRegular);
		
		// These are the defaults for an object of any other class: the app icon as both pictures,
		// and empty texts.
		BitmapDrawable bigPic = new BitmapDrawable(Extension.getBitmapResource(alvinex.getResources(), R.drawable.icon));
		BitmapDrawable smallPic = new BitmapDrawable(Extension.getBitmapResource(alvinex.getResources(), R.drawable.icon));
		String bigText = "";
		String smallText = "";
		
		// getClass().equals matches only the exact class, so a subclass of Items, Users or
		// Comments keeps the defaults. Texts have newlines replaced by spaces and are trimmed so
		// they read on one line, e.g. "Blue\nCafe " becomes "Blue Cafe".
		if(objectPreviewed.getClass().equals(Items.class)){
			bigPic = ((Items) objectPreviewed).getImagesBig();
			smallPic = ((Items) objectPreviewed).getImages();
			bigText = ((Items) objectPreviewed).getName();
			smallText = "At "+((Items) objectPreviewed).getNearestPlacesName().replace('\n', ' ').trim();
		}else if(objectPreviewed.getClass().equals(Users.class)){
			bigPic = ((Users) objectPreviewed).getProfileBigPicImg();
			smallPic = ((Users) objectPreviewed).getProfilePicImg();
			bigText = ((Users) objectPreviewed).getName().replace('\n', ' ').trim();
			String status = ((Users) objectPreviewed).getOccupation().replace('\n', ' ').trim();
			// The check runs after trimming, so an occupation made only of spaces or newlines also
			// gets the placeholder.
			if(status.equals(""))
				smallText = "(unknown Occupation)";
			else
				smallText = status;
		}else if(objectPreviewed.getClass().equals(Comments.class)){
			bigPic = ((Comments) objectPreviewed).getCommentBigPicture();
			smallPic = ((Comments) objectPreviewed).getCommentPicture();
			bigText = ((Comments) objectPreviewed).getName().replace('\n', ' ').trim();
			smallText = ((Comments) objectPreviewed).getCommentText().replace('\n', ' ').trim();
		}

		// A big picture already held is shown as is, and nothing is loaded. Otherwise the nearest
		// available image fills the view until the loader's result arrives.
		if(bigPic != null){
			bigPictureContainer.setImageDrawable(bigPic);
		}else{
			// else make sure the small picture is on the container before loading the final pic
			if(smallPic != null){
				bigPictureContainer.setImageDrawable(smallPic);
			}else{
				// Users fall back to the avatar placeholder. Any other object, including one of an
				// unknown class, falls back to the image frame.
				bigPictureContainer.setImageResource(objectPreviewed.getClass().equals(Users.class)?R.drawable.avatar:R.drawable.imagesframe);
			}
			
			// load image
			Vector tmp = new Vector(1);
			// The loader takes a Vector of objects and an array of target views. Here each holds
			// exactly one entry: this object and bigPictureContainer.
			tmp.addElement(objectPreviewed);
			
			alvinex.imgLoaderSlotExtra.load(tmp, new ImageView[]{bigPictureContainer}, 0, objectPreviewed.getClass().equals(Comments.class)?2:1,true);
		}
		
		this.bigTextLabel.setText(bigText);
		this.smallTextLabel.setText(smallText);
		
		/**
		 * Setup event listeners
		 */
		// back handler when btnBack is clicked
		setEventbackhandler(new EventBack(){
			public void eventOccured(){
				// Redisplays whichever main form the activity reports as current, passing zero for
				// both extra arguments.
				alvinex.showNextForm(alvinex.getCurrentMainForm(), 0, 0);
			}
		});
	}

	
	/**
	 * Fields
	 */
	/** The big picture view */
	private ImageView bigPictureContainer;
	/** top bar layout */
	private LinearLayout topBar;
	/** Object previewed in the big screen */
	private Object objectPreviewed;
	/** the bigtext and smalltext object labels */
	private TextView bigTextLabel, smallTextLabel;
}
