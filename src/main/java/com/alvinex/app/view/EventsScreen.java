/*
 * Builds the event screens (share form, related-events form, list gallery, detail page and comment
 * page) as AlvinexScreen forms for an EventsController, plus an advanced filter dialog. Screen
 * building comes in pairs: getListScreen inflates the gallery and stores its views in fields, then
 * initListScreen fills those views from the controller's event list and wires swiping, snapping
 * and tapping; getDetailScreen makes an empty form that initDetailScreen fills. Missing details
 * are fetched from the server on background threads, and every view change is posted back with
 * runOnUiThread. The gallery views, the page index fields and the controller's
 * currentSelectedEvents are shared between the touch handlers and the description-loading thread.
 */
package com.alvinex.app.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.android.util.ShareHelper;
import com.alvinex.app.controller.CommentController;
import com.alvinex.app.controller.EventsController;
import com.alvinex.app.model.Events;
import com.alvinex.app.model.Images;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.plazaid.WebViewActivity;
import com.alvinex.app.ui.EventBack;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.adapter.EventsAdapter;
import com.alvinex.app.view.adapter.EventsLayoutAdapter;
import com.alvinex.customjson.JSONObjectSafe;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one controller. Each getListScreen call overwrites the gallery view fields,
 * so initListScreen always acts on the gallery of the most recently built list screen.
 */
public class EventsScreen {
	
	/**
	 * Source of the activity (getMainProcess), the current event list and the navigation, type,
	 * category and sort state that the back handlers and the filter reuse.
	 */
	private EventsController mainController;
	/**
	 * Created anew for each detail screen of an event whose type id is not 1, then handed to the
	 * comment controller to be filled.
	 */
	private LinearLayout commentList = null; 
	@SuppressWarnings("unused")
	private EventsAdapter mainAdapter;
	public CustomButton searchButton = null; 
	public CustomButton advanceFilter = null; 
	/**
	 * Set together by getListScreen from the inflated customgallery layout; initListScreen skips
	 * all gallery work while customGallery is still null.
	 */
	private HorizontalScrollView customGallery = null;
	private LinearLayout imageContainer = null;
	private RadioGroup radiobuttoncontainer = null;
	/**
	 * eventText1 shows the selected event's name, or the empty-list message; eventText2 shows its
	 * description as plain text.
	 */
	private TextView eventText1 = null, eventText2 = null;
	/**
	 * Big image URLs added in list order by initListScreen, so entry n belongs to gallery page n
	 * and is read through selectedImage.
	 */
	private ArrayList<String> imagesUrl; 
	private int selectedImage;
	/**
	 * Holds the last radio button created; each one is also added to radiobuttoncontainer, which
	 * keeps the reference.
	 */
	private RadioButton imageRadio;
	/**
	 * Index of the gallery page on screen, from 0 to totalImage - 1. Flings and drag snaps change
	 * it, and the description thread compares each loop index against it.
	 */
	private int mActiveFeature = 0;
	private int totalImage;
	/**
	 * Width of one gallery page in pixels; page n starts at scroll offset n * widthScreen, so page
	 * 2 on a 720 px display starts at 1440.
	 */
	private int widthScreen;
	private boolean loopImage = false;
	
	/**
	 * Both thresholds are zero, so a fling counts as left or right from the sign of the x
	 * difference alone, given any nonzero horizontal velocity.
	 */
	private static final int SWIPE_MIN_DISTANCE = 0;
	private static final int SWIPE_THRESHOLD_VELOCITY = 0;
    /**
     * Created on the UI thread in initListScreen; the touch listener checks it for null before
     * passing events to it.
     */
    private GestureDetector mGestureDetector;
		
	public EventsScreen(EventsController mainController) {
		this.mainController = mainController;
	}
	
