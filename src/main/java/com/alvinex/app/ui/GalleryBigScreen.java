package com.alvinex.app.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvinex.android.customui.CustomViewFactory;
import com.alvinex.app.model.Images;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.view.adapter.ImagesGalleryAdapter;

/**
 * Full-screen photo gallery viewer
 */
public class GalleryBigScreen {

	/**
	 * fields
	 */
	// initial photo index and swipe tracking
	private int currentPhotoIndex = 0;
	/**
	 * X of the last ACTION_DOWN, compared with the ACTION_UP position to detect a swipe.
	 */
	private float xMovement = 0;
	
	/** Items selected */
	private Images[] items;
	/** the main anchor */
	private RelativeLayout mainAnchor;
	/** Reference to the activity class */
	private Alvinex alvinex;
	/** The big picture switcher */
	private ImageSwitcher bigPictureContainer;
	/** Footerbar */
	private Gallery footerBar;
	/** The photo title */
	private TextView photoTitle;
	
	
	/**
	 * Constructor
	 * @param alvinex The invoking activity
	 * @param photos The photos to show
	 * @param commentIndex The index of the photo selected first
	 */
	public GalleryBigScreen(final Alvinex alvinex, Images[] photos, int commentIndex){
		super();
		mainAnchor = (RelativeLayout) RelativeLayout.inflate(alvinex, R.layout.gallerybig, null);
		this.alvinex = alvinex;
		
		/* Setup views and event listeners */
		this.items = photos;
		this.photoTitle = (TextView) mainAnchor.findViewById(R.id.ayophotobigsliderlabel);
		this.footerBar = (Gallery) mainAnchor.findViewById(R.id.ayophotobigslidergallery);
		this.bigPictureContainer = (ImageSwitcher) mainAnchor.findViewById(R.id.ayophotobigview);
		this.bigPictureContainer.setFactory(new CustomViewFactory(this.alvinex, 0));
		
		// swipe on the big picture moves the gallery selection
		bigPictureContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Consuming ACTION_DOWN is what makes the view deliver the matching ACTION_UP.
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					xMovement = arg1.getX();
					return true;
				}else if(arg1.getAction() == MotionEvent.ACTION_UP){
					float distancex = arg1.getX() - xMovement;
					xMovement = 0;
					
					// A move of more than 64 px counts as a swipe. Down at 300 and up at 200 gives
					// -100, a left swipe, which selects the next photo. At either end, or for a
					// shorter move, the event is not consumed.
					if(distancex < -64){
						int newindex = (footerBar.getSelectedItemPosition()+1);
						if(newindex < footerBar.getCount()){
							footerBar.setSelection(newindex, true);
							return true;
						}
					}else if(distancex > 64){
						int newindex = (footerBar.getSelectedItemPosition()-1);
						if(newindex >= 0){
							footerBar.setSelection(newindex, true);
							return true;
						}
					}
				}
				
				return false;
			}
		});
		
		// The starting index is only stored here and is applied when show() builds the views.
		currentPhotoIndex = commentIndex;
	}

	/**
	 * Shows the content on the parent activity
	 */
	public void show(){
		// Nothing is shown when the layout or the photo list is missing, and the viewing flag
		// stays unset.
		if(mainAnchor != null && items != null){
			System.out.println("Viewing ...");
			
			initAndSetView(currentPhotoIndex);
			
			alvinex.setContentView(mainAnchor);
			alvinex.isViewingBigPhoto = true;
		}
	}
	
	/**
	 * Initiates and setups the interface design before showing up
	 */
	private void initAndSetView(int photoIndex){
		// Setup big picture container
		this.bigPictureContainer.setImageResource(R.drawable.no_image);
		this.photoTitle.setText("");
		
		footerBar.setSpacing(10);
		footerBar.setUnselectedAlpha(1);
		footerBar.setGravity(Gravity.CENTER_VERTICAL);
		
		// load adapter of images
		ImagesGalleryAdapter itemList = new ImagesGalleryAdapter(alvinex, items);
		itemList.setViewLayout(R.layout.galleryimageframe, R.id.thumbGridPhoto2);
		footerBar.setAdapter(itemList);
		
		// on item selected listener
		footerBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Shows the big image when present, otherwise the thumbnail. If both are null the
				// previous image stays until loadSingle delivers one.
				Images tmpPhoto = (Images) footerBar.getSelectedItem();
				
				if(tmpPhoto.getImagesBig() != null){
					bigPictureContainer.setImageDrawable(tmpPhoto.getImagesBig());
				}else if(tmpPhoto.getImages() != null){
					bigPictureContainer.setImageDrawable(tmpPhoto.getImages());
				}
				
				photoTitle.setText(tmpPhoto.getLabel());
				
				alvinex.imgLoaderSlotExtra.loadSingle(tmpPhoto, bigPictureContainer, 1, position, footerBar);
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// The listener is attached before the first selection, so the starting photo goes through
		// the same display path as later ones.
		footerBar.setSelection(photoIndex);
		
		// Add hint image
		TextView emptyTxt = new TextView(alvinex);
		emptyTxt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		emptyTxt.setPadding(5, 5, 5, 5);
		// empty view text style
		emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		emptyTxt.setTextColor(Color.BLACK);
		emptyTxt.setGravity(Gravity.CENTER);
		emptyTxt.setText("No Images Found!");
		// The gallery shows this text in place of the strip when the adapter has no items.
		footerBar.setEmptyView(emptyTxt);
		
		// Starts loading thumbnails for the whole strip.
		alvinex.imgLoaderSlotExtra.load(items, footerBar, 0, 0, true);
	}
}
