/*
 * Builds the Android screens of the items section: a share form, a type/category list with a
 * toolbar and spinner, an item detail screen filled by a background server request, a comment
 * entry screen, a main-category guide, a directory screen, a restaurant screen with a category
 * filter, and an advanced filter dialog. Each get…Screen method creates or reuses an
 * AlvinexScreen, sets its header, and installs a back handler that routes through ItemsController.
 * The matching init… and display… methods fill a screen after it exists. Navigation state such as
 * currentType, currentCategory, currentMainCategory and currentSortBy lives on mainController and
 * is read here when deciding what to show. The gallery fields are filled by initDetailScreen and
 * read by MyGestureDetector. Work done on worker threads reaches views only through runOnUiThread
 * posts.
 */
package com.alvinex.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.controller.CommentController;
import com.alvinex.app.controller.ItemsController;
import com.alvinex.app.model.Images;
import com.alvinex.app.model.Items;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.plazaid.WebViewActivity;
import com.alvinex.app.ui.EventBack;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.adapter.ItemsAdapter;
import com.alvinex.customjson.JSONObjectSafe;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Class untuk menghandle screen di Items package
 * @see AlvinexScreen
 */
public class ItemsScreen{
	/**
	 * Adapter behind the most recent list fill. initListScreen replaces it with a new
	 * ItemsAdapter, while initListDirectoryScreen and displayDirectoryList replace it with the
	 * shared instance from ItemsAdapter.getInstances.
	 */
	private ItemsAdapter mainAdapter;
	/**
	 * Supplies the activity through getMainProcess and holds the navigation state. Every method
	 * dereferences it, so it must be set by the constructor before any screen is built.
	 */
	ItemsController mainController = null;
	/**
	 * Class constructor untuk Items Screen
	 * @see Alvinex.itemsController
	 */
	public ItemsScreen(ItemsController mainController) {
		// Only stores the controller. No views are created until one of the get…Screen or init…
		// methods runs.
		this.mainController = mainController;
	}
	
	/**
	 * Container for the comment section of a detail screen. It is created anew on the UI thread
	 * each time initDetailScreen reaches its comment step.
	 */
	LinearLayout commentList = null;
	
	// kumpulan image dari main category []
	final int[] imageStateList = { R.drawable.guide_meetingpoint_state, R.drawable.guide_familyaffair_state,R.drawable.guide_seenandbeseen_state,R.drawable.guide_onthego_state};
	/**
	 * Guide-screen images, read in parallel with imageHoverList by index. The guide loop runs over
	 * imageStateList.length (four), so all three arrays must keep the same length and the same
	 * category order as titles.
	 */
	final int[] imageList = { R.drawable.guide_meetingpoint, R.drawable.guide_familyaffair,R.drawable.guide_seenandbeseen,R.drawable.guide_onthego};
	/**
	 * Pressed-state images for the guide buttons, at the same index as the matching entry in
	 * imageList.
	 */
	final int[] imageHoverList = { R.drawable.guide_meetingpoint_hover, R.drawable.guide_familyaffair_hover,R.drawable.guide_seenandbeseen_hover,R.drawable.guide_onthego_hover};

	// family affair sort option
	final String[] familyAffairSortList = { "All Categories", "East Meets West", "Asian Thai", "Asian Japanese", "Asian Chinese", "Indonesian", "Peranakan"};
	/**
	 * Guard for the restaurant-screen spinner. getRestaurantScreen sets it to true before calling
	 * setSelection, and the first onItemSelected callback clears it and returns without filtering.
	 */
	boolean firstLoad = true;
	// main category title []
	final String[] titles = { "MEETING POINT", "FAMILY AFFAIR", "SEEN AND BE SEEN", "ON THE GO" };
	public CustomButton searchButton = null;
	/**
	 * Recreated on every full build of the list toolbar in getListScreen. Its click removes dialog
	 * 7 and shows it again, so the dialog is rebuilt each time rather than reused.
	 */
	public CustomButton categoriesButton = null;
	
	/**
	 * Shares item(s)
	 * @param shareMode  Stores share mode 
	 * @param items  Stores items data
	 * @return AlvinexScreen LinearLayout object
	 */
	public AlvinexScreen getShareScreen(final int shareMode,final Items items) {
		// Only share mode 0 passes true as the second screen flag. Going by the label texts below,
		// mode 1 is email, 2 is Facebook and 3 is Twitter. Any other mode, such as 0, still gets
		// the email field and an empty message, but its button click matches none of the branches
		// and does nothing.
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(),(shareMode==0)?true:false, true, false,
				false, false, true);

