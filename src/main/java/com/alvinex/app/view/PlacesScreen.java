/*
 * Builds the places views of the app: the list, detail, comment, related-places and share screens,
 * plus an advanced filter dialog, each assembled on an AlvinexScreen. All work goes through the
 * PlacesController given to the constructor, which supplies the activity, the current list of
 * Places and the current navigation, type, category and sort state. Back handlers and buttons
 * route control back into that controller: list reloads, sharing, comments. Network loads run on
 * plain background threads, and every view change they cause is posted back with runOnUiThread.
 * The filter dialog fills the controller's type and category lookup tables when they are still
 * null.
 */
package com.alvinex.app.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.android.util.ShareHelper;
import com.alvinex.app.controller.CommentController;
import com.alvinex.app.controller.PlacesController;
import com.alvinex.app.model.Images;
import com.alvinex.app.model.Places;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.EventBack;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.adapter.PlacesAdapter;
import com.alvinex.customjson.JSONObjectSafe;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the controller and the adapter cached by initListScreen, so one instance
 * can build screens repeatedly for the same controller.
 */
public class PlacesScreen {
	private LinearLayout commentList = null;
	
	private PlacesController mainController = null;
	public CustomButton searchButton = null,advanceFilter = null; 
	/**
	 * Set on each initListScreen call from PlacesAdapter.getInstances, so it reflects the
	 * controller's list at that moment.
	 */
	private PlacesAdapter mainAdapter = null;
	
	public PlacesScreen(PlacesController mainController){
		this.mainController = mainController; 
	}
	
