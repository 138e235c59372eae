/*
 * Shows a map in a two-page ViewFlipper and either lets the user pick a location and describe it,
 * or shows a given location read-only, depending on the EXTRA_MAP_STATE extra. onCreate reads the
 * position, label and address extras, builds both pages and sets up the map. For states 31 and 25,
 * setActionButton adds address search and a next button that flips to the second page, where
 * setActionButton2 sets up three text fields and a save button. Saving puts the marker position
 * and the three trimmed fields into the result intent and finishes. The marker field is shared by
 * the camera, click, search and save handlers, and the detail caches keep typed text when Back
 * returns from the form to the map.
 */
package com.alvinex.app.plazaid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alvinex.android.customui.CustomButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlvinexMapActivity extends FragmentActivity
{
	/**
	 * Map fragment on the first page, kept so onDestroy can remove it.
	 */
	SupportMapFragment supportMap;
	/**
	 * Copied from the EXTRA_MAP_STATE extra, or -1 when it is absent. States 31 and 25 enable
	 * picking and search, states 30 and 10 show a fixed marker with an info window, and state 10
	 * also chooses the first page's header title.
	 */
	private int CURRENT_MAP_STATE = -1;
	
	public GoogleMap googleMap;
	/**
	 * The marker now on the map; in picking states it follows the camera centre, and its position
	 * is what Save returns.
	 */
	private Marker marker;
	/**
	 * resultIntent is created in onCreate and is filled only when Save succeeds.
	 */
	private Intent inputIntent, resultIntent;

	/**
	 * Child 0 is the map page and child 1 the address form; isSecondScreenShowed records which one
	 * is showing.
	 */
	private ViewFlipper vf;
	private LinearLayout mapviewHeader, mapviewHeader2;
	private EditText userAddressDetail1, userAddressDetail2, userAddressDetail3;
	/**
	 * Trimmed field text saved when Back leaves the form, and written back into the fields by
	 * setActionButton2 the next time the form opens.
	 */
	private String userAddressDetail1Cache, userAddressDetail2Cache, userAddressDetail3Cache;
    private boolean isSecondScreenShowed = false;
	
	/**
	 * Last geocoder result; dropdown positions are used as indexes into this list.
	 */
	private List<Address> addressList;
	ArrayAdapter<String> adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        
	    // Both pages are added before setContentView, so findViewById on the activity can reach
	    // views in either layout.
	    vf = new ViewFlipper(this);
	    vf.addView(LinearLayout.inflate(this, R.layout.mapview2, null));
	    View mapInflater = ((LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.addressaddlayout, null);
	    // Taking the form page's header from its own inflated tree lets prepareMapHeader2 reach it
	    // directly, while prepareMapHeader looks the same id up through the activity.
	    mapviewHeader2 = (LinearLayout) mapInflater.findViewById(R.id.gilkorscreenlayout);
	  	vf.addView(mapInflater);
	  	
	  	inputIntent = getIntent();
	  	CURRENT_MAP_STATE = inputIntent.getIntExtra("EXTRA_MAP_STATE", -1);
	  	// A missing latitude or longitude defaults to 0, which setupMapView and the fixed-marker
	  	// branch below treat as no position.
	  	double lat = inputIntent.getDoubleExtra("EXTRA_MAP_LAT", 0);
	  	double lng = inputIntent.getDoubleExtra("EXTRA_MAP_LONG", 0);
	  	String label = inputIntent.getStringExtra("EXTRA_MAP_LABEL");
	  	String fulladdress = inputIntent.getStringExtra("EXTRA_MAP_FULLADDRESS");
	  	
	  	setContentView(vf);
	  	// setContentView has to run first, because setActionButton looks views up by id.
	  	setActionButton();
	  	resultIntent = new Intent();
	    
	    // mapview2 section
    	supportMap = (SupportMapFragment)  getSupportFragmentManager().findFragmentById(R.id.mapview);
    	// If getMap returns null, none of the marker or listener setup below runs, and the next
    	// button will only show its toast.
    	googleMap  = supportMap.getMap();
    	// mapviewText section
      	TextView tv = (TextView) findViewById(R.id.mapviewText);
      	tv.setText("Please locate your address on the map");
    	
	    
	    if ( googleMap != null )
	    {
			setupMapView(googleMap, lat, lng);
			// A plain marker is added at the requested coordinates in every state, even when they
			// are 0,0.
			marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
			marker.setDraggable(false);
	  		
	  		if ( CURRENT_MAP_STATE == 31 || CURRENT_MAP_STATE == 25 )
	  		{
	  			// Each camera move carries the marker along, so the picked point is always the map
	  			// centre, including after a search result moves the camera.
	  			googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {
					
						@Override
						public void onCameraChange(CameraPosition camerapos) {
							if ( marker != null )
								marker.setPosition(camerapos.target);
						}
					});

				// A tap replaces the marker and centres the camera on the tap point; the camera
				// listener then keeps moving the new marker with the view.
				googleMap.setOnMapClickListener(new OnMapClickListener() {

						@Override
						public void onMapClick(LatLng mapclickPos) {
							if ( marker != null )
								marker.remove();
							
							marker  = googleMap.addMarker(new MarkerOptions().position(mapclickPos));
							marker.setDraggable(false);
							googleMap.animateCamera( CameraUpdateFactory.newCameraPosition(new CameraPosition(mapclickPos, 15.5f, 0.0f, 0.0f)));
						}
						
					});
				
	  		}
	  		else 
	  			if ( ( CURRENT_MAP_STATE == 30 || CURRENT_MAP_STATE == 10 ) && lat != 0 && lng != 0 )
	  		{
	  			// Display-only mode for states 30 and 10. It needs both coordinates to be
	  			// non-zero, so a point with latitude 0.0 and longitude 106.0 is skipped here. The
	  			// instruction text and its container are hidden, and the marker's info window
	  			// shows the label and full address.
	  			MarkerOptions mo = new MarkerOptions();
	  			mo.position(new LatLng(lat, lng));
	  			mo.draggable(false);
	  			mo.title(label);
	  			mo.snippet(fulladdress);
	  			
	  			LinearLayout ll = (LinearLayout) findViewById(R.id.textContainer);
	  			ll.setVisibility(View.GONE);
	  			tv.setVisibility(View.GONE);
	  			marker  = googleMap.addMarker(mo);
	  			marker.setDraggable(false);
	  			marker.showInfoWindow();
	  			
	  			// Tapping the info window sends the marker's coordinates to an ACTION_VIEW intent
	  			// as the directions destination, starting from the current location.
	  			googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
					
						@Override
						public void onInfoWindowClick(Marker marker_clicked) {		
							String uri = "http://maps.google.com/maps?saddr=Current%20Location&daddr="
						    		+ marker_clicked.getPosition().latitude + "," + marker_clicked.getPosition().longitude;
						    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						    		Uri.parse(uri));
						    startActivity(intent);				
						}
					});
	  		}
	    }
	}
	
	/**
	 * Builds the first page's header. For states 31 and 25 only, it shows the search box and adds
	 * a next button to headeraction; in every other state headeraction is cleared.
	 */
	private void setActionButton()
	{
    	prepareMapHeader();

	  	final AutoCompleteTextView mapviewSearch = (AutoCompleteTextView) findViewById(R.id.mapviewSearch);
	  	LinearLayout headerAction = (LinearLayout) findViewById(R.id.headeraction);
	  	
	    if ( CURRENT_MAP_STATE == 31 || CURRENT_MAP_STATE == 25 )
	    {
	    	final LinearLayout mapviewSearchContainer = (LinearLayout) findViewById(R.id.mapviewSearchContainer);
	    	mapviewSearchContainer.setVisibility(View.VISIBLE);
	    	
	    	mapviewSearch.setOnKeyListener(new OnKeyListener() {
	    		@Override
	    		public boolean onKey(View v, int keyCode, KeyEvent event)
	    		{
	    			// The search runs only on Enter and only when more than 8 characters have been
	    			// typed: 9 characters start a lookup, 8 do not. The method returns false, so
	    			// the key event still reaches the text view.
	    			if ( (keyCode == KeyEvent.KEYCODE_ENTER) && mapviewSearch.getText().length() > 8 )
	    			{
	    				List<String> addressLabel = new ArrayList<String>();
	    				addressList = beginSearch(mapviewSearch.getText().toString());
	    				
	    				// beginSearch returns null when the lookup fails or answers null; the
	    				// dropdown is then left unchanged.
	    				if ( addressList != null )
        				{
	    					for ( int i=0; i < addressList.size(); i++ )
	    					{
	    						Address address = addressList.get(i);
	    						// Labels keep the order of addressList, so a dropdown position is
	    						// used directly as an index into it. A match without a feature name is
	    						// labelled by its first address line.
	    						addressLabel.add(address.getFeatureName() != null ? address.getFeatureName() : String.valueOf(address.getAddressLine(0)));
	    					}

	    					// Each search installs a new adapter and a new item listener,
	    					// replacing those from the previous search.
	    					adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_dropdown_item_1line, addressLabel);

	    					mapviewSearch.setDropDownAnchor(R.id.mapviewSearch);
	    					mapviewSearch.setThreshold(3);
	    					mapviewSearch.setAdapter(adapter);
	    					mapviewSearch.showDropDown();
	    					
	    					mapviewSearch.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									// arg2 is the dropdown position, which indexes addressList
									// because the labels were added in the same order.
									onClick(arg2);
								}
							
	    						public void onClick(int count)
	    						{ 
	    							if ( addressList != null )
	    							{
	    								Address obj = addressList.get(count);
	    								// Choosing a match only moves the camera; the camera
	    								// listener then moves the marker to the match's
	    								// coordinates.
	    								if ( googleMap != null )
										googleMap.animateCamera( CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(obj.getLatitude(), obj.getLongitude()), 15.5f, 0.0f, 0.0f)));
	    								
	    							}
	    						}
							});
        				}
	    				}
	    			return false;
	    		}
			});
	    	
	    	// The next button opens the form only when a marker with a position exists; otherwise
	    	// it shows a toast.
	    	CustomButton gotoMapviewButton = new CustomButton(this);
	    	gotoMapviewButton.setCustomSetting(-1, R.drawable.next_button, R.drawable.next_button, true);
	    	gotoMapviewButton.setOnClickListener(new OnClickListener()
	    	{
				@Override
				public void onClick(View arg0) {
					if ( marker != null && marker.getPosition() != null )
					{
						// The flag is set before flipping, so the next Back returns to the map
						// instead of closing the activity.
						isSecondScreenShowed = true;
				    	vf.showNext();
				    	// This runs on every flip, so the form's views and save listener are bound
				    	// again and the cached text is restored each time.
				    	setActionButton2();
					}
					else
						Toast.makeText(getApplicationContext(), "Please select your location first", Toast.LENGTH_LONG).show();
				}
	    	});
	    	
	    	headerAction.setVisibility(View.VISIBLE);
	    	headerAction.addView(gotoMapviewButton);
	    }
	    else
	    {
	    	headerAction.removeAllViews();
	    }
	}

	/**
	 * Makes the header logo act as Back and picks the title: the map label for state 10, the
	 * destination label for every other state.
	 */
	private void prepareMapHeader()
	{
		mapviewHeader = (LinearLayout) findViewById(R.id.gilkorscreenlayout);
    	ImageView headerLogo = (ImageView) mapviewHeader.findViewById(R.id.headerbarlogo);
    	headerLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
    	
    	TextView headerText = (TextView) mapviewHeader.findViewById(R.id.headerbartitle);
    	headerText.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
    	headerText.setText( (CURRENT_MAP_STATE == 10 ) ? getString(R.string.label_header_map) : getString(R.string.label_header_destination) );
	}
	
	/**
	 * Same header setup for the form page, whose title is always the destination label.
	 */
	private void prepareMapHeader2()
	{
    	ImageView headerLogo = (ImageView) mapviewHeader2.findViewById(R.id.headerbarlogo);
    	headerLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
    	
    	TextView headerText = (TextView) mapviewHeader2.findViewById(R.id.headerbartitle);
    	headerText.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
    	headerText.setText(getString(R.string.label_header_destination));
	}
 	
	private void setActionButton2()
	{
    	prepareMapHeader2();
    	// These animations apply to the next flip, which is Back's showPrevious: the map slides in
    	// from the left while the form leaves to the right. The first flip to the form is not
    	// animated, because no animation is set until here.
    	vf.setInAnimation(inFromLeftAnimation());
    	vf.setOutAnimation(outToRightAnimation());
		
    	userAddressDetail1 = (EditText) findViewById(R.id.useraddressdetail1);
    	userAddressDetail1.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
        // Cached text from an earlier visit is restored. On the first visit the caches are null,
        // so the fields keep their layout content.
        if ( userAddressDetail1Cache != null )
        	userAddressDetail1.setText(userAddressDetail1Cache);
    	
    	userAddressDetail2 = (EditText) findViewById(R.id.useraddressdetail2);
    	userAddressDetail2.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
        if ( userAddressDetail2Cache != null )
        	userAddressDetail2.setText(userAddressDetail2Cache);
    	
    	userAddressDetail3 = (EditText) findViewById(R.id.useraddressdetail3);
    	userAddressDetail3.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
        if ( userAddressDetail3Cache != null )
        	userAddressDetail3.setText(userAddressDetail3Cache);
	    
	    CustomButton saveButton = (CustomButton) findViewById(R.id.useraddresssavebutton);
    	saveButton.setCustomSetting(getResources().getColor(R.color.yellow) , getResources().getColor(R.color.darkblue), R.drawable.button3_bg_hover, R.drawable.button3_bg, false);
    	saveButton.setText("SAVE");
    	saveButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
    	saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35.0f);
    	saveButton.setGravity(Gravity.CENTER);
    	saveButton.setOnClickListener(new OnClickListener()
    	{
			@Override
			public void onClick(View arg0) 
			{
				// All three fields must be non-blank after trimming; a field holding only spaces
				// counts as empty.
				if ( !userAddressDetail1.getText().toString().trim().equals("") && !userAddressDetail2.getText().toString().trim().equals("") && !userAddressDetail3.getText().toString().trim().equals("") )
				{
					if ( marker != null )
					{
						// The result reuses the input key names and adds EXTRA_MAP_ZIPCODE. The
						// first field becomes the label, the second the full address and the third
						// the zip code.
						resultIntent.putExtra("EXTRA_MAP_STATE", CURRENT_MAP_STATE);
						resultIntent.putExtra("EXTRA_MAP_LAT", marker.getPosition().latitude);
						resultIntent.putExtra("EXTRA_MAP_LONG", marker.getPosition().longitude);
						resultIntent.putExtra("EXTRA_MAP_LABEL", userAddressDetail1.getText().toString().trim()); // name
						resultIntent.putExtra("EXTRA_MAP_FULLADDRESS", userAddressDetail2.getText().toString().trim());
						resultIntent.putExtra("EXTRA_MAP_ZIPCODE", userAddressDetail3.getText().toString().trim());
						AlvinexMapActivity.this.setResult(RESULT_OK, resultIntent);
						finish();
					}
				}
				else
					Toast.makeText(getApplicationContext(), "All data must be filled!", Toast.LENGTH_LONG).show();
			}

    	});
	}
	
	@SuppressWarnings("deprecation")
	private void setupMapView(GoogleMap mapview2, double myLat, double myLong)
	{
		// myLat, myLong: the requested position. If both are 0.0 a default position is used instead
		
		LatLng location = null;
		// Only the exact pair 0.0,0.0 selects the default position; a single zero coordinate is
		// used as given.
		if ( myLat == 0.0 && myLong == 0.0 )
			location = new LatLng(-6.1761,106.7893);
		else
		{
			location = new LatLng(myLat, myLong);
		}
		
		UiSettings googlemapSettings = mapview2.getUiSettings();

		// Animate camera position
		mapview2.animateCamera( CameraUpdateFactory.newCameraPosition(new CameraPosition(location, 15.5f, 0.0f, 0.0f)));
		
		// Disable traffic feature
		mapview2.setTrafficEnabled(false);

		// Google map settings
		googlemapSettings.setAllGesturesEnabled(true);
		googlemapSettings.setCompassEnabled(true);
		googlemapSettings.setMyLocationButtonEnabled(true);
		googlemapSettings.setRotateGesturesEnabled(true);
		googlemapSettings.setScrollGesturesEnabled(true);
		googlemapSettings.setTiltGesturesEnabled(true);
		googlemapSettings.setZoomControlsEnabled(true);
		googlemapSettings.setZoomGesturesEnabled(true);
		
		// Turns on the my-location layer that the enabled my-location button works with; this
		// needs a location permission at runtime.
		mapview2.setMyLocationEnabled(true);
	}
	
	/**
	 * Asks the Geocoder for at most 8 matches; returns null if it throws IOException or answers
	 * null.
	 */
	private List<Address> beginSearch(String queryString)
	{
		Geocoder coder = new Geocoder(this);
		List<Address> address = null;

		try {
			address = coder.getFromLocationName(queryString, 8);
			
			for ( int i=0; address != null && i < address.size(); i++ )
			{
				Address addr = address.get(i);
				if ( addr.getCountryCode() == "TH" )
					address.add(addr);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    address = address == null ? null : address;
	    return address;
	}
	
	@Override
    protected void onDestroy ()
    {
    	// commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
    	// instance state has been saved, which can already have happened by the time the activity
    	// is destroyed.
    	if ( supportMap != null )
        	getSupportFragmentManager().beginTransaction().remove(supportMap).commitAllowingStateLoss();

        super.onDestroy();
    }

	@Override
	public void onBackPressed()
	{
		// On the form page, Back caches the trimmed fields and flips back to the map instead of
		// leaving. The animations for the next forward flip are set after showPrevious, so this
		// flip uses the ones setActionButton2 set.
		if ( isSecondScreenShowed )
		{
			userAddressDetail1Cache = userAddressDetail1.getText().toString().trim();
			userAddressDetail2Cache = userAddressDetail2.getText().toString().trim();
			userAddressDetail3Cache = userAddressDetail3.getText().toString().trim();
			
			isSecondScreenShowed = false;
			vf.showPrevious();
			vf.setInAnimation(inFromRightAnimation());
        	vf.setOutAnimation(outToLeftAnimation());
		}
		else
        super.onBackPressed();
	}
	
	private Animation inFromLeftAnimation()
	{
		// Each TranslateAnimation moves horizontally by whole parent widths over 400 ms. From -1
		// to 0 slides in from the left and from 0 to 1 slides out to the right; the two below
		// mirror these.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(400);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	private Animation outToRightAnimation()
	{
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(400);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	private Animation inFromRightAnimation()
	{
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(400);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	private Animation outToLeftAnimation()
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(400);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
}