		// Back returns to the activity's current main form through showNextForm with arguments 0
		// and 1.
		MainFormView.setEventbackhandler(new EventBack() {
			
			@Override
			public void eventOccured() {
				mainController.getMainProcess().showNextForm(
						mainController.getMainProcess()
								.getCurrentMainForm(), 0, 1);
				
			}
		});
		
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_share));
		// With no item, the screen shows only the "no menu to share" label and has no input or
		// button.
		if(items!=null)
		{
			
			// Modes 2 and 3 show a label naming the linked social account instead of an address
			// field. Every other mode gets the email field.
			if(shareMode!=2 && shareMode!=3)
			{
				AutoCompleteTextView  autoCompleteFieldContacts= new AutoCompleteTextView (mainController.getMainProcess());
				autoCompleteFieldContacts.setHint("email address");
				autoCompleteFieldContacts.setSingleLine(true);
				autoCompleteFieldContacts.setTextColor(0xFFEBEBEB);
				autoCompleteFieldContacts.setBackgroundResource(R.drawable.login_inputtext);
				// The click handler finds the field again through the activity's infopool under
				// this key, not through a captured variable. Changing the key here means changing
				// it in onClick as well.
				mainController.getMainProcess().infopool.put("shareEmailAddrTxtInput",autoCompleteFieldContacts);
				// Address suggestions are attached only when the activity already holds an address
				// list. Otherwise the field works as plain text input.
				if(mainController.getMainProcess().emailAddressList!=null)
				{
				ArrayAdapter<String> adapter =new ArrayAdapter <String> (mainController.getMainProcess(),R.layout.list_item,mainController.getMainProcess().emailAddressList);
				autoCompleteFieldContacts.setAdapter(adapter);
				}
				
				
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 10, 10, 10);
				MainFormView.addViewToLinear(autoCompleteFieldContacts, lp);
				
			}
			else
			{
				// The label depends on whether a screen name is known. For example, in mode 2 with
				// fbScreenName equal to "" it reads "Share menu to Facebook Account (no
				// association yet)". In mode 3 the Twitter name comes from twitterConnect.
				String txt=(shareMode==2)?
				((mainController.getMainProcess().fbScreenName.equals(""))?"Share menu to Facebook Account (no association yet)":"Share menu to Facebook Account ("+ mainController.getMainProcess().fbScreenName+")"):
				((mainController.getMainProcess().twitterConnect.getCurrentLogInUserScreenName().equals(""))?"Share menu to Twitter Account (no association yet)":"Share menu to Twitter Account ("+mainController.getMainProcess().twitterConnect.getCurrentLogInUserScreenName()+")");
				TextView shareLabel = new TextView(
						mainController.getMainProcess());
				shareLabel.setText(txt);
				shareLabel.setPadding(10, 10, 10, 10);
				shareLabel.setTypeface(
						Alvinex.typefaceRegular,
						Typeface.NORMAL);
				shareLabel.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, 18);
				
				shareLabel.setTextColor(0xFFEBEBEB);
				MainFormView.addViewToLinear(shareLabel);
			}
			// message field
			final EditText comment = new EditText(
					mainController.getMainProcess());
			comment.setLines(5);
			comment.setGravity(Gravity.TOP); 
			comment.setHint("Write your message here...");
			comment.setBackgroundResource(R.drawable.login_inputtext);
			comment.setPadding(8, 8, 8, 8);
			comment.setTypeface(
					Alvinex.typefaceRegular,
					Typeface.NORMAL);
			comment.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 18);
			comment.setTextColor(0xFFEBEBEB);
			String message="";
			// Prefilled message: mode 1 uses the item name followed by two newlines, mode 2 leaves
			// it empty, and mode 3 uses the name followed by ", your message ...". Any other mode
			// keeps the empty string.
			if(shareMode==1)
			{
			message=items.getName()+"\n\n"; 
			}
			else if(shareMode==2)
			{
			message=""; 	
			}
			else if(shareMode==3)
			{
			message = items.getName()+", your message ...";	
			}	
			
			comment.setText(message);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			MainFormView.addViewToLinear(comment, lp);
			
			CustomButton actionButton = new CustomButton(mainController.getMainProcess());
			actionButton.setCustomWidth(CustomButton.FILL,Extension.convertDipToPx(mainController.getMainProcess(),74));
			actionButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(), 12),0, 0);
			actionButton.setCustomPadding(
					Extension.convertDipToPx(mainController.getMainProcess(), 12), Extension.convertDipToPx(mainController.getMainProcess(), 10),
					Extension.convertDipToPx(mainController.getMainProcess(), 12), 0);
			actionButton.setCustomSetting(
					Color.WHITE,
					Color.BLACK,
					R.drawable.button3_bg_hover,
					R.drawable.button3_bg,
					false);
			actionButton.setText(R.string.label_share);
			actionButton.setTypeface(
					
					Alvinex.typefaceMuseoSlab900,
					Typeface.NORMAL);
			actionButton.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 42);
			actionButton.setGravity(Gravity.CENTER_HORIZONTAL);
			actionButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(shareMode==1)
					{
					EditText shareEmailDest=
							(EditText) mainController.getMainProcess().infopool.get("shareEmailAddrTxtInput");
					if(shareEmailDest!=null
							&& !shareEmailDest.getText().toString().trim().equals("")
							&& shareEmailDest.getText().toString().indexOf("@")!=-1)
						{
						   
							// The trimmed address, the fixed name "User", the item and the raw
							// message text go to the controller. Navigation to the next form then
							// happens at once, without waiting for any result.
							mainController.shareItemsViaEmail(
							shareEmailDest.getText().toString().trim(), "User", items, comment.getText().toString());
							mainController.getMainProcess().showNextForm(
							mainController.getMainProcess()
									.getCurrentMainForm(), 0, 3);
						}
						else
						{
							// dialog_title and dialog_content are set before the dialog is shown.
							// removeDialog(0) discards any earlier instance so the dialog is built
							// again with the new text.
							mainController.getMainProcess().dialog_title = mainController.getMainProcess().getString(R.string.app_name)
								+ " | Menu Share via Email";
							mainController.getMainProcess().dialog_content = "Email address not valid !";
							mainController.getMainProcess().removeDialog(0);
							mainController.getMainProcess().showDialog(0);
						}
					}
					else
					{
					  //share item to social media
					if(shareMode==2)
					 {
						// Mode 2 refuses a message that is exactly empty and shows a centred toast
						// instead. A message of only spaces is not trimmed, so it passes this
						// check.
						if(comment.getText()!=null && !comment.getText()
								.toString().equals(""))
						{
						// The second argument is 0 in this branch and 1 in the mode 3 branch.
						// After the call, navigation moves on with showNextForm arguments 0 and 3.
						mainController.shareItemsToSocialMedia(items, 0,comment.getText().toString());
						mainController.getMainProcess().showNextForm(
								mainController.getMainProcess()
										.getCurrentMainForm(), 0, 3);
						}
						else
						{
							Toast toast = Toast
								.makeText(
										mainController.getMainProcess(),
										"Message can not be empty",
										Toast.LENGTH_LONG);
						    toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();	
						}
					 }	
					else if(shareMode==3)
					 {
					  // Unlike mode 2, mode 3 sends even an empty message, because no text check
					  // is made here.
					  mainController.shareItemsToSocialMedia(items, 1,comment.getText().toString());
					  mainController.getMainProcess().showNextForm(
								mainController.getMainProcess()
										.getCurrentMainForm(), 0, 3);
					 }
					}
				}
			});
			MainFormView.addViewToLinear(actionButton);
			
		
			
	    }
	    else
	    {
	    	// Shown instead of the whole form when no item was given. No share button is created
	    	// in this case.
	    	TextView noShareLabel = new TextView(
					mainController.getMainProcess());
	    noShareLabel.setText("( there is no menu to share )");
	    noShareLabel.setPadding(10, 10, 10, 10);
	    noShareLabel.setTypeface(
				Alvinex.typefaceRegular,
				Typeface.NORMAL);
	    noShareLabel.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, 18);
		MainFormView.addViewToLinear(noShareLabel);
		
	    }
		
		return MainFormView;
	}
	
	/**
	 * Gets related items screen
	 * @param relatedName  Stores related name
	 * @return AlvinexScreen LinearLayout object
	 */
	public AlvinexScreen getRelatedItemsScreen(String relatedName) {
		// Builds only a header and a back handler. Back goes to the current main form with
		// showNextForm arguments 0 and 3, and any content is added by other code.
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false, true, false,
				false, false, true);

		MainFormView.setEventbackhandler(new EventBack() {
			
			@Override
			public void eventOccured() {
				
				mainController.getMainProcess().showNextForm(
						mainController.getMainProcess()
								.getCurrentMainForm(), 0, 3);
				
			}
		});
		
		MainFormView.prepareScreenHeader(relatedName);
		return MainFormView;
	}
			
	
	/**
	 * Display List Item Screen
	 * @param modeNavigation  Stores Navigation mode
	 * @param morePromo  Indicates if there are more promo items or not
	 * @return AlvinexScreen LinearLayout object
	 */
	public AlvinexScreen getListScreen(final int modeNavigation,boolean morePromo) {
		//==overriding screen size to retrieve total dp
				mainController.getMainProcess().widthScreen = mainController.getMainProcess().getResources().getDisplayMetrics().widthPixels;
				// The stored width and height are refreshed from the display metrics in pixels on
				// every call, before the screen is reused or rebuilt.
				mainController.getMainProcess().heightScreen = mainController.getMainProcess().getResources().getDisplayMetrics().heightPixels;

				// A "more promo" request reuses the form already on display and returns it
				// unchanged. A new screen is built only when morePromo is false or there is no
				// current form.
				AlvinexScreen MainFormView= mainController.getMainProcess().getCurrentMainForm();
				
			    if(morePromo==false || MainFormView==null) {
			    	  // The third flag is true only for navigation modes 3 and 5.
			    	  MainFormView = new AlvinexScreen(mainController.getMainProcess(),true, true,(modeNavigation==3 || modeNavigation==5)?true:false,false,false,false);
					
					MainFormView.setEventbackhandler(new EventBack() {
						
						@Override
						public void eventOccured() {
							// Back from the list always leads to the main-category guide.
							mainController.showItemGuideScreen(null);
						}
					});
					
					// Navigation mode 2 is titled "FAVORITES". All other modes use the items
					// dashboard label.
					MainFormView.prepareScreenHeader((modeNavigation==2)?"FAVORITES":mainController.getMainProcess().getString(R.string.label_dashboard_menu_items));
					
					// The toolbar layout is inflated for every mode, but its buttons and the
					// category spinner are configured only outside mode 2.
					LinearLayout navToolbar = (LinearLayout) LinearLayout
							.inflate(mainController.getMainProcess(),
									R.layout.gilkornavbutton, null);
					
					if(modeNavigation!=2)
					{	
					//** setting left button navigation toolbar
						CustomButton leftMenuButton = (CustomButton) navToolbar
									.findViewById(R.id.buttonleft);
						// The tab for the active type gets the selected colour and drawable and a
						// null click listener, so tapping it does nothing. The other tab reloads
						// the list through showListItems with type 1 and category -1.
						leftMenuButton
									.setCustomSettingDistributedWidth(
											(mainController.currentType==1)?0xFFFAC532 : Color.WHITE,
											(mainController.currentType==1)?R.drawable.nav_button_first_selected:R.drawable.nav_button_first_hover,
											(mainController.currentType==1)?R.drawable.nav_button_first_selected:R.drawable.nav_button_first);
						leftMenuButton.setText(R.string.label_items_type_1);
						
						leftMenuButton.setTextColor(0xFFFFD563);
						leftMenuButton.setTypeface(
								Alvinex.typefaceRegular,
								Typeface.BOLD);
						
						leftMenuButton
									.setOnClickListener((mainController.currentType==1)?null:new OnClickListener() {
									public void onClick(View arg0) {
										mainController.showListItems(
												null,
												1,
												1,-1,false,false,-1);
								
									}
								}	);
						
						//** setting right button navigation toolbar
						CustomButton rightMenuButton = (CustomButton) navToolbar
									.findViewById(R.id.buttoncenter);
						// The mirror of the left tab for type 2: it is highlighted when
						// currentType is 2, otherwise a tap reloads with type 2 and category -1.
						rightMenuButton
									.setCustomSettingDistributedWidth(
											(mainController.currentType==2)?0xFFFAC532 : Color.WHITE,
											(mainController.currentType==2)?R.drawable.nav_button_tail_selected:R.drawable.nav_button_tail_hover,
											(mainController.currentType==2)?R.drawable.nav_button_tail_selected:R.drawable.nav_button_tail);
						rightMenuButton.setText(R.string.label_items_type_2);
						
						rightMenuButton.setTextColor(0xFFFFD563);
						rightMenuButton.setTypeface(
								Alvinex.typefaceRegular,
								Typeface.BOLD);
						
						rightMenuButton
									.setOnClickListener((mainController.currentType==2)?null:new OnClickListener() {
									public void onClick(View arg0) {
										mainController.showListItems(
												null,
												1,
												2,-1,false,false,-1);
								
									}
								}	);
						
						//=== Categories Button
						categoriesButton = new CustomButton(mainController.getMainProcess());
						categoriesButton.setCustomSetting(
								Color.WHITE,
								R.drawable.filter_corner_button_hover,
								R.drawable.filter_corner_button,
								true
								);
						// A 30 dp square spinner that acts as the category filter button in the
						// header action bar.
						Spinner categories = new Spinner(mainController.getMainProcess());
						categories.setLayoutParams(new LayoutParams(
								Extension.convertDipToPx(mainController.getMainProcess(), 30),
								Extension.convertDipToPx(mainController.getMainProcess(), 30)
								));
						categories.setBackgroundResource(R.drawable.filter_corner_button);						
						
						// Clears the cached category data so that nothing from an earlier screen
						// carries over. getRestaurantScreen clears the same two fields.
						categorySelectionList = null;
						categoryListRetrieved = null;
						
						String[] paketCatList = {"BREAKFAST", "REGULAR", "HAPPY MEAL"};
						String[] alacarteCatList = {"BREAKFAST", "REGULAR", "BEVERAGES", "DESSERT"};
						
						// Type 1 offers three categories. Any other type offers the four à la
						// carte categories.
						String[] catList = (mainController.currentType==1)?paketCatList:alacarteCatList;
						
						
						final String[] fcatList = catList;
						// The flag is reset on every screen build, so a new spinner ignores its
						// first selection.
						clicked = false;

						// The adapter and listener are installed on the UI thread from a post made
						// by a new thread. They are therefore in place only after this method has
						// returned and the spinner has been added to the header.
						new Thread(new Runnable() {

							@Override
							public void run() {

								mainController.getMainProcess().runOnUiThread(
										new Runnable() {

											@Override
											public void run() {
												ArrayAdapter spinnerAdapter = new ArrayAdapter(
														mainController.getMainProcess(),
														R.layout.customspinner,
														fcatList);
												spinnerAdapter
														.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
												categories.setAdapter(spinnerAdapter);
												categories
														.setOnItemSelectedListener(new OnItemSelectedListener() {

															@Override
															public void onItemSelected(
																	AdapterView<?> arg0,
																	View arg1, int idx,
																	long arg3) {
																// clicked is set by the first onItemSelected call,
																// which Spinner makes on its own when the adapter is
																// first laid out; that call is ignored.
																if(clicked){
																	{
																		// The category id is derived from the row index.
																		// Type 1 maps index 0 to 2 onto ids 1 to 3, and
																		// other types are offset by paketCatList.length. For
																		// example, DESSERT at index 3 under type 2 gives 3 +
																		// 3 + 1 = 7.
																		int catMode = mainController.currentType;
																		mainController.showListItems(
																				null,
																				mainController.currentItemsNavigation,
																				mainController.currentType,
																				catMode == 1 ? idx + 1 : paketCatList.length + idx + 1,
																				false,
																				false,
																				-1);

																	}
																} else {
																	clicked = true;
																}
															}

															@Override
															public void onNothingSelected(
																	AdapterView<?> arg0) {
															}
														});

											}
										});

							}

						}).start();
						// The button recreates dialog 7 on each click, so the dialog always
						// reflects the current state.
						categoriesButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mainController.getMainProcess().removeDialog(7);
								mainController.getMainProcess().showDialog(7);
							}
						});
						// The header action bar starts hidden and is made visible here. Only the
						// spinner is added to it.
						MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
						MainFormView.getHeaderActionBar().addView(categories);
					}	
					// Runs for every mode: a black navigation bar with no padding and vertical
					// stacking, followed by the toolbar.
					MainFormView.getNavigationBar()
							.setBackgroundColor(
									Color.BLACK);
					MainFormView.getNavigationBar().setPadding(
							0, 0, 0, 0);
					
					MainFormView.getNavigationBar()
							.setOrientation(LinearLayout.VERTICAL);
					MainFormView.addViewToNavigationBar(navToolbar);
							
			    }
			return MainFormView;
	}

	public AlvinexScreen getDetailScreen() {
		
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false, true, false,
				false, false, true);
		
		MainFormView.setEventbackhandler(new EventBack() {
		    
			@Override
			public void eventOccured() {
				// Back depends on where the user came from. previous_state 5 reloads the list with
				// the current type, category and sort. State 39, or no main category, returns to
				// the main form. Otherwise the category page is rebuilt: for example,
				// currentMainCategory 2 gives an item with id 2 titled "FAMILY AFFAIR", opened
				// with showRestaurant mode 2.
				if(mainController.getMainProcess().previous_state==5)
					mainController.showListItems(null, mainController.currentItemsNavigation, mainController.currentType,
							mainController.currentCategory, false, false, mainController.currentSortBy);
				else if(mainController.getMainProcess().previous_state==39 || mainController.currentMainCategory < 1)
				{
				mainController.getMainProcess().showNextForm(
						mainController.getMainProcess()
								.getCurrentMainForm(), 0, 1);
				}
				else
				{
				// titles is indexed with currentMainCategory - 1, which is valid only for
				// categories 1 to 4, matching the four titles.
				Items item = new Items(mainController.currentMainCategory, titles[mainController.currentMainCategory-1], "1", "", "", "", "", "","", "", false, false, "", "", "", "","");
				mainController.showRestaurant(item, 2, null,false,false);
				}	
				
			}
		});
		
		//overriding previous title
		if(mainController.getMainProcess().previous_state!=39 && mainController.currentMainCategory > 0)
		MainFormView.prepareScreenHeader(titles[mainController.currentMainCategory-1]);
		
		// A white background is set on the main view. The detail content itself is added later by
		// initDetailScreen.
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess()
					.getResources().getColor(R.color.white));
		
			return MainFormView;
	}
	
	public AlvinexScreen getCommentScreen(int itemId) {
		
		// The comment screen takes its content from CommentBox, bound to the given item id. Back
		// returns to the current main form.
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false, true, false,
				false, false, true);
		
		MainFormView.setEventbackhandler(new EventBack() {
		    
			@Override
			public void eventOccured() {
				mainController.getMainProcess().showNextForm(
						mainController.getMainProcess()
								.getCurrentMainForm(), 0, 1);
				
			}
		});
		
		//overriding previous title
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_comment));
	    MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess()
						.getResources().getColor(R.color.white));
		// The ITEMS list mode is set before the entry form is generated.
		mainController.getMainProcess().commentController.currentCommentListMode = CommentController.ITEMS;
		// The entry form receives the screen itself, along with the item id and the null and false
		// arguments.
		MainFormView.addViewToLinear(CommentBox.generateCommentEntryForm(mainController.getMainProcess(), itemId, null, false, MainFormView));
		return MainFormView;
	}

	/**
	 * Initialize list screen
	 * @param updateOnNewScreen  Indicates if update needed or not
	 * @param targetFieldManager  Stores LinearLayout
	 * @param fromPreviousCache  Indicates if from cache or not
	 * @param morePromo  Indicates whether if need load more or just initialize the list
	 */
	public void initListScreen(final boolean updateOnNewScreen,
			LinearLayout targetFieldManager, boolean fromPreviousCache,
			boolean morePromo) {
		// Records a screen view for analytics before the list is built.
		mainController.getMainProcess().gaTracker.sendView("android/items/list/brands");
		// A fresh adapter is used for each list fill, while the directory paths reuse the shared
		// ItemsAdapter instance.
		mainAdapter = new ItemsAdapter();
		
		
		final LinearLayout finaltargetFieldManager = targetFieldManager;
		String errMsg = "There is no related items retrieved from server ! Reload ?";
		// The adapter draws the controller's current list into the target. If nothing is
		// retrieved, it shows errMsg together with the reload listener below.
		mainAdapter.initList(mainController.getMainProcess(),
				mainController.getListItems(),
				targetFieldManager,
				mainController.getMainProcess().imgLoaderSlot, errMsg,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Stays null, so when updateOnNewScreen is true the reload gets a null
						// target instead of the current layout.
						LinearLayout layout = null;					
						// Removes the last child, which is the error or reload row, before asking
						// for the list again.
						if (finaltargetFieldManager != null&& finaltargetFieldManager.getChildCount() > 0) {
							finaltargetFieldManager.removeViews(finaltargetFieldManager.getChildCount()- 1, 1);
						}

						// try to reload if the inner element (list) is not
						// empty, else we only display a message
						if (mainController.getListItems() != null
								&& mainController.getListItems()
										.size() > 0) {
							// The two branches differ only in the sixth argument: true when the
							// controller still holds a non-empty list, false otherwise. Type,
							// category and sort are kept from the current state.
							mainController.showListItems(
									(updateOnNewScreen == false) ? finaltargetFieldManager
											: layout,
									mainController.currentItemsNavigation,
									mainController.currentType,
											mainController.currentCategory,false,true,mainController.currentSortBy);
						} else {
							mainController.showListItems(
									(updateOnNewScreen == false) ? finaltargetFieldManager
											: layout,
									mainController.currentItemsNavigation,
									mainController.currentType,
											mainController.currentCategory,false,false,mainController.currentSortBy);
						}

					}
				}, fromPreviousCache);

	}
	
	/**
	 * Starts as an empty task. Each initDetailScreen call with an item replaces it with the
	 * request-and-render task and runs that task on a new thread.
	 */
	private Runnable retrieveImageAndDescription = new Runnable() {

		@Override
		public void run() {

		}

	};

	/**
	 * Number of gallery images from the last detail load. MyGestureDetector uses it as the page
	 * count and as the guard for opening a tapped image.
	 */
	public int totalImage;
    /**
     * Display width in pixels, taken during a detail load. Each gallery page is this wide, and
     * flings scroll by multiples of it.
     */
    int widthScreen;
    /**
     * Guard for the list-screen spinner. The first onItemSelected call only sets it to true.
     */
    boolean clicked;
    /**
     * Index into imagesUrl of the image that a tap opens. It changes only when a fling moves the
     * gallery.
     */
    int selectedImage;
    /**
     * Gallery views looked up from the detail layout after the request finishes. They stay null if
     * that layout lacks the ids.
     */
    HorizontalScrollView customGallery=null;
	LinearLayout imageContainer=null;
	RadioGroup radiobuttoncontainer = null;
	/**
	 * Replaced on the UI thread once per gallery image. The touch listener checks it for null
	 * before use.
	 */
	GestureDetector mGestureDetector;
	/**
	 * Thresholds for a fling to count as a swipe: more than 10 pixels of horizontal travel and
	 * more than 10 pixels per second of horizontal speed.
	 */
	private static final int SWIPE_MIN_DISTANCE = 10;
	private static final int SWIPE_THRESHOLD_VELOCITY = 10;
	/**
	 * Page index that the gallery is currently snapped to, shared by the touch listener and the
	 * fling handler.
	 */
	int mActiveFeature = 0;
	/**
	 * Big-image URLs in the order they are parsed. A tap opens imagesUrl.get(selectedImage).
	 */
	ArrayList<String> imagesUrl = new ArrayList<String>();
	
	public void initDetailScreen(final AlvinexScreen MainFormView,
			final Items currentItems,final boolean fromPreviousCache) {
		if (currentItems != null) {
			// The shared adapter draws the static part of the detail screen first. Its views
			// include the gallery, radio group and description ids that the worker looks up later.
			ItemsAdapter.getInstances(mainController.getListItems(),mainController.getMainProcess())
					.initDetail(MainFormView, currentItems,
							mainController.getMainProcess().imgLoaderSlot,
							"Selected items not found !");
			// ==downloading additional info
			final LinearLayout vfm = new LinearLayout(mainController.getMainProcess());
			vfm.setOrientation(LinearLayout.VERTICAL);
			vfm.setPadding(1, 1, 1, 1);
			vfm
					.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
			
			
			// The placeholder is attached on the UI thread, because this method may be called off
			// that thread.
			mainController.getMainProcess().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MainFormView.addViewToLinear(vfm);
					AlvinexScreen
							.generateWaitingAnimation(
									mainController.getMainProcess(),
									vfm, 0);
					AlvinexScreen
							.generateWatingText(
									mainController.getMainProcess(),
									"Loading, please wait ...",
									vfm,
									0);
				}
			});
			
			 // Runs on a worker thread. It fetches item details, parses them into currentItems,
			 // and then posts the UI steps in order: gallery, description, promo, highlights,
			 // comments. Posts from a single thread run in the order they were made, so the
			 // sections are appended in that order.
			 retrieveImageAndDescription = new Runnable() {

				@Override
				public void run() {
					// The anonymous server action sets its setting key and fills
					// GA_serverResponse[0] with the itemsGet result for the user's token, the item
					// id, the location and the nearby flag. rawProcess returns that array.
					String[] response = new AlvinexServerAction() {
						@Override
						protected void prepareDataBody(
								ServerConnection conn) {
							SETTING_KEY = "restaurantdetailjson";
							 GA_serverResponse =new String[1];
							 GA_serverResponse[0] = new AlvinexAPI(conn, "http://api.example")
									.itemsGet(Alvinex.currentUser.getToken(),
											String.valueOf(currentItems.getId()),
											mainController.getMainProcess().latitude,
											mainController.getMainProcess().longitude,
											mainController.getMainProcess().forceNearbyLocation);

						}

					}.rawProcess();
					// get the JSON response 'status' subnode => '20'
					JSONObject imageObj, obj;
					
						try {
							JSONObjectSafe responseJSON = new JSONObjectSafe(
									response[0]);
							// Data is read only when the trimmed status equals "20". For example,
							// " 20 " is accepted. Any other status leaves the description and
							// gallery as they were.
							if (responseJSON.getString("status").trim().equals("20")) {

								obj = responseJSON.getJSONObject("items");

								if (obj != null) {
									currentItems.setDescription(obj.getString("description"));
									
									// Each gallery entry supplies a label, a small URL and a big
									// URL. The big URL is also appended to imagesUrl so that taps
									// can open it later.
									JSONArray arrayObj = obj.getJSONArray("image_gallery");
									if (arrayObj != null&& arrayObj.length() > 0) {
										int nbImg = arrayObj.length();
										Images[] tmpGallery = new Images[nbImg];
										for (int i = 0; i < nbImg; i++) {
											imageObj = arrayObj.getJSONObject(i);
											tmpGallery[i] = new Images(imageObj.getString("label"),
															imageObj.getString("url_image"),
															imageObj.getString("url_big_image"));
											imagesUrl.add(imageObj.getString("url_big_image"));
										}
										currentItems.setRelatedImages(tmpGallery);
									}
									
									
									// Only the "label" of each amenity is kept, in server order.
									arrayObj = obj.getJSONArray("amenities");
									if (arrayObj != null&& arrayObj.length() > 0) {
										int nbAmenities = arrayObj.length();
										String[] tmpAmenities= new String[nbAmenities];
										for (int i = 0; i < nbAmenities; i++) {
											imageObj = arrayObj.getJSONObject(i);
											tmpAmenities[i] = imageObj.getString("label");
										}
										currentItems.setAmenities(tmpAmenities);
									}
									
									// update to temp list
									// is there new url ? => update
									if (obj.has("url")) {
										mainController.getMainProcess().alvinexDB.updateItemDetail(
														obj.getString("id"),
														obj.getString("description"),
														obj.getString("url"));
									}
								}
							}

						} catch (JSONException e) {
							System.out.println("[ERROR] " + e.getMessage());
						}

						//initialize image view
						customGallery = (HorizontalScrollView)MainFormView.getLinearView().findViewById(R.id.customgallery);
						imageContainer = (LinearLayout) MainFormView.getLinearView().findViewById(R.id.imagecontainer);
						radiobuttoncontainer = (RadioGroup) MainFormView.getLinearView().findViewById(R.id.radiobuttoncontainer);
						
		
						if(currentItems.getRelatedImages() != null){
							Images[] relatedImages = currentItems.getRelatedImages();
							
							// Gallery images are as wide as the display and three quarters as
							// tall. For example, a width of 1080 gives a height of 810.
							widthScreen = mainController.getMainProcess().getWindowManager().getDefaultDisplay().getWidth(); 
							int height= widthScreen * 3 / 4;
							totalImage = relatedImages.length;
							
							for(int i = 0; i < relatedImages.length; i++){
								final Images image = relatedImages[i];


								final ImageView relatedItemImage = new ImageView(
										mainController.getMainProcess());
								relatedItemImage.setLayoutParams(new RelativeLayout.LayoutParams(widthScreen,height));
								relatedItemImage
								.setScaleType(ScaleType.CENTER_CROP);
								
								// Only the big image URL is loaded into the gallery. The small URL
								// parsed above is not used by this loop.
								final String imageUrl = image.getImage_big_url();
								
								// Loading starts on the UI thread. When the bitmap arrives, it is
								// animated into this image view.
								mainController.getMainProcess().runOnUiThread(new Runnable(){
									
									public void run(){
										mainController.getMainProcess().imageLoader.loadImage(imageUrl,mainController.getMainProcess().displayImageOptions,new SimpleImageLoadingListener(){
											
											@Override
											public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage)
											{
											Extension.animateImageViewChange(mainController.getMainProcess(),relatedItemImage, loadedImage);
											}
								  	    });
									}
									
								});
								
								// Stores whatever drawable the first image view holds at this
								// moment as the item's big image.
								if(i==0){
									currentItems.setImagesBig((BitmapDrawable) relatedItemImage.getDrawable());
								}
								
								//radio button
								RadioButton imageRadio = new RadioButton(mainController.getMainProcess());
			                	// The radio id equals the image index, so check(mActiveFeature)
			                	// selects the dot for a page. The dots are disabled, so only
			                	// swipes change the selection.
			                	imageRadio.setId(i);
			                	imageRadio.setEnabled(false);
			                	imageRadio.setPadding(Extension.convertDipToPx(mainController.getMainProcess(), 2), 0, Extension.convertDipToPx(mainController.getMainProcess(), 2), 0);
			                	imageRadio.setButtonDrawable(R.drawable.btn_radiobuttongallery);
			                	
			                	final RadioButton finalImageRadio = imageRadio;
			                	mainController.getMainProcess().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// The dot and the image are added only when both
										// containers were found.
										if(radiobuttoncontainer != null && imageContainer != null){
											radiobuttoncontainer.setVisibility(View.VISIBLE);
									    	radiobuttoncontainer.addView(finalImageRadio);
									    	// Checking 0 after every add keeps the first dot
									    	// selected while the gallery fills.
									    	radiobuttoncontainer.check(0);
									    	
									    	if(relatedItemImage != null){
									    		imageContainer.addView(relatedItemImage);
									    	}
										}
								    	
									}
								});	
								
								// Posted once per image, so the detector in use is the one from
								// the last post. The touch listener tolerates the time before any
								// post has run.
								mainController.getMainProcess().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										mGestureDetector = new GestureDetector(mainController.getMainProcess(), new MyGestureDetector());
									}
								});
								
								// The listener is set again for each image and the last one stays.
								// Anything the gesture detector does not consume is handled here.
								if(customGallery != null){
									customGallery.setOnTouchListener(new OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											boolean result = true;
											if (mGestureDetector == null || !mGestureDetector.onTouchEvent(event))
											{
												if (event.getAction() == MotionEvent.ACTION_UP|| event.getAction() == MotionEvent.ACTION_CANCEL) {
													// snap to the nearest image
													int scrollX = customGallery.getScrollX();
													int featureWidth = v.getMeasuredWidth();
													if (featureWidth != 0) {
														// Snaps to the nearest page using the gallery's own
														// width. With a width of 1080, scrollX 700 gives
														// (700 + 540) / 1080 = 1, so it scrolls to 1080.
														// scrollX 500 gives 0, so it returns to the start.
														mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
													}
													int scrollTo = mActiveFeature * featureWidth;
													customGallery.smoothScrollTo(scrollTo, 0);
													
												}
												else
												{
													// Moves and other actions return false so that the
													// scroll view keeps its normal dragging.
													result = false;
												}
											}
											return result;
										}
									});
								}	
							}
						}
						
						//initialize components
						mainController.getMainProcess().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// get content
								if(currentItems.getDescription()!=null)
								{
									// An empty description becomes a placeholder in HTML.
									// Html.fromHtml(...).toString() strips the markup, so the view
									// shows plain text, for example "(detail not provided)".
									String descText = (currentItems.getDescription().trim().equals(""))?"<p align=\"justify\"><font color=\"black\">(detail not provided)</font></p>":currentItems.getDescription().trim();
									
									// extract html formatting
									TextView itemDesc= (TextView)MainFormView.getLinearView().findViewById(R.id.itemdescription);
									itemDesc.setText(Html.fromHtml(descText).toString().trim());
									itemDesc.setTypeface(Alvinex.typefaceGothamLight, Typeface.NORMAL);
								
									// Clears the loading animation only in the success branch. The
									// error branch replaces it with the message instead.
									mainController.getMainProcess().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// remove all animation
											vfm.removeAllViews();
										}
									});
								} 
								else
								//fail to retrieve content
								{
									// Reached when the item still has no description, for example
									// when the request or parsing failed before setDescription
									// ran.
									final TextView errorMsg = new TextView(
										mainController.getMainProcess());
									errorMsg.setText("Can't retrieve description. Try again later!");
									errorMsg.setPadding(
											Extension.convertDipToPx(mainController.getMainProcess(), 20), Extension.convertDipToPx(mainController.getMainProcess(), 10),
											Extension.convertDipToPx(mainController.getMainProcess(), 20), Extension.convertDipToPx(mainController.getMainProcess(), 10));
								errorMsg.setTypeface(Alvinex.typefaceGothamLight, Typeface.NORMAL);		
								errorMsg.setTextSize(
										TypedValue.COMPLEX_UNIT_DIP, 16);
								errorMsg.setTextColor(Color.BLACK);
									mainController.getMainProcess().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											vfm.removeAllViews();
											vfm.addView(errorMsg);
										}
									});
								}	
							}
						});
						//initialize menu promo
						mainController.getMainProcess().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Promo section: a white, padded container appended after the
								// description and filled by the events controller with mode 2.
								LinearLayout menuPromoLayout =  new LinearLayout(
										mainController.getMainProcess());
								menuPromoLayout.setOrientation(LinearLayout.VERTICAL);
								menuPromoLayout.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));
								menuPromoLayout.setBackgroundColor(mainController.getMainProcess()
										.getResources().getColor(R.color.white));
								menuPromoLayout.setPadding(
										Extension.convertDipToPx(mainController.getMainProcess(), 20), Extension.convertDipToPx(mainController.getMainProcess(), 10),
										Extension.convertDipToPx(mainController.getMainProcess(), 20), Extension.convertDipToPx(mainController.getMainProcess(), 10));
								MainFormView.addViewToLinear(menuPromoLayout);
								mainController.getMainProcess().eventsController
									.showRelatedEvents(
											currentItems,
											2,menuPromoLayout,false,false
											);
							}
						});
						
						
						//initialize menu highlights
						mainController.getMainProcess().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Highlights section: an explanation bar, then a container that
								// the items controller fills through showRestaurant with mode 3.
								MainFormView.insertExplanationBar("HIGHLIGHTS MENU", 1);
								
								LinearLayout menuHighlights =  new LinearLayout(
										mainController.getMainProcess());
								menuHighlights.setOrientation(LinearLayout.VERTICAL);
								menuHighlights.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));
								menuHighlights.setBackgroundColor(mainController.getMainProcess()
										.getResources().getColor(R.color.white));
								menuHighlights.setPadding(
										Extension.convertDipToPx(mainController.getMainProcess(), 20), Extension.convertDipToPx(mainController.getMainProcess(), 10),
										Extension.convertDipToPx(mainController.getMainProcess(), 20), Extension.convertDipToPx(mainController.getMainProcess(), 10));
								MainFormView.addViewToLinear(menuHighlights);
								mainController.showRestaurant(
										currentItems, 3, menuHighlights,false,false);
										
							}
						});
						
						//initialize comments

						mainController.getMainProcess().runOnUiThread(new Runnable() { 
						
							@Override 
							public void run() { 
								
								// Comment section: the bar and the list come first, then the
								// button. This step runs after promo and highlights because of the
								// posting order.
								MainFormView.insertExplanationBar("COMMENT(S)", 1); 
								commentList = new LinearLayout( 
										mainController.getMainProcess()); 
								commentList.setOrientation(LinearLayout.VERTICAL); 
								commentList.setLayoutParams(new LayoutParams( 
										LayoutParams.MATCH_PARENT, 
										LayoutParams.WRAP_CONTENT)); 
								commentList.setBackgroundColor(mainController.getMainProcess() 
										.getResources().getColor(R.color.white)); 
								commentList.setPadding( 
										Extension.convertDipToPx(mainController.getMainProcess(), 20), Extension.convertDipToPx(mainController.getMainProcess(), 10), 
										Extension.convertDipToPx(mainController.getMainProcess(), 20), Extension.convertDipToPx(mainController.getMainProcess(), 10)); 
								
								// The comment list mode is reset to ITEMS before the first page is
								// requested.
								mainController.getMainProcess().commentController.currentCommentListMode = CommentController.ITEMS;
								MainFormView.addViewToLinear(commentList); 
																
								// Comments are taken from the cache only when fromPreviousCache is
								// set and the comment controller already holds a non-empty list.
								// In every other case the last argument is false as well.
								mainController.getMainProcess().commentController.showCommentList( 
									CommentController.ITEMS, 
									currentItems.getId(), 
									commentList, 
									(fromPreviousCache && mainController.getMainProcess().commentController.getListComment()!=null && !mainController.getMainProcess().commentController.getListComment().isEmpty()), 
									false); 
								
								LinearLayout buttonContainer=new LinearLayout(
										mainController.getMainProcess());
								buttonContainer.setLayoutParams(new LayoutParams( 
										LayoutParams.MATCH_PARENT, 
										LayoutParams.WRAP_CONTENT)); 
								buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);
								
								CustomButton commentButton = new CustomButton(
										mainController.getMainProcess());
								commentButton.setCustomSetting(
										Color.WHITE,
										R.drawable.btn_comment_hover,
										R.drawable.btn_comment, true);
								// Opens the comment entry screen for this item's id.
								commentButton.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mainController.getMainProcess().itemsController.showCommentScreen(currentItems.getId());
									}
								});
								buttonContainer.addView(commentButton);
								MainFormView.addViewToLinear(buttonContainer); 
								
								// Keeps the left, top and right padding and sets 20 dp at the
								// bottom, so the comment button does not touch the screen edge.
								MainFormView.getLinearView().setPadding(
										MainFormView.getLinearView().getPaddingLeft(),
										MainFormView.getLinearView().getPaddingTop(),
										MainFormView.getLinearView().getPaddingRight(),
										Extension.convertDipToPx(mainController.getMainProcess(), 20)
								);
								
							} 
						}); 
					}
				};
				// The request runs off the UI thread. This method returns as soon as the thread
				// has started.
				new Thread(retrieveImageAndDescription).start();
		} else {
			// With no item there is no request. Only this error text is added, on the UI thread.
			TextView emptyTxt = new TextView(
					mainController.getMainProcess());
			emptyTxt.setGravity(Gravity.CENTER);
			emptyTxt.setText("There is an error while loading the Restaurant ! Please reload the page.");
			emptyTxt.setHighlightColor(0xFFCD20);
			emptyTxt.setTypeface(Alvinex.typefaceRegular,
					Typeface.ITALIC);
			emptyTxt.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 14);
			emptyTxt.setPadding(5, 5, 5, 5);

			mainController.getMainProcess().runOnUiThread(
					new Runnable() {

						@Override
						public void run() {
							MainFormView
									.addViewToLinear(emptyTxt);
						}
					});
		}
	}
	
	/**
	 * Turns gallery gestures into paging. It reads and writes the shared fields totalImage,
	 * mActiveFeature, selectedImage, widthScreen and customGallery.
	 */
	class MyGestureDetector extends SimpleOnGestureListener {
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap opens the big image of the selected page in WebViewActivity, but only when the
			// gallery has at least one image.
			if (totalImage>0) {
				Intent mapIntent = new Intent(mainController.getMainProcess(), WebViewActivity.class);
				mapIntent.putExtra("EXTRA_WEBVIEW_URL", imagesUrl.get(selectedImage).toString());
				mainController.getMainProcess().startActivity(mapIntent);
            }
			
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			try {
				int mItems = totalImage;
				System.out.println("\n\nmItems :: " + mItems);
				boolean swiped = false;
				// A leftward fling, where the start x minus the end x is over 10 and the
				// horizontal speed is over 10, moves forward one page, capped at the last page.
				// With 3 images, page 2 stays at 2.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mActiveFeature = (mActiveFeature < (mItems - 1)) ? mActiveFeature + 1: mItems - 1;
					// Scrolls by whole display widths, matching the width given to each image
					// view.
					customGallery.smoothScrollTo(mActiveFeature * widthScreen, 0);
					swiped = true;
				}else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// A rightward fling moves back one page, but not below 0.
					mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1: 0;
					customGallery.smoothScrollTo(mActiveFeature * widthScreen, 0);
					swiped = true;
				}
				// The selected index and the dot change only after an actual swipe. Other flings
				// leave them alone.
				if (swiped) {
					if(mItems>0){
						selectedImage = mActiveFeature;
						radiobuttoncontainer.check(mActiveFeature);
					}
				}
				// Returning true, even for a fling that was not a swipe, makes the touch listener
				// skip its snapping on that release.
				result = true;
			} catch (Exception e) {
				// Any error, such as a null gallery, is logged and returns false. The touch
				// listener then snaps to the nearest page instead.
				Log.e("Fling", "There was an error processing the Fling event:"+ e.getMessage());
			}
			return result;

		}
	}
	
	/**
	 * Initialize detail screen
	 * @param MainFormView  Stores LinearLayout
	 * @param restaurantIdx  Stores restaurant index
	 * @param fromPreviousCache  Indicates if from cache or not
	 */
	public void initDetailScreen(final AlvinexScreen MainFormView,
			int restaurantIdx,boolean fromPreviousCache) {

	// The item is read from the local database by index and may be null. A null item is passed on,
	// and the overload then shows its error text.
	final Items selectedRestaurant = mainController.getMainProcess().alvinexDB
				.getItemsForDetail(restaurantIdx);
		final TextView header = (TextView) MainFormView.getMainView().findViewById(R.id.headerbartitle);
		// The header is filled from the item name only when no title is set yet and the item was
		// found. This keeps a title that getDetailScreen already placed.
		if (selectedRestaurant != null && header.getText().toString().trim().equals("")) {
			mainController.getMainProcess().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					header.setText(selectedRestaurant.getName());
				}
			});
		}
		// Delegates to the item-based overload, which starts the request and renders the detail.
		initDetailScreen(MainFormView, selectedRestaurant, fromPreviousCache);
	}
	
	/**
	 * Shows advance filter dialog
	 */
	public void showAdvanceFilterDialog() {
		// Fills the activity's dialog_layout with the filter tab. Dialog 13 is removed and shown
		// at the end of this method.
		mainController.getMainProcess().dialog_layout = new LinearLayout(mainController.getMainProcess());
		mainController.getMainProcess().dialog_layout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mainController.getMainProcess().dialog_layout.setPadding(4, 4, 4, 4);
		mainController.getMainProcess().dialog_layout.setOrientation(LinearLayout.VERTICAL);
		mainController.getMainProcess().dialog_layout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 1;
		lp.topMargin = 2;
		lp.rightMargin = 1;
		lp.bottomMargin = 2;
		LinearLayout advancefiltertab = (LinearLayout) LinearLayout.inflate(
				mainController.getMainProcess(), R.layout.advancefilterdialog, null);
		Spinner filterArea = (Spinner) advancefiltertab.findViewById(R.id.areafilteroption);
		Spinner filterMall = (Spinner) advancefiltertab.findViewById(R.id.mallfilteroption);
		Spinner sortByOption = (Spinner) advancefiltertab.findViewById(R.id.sortbyoption);
		CustomButton applyFilterAction = (CustomButton)advancefiltertab.findViewById(R.id.watchlistaction);
		
		//populate area spinner
		ArrayAdapter spinnerAdapter = new ArrayAdapter(
				mainController.getMainProcess(), R.layout.customspinner,
				new String[]{"load type..."});
		spinnerAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		filterArea.setAdapter(spinnerAdapter);
		// Each type selection rebuilds the category spinner. While catList is still null the
		// callback changes nothing, so the placeholder stays.
		filterArea.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
							//** populate the distinct area from the store selection
							Vector mallSelectionList = new Vector();
							mallSelectionList.addElement("-- All Categories --");
							if(mainController.getMainProcess().itemsController.catList!=null)
							{
								//as ArrayAdapter doesn't support data update, we should redraw the spinner again
								Enumeration en = mainController.getMainProcess().itemsController.catList.keys();
								//jika type dipilih
								if(filterArea.getSelectedItemPosition()!=0)
								{
								// typeList maps a type label to its id, and catList values end in
								// "|" and a type id. For example, with chosen type id 3, "12|3" is
								// listed but "12|13" is not, because the pipe is part of the
								// match.
								final int selectedAreaId = Integer.parseInt((String)mainController.getMainProcess().itemsController.typeList.get((String)filterArea.getSelectedItem()));
								while (en.hasMoreElements()) 
								{
						            Object obj = en.nextElement();
						            // catList values are the category id, "|" and its type id. A
						            // category is listed when its value ends with "|" plus the chosen
						            // type id.
						            if(((String)mainController.getMainProcess().itemsController.catList.get(obj)).endsWith("|"+selectedAreaId))
						            {
						            mallSelectionList.addElement(obj);
						            }
								}
								}
								else
								{
									//retrieve all
									while (en.hasMoreElements()) {
							            Object obj = en.nextElement();
							            mallSelectionList.addElement(obj);
									}
								}
					            //convert to array and sorting
								final String[] mallSelectionArray= new String[mallSelectionList.size()]; 
								mallSelectionList.copyInto(mallSelectionArray);
								// Sorted together with its header. A header starting with "--"
								// sorts ahead of labels that begin with a letter or digit, and the
								// apply handler treats position 0 as no filter.
								Arrays.sort(mallSelectionArray);
								//** redraw spinner
								ArrayAdapter spinnerAdapter = new ArrayAdapter(
										mainController.getMainProcess(), R.layout.customspinner,
										mallSelectionArray);
								spinnerAdapter.setDropDownViewResource(
										android.R.layout.simple_spinner_dropdown_item);
								filterMall.setAdapter(spinnerAdapter);	
							}
						}
						

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
							
			}
		});
		ArrayAdapter spinnerAdapter1 = new ArrayAdapter(
				mainController.getMainProcess(), R.layout.customspinner,
				new String[]{"load category..."});
		spinnerAdapter1.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		filterMall.setAdapter(spinnerAdapter1);
		
		
		ArrayAdapter spinnerAdapter2 = new ArrayAdapter(
				mainController.getMainProcess(), R.layout.customspinner,
				new String[]{
						"Distances","Latest","Values"
						});
		spinnerAdapter2.setDropDownViewResource(
		android.R.layout.simple_spinner_dropdown_item);
		sortByOption.setAdapter(spinnerAdapter2);
		
		//set filter button
		applyFilterAction.setCustomSetting(
				Color.BLACK,
				R.drawable.yellowbutton,
				R.drawable.yellowbuttonhover,true);
		applyFilterAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//reset all
				int selectedAreaId = -1;
				int selectedMallId= -1;
				int selectedSortBy= -1;
				
				if(filterArea.getSelectedItemPosition()!=0)
				{
					String areaLabel=(String)filterArea.getSelectedItem();
					// The stored value is split on the pipe, and its first part is parsed as the
					// id. A value without a pipe parses whole.
					String[] areaId = ((String)mainController.getMainProcess().itemsController.typeList.get(areaLabel)).split("\\|");
					selectedAreaId = Integer.parseInt(areaId[0]);
				}
			
				if(filterMall.getSelectedItemPosition()!=0)
				{	
				    String mallLabel=(String)filterMall.getSelectedItem();
				    String[] mallId = ((String)mainController.getMainProcess().itemsController.catList.get(mallLabel)).split("\\|");
				    selectedMallId = Integer.parseInt(mallId[0]);
				}
				
				// Sort codes: "Distances" gives 1, "Values" gives 2, and any other label, which
				// here is only "Latest", gives 3.
				if(sortByOption.getSelectedItemPosition()>=0)
				{	
				    String sortbyLabel=(String)sortByOption.getSelectedItem();
				    if(sortbyLabel!=null)
				    {
				    	sortbyLabel = sortbyLabel.toUpperCase(); 	
				    	if(sortbyLabel.equals("DISTANCES"))
				    	{
				    	 selectedSortBy=1;	
				    	}
				    	else if(sortbyLabel.equals("VALUES"))
					    {
					    selectedSortBy=2;
					    }
				    	else 
					    {
					    selectedSortBy=3;
					    }
				    }
				    
				}
				
				if(mainController.getMainProcess().customDialog!=null)
					mainController.getMainProcess().customDialog.dismiss();
				
				// The chosen type id goes into the type argument and the category id into the
				// category argument. The navigation mode stays unchanged.
				mainController.showListItems(
						null, 
						mainController.currentItemsNavigation, 
						selectedAreaId, 
						selectedMallId,false,false,selectedSortBy);
			}
		});
		
		//add to mainhub
		mainController.getMainProcess().dialog_layout.addView(advancefiltertab);
		//populate spinner list via thread
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The lists are fetched once on this worker thread and cached on the controller,
				// so later dialogs reuse them.
				if (mainController.getMainProcess().itemsController.typeList == null
						|| mainController.getMainProcess().itemsController.catList == null) {
					mainController.getMainProcess().itemsController.typeList = mainController.getMainProcess().itemsController
							.getStaticList(2);
					mainController.getMainProcess().itemsController.catList = mainController.getMainProcess().itemsController
							.getStaticList(3);

				}
				if (mainController.getMainProcess().itemsController.typeList != null && mainController.getMainProcess().itemsController.catList != null) {
					
					Enumeration en = mainController.getMainProcess().itemsController.typeList.keys();
					// One extra slot holds the "-- All Types --" header at index 0 before sorting.
					String[] ss = new String[mainController.getMainProcess().itemsController.typeList.size() + 1];
				    ss[0]="-- All Types --";
					int i = 1;
					String[] areaSelectionList = ss;
					
					while (en.hasMoreElements()) {
						Object obj = en.nextElement();
						areaSelectionList[i] = (String) obj;
						i++;

					}
					Arrays.sort(areaSelectionList);

					//build category
					en = mainController.getMainProcess().itemsController.catList.keys();
					ss = new String[mainController.getMainProcess().itemsController.catList.size() + 1];
				    ss[0]="-- All Categories --";
					i = 1;
					String[] mallSelectionList = ss;
					while (en.hasMoreElements()) {
						mallSelectionList[i] = (String) en.nextElement();
						i++;
					}
					Arrays.sort(mallSelectionList);
	
					// The adapters are swapped on the UI thread. If either list is still null, the
					// else branch shows error rows instead.
					mainController.getMainProcess().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ArrayAdapter spinnerAdapter = new ArrayAdapter(
									mainController.getMainProcess(),
									R.layout.customspinner,
									areaSelectionList);
							spinnerAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							filterArea.setAdapter(spinnerAdapter);

							final ArrayAdapter spinnerAdapter3 = new ArrayAdapter(
									mainController.getMainProcess(),
									R.layout.customspinner,
									mallSelectionList);
							spinnerAdapter3
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							filterMall.setAdapter(spinnerAdapter3);
						}
					});
				} else {
					mainController.getMainProcess().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ArrayAdapter spinnerAdapter = new ArrayAdapter(
									mainController.getMainProcess(),
									R.layout.customspinner,
									new String[] { "can't retrieve type list" });
							spinnerAdapter.setDropDownViewResource(
									android.R.layout.simple_spinner_dropdown_item);
							filterArea.setAdapter(spinnerAdapter);
							ArrayAdapter spinnerAdapter3 = new ArrayAdapter(
									mainController.getMainProcess(),
									R.layout.customspinner,
									new String[] { "can't retrieve category list" });
							spinnerAdapter3.setDropDownViewResource(
									android.R.layout.simple_spinner_dropdown_item);
							filterMall.setAdapter(spinnerAdapter3);
						}
					});
				
				}

				
			}
		}).start(); 
				
		mainController.getMainProcess().removeDialog(13);
		mainController.getMainProcess().showDialog(13);
	}
	
	/**
	 * Gets item guide screen
	 * @return AlvinexScreen LinearLayout object
	 */
	public AlvinexScreen getItemGuideScreen() { 
	
		// Records a view, then builds one full-width image button per main category.
		mainController.getMainProcess().gaTracker.sendView("android/item/maincategory");				
		
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false,
				true, false, false, false ,false); 
        
		MainFormView.setEventbackhandler(new EventBack() {
							
							@Override
							public void eventOccured() { 
								mainController.getMainProcess().onBackPressed();
							}
						});
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_dashboard_menu_items)); 
		
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess() 
				.getResources().getColor(R.color.white));
		
		  int width = mainController.getMainProcess().getWindowManager().getDefaultDisplay().getWidth();
          // Buttons are five eighths as tall as they are wide. For example, 1080 pixels wide gives
          // 675 pixels tall.
          int height= width * 5/8;
                
		 
	     for (int i = 0; i < imageStateList.length; i++) {
	    	 // The loop index is copied into a final local so that each listener captures its own
	    	 // value.
	    	 final int currentIteration = i;
	    	 CustomButton button = new CustomButton(mainController.getMainProcess());
	    	 button.setCustomWidth(width, height);
	    	 button.setCustomPadding(0, 0, 0, 0);
	    	 button.setCustomMargin(0, 0, 0,0);
	    	 button.setCustomSetting(
						Color.WHITE,
						imageHoverList[i], 
						imageList[i], 
						false
						);
	       
	        button.setOnClickListener(new OnClickListener() { 
				
	        	
				@Override
				public void onClick(View v) { 
						// Category ids start at 1. Tapping the second button builds an item with
						// id 2 titled "FAMILY AFFAIR" and opens it with showRestaurant mode 2.
						int currentId=currentIteration+1;
						Items item = new Items(currentId, titles[currentId-1], "1", "", "", "", "", "","", "", false, false, "", "", "", "","");
						mainController.showRestaurant(item, 2, null,false,false); 
						
					}
				});
	        MainFormView.addViewToLinear(button); 
	     } 
		
		return MainFormView; 
	     } 
	 
	/**
	 * List Directory 
	 * @return AlvinexScreen LinearLayout object
	 */
	public AlvinexScreen getListDirectoryScreen(){
		mainController.getMainProcess().gaTracker.sendView("android/item/directory");
		// Header, back handler and white background only. The list content is added by
		// displayDirectoryList.
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false,
				true, false, false, false, false); 
        
		MainFormView.setEventbackhandler(new EventBack() {
							
							@Override
							public void eventOccured() { 
								mainController.getMainProcess().onBackPressed();
							}
						});
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_dashboard_menu_places)); 
		
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess() 
				.getResources().getColor(R.color.white));
		
		return MainFormView; 

	}
	
	/**
	 * Initialize List Directory Screen
	 * @param updateOnNewScreen  Indicates if update needed on new screen or not 
	 * @param targetFieldManager  Stores LinearLayout
	 * @param fromPreviousCache  Indicates if from preivous cache or not
	 */
	public void initListDirectoryScreen(final boolean updateOnNewScreen,
			LinearLayout targetFieldManager, boolean fromPreviousCache) {
		
		// Only points mainAdapter at the shared adapter for the controller's current list. No
		// views are changed.
		mainAdapter = ItemsAdapter.getInstances(mainController.getListItems(),mainController.getMainProcess());
		
	}
	
	/**
	 * Gets restaurant screen
	 * @param mainCategoryName Stores mainCategory
	 * @return AlvinexScreen LinearLayout object
	 */
	public AlvinexScreen getRestaurantScreen(String mainCategoryName) {
		// Records a view, then builds the category page. Back always leads to the guide.
		mainController.getMainProcess().gaTracker.sendView("android/item/restaurant");
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false,
				true, false, false, false,true); 
              
		MainFormView.setEventbackhandler(new EventBack() {
							
							@Override
							public void eventOccured() { 
								mainController.showItemGuideScreen(null);
							}
						});
		MainFormView.prepareScreenHeader(mainCategoryName); 
		
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess() 
				.getResources().getColor(R.color.white));
		
		// Only main category 2 gets the header spinner that filters the listed items by category.
		if(mainController.currentMainCategory==2)
		{
			Spinner categories = new Spinner(mainController.getMainProcess());
			categories.setLayoutParams(new LayoutParams(
					Extension.convertDipToPx(mainController.getMainProcess(), 30),
					Extension.convertDipToPx(mainController.getMainProcess(), 30)
					));
			// StateListDrawable uses the first matching state, so the catch-all empty state must
			// be added last. Otherwise pressed and focused would never show the hover image.
			StateListDrawable backgroundStates = new StateListDrawable();
			backgroundStates.addState(new int[] {android.R.attr.state_pressed}, 
					mainController.getMainProcess().getResources().getDrawable(R.drawable.sort_corner_button_hover));
			backgroundStates.addState(new int[] {android.R.attr.state_focused}, 
					mainController.getMainProcess().getResources().getDrawable(R.drawable.sort_corner_button_hover));
			backgroundStates.addState(new int[] {},
					mainController.getMainProcess().getResources().getDrawable(R.drawable.sort_corner_button));

			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			// The dropdown offset is set only on the newer path.
			if(Build.VERSION.SDK_INT<16)
			{
			 categories.setBackgroundDrawable(backgroundStates);
			}
			else{
				categories.setBackground(backgroundStates);
				categories.setDropDownVerticalOffset(Extension.convertDipToPx(mainController.getMainProcess(), 6));
			}		
			categorySelectionList = null;
			categoryListRetrieved = null;
			
			firstLoad = true;
			MainFormView.getMainView();
			// CustomAdapter blanks the collapsed text so the spinner shows only its background
			// icon. The dropdown rows still show the labels.
			ArrayAdapter spinnerAdapter = new CustomAdapter(
					mainController.getMainProcess(),
					R.layout.customspinner,
					familyAffairSortList);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categories.setAdapter(spinnerAdapter);
			
				// firstLoad was set to true just above, so this condition always holds and the
				// spinner opens on "All Categories" at index 0.
				if (mainController.currentCategory == -1 || firstLoad) {
					mainController.currentCategory = 0;
				}

			final int currentSelection = mainController.currentCategory;
			categories.setSelection(currentSelection);
			categories
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView parent,
								View view, int pos, long id) {
							
							// the first callback comes from setting the initial selection
							if (firstLoad == true) {
								// Setting the initial selection fires one callback. This branch
								// swallows it, so no analytics event or filtering happens on open.
								firstLoad = false;
								return;
							}
							
							mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "sort by " + familyAffairSortList[pos], 0L);
							
							// Filtering works on the views already drawn by ItemsAdapter. Each
							// view has a hidden text holding its category numbers. Position 0
							// shows all of them, and any other position shows a view only if that
							// text contains the position as a string. For example, position 3
							// keeps "1,3" and hides "2,5".
							View[] views = ItemsAdapter.itemsLayout;
							if (views != null) {
								for (int i = 0; i < views.length; i++) {
									String categories = ((TextView) views[i].findViewById(R.id.itemtexthidden))
															.getText().toString();
										if (pos == 0) {
											views[i].setVisibility(View.VISIBLE);
										} else if (!categories.contains(""	+ pos)) {
											views[i].setVisibility(View.GONE);
										} else {
											views[i].setVisibility(View.VISIBLE);
										}
										
										mainController.currentCategory = pos;
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
			MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
			MainFormView.getHeaderActionBar().addView(categories);
		}
		
		return MainFormView; 

	}

	/**
	 * Spinner adapter whose getView clears the text of the collapsed view. It requires a view with
	 * id spinnerTarget inside the row layout, or getView fails.
	 */
	@SuppressWarnings("hiding")
	private static class CustomAdapter<T> extends ArrayAdapter<String>  
	{
	    public CustomAdapter(Context context, int textViewResourceId, String[] objects) 
	    {
	        super(context, textViewResourceId, objects);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View view = super.getView(position, convertView, parent);
	        TextView spinnerTarget = (TextView)view.findViewById(R.id.spinnerTarget);
	        spinnerTarget.setText("");
	        
	        return view;
	    }

	}

	/**
	 * Category caches that both the list screen and the restaurant screen reset to null when they
	 * build a spinner.
	 */
	private Hashtable categoryListRetrieved = null;
	private String[] categorySelectionList = null;

	/**
	 * Displays directory list on UI thread
	 * @param MainFormView  Stores LinearLayout
	 * @param itemList  Stores list of items
	 * @param headerString  Stores header
	 * @param fromPreviousCache Indicates if from preivous cache or not
	 */
	public void displayDirectoryList(
			final AlvinexScreen MainFormView,
			List<Items> itemList,
			final String headerString,
			final boolean fromPreviousCache) {

		// insert header
		mainController.getMainProcess().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The header bar is posted to the UI thread. The fill below runs on the calling
				// thread, right after the post.
				MainFormView.insertExplanationBar(headerString, 0);
			}
		});

		// then fill the content
		mainAdapter = ItemsAdapter.getInstances(mainController.getListItems(),
				mainController.getMainProcess());
		String errMsg = "There is no related items retrieved from server ! Reload ?";
		// If the list is empty, initDirectoryList shows errMsg with this reload listener. The
		// listener removes that last row and requests the directory again only when the controller
		// has no list at all.
		mainAdapter.initDirectoryList(itemList, MainFormView.getLinearView(),
				errMsg, new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (MainFormView.getLinearView() != null
								&& MainFormView.getLinearView()
										.getChildCount() > 0) {
							MainFormView.getLinearView().removeViews(
									MainFormView.getLinearView()
											.getChildCount() - 1, 1);
						}

						// reload only when there is no list yet
						if (mainController.getListItems() == null) {
							// try remotely
							mainController.showListDirectory(null,
									mainController.currentItemsNavigation,
									mainController.currentType,
									mainController.currentCategory,
									false,
									mainController.currentSortBy);
						}

					}
				}, fromPreviousCache);

	}
	
}