	/**
	 * Mode 1 shows an email field, modes 2 and 3 show a social account label, and any other mode
	 * falls into the email branch but gets no prefilled text and a button that does nothing. A
	 * null places yields only a notice and no share button.
	 */
	public AlvinexScreen getShareScreen(int shareMode,final Places places){
		AlvinexScreen MainFormView =  new AlvinexScreen(mainController.getMainProcess(), 
						shareMode == 0,
						true,
						false,
						false,false,true);
		
		MainFormView.setEventbackhandler(new EventBack(){
			@Override
			public void eventOccured() {
				mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0,1);				
			}
		});
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_share));
		
		if (places!=null){
			if (shareMode==2 || shareMode==3){
				// An empty screen name is shown as "no association yet", so the label always names
				// an account state for mode 2 or mode 3.
				String txt = ""; if (shareMode == 2) txt = "Share places to Facebook Account ("+(mainController.getMainProcess().fbScreenName.equals("")?"no association yet":mainController.getMainProcess().fbScreenName)+")";else txt = "Share places to Twitter Account ("+(mainController.getMainProcess().twitterConnect.getCurrentLogInUserScreenName().equals("")?"no association yet":mainController.getMainProcess().twitterConnect.getCurrentLogInUserScreenName())+")";				
				TextView shareLabel = new TextView(mainController.getMainProcess());
				shareLabel.setText(txt);
				shareLabel.setPadding(10, 10, 10, 10);
				shareLabel.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
				shareLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
				shareLabel.setTextColor(0xffebebeb);
				MainFormView.addViewToLinear(shareLabel);
				
			} else{
				AutoCompleteTextView autoCompleteFieldContacts = new AutoCompleteTextView(mainController.getMainProcess());
				autoCompleteFieldContacts.setHint("email address");
				autoCompleteFieldContacts.setSingleLine(true);
				autoCompleteFieldContacts.setTextColor(0xffebebeb);
				autoCompleteFieldContacts.setBackgroundResource(R.drawable.login_inputtext);
				// The field is parked in the shared infopool under this key so the share button's
				// click handler can read it back later.
				mainController.getMainProcess().infopool.put("shareEmailAddrTxtInput", autoCompleteFieldContacts);
				// Suggestions are attached only when the activity already holds an address list;
				// otherwise the field is plain text entry.
				if (mainController.getMainProcess().emailAddressList != null){
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainController.getMainProcess(), R.layout.list_item, mainController.getMainProcess().emailAddressList);
	    		   	autoCompleteFieldContacts.setAdapter(adapter);
				}
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				lp.setMargins(10, 10, 10, 10);
		        
		        MainFormView.addViewToLinear(autoCompleteFieldContacts, lp);
		        
			}
			
			final EditText comment = new EditText(mainController.getMainProcess());			
			comment.setLines(5);
			comment.setGravity(Gravity.TOP);			
			comment.setHint("Write your message here...");
			comment.setBackgroundResource(R.drawable.login_inputtext);
			comment.setPadding(8, 8, 8, 8);
			comment.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			comment.setTextColor(0xffebebeb);
			String message = "";
			// Mode 1 prefills the place name followed by a blank line. Modes 2 and 3 prefill the
			// name plus a placeholder phrase for the user to overwrite.
			if (shareMode == 1) message = places.getName()+"\n\n";
			else if (shareMode == 2) message = places.getName()+", your message ...";
			else if (shareMode == 3) message = places.getName()+", your message ...";
			comment.setText(message);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			lp.setMargins(10, 10, 10, 10);
			MainFormView.addViewToLinear(comment,lp);
			
			CustomButton actionButton = new CustomButton(mainController.getMainProcess());
    		// Sizes are given in dip and converted to pixels so the button keeps the same physical
    		// size across screen densities.
    		actionButton.setCustomWidth(CustomButton.FILL,Extension.convertDipToPx(mainController.getMainProcess(), 74));
    		actionButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(), 12), 0, 0);
    		actionButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(), 12), Extension.convertDipToPx(mainController.getMainProcess(), 10), Extension.convertDipToPx(mainController.getMainProcess(), 12), 0);
    		actionButton.setCustomSetting(Color.WHITE, Color.BLACK, R.drawable.button3_bg_hover, R.drawable.button3_bg,false);
    		actionButton.setText(R.string.label_share);
    		actionButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
    		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
    		actionButton.setGravity(Gravity.CENTER_HORIZONTAL);
    		actionButton.setOnClickListener(new View.OnClickListener() {	    			
	    			@Override
	    			public void onClick(View arg0) {
	    				if (shareMode == 1){
							// Reads the field stored in infopool rather than a local reference. If
							// nothing is stored under the key, the null check sends control to the
							// error dialog.
							EditText shareEmailDest = (EditText)mainController.getMainProcess().infopool.get("shareEmailAddrTxtInput");
	    					// An address passes only if it is non-blank and contains an '@'. For
	    					// example, "a@b" passes and "ab" fails; no other format check is made.
	    					if (shareEmailDest != null && !shareEmailDest.getText().toString().trim().equals("") && shareEmailDest.getText().toString().indexOf("@")!=(-1)){
		    					mainController.sharePlacesViaEmail(shareEmailDest.getText().toString().trim(), "User", places, comment.getText().toString());
		    					mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0,3);	
	    					}
	    					else {
	    						mainController.getMainProcess().dialog_title = mainController.getMainProcess().getString(R.string.app_name)+" | Location Share via Email";
	    			    		mainController.getMainProcess().dialog_content = "Email address not valid !";
	    			    		// The managed dialog 0 is removed before it is shown again so it
	    			    		// is rebuilt with the dialog_title and dialog_content just set
	    			    		// instead of a cached copy.
	    			    		mainController.getMainProcess().removeDialog(0);
	    			    		mainController.getMainProcess().showDialog(0);
	    			    	}
	    				}
	    				else if (shareMode == 2){
	    					// Mode 2 passes network index 0 and mode 3 passes index 1 to the same
	    					// controller method. Both then move on with the same showNextForm
	    					// arguments as the email path.
	    					mainController.sharePlacesToSocialMedia(places, 0, comment.getText().toString());
	    					mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0,3);
	    				}
	    				else if (shareMode == 3){
	    					mainController.sharePlacesToSocialMedia(places, 1, comment.getText().toString());
	    					mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0,3);
	    				}
	    			}
	    		});
    		
    		MainFormView.addViewToLinear(actionButton);
		} else{
			TextView noShareLabel = new TextView(mainController.getMainProcess());
			noShareLabel.setText("( there is no places to share )");
			noShareLabel.setPadding(10, 10, 10, 10);
			noShareLabel.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			noShareLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			MainFormView.addViewToLinear(noShareLabel);
		}
		
		return MainFormView;
	}
	
	/**
	 * Yields only a titled shell with a back handler; nothing in this method adds content to it.
	 */
	public AlvinexScreen getRelatedPlacesScreen(){
		AlvinexScreen MainFormView =  new AlvinexScreen(mainController.getMainProcess(), 
				false, 
				true,
				false,
				false,false,true);
		MainFormView.setEventbackhandler(new EventBack(){
			@Override
			public void eventOccured() {
				mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0,3);				
			}
		});
		MainFormView.prepareScreenHeader("Related Places");
		return MainFormView;
	}
	
	/**
	 * When morePromo is true and a form is already current, that form is returned untouched so
	 * more results can be appended to it. Otherwise a new screen is built with the navigation
	 * toolbar.
	 */
	public AlvinexScreen getListScreen(int modeNavigation, boolean morePromo){		
		AlvinexScreen MainFormView = mainController.getMainProcess().getCurrentMainForm();		
		if (!morePromo || MainFormView == null){
			MainFormView =  new AlvinexScreen(mainController.getMainProcess(), 
						false, 
						true,
						modeNavigation==3||modeNavigation==5,
						false,false,false);
			MainFormView.setEventbackhandler(new EventBack(){
					@Override
					public void eventOccured() {				
						// Back is delegated to the activity's own back handling instead of a fixed
						// showNextForm target as on the other screens.
						mainController.getMainProcess().onBackPressed();
					}
				});
			// Mode 2 is titled "FAVORITES"; every other mode uses the places menu label.
			MainFormView.prepareScreenHeader(modeNavigation==2?"FAVORITES":mainController.getMainProcess().getString(R.string.label_dashboard_menu_places));
			
			LinearLayout navToolbar = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.gilkornavbutton, null);
			MainFormView.getNavigationBar().setBackgroundColor(Color.BLACK);
			MainFormView.getNavigationBar().setPadding(0, 0, 0, 0);
			MainFormView.getNavigationBar().setOrientation(LinearLayout.VERTICAL);
			MainFormView.addViewToNavigationBar(navToolbar);
		}
		return MainFormView;
	}
	
	/**
	 * The modeNavigation argument is not read here. Back rebuilds the list from the controller's
	 * saved navigation, type, category and sort state.
	 */
	public AlvinexScreen getDetailScreen(int modeNavigation){
		AlvinexScreen MainFormView =  new AlvinexScreen(mainController.getMainProcess(), 
				false, 
				true,
				false,
				false,false,true);
		MainFormView.setEventbackhandler(new EventBack(){
			@Override
			public void eventOccured() {
				// Passing null as the target container with the fifth flag true matches the
				// argument shape getListScreen uses to build a fresh list screen.
				mainController.showListPlaces(null,mainController.currentPlacesNavigation,mainController.currentType,mainController.currentCategory,true,false,mainController.currentSortBy);								
			}
		});
		
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_dashboard_menu_places));
		
		MainFormView.getLinearView().setGravity(Gravity.CENTER_HORIZONTAL);
		MainFormView.getLinearView().setBackgroundColor(0x85a6ac);
        
        CustomButton commentButton = new CustomButton(mainController.getMainProcess());
        commentButton.setCustomSetting(Color.WHITE, R.drawable.comment_corner_button,R.drawable.comment_corner_button, true);
        commentButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mainController.showCommentScreen();				
			}        	
        });
        
        // The header action bar is made visible here because this screen is the one that adds a
        // comment button to it.
        MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
        MainFormView.getHeaderActionBar().addView(commentButton);

		return MainFormView;
	}
	
	/**
	 * Requires selectedPlaces to be non-null, since its id is read directly for the comment entry
	 * form.
	 */
	public AlvinexScreen getCommentScreen(final Places selectedPlaces){
    	AlvinexScreen MainFormView =  new AlvinexScreen(mainController.getMainProcess(), 
				false, 
				true,
				false,
				false,false,true);
    	MainFormView.setEventbackhandler(new EventBack(){
    		@Override
    		public void eventOccured() {
    			mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0,1);				
    		}
    	});
    	MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_comment));
    	MainFormView.getLinearView().setGravity(Gravity.CENTER_HORIZONTAL);
    	
    	// The comment controller's list mode is switched to PLACES before the form is built, so
    	// comment handling later treats the entries as place comments.
    	mainController.getMainProcess().commentController.currentCommentListMode = CommentController.PLACES;
    	MainFormView.addViewToLinear(CommentBox.generateCommentEntryForm(mainController.getMainProcess(),selectedPlaces.getId(),null,false));
    	
        return MainFormView;
    }
	
	/**
	 * Rebuilds the list view into targetFieldManager from the controller's current places. The
	 * moreResult argument is not used in this method.
	 */
	public void initListScreen(boolean updateOnNewScreen,final LinearLayout targetFieldManager,boolean fromPreviousCache,boolean moreResult){
    	mainAdapter = PlacesAdapter.getInstances(mainController.getListPlaces(), mainController.getMainProcess());
        // Passed to the adapter as its error text, along with a reload listener that the adapter
        // can attach.
        String errMsg = "There is no related places retrieved from server ! Reload ?";
    	mainAdapter.initList(targetFieldManager, errMsg, mainController.getMainProcess().imgLoaderSlot,new View.OnClickListener(){
    		@Override
			public void onClick(View arg0) {
				LinearLayout layout = null;
				// Drops the last child of the container, the row holding the reload control,
				// before asking the controller for the list again.
				if (targetFieldManager!=null && targetFieldManager.getChildCount()>0) {
					targetFieldManager.removeViews(targetFieldManager.getChildCount()-1, 1);
				}
				// If the list already has entries, the sixth flag is true; if it is empty or null,
				// the flag is false. When updateOnNewScreen is true, layout stays null, so a null
				// target is passed instead of the existing container.
				if (mainController.getListPlaces()!=null && mainController.getListPlaces().size()>0) mainController.showListPlaces(!updateOnNewScreen?targetFieldManager:layout,mainController.currentPlacesNavigation,mainController.currentType,mainController.currentCategory,false,true,mainController.currentSortBy);								
				else  mainController.showListPlaces(!updateOnNewScreen?targetFieldManager:layout,mainController.currentPlacesNavigation,mainController.currentType,mainController.currentCategory,false,false,mainController.currentSortBy);
			}
	    	},
	    	fromPreviousCache);
    }
		
    /**
     * Runs in three parts: the adapter fills the static details, a background thread loads missing
     * details and then draws the amenities, and a UI task adds the share button and map. The
     * thread and the UI task are started independently, so their views may be added in either
     * order.
     */
    public void initDetailScreen(final AlvinexScreen MainFormView,final Places selectedPlaces,boolean fromPreviousCache){
    	if (selectedPlaces != null){
    		
    		// The adapter returns the container reserved for amenities, or null. When it is null,
    		// no loading animation is shown.
    		final LinearLayout amenitiesArea = PlacesAdapter.getInstances(mainController.getListPlaces(), mainController.getMainProcess()).initDetail(MainFormView,selectedPlaces, mainController.getMainProcess().imgLoaderSlot,"Selected promo not found !");
    		if (amenitiesArea != null){
    			mainController.getMainProcess().runOnUiThread(new Runnable(){
					@Override
					public void run() {    				
						AlvinexScreen.generateWaitingAnimation(mainController.getMainProcess(),amenitiesArea,0);
	    				AlvinexScreen.generateWatingText(mainController.getMainProcess(), "Loading, please wait ...", amenitiesArea, 0);
					}    				
    			});
    		}
    		
    		Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					// A null description marks a place whose details have not been fetched yet.
					// Once set, reopening the place skips the network call and only redraws the
					// amenities.
					if (selectedPlaces.getDescription()==null){
						final String[] response = new AlvinexServerAction(){
		    				@Override
		    				protected void prepareDataBody(ServerConnection conn) {
		    					GA_serverResponse = new String[1];
		    					// The request carries the current user's token, the place id and
		    					// the activity's stored latitude and longitude.
		    					GA_serverResponse[0] = new AlvinexAPI(conn,"http://places.example").placesGet(Alvinex.currentUser.getToken(),String.valueOf(selectedPlaces.getId()),mainController.getMainProcess().latitude, mainController.getMainProcess().longitude);
		    				}		    					
		    			}.rawProcess();
		    			try {
		    				JSONObjectSafe responseJSON = new JSONObjectSafe(response[0]);     			
		    				// Only a status of "20" is treated as success. Any other status leaves
		    				// the place unchanged, and the amenities area then shows the N/A row.
		    				if (responseJSON.getString("status").trim().equals("20")){
		    					JSONObject obj = responseJSON.getJSONObject("places");
		    					if (obj!=null){
		    						selectedPlaces.setDescription(obj.getString("description"));
		    						
		    						JSONArray arrayObj = obj.getJSONArray("image_gallery");
		    						if (arrayObj!=null && arrayObj.length()>0){
		    							final int nbImg = arrayObj.length();
		    							final Images[] tmpGallery = new Images[nbImg];
		    							for (int i=0;i<nbImg;i++){
		    								JSONObject obj2 = arrayObj.getJSONObject(i);
		    								tmpGallery[i] = new Images(obj2.getString("label"),obj2.getString("url_image"),obj2.getString("url_big_image"));
		    							}		    							
		    							// The gallery is replaced only when the response array is
		    							// non-empty, so an empty array keeps any images already on
		    							// the place.
		    							selectedPlaces.setRelatedImages(tmpGallery);
		    						}
		    						arrayObj = obj.getJSONArray("amenities");
		    						if (arrayObj!=null && arrayObj.length()>0){
		    							final int nbAmenities = arrayObj.length();
		    							final String[] tmpAmenities = new String[nbAmenities];
		    							for (int i=0;i<nbAmenities;i++){
		    								JSONObject obj2 = arrayObj.getJSONObject(i);
		    								tmpAmenities[i] = obj2.getString("label");
		    							}		    							
		    							selectedPlaces.setAmenities(tmpAmenities);
		    						}
		    					}
		    				}
		    			} catch (JSONException e) {
		    				// A parse failure is only logged. The UI update below still runs, so
		    				// the waiting animation is always cleared.
		    				System.out.println("[ERROR] "+e.getMessage());    				
		    			}
					}					
					
					// This update runs after the fetch attempt whether or not it succeeded, and it
					// first clears the loading animation from the area.
					mainController.getMainProcess().runOnUiThread(new Runnable(){
						@Override
						public void run() {
			    			if (amenitiesArea!=null) amenitiesArea.removeAllViews();
			    			if (amenitiesArea!=null && selectedPlaces.getAmenities()!=null){    				
			    				int nbAmenities = selectedPlaces.getAmenities().length;
			    				if (nbAmenities>0){
			    					// two amenities per row
			    					int nbAdapter = nbAmenities/2+(nbAmenities%2);
			    					int j=0; 
			    					for (int i=0;i<nbAdapter;i++){ 				
			    						LinearLayout amenitiesRow = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.amenitiesrow, null);
			    						TextView txt1 = (TextView)amenitiesRow.findViewById(R.id.amenitiestext1);
			    						txt1.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			    						if (j<nbAmenities) {txt1.setText("\u25cf "+selectedPlaces.getAmenities()[j]); j++;}
			    						
			    						TextView txt2 = (TextView)amenitiesRow.findViewById(R.id.amenitiestext2);
			    						txt2.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			    						if (j<nbAmenities) {txt2.setText("\u25cf "+selectedPlaces.getAmenities()[j]); j++;}
			    						amenitiesArea.addView(amenitiesRow);
			    					}
			    				}
			    			} else {
			    				LinearLayout amenitiesRow = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.amenitiesrow, null);
			    				TextView txt1 = (TextView)amenitiesRow.findViewById(R.id.amenitiestext1);
			    				txt1.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			    				txt1.setText("\u25cf N/A");
			    				((TextView)amenitiesRow.findViewById(R.id.amenitiestext2)).setVisibility(View.GONE);
			    				amenitiesArea.addView(amenitiesRow);
			    			}
						}    				
	    			});
				}		
    		});
    		t.start();
    		
    		// Runs on the UI thread because it adds views to the screen, and it may be called
    		// while the detail thread is still fetching.
    		mainController.getMainProcess().runOnUiThread(new Runnable(){
				@Override
				public void run() {    				
    				LinearLayout shareButton = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.sharebutton, null);
    		        CustomButton shareBtn = (CustomButton)shareButton.findViewById(R.id.sharebutton);
    		        shareBtn.setCustomSetting(0x000000, R.drawable.share_button_hover,R.drawable.share_button, true);
    		        shareBtn.setOnClickListener(new View.OnClickListener(){
    		        	@Override
    					public void onClick(View arg0) {
    		        		// The share button opens the shared share dialog instead of going to
    		        		// getShareScreen directly.
    		        		ShareHelper.showShareDialog(mainController.getMainProcess());		        		
    		        	}    		        	
    		        });
	    		    
					MainFormView.addViewToLinear(shareButton);			
		    		// Places the map header label at position 1 of the screen.
		    		MainFormView.insertExplanationBar(mainController.getMainProcess().getString(R.string.label_header_map),1);
		    		
		    		// The map is requested at full screen width and half that height, reduced on
		    		// dense screens: a 720 px wide screen at 320 dpi asks for 720x290 instead of
		    		// 720x360. Other densities keep width/2.
		    		int imgWidth = mainController.getMainProcess().getResources().getDisplayMetrics().widthPixels;    		    		
		    		int imgHeight = imgWidth/2;
		    		switch (mainController.getMainProcess().getResources().getDisplayMetrics().densityDpi){
			    		case (320):{
			    			//xhdpi image    
			    			imgHeight = imgWidth/2-70;
			    		}break;
			    		case (480):{
			    			//xxhdpi image    
			    			imgHeight = imgWidth/2-150;
			    		}break;
		    		}
		        		
		    		final double targetLat = selectedPlaces.getPosition().getLatitude()!=0?selectedPlaces.getPosition().getLatitude():0;
		    		final double longitude = selectedPlaces.getPosition().getLongitude()!=0?selectedPlaces.getPosition().getLongitude():0;
		    		// Builds a static map request centred on the place with a single labelled
		    		// marker at zoom 15. The size comes from the values computed above.
		    		final String url = "http://maps.google.com/maps/api/staticmap?center="+targetLat+","+longitude+"&zoom=15&size="+imgWidth+"x"+imgHeight+"&markers=color:blue|label:P|"+targetLat+","+longitude+"&sensor=false";
		    		ImageView mapContainer = new ImageView(mainController.getMainProcess());
		    		// The view height is always width/2 whatever was requested, and FIT_XY
		    		// stretches the returned image to fill it.
		    		mapContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,imgWidth/2));		    		
		    		mapContainer.setImageResource(R.drawable.no_image);
		    		mapContainer.setScaleType(ImageView.ScaleType.FIT_XY);
		    		mapContainer.setOnClickListener(new View.OnClickListener(){
		    			@Override
						public void onClick(View arg0) {
							// Tapping the map hands the place's name, address and coordinates to
							// the activity's map handler.
							mainController.getMainProcess().invokeUserAddressesMaps(10, selectedPlaces.getName(), selectedPlaces.getAddress(), selectedPlaces.getPosition().getLatitude(), selectedPlaces.getPosition().getLongitude(), "");					
						}		    			
		    		});
		    		MainFormView.addViewToLinear(mapContainer);
		    		final ImageView targetImageView = mapContainer;			
		    		
		    		// A coordinate of exactly zero counts as "no position". The no_image
		    		// placeholder then stays and no map is fetched.
		    		if (targetLat!=0&&longitude!=0){
			    		final String imageUrl = url;
			    		// This is already on the UI thread, so the activity runs the task at once.
			    		// The loader delivers the bitmap later through the listener, which
			    		// animates it into the view.
			    		mainController.getMainProcess().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								mainController.getMainProcess().imageLoader.loadImage(imageUrl, mainController.getMainProcess().displayImageOptions,new SimpleImageLoadingListener() {
						    		@Override
						    		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {	    			
						    			Extension.animateImageViewChange(mainController.getMainProcess(),targetImageView, loadedImage);	    			
						    		}
						    	});
							}    			
			    		});		    		
		    		}
				}    			
    		});
    	} else {
    		final TextView emptyTxt = new TextView(mainController.getMainProcess());
    		emptyTxt.setGravity(Gravity.CENTER);
    		// This text is in Indonesian, unlike the English messages elsewhere in the file.
    		emptyTxt.setText("Lokasi terkait tidak ada !");
    		emptyTxt.setHighlightColor(0xffcd20);
    		emptyTxt.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);
    		emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);    		
    		emptyTxt.setPadding(5, 5, 5, 5);
    		
    		// The view is created on the calling thread but attached on the UI thread, so this
    		// method can be called from a background thread.
    		mainController.getMainProcess().runOnUiThread(new Runnable(){
				@Override
				public void run() {
		    		MainFormView.addViewToLinear(emptyTxt);
				}    			
    		});
    		
    	}
    }
    
    /**
     * Looks the place up by index in the controller's current list. An index outside the list
     * fails before any view is built.
     */
    public void initDetailScreen(AlvinexScreen MainFormView,int placesObjectIndex,boolean fromPreviousCache){
    	Places selectedPlaces = (Places)mainController.getListPlaces().elementAt(placesObjectIndex);
    	initDetailScreen(MainFormView,selectedPlaces,fromPreviousCache);
    }
    
    /**
     * Builds the layout for managed dialog 13 in the activity's dialog_layout. It wires three
     * spinners and an apply button, then loads the type and category lists in the background. The
     * spinners start with placeholder entries and are replaced once the lists arrive.
     */
    public void showAdvanceFilterDialog(){
    	mainController.getMainProcess().dialog_layout = new LinearLayout(mainController.getMainProcess());
		mainController.getMainProcess().dialog_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		mainController.getMainProcess().dialog_layout.setPadding(4, 4, 4, 4);
		mainController.getMainProcess().dialog_layout.setOrientation(LinearLayout.VERTICAL);
		mainController.getMainProcess().dialog_layout.setBackgroundColor(Color.WHITE);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		lp.leftMargin = 1;
		lp.topMargin = 2;
		lp.rightMargin = 1;
		lp.bottomMargin = 2;

		final LinearLayout advancefiltertab = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.advancefilterdialog, null);
		final Spinner filterArea = (Spinner)advancefiltertab.findViewById(R.id.areafilteroption);
		final Spinner filterMall = (Spinner)advancefiltertab.findViewById(R.id.mallfilteroption);
		final Spinner sortByOption = (Spinner)advancefiltertab.findViewById(R.id.sortbyoption);
		CustomButton applyFilterAction = (CustomButton)advancefiltertab.findViewById(R.id.watchlistaction);
		
		ArrayAdapter spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner,new String[]{"load type..."});
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filterArea.setAdapter(spinnerAdapter);
		// Each time a type is chosen, the category spinner is rebuilt with the categories for that
		// type. A catList that is still null leaves the category spinner as it is.
		filterArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Vector mallSelectionList = new Vector();
				mallSelectionList.addElement("-- All Categories --");
				if (mainController.catList!=null){
					Enumeration en = mainController.catList.keys();		    			
	    			// Position 0 is the "all types" entry, which lists every category with no
	    			// filtering.
	    			if (filterArea.getSelectedItemPosition()!=0){
	    				// keep only the categories belonging to the selected type
	    				int selectedAreaId = Integer.parseInt((String)mainController.typeList.get((String)filterArea.getSelectedItem()));		    				
	    				while (en.hasMoreElements()) {
	    		    	  Object obj = en.nextElement();
	    		    	  // A category is kept when its value ends with '|' followed by the
	    		    	  // selected type id, so for id 1 a value ending in "|12" is not.
	    		    	  if (((String)mainController.catList.get(obj)).endsWith("|"+selectedAreaId))
	    		    		  mallSelectionList.addElement(obj);
	    		    	}
	    			} else{	    				
    					while (en.hasMoreElements()) {
	    		    	  Object obj = en.nextElement();
    						mallSelectionList.addElement(obj);
	    		    	}
    				}		    			
	    			
	    			String mallSelectionArray[]=new String[mallSelectionList.size()]; 
			    	mallSelectionList.copyInto(mallSelectionArray);
			    	// The list is sorted after the "-- All Categories --" entry is added. The
			    	// later position-0 checks rely on that entry landing first, which holds
			    	// because '-' sorts before letters and digits.
			    	Arrays.sort(mallSelectionArray);
			    	
	    			ArrayAdapter spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner,mallSelectionArray);
					spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					filterMall.setAdapter(spinnerAdapter);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}			
		});
		ArrayAdapter spinnerAdapter1 = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner,new String[]{"load category..."});
		spinnerAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filterMall.setAdapter(spinnerAdapter1);
		
		ArrayAdapter spinnerAdapter2 = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner,new String[]{"Distances","Latest","Values"});
		spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortByOption.setAdapter(spinnerAdapter2);
		
		applyFilterAction.setCustomSetting(Color.BLACK, R.drawable.yellowbutton,R.drawable.yellowbuttonhover, true);
		applyFilterAction.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A value of -1 means no type, no category or no sort choice, and it is passed to
				// the controller as is.
				int selectedAreaId = -1;
				int selectedMallId = -1;
				int selectedSortBy = -1;
				
				if (filterArea.getSelectedItemPosition()!=0){
					String areaLabel = (String)filterArea.getSelectedItem();
					// Type and category table values are split on '|', and the part before the
					// first '|' is used as the numeric id.
					String[] areaId = ((String)mainController.typeList.get(areaLabel)).split("\\|");
					selectedAreaId = Integer.parseInt(areaId[0]);
				} 
				
				if (filterMall.getSelectedItemPosition()!=0){
					String mallLabel = (String)filterMall.getSelectedItem();
					String[] mallId = ((String)mainController.catList.get(mallLabel)).split("\\|");
					selectedMallId = Integer.parseInt(mallId[0]);
				}
				
				// Maps the label by its upper-cased text: "Distances" gives 1, "Values" gives 2,
				// and anything else, in practice "Latest", gives 3. With no selection the position
				// is -1, so the sort stays -1.
				if (sortByOption.getSelectedItemPosition()>=0){
					String sortbyLabel = (String)sortByOption.getSelectedItem();
					if (sortbyLabel != null){
						sortbyLabel = sortbyLabel.toUpperCase();
						if (sortbyLabel.equals("DISTANCES")) selectedSortBy = 1;
						else if (sortbyLabel.equals("VALUES")) selectedSortBy = 2;
						else selectedSortBy = 3;
					}
				}
				
				if (mainController.getMainProcess().customDialog!=null) mainController.getMainProcess().customDialog.dismiss();
				// The list is rebuilt with a null target, the chosen filters and the sort, while
				// keeping the current navigation mode.
				mainController.showListPlaces(null,mainController.currentPlacesNavigation,selectedAreaId,selectedMallId,false,false,selectedSortBy);
			}			
		});

		// The dialog layout is filled before dialog 13 is shown, because the dialog is rebuilt
		// from dialog_layout after removeDialog.
		mainController.getMainProcess().dialog_layout.addView(advancefiltertab);
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The lists are fetched only when either table is still missing. After one
				// successful load, later dialogs reuse the controller's tables.
				if (mainController.typeList==null || mainController.catList==null){
    				//force load
    				mainController.typeList = mainController.getStaticList(2);
    				mainController.catList = mainController.getStaticList(3);
    			}
    			if (mainController.typeList!=null && mainController.catList!=null){
    				Enumeration en = mainController.typeList.keys();		    			
	    			// The array has one extra slot for the "-- All Types --" entry at index 0. The
	    			// keys fill slots 1 to size before sorting.
	    			final String areaSelectionList[] = new String[mainController.typeList.size()+1];
	    			areaSelectionList[0] = "-- All Types --";
	    			int i=1;
	    			while (en.hasMoreElements()) {
		    		   areaSelectionList[i] = (String)en.nextElement();
		    		   i++;
		    		}
	    			
	    			Arrays.sort(areaSelectionList);		    					    			
	    			
	    			en = mainController.catList.keys();
	    			final String mallSelectionList[] = new String[mainController.catList.size()+1];
	    			mallSelectionList[0] = "-- All Categories --";
	    			i=1;
	    			while (en.hasMoreElements()) {
		    		   mallSelectionList[i] = (String)en.nextElement();
		    		   i++;
		    		}
	    			Arrays.sort(mallSelectionList);
		    			
	    			// Setting new adapters on the UI thread also fires the type spinner's
	    			// selection listener, which rebuilds the category spinner with the same rules.
	    			mainController.getMainProcess().runOnUiThread(new Runnable(){
	    				@Override
						public void run() {
							ArrayAdapter spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner,areaSelectionList);
				    		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    		filterArea.setAdapter(spinnerAdapter);
				    		
				    		spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner,mallSelectionList);
				    		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    		filterMall.setAdapter(spinnerAdapter);						    			
				    	}    				
	    			});		    		
    			} else {
    				// If either list is still null after loading, both spinners show a single
    				// error entry. Applying then reads position 0 and sends no type or category
    				// filter.
    				mainController.getMainProcess().runOnUiThread(new Runnable(){
	    				@Override
						public void run() {
		    				ArrayAdapter spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner,new String[]{"can't retrieve type list"});
				    		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    		filterArea.setAdapter(spinnerAdapter);
				    		
				    		spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner,new String[]{"can't retrieve category list"});
				    		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    		filterMall.setAdapter(spinnerAdapter);		    				    			
				    	}    				
	    			});
    			}
			}			
		}).start();
		
		// Removing dialog 13 first makes the activity build it again from the new dialog_layout
		// instead of showing a cached dialog.
		mainController.getMainProcess().removeDialog(13);
		mainController.getMainProcess().showDialog(13);
    }
}