	/**
	 * Modes 0 and 1 show an email field, 2 and 3 show the account line for the social account
	 * named in the text. The message is prefilled in modes 1 and 3, and the button acts in modes
	 * 1, 2 and 3. A null event gives a form holding only a notice.
	 */
	public AlvinexScreen getShareScreen(final int shareMode, final Events events) {
		
		// Only mode 0 sets the second constructor flag.
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), (shareMode == 0), true, false, false, false, true);
		MainFormView.setEventbackhandler(new EventBack() {			
			@Override
			public void eventOccured() {
				mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0, 1);
			}
		});
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_share));

		if(events != null){

			// Modes 0 and 1 take this branch, so the email field exists only for them.
			if (shareMode != 2 && shareMode != 3) {
				AutoCompleteTextView autoCompleteFieldContacts = new AutoCompleteTextView(mainController.getMainProcess());
				autoCompleteFieldContacts.setHint("email address");
				autoCompleteFieldContacts.setSingleLine(true);
				autoCompleteFieldContacts.setTextColor(0xffebebeb);			
				
				autoCompleteFieldContacts.setBackgroundResource(R.drawable.login_inputtext);
				// The click handler reads the field back through infopool under this key rather
				// than through a local reference.
				mainController.getMainProcess().infopool.put("shareEmailAddrTxtInput", autoCompleteFieldContacts);
				
				// Autocomplete suggestions are attached only when the activity holds an address
				// list; otherwise the field is plain text entry.
				if(mainController.getMainProcess().emailAddressList != null) {
				    ArrayAdapter<String> adapter = new ArrayAdapter<String> (mainController.getMainProcess(), R.layout.list_item, mainController.getMainProcess().emailAddressList);				    	          
				    autoCompleteFieldContacts.setAdapter(adapter);
				}
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 10, 10, 10);
			
				MainFormView.addViewToLinear(autoCompleteFieldContacts, lp);
				
			} else {
					TextView accountFacebookInfo = new TextView(mainController.getMainProcess());
					String txt = "";
					
					// An empty screen name is shown as "no association yet" instead of an empty
					// pair of brackets.
					if (shareMode == 2) txt = "Share this event to your Facebook account ("+(mainController.getMainProcess().fbScreenName.equals("") ? "no association yet" : mainController.getMainProcess().fbScreenName)+")";
					else txt = "Share this event to your Twitter account ("+(mainController.getMainProcess().twitterConnect.getCurrentLogInUserScreenName().equals("") ? "no association yet" : mainController.getMainProcess().twitterConnect.getCurrentLogInUserScreenName())+")";
					
					accountFacebookInfo.setText(txt);
					accountFacebookInfo.setPadding(10, 10, 10, 10);
					accountFacebookInfo.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
					accountFacebookInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					accountFacebookInfo.setTextColor(0xffebebeb);				
					
					MainFormView.addViewToLinear(accountFacebookInfo);
			}
		
			final EditText comment = new EditText(mainController.getMainProcess());
			
			comment.setLines(5);
			comment.setGravity(Gravity.TOP);
			comment.setHint("Write your message here...");
			comment.setBackgroundResource(R.drawable.login_inputtext);
			comment.setPadding(8, 8, 8, 8);
			comment.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			comment.setTextColor(0xffebebeb);	
			
			// Mode 1 uses a "Promotion" line for type id 1 and a name, date and app name line
			// otherwise. Mode 3 uses name and app name. Modes 0 and 2 start empty.
			String message = ""; 
			if(shareMode == 1) {
				if(events.getType_id() == 1) {
					message = "Promotion : "+events.getName() + " at "+mainController.getMainProcess().getString(R.string.app_name) + "\n\n";
				} else {
					// start_time is trimmed, parsed by the YYYYMMDDHHMMSS parser, then formatted
					// again by getFormattedDate2 before it is put into the text.
					message = events.getName() + " on  "+ Extension.getFormattedDate2(Extension.parseDateTimeYYYYMMDDHHMMSS(events.getStart_time().trim()))+ " at "+mainController.getMainProcess().getString(R.string.app_name) + "\n\n";
				}				
			} else if(shareMode == 2) {
				message = "";
			} else if(shareMode == 3) {
				message = events.getName() + " at "+mainController.getMainProcess().getString(R.string.app_name);				
			}
			
			comment.setText(message);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
				
			MainFormView.addViewToLinear(comment, lp);
	    	
	    	CustomButton actionButton = new CustomButton(mainController.getMainProcess());			
			actionButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(mainController.getMainProcess(), 74));
			actionButton.setCustomMargin(0,Extension.convertDipToPx(mainController.getMainProcess(), 12), 0, 0);
			actionButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(), 12), Extension.convertDipToPx(mainController.getMainProcess(), 10), Extension.convertDipToPx(mainController.getMainProcess(), 12), 0);
			actionButton.setCustomSetting(0xffffffff, 0xff000000, R.drawable.button3_bg_hover, R.drawable.button3_bg, false);
			actionButton.setText(R.string.label_share);
			actionButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
			actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 42);
			actionButton.setGravity(Gravity.CENTER_HORIZONTAL);
			actionButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The branches cover modes 1, 2 and 3 only, so in mode 0 the button does
					// nothing.
					if(shareMode == 1) {
						EditText shareEmailDest = (EditText) mainController.getMainProcess().infopool.get("shareEmailAddrTxtInput"); 
						// The address is rejected when the field is missing, blank after trimming,
						// or has no "@", so "a@b" passes while "ab" is refused.
						if((shareEmailDest == null) || (shareEmailDest.getText().toString().trim().equals(""))  || (shareEmailDest.getText().toString().indexOf("@") == -1)) {
							mainController.getMainProcess().dialog_title = mainController.getMainProcess().getString(R.string.app_name) + " | Promo Share via Email";
							mainController.getMainProcess().dialog_content = "Email address not valid !";
							// Dialog 0 is removed first so the activity creates it again with the
							// dialog_title and dialog_content just set.
							mainController.getMainProcess().removeDialog(0);
							mainController.getMainProcess().showDialog(0);
							return;
						}
						// The sender name is the fixed text "User", the trimmed address goes as
						// recipient, and the comment text is sent as typed.
						mainController.shareEventsViaEmail(shareEmailDest.getText().toString().trim(), "User", events, comment.getText().toString());
						mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0, 3);
					} else if(shareMode == 2) {
						// Mode 2 refuses an empty message with a toast; mode 3 below sends
						// whatever text is present, empty included.
						if((comment.getText() == null) || (comment.getText().toString().equals("")) ) {
							Toast toast = Toast.makeText(mainController.getMainProcess(), "Message can not be empty", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							// The second argument picks the network: 0 here for mode 2, 1 below
							// for mode 3.
							mainController.shareEventsToSocialMedia(events, 0, comment.getText().toString());
							mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0, 3);
						}
					} else if(shareMode == 3) {
						mainController.shareEventsToSocialMedia(events, 1, comment.getText().toString());
						mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0, 3);
					}
				}
			});
			MainFormView.addViewToLinear(actionButton);
		} else {
			TextView noShareLabel = new TextView(mainController.getMainProcess());
			noShareLabel.setText("( there is no events to share )");
			noShareLabel.setPadding(10, 10, 10, 10);
			noShareLabel.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			noShareLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			
			MainFormView.addViewToLinear(noShareLabel);
		}
		
		return MainFormView;
	}
	
	/**
	 * Only the header and back handler are set up here; the method adds no content to the form.
	 */
	public AlvinexScreen getRelatedEventsScreen() {
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false, true, false, false, false, true);
		MainFormView.setEventbackhandler(new EventBack() {			
			@Override
			public void eventOccured() {
				mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0, 3);
			}
		});
		MainFormView.prepareScreenHeader("Related Events");		
		return MainFormView;
	}
	
	/**
	 * With morePromo true and a current form present, that form is cleared and reused; otherwise a
	 * fresh form is built, with a "FAVORITES" header when modeNavigation is 2.
	 */
	public AlvinexScreen getListScreen(int modeNavigation, boolean morePromo) {
		mainController.getMainProcess().gaTracker.sendView("android/events/list");
				
		AlvinexScreen MainFormView = mainController.getMainProcess().getCurrentMainForm();
		
		if(!morePromo || MainFormView == null) {
			MainFormView = new AlvinexScreen(mainController.getMainProcess(), false, true, false, false, false, false);
			MainFormView.setEventbackhandler(new EventBack() {			
				@Override
				public void eventOccured() {
					mainController.getMainProcess().onBackPressed();
				}
			});
			MainFormView.prepareScreenHeader((modeNavigation == 2) ? "FAVORITES" :  mainController.getMainProcess().getString(R.string.label_dashboard_menu_events));
		} else {
			// The reused form drops its gallery, detail block and share button, which are built
			// again below.
			MainFormView.removeAllViewFromLinear();
			MainFormView.getHeaderActionBar().removeAllViews();
		}
		
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess().getResources().getColor(R.color.white));		
		imagesUrl = new ArrayList<String>();
		
		// The gallery is as wide as the display with a 4:3 height, e.g. a 720 px wide screen gives
		// a 540 px tall gallery.
		widthScreen = mainController.getMainProcess().getWindowManager().getDefaultDisplay().getWidth();
		final int imageHeight = widthScreen*3/4;
		
		final View eventsGallery = mainController.getMainProcess().getLayoutInflater().inflate(R.layout.customgallery, null);
		customGallery = (HorizontalScrollView)eventsGallery.findViewById(R.id.customgallery);
		// The gallery is registered as an ignored view of the activity's menu.
		mainController.getMainProcess().menu.addIgnoredView(customGallery);
		imageContainer = (LinearLayout)eventsGallery.findViewById(R.id.imagecontainer);
		radiobuttoncontainer = (RadioGroup)eventsGallery.findViewById(R.id.radiobuttoncontainer);
		
		// Each view gets layout params of its parent's type: LinearLayout for the gallery root in
		// the form, RelativeLayout for the scroll view and FrameLayout for the image row.
		eventsGallery.setLayoutParams(new LinearLayout.LayoutParams(widthScreen, imageHeight));
		customGallery.setLayoutParams(new RelativeLayout.LayoutParams(widthScreen, imageHeight));
		imageContainer.setLayoutParams(new FrameLayout.LayoutParams(widthScreen, imageHeight));
		
		LinearLayout detail = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.gallerydetail, null);
		eventText1 = (TextView)detail.findViewById(R.id.gallerytext1);
		eventText1.setTypeface(Alvinex.typefaceCelestestItalic, Typeface.NORMAL);
		eventText2 = (TextView)detail.findViewById(R.id.gallerytext2);
		eventText2.setTypeface(Alvinex.typefaceGothamLight, Typeface.NORMAL);
		
		MainFormView.addViewToLinear(eventsGallery);
		MainFormView.addViewToLinear(detail);
		
		// The share icon is placed in the header action bar, which is cleared first when the form
		// is reused, so only one icon is there.
		ImageView shareButton = new ImageView(mainController.getMainProcess());
		shareButton.setImageResource(R.drawable.share_button_state);
		shareButton.setClickable(true);
		shareButton.setAdjustViewBounds(true);
		shareButton.setPadding(0, 0, Extension.convertDipToPx(mainController.getMainProcess(), 5), 0);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		shareButton.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				ShareHelper.showShareDialog(mainController.getMainProcess());
			}
		});
		
		MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
		MainFormView.getHeaderActionBar().addView(shareButton);
		return MainFormView;
	}
	
	public AlvinexScreen getDetailScreen(final int modeNavigation) {
		// The fifth flag is true when the event type in view is not 1; currentRelatedEventsType is
		// used while related events are shown, and currentType otherwise.
		final AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false, true, false, false, (mainController.isShowingRelatedEventsObject ? ((mainController.currentRelatedEventsType != 1)) : ((mainController.currentType != 1))) , true);
		MainFormView.setEventbackhandler(new EventBack() {			
			@Override
			public void eventOccured() {
				// Going back rebuilds the list with the controller's stored navigation, type,
				// category and sort order instead of returning to a saved form.
				mainController.showListEvents(null, mainController.currentEventsNavigation, mainController.currentType, mainController.currentCategory, true, false, mainController.currentSortBy); 
					
            }
        });
		MainFormView.prepareScreenHeader("Events Detail");
		MainFormView.getLinearView().setGravity(Gravity.CENTER_HORIZONTAL);
		
		return MainFormView;
	}
	
	/**
	 * selectedEvents must be non-null, as its id is read at once for the comment entry form.
	 */
	public AlvinexScreen getCommentScreen(final Events selectedEvents) {
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false, true, false, false, false, true);
		MainFormView.setEventbackhandler(new EventBack() {			
			@Override
			public void eventOccured() {
				mainController.getMainProcess().showNextForm(mainController.getMainProcess().getCurrentMainForm(), 0, 1);
            }
        });
		MainFormView.prepareScreenHeader("KOMENTAR");
		MainFormView.getLinearView().setGravity(Gravity.CENTER_HORIZONTAL);
		
		// The comment list mode is set to EVENTS before the entry form is built. No list container
		// is passed, so this screen holds the entry form only.
		mainController.getMainProcess().commentController.currentCommentListMode = CommentController.EVENTS;
		
		MainFormView.addViewToLinear(CommentBox.generateCommentEntryForm(mainController.getMainProcess(), selectedEvents.getId(), null, false));
		return MainFormView;
	}

	/**
	 * Fills the gallery made by getListScreen from the controller's list. messageMode picks the
	 * text shown when the list is empty: 2 for no items, 3 for a weak connection, any other value
	 * an empty string. The list must be in its final state, since this method reads it by index
	 * several times.
	 */
	public void initListScreen(boolean updateOnNewScreen, LinearLayout targetFieldManager, int messageMode, boolean fromPreviousCache, boolean moreResult) {		
		String errMsg = "";
		if(messageMode == 2) {
			// currentType 1 is called "events" and any other type "promos".
			errMsg = "Oops, there is no "+((mainController.currentType == 1) ? "events" : "promos") + " at the moment.";
		} else if(messageMode == 3) {
			errMsg = "Oops, you have low signal. Please try again in a few moment.";
		}
		// On an empty or missing list only the message is shown; no pages or radio buttons are
		// created, and the description thread below exits at once.
		if((mainController.getListEvents() == null) || mainController.getListEvents().isEmpty()) {
			final String s = errMsg;
			mainController.getMainProcess().runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					if(eventText1 != null) eventText1.setText(s);
				}
			});
		} else {
			// Page count for clamping flings; it is taken once here, so later changes to the list
			// are not seen by the fling handler.
			totalImage = mainController.getListEvents().size();
			// Without a gallery from getListScreen no handlers or pages are added, but the
			// description thread still runs.
			if(customGallery != null && (mainController.getListEvents() != null) && !mainController.getListEvents().isEmpty()) {
				mainController.getMainProcess().runOnUiThread(new Runnable() {						
					@Override
					public void run() {				
						// Gesture detection
				        class MyGestureDetector extends SimpleOnGestureListener {
				            @Override
				            public boolean onSingleTapConfirmed(MotionEvent e) {
				            	Intent mapIntent = new Intent(mainController.getMainProcess(), WebViewActivity.class);
								// Opens the big image URL of the page in selectedImage. That index
								// changes on a fling and when a drag snaps to another page.
								mapIntent.putExtra("EXTRA_WEBVIEW_URL", imagesUrl.get(selectedImage).toString());
								mainController.getMainProcess().startActivity(mapIntent);
				            	return super.onSingleTapConfirmed(e);
				            }

				            @Override
				            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				                // Any exception is logged and the fling is reported as not
				                // handled; otherwise it is always reported as handled, even when
				                // neither direction matched.
				                try {
				                	boolean show = false;
				                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				                        // Fling left
				                        if(mActiveFeature < (totalImage - 1)) mActiveFeature++;
				                        else mActiveFeature = (totalImage - 1);
				                        customGallery.smoothScrollTo(mActiveFeature * widthScreen, 0);
				                        show = true;
				                    } else
				                        if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {				     
				                            // Fling right
				                            if(mActiveFeature > 0) mActiveFeature--;
				                            else mActiveFeature = 0;				                        
				                            customGallery.smoothScrollTo(mActiveFeature * widthScreen, 0);
				                            show = true;
				                        } 
				                    if(show) {
				                    	// After a page change the controller's selection, the tap
				                    	// target, the indicator radio and both texts all follow
				                    	// the new index.
				                    	mainController.currentSelectedEvents = mActiveFeature;
				                    	selectedImage = mActiveFeature;
				                    	radiobuttoncontainer.check(mActiveFeature);
				                    	final Events tmpEvents = (Events) mainController.getListEvents().get(mActiveFeature);
				                    	if(eventText1 != null) eventText1.setText(tmpEvents.getName());
				        				// The HTML description is shown as plain text with blank
				        				// lines collapsed to single line breaks; a missing
				        				// description shows a fixed error text.
				        				if(eventText2 != null) eventText2.setText(tmpEvents.getDescription() != null ? Html.fromHtml(tmpEvents.getDescription()).toString().replace("\n\n", "\n") : "Can't retrieve events description !");
				                    }
				                    return true;
				                } catch (Exception e) {
				                	Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
				                }
				                return false;
				            }
				        }
				        mGestureDetector = new GestureDetector(mainController.getMainProcess(), new MyGestureDetector());
	
				        customGallery.setOnTouchListener(new OnTouchListener() {
				            @Override
				            public boolean onTouch(View v, MotionEvent event) {
				            	// Events the detector does not consume reach the up and cancel
				            	// check below, so a slow drag that ends without a fling still
				            	// snaps to a page.
				            	if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {                		
				                    // The gesture detector consumed the event
				                    return true;
				                }
				                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				                    // Snap to the nearest image
				                    int scrollX = customGallery.getScrollX();
				                    // The snap rounds to the nearest page: with a width of 720,
				                    // scrollX 1000 gives (1000 + 360) / 720 = 1, and scrollX 1100
				                    // gives 1460 / 720 = 2. A zero width leaves the current index
				                    // as it was.
				                    int featureWidth = v.getMeasuredWidth();
				                    if(featureWidth != 0) 
				                    	mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);
				                    // The page snapped to becomes the selection, as after a fling.
				                    mainController.currentSelectedEvents = mActiveFeature;
				                    selectedImage = mActiveFeature;
				                    radiobuttoncontainer.check(mActiveFeature);
				                    final Events snapped = (Events) mainController.getListEvents().get(mActiveFeature);
				                    if(eventText1 != null) eventText1.setText(snapped.getName());
				                    if(eventText2 != null) eventText2.setText(snapped.getDescription() != null ? Html.fromHtml(snapped.getDescription()).toString().replace("\n\n", "\n") : "Can't retrieve events description !");
				                    int scrollTo = mActiveFeature*featureWidth;
				                    customGallery.smoothScrollTo(scrollTo, 0);
				                    return true;
				                }
				            	
				            	return false;
				            }
				        });
					}
				});
				
				// One image page and one radio button are built per event, in list order, so page,
				// radio id and imagesUrl entry share the same index.
				for (int i = 0; i < totalImage; i++) {			
					if((mainController.getListEvents() == null) || mainController.getListEvents().isEmpty()) continue;
					
					final Events tmpEvents = (Events) mainController.getListEvents().get(i);			
					final ImageView eventImage = new ImageView(mainController.getMainProcess());
					eventImage.setLayoutParams(new RelativeLayout.LayoutParams(
							widthScreen, customGallery.getHeight())); // params to ImageView
					eventImage.setScaleType(ScaleType.MATRIX);
					// URLs are added only for non-null events, which keeps the indices aligned
					// only while the list has no null entries.
					if(imagesUrl != null && tmpEvents != null) imagesUrl.add(tmpEvents.getImage_big_url());
					// The thumbnail request carries the event id and the screen width, so each
					// image comes sized for one full page.
					final String imageUrl = "http://mall-server.example/events/images1thumbnail/"+tmpEvents.getId()+"?width="+widthScreen+"&proportional=1";
					
					final ImageView targetImageView = eventImage;
					mainController.getMainProcess().runOnUiThread(new Runnable() {
						public void run() {
							// The load runs asynchronously; the view stays empty until
							// onLoadingComplete hands the bitmap to the animated image change.
							mainController.getMainProcess().imageLoader.loadImage(imageUrl, mainController.getMainProcess().displayImageOptions, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {			
									Extension.animateImageViewChange(mainController.getMainProcess(), targetImageView, loadedImage);
								}
							});
						}
					});		
					
					final int currentIteration = i;
					mainController.getMainProcess().runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							imageRadio = new RadioButton(mainController.getMainProcess());
							// The radio id is set to the page index so
							// radiobuttoncontainer.check(mActiveFeature) can select it by id. It
							// is disabled, so it works only as a page indicator.
							imageRadio.setId(currentIteration);
							imageRadio.setEnabled(false);
							imageRadio.setPadding(Extension.convertDipToPx(mainController.getMainProcess(), 2), 0, Extension.convertDipToPx(mainController.getMainProcess(), 2), 0);
							imageRadio.setButtonDrawable(R.drawable.btn_radiobuttongallery);
							
							if(eventImage != null) {
								radiobuttoncontainer.setVisibility(View.VISIBLE);
								radiobuttoncontainer.addView(imageRadio);
								// check(0) runs after each added radio, leaving the first page
								// marked once all have been added.
								radiobuttoncontainer.check(0);
								
								imageContainer.addView(eventImage);
							}
						}
					});
				}
			}		
		}
		
		// The worker walks the list in order and fetches one description per event that lacks one.
		// The requests run one after another, so a list of n undescribed events makes n server
		// calls.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if((mainController.getListEvents() == null) || mainController.getListEvents().isEmpty()) {
					return;
				}
				
				int nbItems = mainController.getListEvents().size();
				for (int i = 0; i < nbItems; i++) {
					if((mainController.getListEvents() == null) || mainController.getListEvents().isEmpty()) {
						continue;
					}
					final Events tmpEvents = (Events) mainController.getListEvents().get(i);
					final int currentTmpEventsId = tmpEvents.getId();
					
					// Update description from server if it null
					String tmpDesc;		
					if(tmpEvents.getDescription() == null) {
						String[] response = new AlvinexServerAction() {
							@Override
							protected void prepareDataBody(ServerConnection conn) {
								// SETTING_KEY is keyed by event id, so each event's detail
								// response is kept under its own setting name.
								SETTING_KEY = "eventdetailjson"+currentTmpEventsId;	
								GA_serverResponse = new String[1];
								GA_serverResponse[0] = new AlvinexAPI(conn, "https://mall-server.example").eventsGet(Alvinex.currentUser.getToken(), String.valueOf(currentTmpEventsId), mainController.getMainProcess().latitude, mainController.getMainProcess().longitude, mainController.getMainProcess().forceNearbyLocation);
							}
						}.rawProcess(mainController.getMainProcess());
						
						try {
							JSONObjectSafe responseJSON = new JSONObjectSafe(response[0]);
							// The description is stored only when the trimmed status field equals
							// "20" and an "events" object is present.
							if(responseJSON.getString("status").trim().equals("20")) {
								JSONObject obj = responseJSON.getJSONObject("events");
								if(obj != null) {
									tmpEvents.setDescription(obj.getString("description"));
								}
							}
						} catch (JSONException e) {
							System.out.println("[ERROR] "+ e.getMessage());
						}
					}
					if(tmpEvents.getDescription() != null) tmpDesc = tmpEvents.getDescription();
					else tmpDesc = "Can't retrieve events description !";
					
					final Events currentEvents = tmpEvents; 
					// Only the page that is active when this event's turn comes has its texts
					// updated here. Other pages show the stored description when a later fling or
					// snap selects them.
					if (mActiveFeature == i && eventText2 != null) {
						final String s = tmpDesc;
						mainController.getMainProcess().runOnUiThread(new Runnable() {
							public void run() {
								// Stuff that updates the UI
								eventText1.setText(currentEvents.getName());
								eventText2.setText(Html.fromHtml(s).toString().replace("\n\n", "\n"));
							}
						});
					}			
				}
			}
		}).start();		
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Vector reverseEventList(Vector oldListEvents) {
		Vector newListEvents = new Vector(oldListEvents.size());
		for (int i = oldListEvents.size(); i > 0; i--) {
			newListEvents.add(oldListEvents.get(i - 1));						
		}
		return newListEvents;
	}
	
	/**
	 * Fills a detail form for one event: the adapter lays out the fixed part, a placeholder box
	 * shows a spinner until a worker thread supplies the description, and events whose type id is
	 * not 1 also get a comments section. A null event gives only a notice.
	 */
	public void initDetailScreen(final AlvinexScreen MainFormView, final Events currentEvents, final boolean fromPreviousCache) {
		if(currentEvents != null) {
			// The adapter is taken from getInstances with the current list and given the image
			// loader slot and the not-found text.
			EventsLayoutAdapter.getInstances(mainController.getListEvents(), mainController.getMainProcess()).initDetail(MainFormView, currentEvents, mainController.getMainProcess().imgLoaderSlot, "Selected events not found !");
			
			// This box is the placeholder that the worker later empties and fills with either the
			// description or an error line.
			final LinearLayout vfm = new LinearLayout(mainController.getMainProcess());
			vfm.setBackgroundColor(0xff171310);
			vfm.setOrientation(LinearLayout.VERTICAL);
			vfm.setPadding(1, 1, 1, 1);
			vfm.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			mainController.getMainProcess().runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					MainFormView.addViewToLinear(vfm);
					// Generate ProgressBar
					AlvinexScreen.generateWaitingAnimation(mainController.getMainProcess(), vfm, 0);
					// Generate Waiting Message
					AlvinexScreen.generateWatingText(mainController.getMainProcess(), "Loading, please wait ...", vfm, 0);
				}
			});		
			
			// Load and show the description
			new Thread(new Runnable() {
				@Override
				public void run() {
					String[] response;
					
					// Check if required data already prepared
					if(currentEvents.getDescription() == null || currentEvents.getRelatedImages() == null) {
						// The fetch runs while the description or the gallery is missing; the
						// list fetches descriptions alone.
						response = new AlvinexServerAction() {
							@Override
							protected void prepareDataBody(ServerConnection conn) {
								SETTING_KEY = "eventdetailjson"+currentEvents.getId();	
								GA_serverResponse = new String[1];
								GA_serverResponse[0] = new AlvinexAPI(conn, "https://mall-server.example").eventsGet(Alvinex.currentUser.getToken(), String.valueOf(currentEvents.getId()), mainController.getMainProcess().latitude, mainController.getMainProcess().longitude, mainController.getMainProcess().forceNearbyLocation);
							}
						}.rawProcess(mainController.getMainProcess());
						
						try {
							JSONObjectSafe responseJSON = new JSONObjectSafe(response[0]);
							if(responseJSON.getString("status").trim().equals("20")) {
								JSONObject obj = responseJSON.getJSONObject("events");
								if(obj != null) {
									currentEvents.setDescription(obj.getString("description"));
									JSONArray arrayObj = obj.getJSONArray("image_gallery");
									// An empty or absent gallery array leaves relatedImages null,
									// so the next visit to this event sends the request again.
									if(arrayObj != null && arrayObj.length() > 0) {
										int nbImg = arrayObj.length();
										Images[] tmpGallery  = new Images[nbImg];
										for(int i = 0; i < nbImg; i++) {
											JSONObject  obj2 = arrayObj.getJSONObject(i);
											// Each gallery entry keeps its label, image URL and
											// big image URL in that order.
											tmpGallery[i] = new Images(obj2.getString("label"), obj2.getString("url_image"), obj2.getString("url_big_image"));
										}
										currentEvents.setRelatedImages(tmpGallery);
									}
									arrayObj = obj.getJSONArray("amenities");
									if(arrayObj != null && arrayObj.length() > 0) {
										int nbAmenities = arrayObj.length();
										String [] tmpAmenities  = new String[nbAmenities];
										for(int i = 0; i < nbAmenities; i++) {
											JSONObject  obj2 = arrayObj.getJSONObject(i); 
											tmpAmenities[i] = obj2.getString("label");
										}
										currentEvents.setAmenities(tmpAmenities);
									}
								}
							}
						} catch (JSONException e) {
							System.out.println("[ERROR] "+ e.getMessage());
						}
					}
					
					if(currentEvents.getDescription() != null) {
						// A description that is blank after trimming is replaced by a "(detail not
						// provided)" paragraph, so the box never ends up empty.
						String s = (currentEvents.getDescription().trim().equals("") ? "<p align=\"justify\"><font color=\"black\">(detail not provided)</font></p>" : currentEvents.getDescription().trim());						
						// The TextView is built on the worker thread, but it is attached only
						// inside the runOnUiThread block below.
						final TextView cardDesc = new TextView(mainController.getMainProcess());
						cardDesc.setText(Html.fromHtml(s));
						cardDesc.setPadding(Extension.convertDipToPx(mainController.getMainProcess(), 10), Extension.convertDipToPx(mainController.getMainProcess(), 10), Extension.convertDipToPx(mainController.getMainProcess(), 10), Extension.convertDipToPx(mainController.getMainProcess(), 10));
						cardDesc.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
						cardDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
						cardDesc.setTextColor(0xff888888);
						cardDesc.setBackgroundColor(0xff171310);	
						
						mainController.getMainProcess().runOnUiThread(new Runnable() {					
							@Override
							public void run() {
								// Clearing the box first removes the waiting spinner and text
								// before the result is added.
								vfm.removeAllViews();
								vfm.addView(cardDesc);
							}
						});	
					} else {
						final TextView errorMsg = new TextView(mainController.getMainProcess());
						errorMsg.setText("Can't retrieve events description ! Try again later.");
						errorMsg.setPadding(Extension.convertDipToPx(mainController.getMainProcess(), 10), Extension.convertDipToPx(mainController.getMainProcess(), 10), Extension.convertDipToPx(mainController.getMainProcess(), 10), Extension.convertDipToPx(mainController.getMainProcess(), 10));
						errorMsg.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);
						errorMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						errorMsg.setTextColor(0xff888888);
						errorMsg.setBackgroundColor(0xff171310);
						
						mainController.getMainProcess().runOnUiThread(new Runnable() {					
							@Override
							public void run() {
								vfm.removeAllViews();
								vfm.addView(errorMsg);
							}
						});	
					}
				}
			}).start();
			
			// Events with type id 1 get no comment bar, entry form or comment list.
			if(currentEvents.getType_id() != 1) {
				commentList = new LinearLayout(mainController.getMainProcess());
				commentList.setOrientation(LinearLayout.VERTICAL);
				commentList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				mainController.getMainProcess().runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						MainFormView.insertExplanationBar("Comments", 2);
						mainController.getMainProcess().commentController.currentCommentListMode = CommentController.EVENTS;
						MainFormView.addViewToLinear(CommentBox.generateCommentEntryForm(mainController.getMainProcess(), currentEvents.getId(), commentList, fromPreviousCache));
						MainFormView.addViewToLinear(commentList);
						// When fromPreviousCache is set, the fourth argument is true only if the
						// comment controller already holds a non-empty list; without the cache
						// flag it is always false.
						mainController.getMainProcess().commentController.showCommentList(CommentController.EVENTS, currentEvents.getId(), commentList, ((fromPreviousCache) ? ((mainController.getMainProcess().commentController.getListComment() != null) && !mainController.getMainProcess().commentController.getListComment().isEmpty()) : false), false);
					}
				});
			}	
		} else {
			final TextView emptyTxt = new TextView(mainController.getMainProcess());
			emptyTxt.setGravity(Gravity.CENTER);
			emptyTxt.setText("There is no such events !");
			emptyTxt.setHighlightColor(0xffcd20);
			emptyTxt.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);
			emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			emptyTxt.setPadding(5, 5, 5, 5);	
			
			mainController.getMainProcess().runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					MainFormView.addViewToLinear(emptyTxt);
				}
			});			 
		}
	}	

	/**
	 * Picks the event by its position in the controller's list; elementAt throws for an index
	 * outside the list, so the index must be valid.
	 */
	public void initDetailScreen(final AlvinexScreen MainFormView, int eventsObjectIndex, final boolean fromPreviousCache) {
		final Events selectedEvents = (Events) mainController.getListEvents().elementAt(eventsObjectIndex);
		initDetailScreen(MainFormView, selectedEvents, fromPreviousCache);
	}
	
	/**
	 * Shows a dialog with type, category and sort spinners. They hold placeholder entries until a
	 * worker thread loads typeList and catList, and the apply button reloads the list with the
	 * chosen filters.
	 */
	public void showAdvanceFilterDialog() {
		mainController.getMainProcess().dialog_layout = new LinearLayout(mainController.getMainProcess());
		mainController.getMainProcess().dialog_layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));		
		mainController.getMainProcess().dialog_layout.setPadding(4, 4, 4, 4);
		mainController.getMainProcess().dialog_layout.setOrientation(LinearLayout.VERTICAL);
		mainController.getMainProcess().dialog_layout.setBackgroundColor(0xffffffff);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin=1;
		lp.topMargin=2;
		lp.rightMargin=1;
		lp.bottomMargin=2;
		
		final LinearLayout advancefiltertab = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.advancefilterdialog, null);
		final Spinner filterArea = (Spinner)advancefiltertab.findViewById(R.id.areafilteroption);
		final Spinner filterMall = (Spinner)advancefiltertab.findViewById(R.id.mallfilteroption);
		final Spinner sortByOption = (Spinner)advancefiltertab.findViewById(R.id.sortbyoption);
		final CustomButton applyFilterAction = (CustomButton)advancefiltertab.findViewById(R.id.watchlistaction);
		
		// The adapters are raw ArrayAdapters over String arrays; each spinner starts with a single
		// placeholder entry.
		ArrayAdapter spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner, new String[]{"load type..."});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterArea.setAdapter(spinnerAdapter); 
        filterArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
				Enumeration en;
				int selectedAreaId;
				// The category spinner is rebuilt on every type selection. Position 0 lists every
				// category; otherwise only categories whose catList value ends with "|" followed by
				// the type id.
				final Vector mallSelectionList = new Vector();				
				mallSelectionList.addElement("-- All Categories --");
				if(mainController.catList != null) {
					en = mainController.catList.keys();	
					if(filterArea.getSelectedItemPosition() != 0) {						
						// Here the whole typeList value is parsed as the type id, which is then
						// matched against the end of each catList value.
						selectedAreaId = Integer.parseInt((String)mainController.typeList.get((String)filterArea.getSelectedItem()));						
						while(en.hasMoreElements()) {
							Object obj = en.nextElement();
							// A category whose value is "12|3" is listed when type 3 is chosen,
							// since that value ends with "|3".
							if(((String)mainController.catList.get(obj)).endsWith("|"+selectedAreaId)) {
								mallSelectionList.addElement(obj);
							}
						}
					} else {
						while(en.hasMoreElements()) {
							Object obj = en.nextElement();
							mallSelectionList.addElement(obj);
						}
					}
					String [] mallSelectionArray = new String [mallSelectionList.size()];
					mallSelectionList.copyInto(mallSelectionArray);
					// The header "-- All Categories --" begins with '-', which sorts before digits
					// and letters, so it stays first when the names start with those.
					Arrays.sort( mallSelectionArray ); 
					
					ArrayAdapter spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner, mallSelectionArray);
			        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        filterMall.setAdapter(spinnerAdapter); 
				}
	        }
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });
        
        spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner, new String[]{"load category..."});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterMall.setAdapter(spinnerAdapter);
        
        spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner, new String[]{"Distances", "Latest", "Values"});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortByOption.setAdapter(spinnerAdapter);
        
        applyFilterAction.setCustomSetting(0xff000000, R.drawable.yellowbutton, R.drawable.yellowbuttonhover, true);
        applyFilterAction.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				String areaLabel, mallLabel, sortbyLabel;
				String[] areaId, mallId;
				int selectedAreaId = -1, selectedMallId = -1, selectedSortBy = -1;
				// Position 0 is the "all" header, so an unchanged spinner passes -1 and sets no
				// filter.
				if(filterArea.getSelectedItemPosition() != 0) {
                	areaLabel = (String) filterArea.getSelectedItem();
                	// Only the part before the first "|" is used as the id, e.g. "12|3" gives 12.
                	areaId = ((String)mainController.typeList.get(areaLabel)).split("\\|");
                	selectedAreaId = Integer.parseInt(areaId[0]);
				}
				if(filterMall.getSelectedItemPosition() != 0) {
                	mallLabel = (String) filterMall.getSelectedItem();
                	mallId = ((String)mainController.catList.get(mallLabel)).split("\\|");
                	selectedMallId = Integer.parseInt(mallId[0]);
				}
				// "Distances" maps to 1 and "Values" to 2; any other label, such as "Latest", maps
				// to 3.
				if(sortByOption.getSelectedItemPosition() >= 0) {
					sortbyLabel = (String)sortByOption.getSelectedItem();				
					if(sortbyLabel != null) {
						sortbyLabel = sortbyLabel.toUpperCase();
						if(sortbyLabel.equals("DISTANCES")) selectedSortBy = 1;
						else if(sortbyLabel.equals("VALUES")) selectedSortBy = 2;
						else selectedSortBy = 3;
					}
				}
				if(mainController.getMainProcess().customDialog != null) mainController.getMainProcess().customDialog.dismiss();
				// The chosen type goes where showListEvents takes the type and the chosen category
				// where it takes the category, with the sort code last.
				mainController.showListEvents(null, mainController.currentEventsNavigation, selectedAreaId, selectedMallId, false, false, selectedSortBy);
			}
		});
		mainController.getMainProcess().dialog_layout.addView(advancefiltertab);
		new Thread(new Runnable() {			
			@Override
			public void run() {		
				Enumeration en;
				final String [] areaSelectionList, mallSelectionList;
				int i = 1;
				
				// The lists are loaded from the controller only when either one is missing, and
				// both are loaded again together.
				if(mainController.typeList == null || mainController.catList == null)  {
					mainController.typeList = mainController.getStaticList(2);
					mainController.catList = mainController.getStaticList(3);
				}
				if(mainController.typeList != null && mainController.catList != null) {
					en = mainController.typeList.keys();				
					// Each array has one slot more than its list for the header at index 0; the
					// keys fill slots 1 onward in enumeration order.
					areaSelectionList = new String[mainController.typeList.size()+1];
					areaSelectionList[0] = "-- All Types --";
					
					while(en.hasMoreElements()) {
						areaSelectionList[i] = (String)en.nextElement();
						i++;
					}
					Arrays.sort( areaSelectionList );	
					
					en = mainController.catList.keys();				
					mallSelectionList = new String[mainController.catList.size()+1];
					mallSelectionList[0] = "-- All Categories --";
					i = 1;
					while(en.hasMoreElements()) {
						mallSelectionList[i] = (String)en.nextElement();
						i++;
					}
					Arrays.sort( mallSelectionList );
					
					mainController.getMainProcess().runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							ArrayAdapter spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner, areaSelectionList);
					        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					        filterArea.setAdapter(spinnerAdapter); 
					        
					        spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner, mallSelectionList);
					        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					        filterMall.setAdapter(spinnerAdapter);
						}
					});
				} else {
					// If either list still could not be loaded, both spinners show a single
					// failure entry.
					mainController.getMainProcess().runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							ArrayAdapter spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner, new String[]{"can't retrieve type list"});
					        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					        filterArea.setAdapter(spinnerAdapter); 
					        
					        spinnerAdapter = new ArrayAdapter(mainController.getMainProcess(), R.layout.customspinner, new String[]{"can't retrieve category list"});
					        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					        filterMall.setAdapter(spinnerAdapter);
						}
					});
				}
			}
		}).start();
        
		// Dialog 13 is removed before it is shown so it is built again around the new
		// dialog_layout.
		mainController.getMainProcess().removeDialog(13);
		mainController.getMainProcess().showDialog(13);
	}
}
