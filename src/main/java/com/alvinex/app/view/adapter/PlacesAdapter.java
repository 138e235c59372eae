/*
 * Builds Android views for lists of places and for one place's detail screen, and adds them to
 * containers the caller supplies. One shared instance, obtained through getInstances, keeps the
 * places Vector and the Alvinex activity G in static fields, so that call must come before any
 * list or detail method. The list methods resume from a counter held on G.placesController, so
 * repeated calls append the next batch of rows. Every addView is posted through G.runOnUiThread,
 * while inflating and filling the rows runs on the calling thread. The detail method also sets up
 * a swipeable image gallery and a like button.
 */
package com.alvinex.app.view.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.util.Extension;
import com.alvinex.app.controller.ImageLoadController;
import com.alvinex.app.model.Places;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.plazaid.WebViewActivity;
import com.alvinex.app.ui.AlvinexScreen;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Vector;

public class PlacesAdapter
{
	/**
	 * Single shared instance, created the first time getInstances runs and reused for every later
	 * call.
	 */
	private static PlacesAdapter global;

	/**
	 * Static, so every holder of the instance reads the same list; it is replaced on each
	 * getInstances or setPlacesList call.
	 */
	private static Vector places = null;

	/**
	 * Activity used as inflation context, UI-thread poster, font source and access point to
	 * placesController.
	 */
	private static Alvinex G = null;

	private HorizontalScrollView customGallery = null;

	private LinearLayout imageContainer = null;

	private RadioGroup radiobuttoncontainer = null;

	private GestureDetector mGestureDetector;

	private RadioButton imageRadio;

	private int widthScreen;

	/**
	 * Index of the gallery page in view; fling and snap code scroll to mActiveFeature * page
	 * width.
	 */
	private int mActiveFeature = 0;

	/**
	 * Index into imagesUrl that a single tap opens; only a fling that moves the gallery updates
	 * it.
	 */
	private int selectedImage;

	/**
	 * Counts gallery images whose load has completed; tap and paging do nothing useful while it is
	 * zero.
	 */
	public int totalImage;

	private ArrayList<String> imagesUrl = new ArrayList<String>();

	/**
	 * Both thresholds are zero, so any horizontal movement with nonzero velocity counts as a
	 * swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 0;

	private static final int SWIPE_THRESHOLD_VELOCITY = 0;

	/**
	 * Creates the instance only once but overwrites the static places and G on every call, so the
	 * most recent caller's values apply to all users.
	 */
	public static PlacesAdapter getInstances(Vector _places, Alvinex _G)
	{
		if (global == null)
			global = new PlacesAdapter();

		places = _places;
		G = _G;
		return global;
	}

	public void setPlacesList(Vector _places)
	{
		places = _places;
		return;
	}

	/**
	 * Appends one row per place from the current offset to the end of the Vector, then a footer.
	 * The footer is a clickable "show more" link only when this batch is exactly
	 * Alvinex.nbObjectListInterval long. For example, with an interval of 20 and offset 20, a
	 * 40-item Vector gives a batch of 20 and a link. A 35-item Vector gives 15 rows and a "total
	 * 35" footer. An empty or null Vector shows emptyMsg instead.
	 */
	public void initList(final LinearLayout targetFieldManager, final String emptyMsg, final ImageLoadController imgLoader, final OnClickListener moreAction, boolean fromPreviousCache)
	{
		if (places != null && places.size() > 0)
		{
			int nbPlaces = places.size();

			// A rebuild from cache restarts the counter, so every place in the Vector gets a row
			// again.
			if (fromPreviousCache)
				G.placesController.currentNbPlacesView = 0;

			int offsetIteration = G.placesController.currentNbPlacesView;

			for (int i = offsetIteration; i < nbPlaces; i++)
			{
				// Copied into a final local so the click listener opens the detail by this row's
				// position in the Vector.
				final int idx = i;
				final Places currentPlaces = (Places) places.elementAt(idx);
				final LinearLayout placesRow = (LinearLayout) LinearLayout.inflate(G, R.layout.rowplaces, null);

				placesRow.setOnFocusChangeListener(new OnFocusChangeListener()
				{

					public void onFocusChange(View arg0, boolean arg1)
					{
						if (arg1 == true)
						{
							placesRow.setBackgroundColor(0xFFD4D4D4);
						}
						else
						{
							placesRow.setBackgroundResource(R.drawable.stdbgwithborder);
						}
					}
				});

				placesRow.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0)
					{
						G.placesController.showPlacesDetail(idx, false);
					}
				});

				String distance;

				// When either coordinate equals -999 or the place has no valid position, no
				// distance is computed and "~ km" is shown.
				if (G.latitude == -999 || G.longitude == -999 || !currentPlaces.isValidPosition())
					distance = "~ km";
				else
				{
					// Truncated to int and labelled in metres. For example, 0.4 gives 0 and "< 1
					// m", 850 gives "850 m", and 2750 gives "2 km" because integer division drops
					// the remainder.
					int calculation = (int) currentPlaces.distancesFrom(G.latitude, G.longitude);

					if (calculation < 1)
					{
						distance = "< 1 m";
					}
					else if (calculation < 1000)
					{
						distance = calculation + " m";
					}
					else
					{
						distance = calculation / 1000 + " km";
					}
				}

				String txt;

				txt = currentPlaces.getName();
				TextView placesDetail1 = (TextView) placesRow.findViewById(R.id.placestext1);
				placesDetail1.setText(txt);
				placesDetail1.setTypeface(G.typefaceRegular, Typeface.BOLD);

				txt = distance;
				TextView placesDetail2 = (TextView) placesRow.findViewById(R.id.placestext2);
				placesDetail2.setText(txt);
				placesDetail2.setTypeface(G.typefaceRegular, Typeface.ITALIC);

				G.runOnUiThread(new Runnable()
				{
					public void run()
					{
						targetFieldManager.addView(placesRow);
					}
				});
				// Incremented on the calling thread right after posting, so it can run ahead of
				// the rows actually attached.
				G.placesController.currentNbPlacesView++;

				try
				{
					// Pauses 25 ms between rows; an interruption is swallowed and the loop carries
					// on.
					Thread.sleep(25);
				}
				catch (InterruptedException e3)
				{
				}
			}

			TextView moreAdsAction;
			// Compares this batch's size, not the total, with the page interval.
			final boolean isMorePossible = ((nbPlaces - offsetIteration) == Alvinex.nbObjectListInterval);

			moreAdsAction = (TextView) TextView.inflate(G, R.layout.showmoretext, null);
			moreAdsAction.setText((isMorePossible ? "tampilkan lebih banyak lokasi" : "total " + nbPlaces + " lokasi"));
			moreAdsAction.setTypeface(G.typefaceRegular, Typeface.BOLD);

			moreAdsAction.setFocusable(true);
			moreAdsAction.setPadding(Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10));

			moreAdsAction.setOnFocusChangeListener(new OnFocusChangeListener()
			{

				public void onFocusChange(View arg0, boolean arg1)
				{
					if (arg1 == true)
					{
						moreAdsAction.setBackgroundColor(0xFFF1BE31);
					}
					else
					{
						moreAdsAction.setBackgroundResource(R.drawable.stdbgwithborder3);
					}
				}
			});

			// Without this listener the total footer is focusable but does nothing when clicked.
			if (isMorePossible)
				moreAdsAction.setOnClickListener(moreAction);

			G.runOnUiThread(new Runnable()
			{
				public void run()
				{
					targetFieldManager.addView(moreAdsAction);
				}
			});

			// the empty message is only shown when there are no places
			return;
		}

		// Reached when places is null or empty.
		TextView emptyTxt = (TextView) TextView.inflate(G, R.layout.bottomscreentext, null);
		emptyTxt.setText(emptyMsg);
		emptyTxt.setTypeface(G.typefaceRegular, Typeface.ITALIC);

		emptyTxt.setFocusable(true);
		emptyTxt.setPadding(Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10));

		emptyTxt.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			public void onFocusChange(View arg0, boolean arg1)
			{
				if (arg1 == true)
				{
					emptyTxt.setBackgroundColor(0xFFF1BE31);
				}
				else
				{
					emptyTxt.setBackgroundResource(R.drawable.stdbgwithborder3);
				}
			}
		});
		// Clicking the empty message runs the same action as the "show more" link.
		emptyTxt.setOnClickListener(moreAction);

		G.runOnUiThread(new Runnable()
		{
			public void run()
			{
				targetFieldManager.addView(emptyTxt);
			}
		});
	}

	/**
	 * Works like initList but keeps its own counter, currentNbRelatedPlacesView, and opens details
	 * by place id. Both lists therefore page independently even though they share the static
	 * places Vector.
	 */
	public void initRelatedList(final LinearLayout targetFieldManager, final String emptyMsg, final ImageLoadController imgLoader, final OnClickListener moreAction, boolean fromPreviousCache)
	{
		if (places != null && places.size() > 0)
		{
			int nbPlaces = places.size();

			if (fromPreviousCache)
				G.placesController.currentNbRelatedPlacesView = 0;

			int offsetIteration = G.placesController.currentNbRelatedPlacesView;

			for (int i = offsetIteration; i < nbPlaces; i++)
			{
				final Places currentPlaces = (Places) places.elementAt(i);
				// Captured by id rather than index, so the click opens the right place regardless
				// of its position in the Vector.
				final int objectId = currentPlaces.getId();
				final LinearLayout placesRow = (LinearLayout) LinearLayout.inflate(G, R.layout.rowplaces, null);

				placesRow.setOnFocusChangeListener(new OnFocusChangeListener()
				{

					public void onFocusChange(View arg0, boolean arg1)
					{
						if (arg1 == true)
						{
							placesRow.setBackgroundColor(0xFFD4D4D4);
						}
						else
						{
							placesRow.setBackgroundResource(R.drawable.stdbgwithborder);
						}
					}
				});

				placesRow.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0)
					{
						G.placesController.showRelatedPlacesDetail(objectId, false);
					}
				});

				String distance;

				if (G.latitude == -999 || G.longitude == -999 || !currentPlaces.isValidPosition())
					distance = "~ km";
				else
				{
					int calculation = (int) currentPlaces.distancesFrom(G.latitude, G.longitude);

					if (calculation < 1)
					{
						distance = "< 1 m";
					}
					else if (calculation < 1000)
					{
						distance = calculation + " m";
					}
					else
					{
						distance = calculation / 1000 + " km";
					}
				}

				String txt;

				txt = currentPlaces.getName();
				TextView placesDetail1 = (TextView) placesRow.findViewById(R.id.placestext1);
				placesDetail1.setText(txt);
				placesDetail1.setTypeface(G.typefaceRegular, Typeface.BOLD);

				txt = distance;
				TextView placesDetail2 = (TextView) placesRow.findViewById(R.id.placestext2);
				placesDetail2.setText(txt);
				placesDetail2.setTypeface(G.typefaceRegular, Typeface.ITALIC);

				G.runOnUiThread(new Runnable()
				{
					public void run()
					{
						targetFieldManager.addView(placesRow);
					}
				});
				G.placesController.currentNbRelatedPlacesView++;

				try
				{
					Thread.sleep(25);
				}
				catch (InterruptedException e3)
				{
				}
			}

			TextView moreAdsAction;
			// Same rule as in initList. For example, with an interval of 20, a batch of 12 ends
			// the list with a "total" footer.
			final boolean isMorePossible = ((nbPlaces - offsetIteration) == Alvinex.nbObjectListInterval);

			moreAdsAction = (TextView) TextView.inflate(G, R.layout.showmoretext, null);
			moreAdsAction.setText((isMorePossible ? "tampilkan lebih banyak lokasi" : "total " + nbPlaces + " lokasi terkait"));
			moreAdsAction.setTypeface(G.typefaceRegular, Typeface.BOLD);

			moreAdsAction.setFocusable(true);
			moreAdsAction.setPadding(Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10));

			moreAdsAction.setOnFocusChangeListener(new OnFocusChangeListener()
			{

				public void onFocusChange(View arg0, boolean arg1)
				{
					if (arg1 == true)
					{
						moreAdsAction.setBackgroundColor(0xFFF1BE31);
					}
					else
					{
						moreAdsAction.setBackgroundResource(R.drawable.stdbgwithborder3);
					}
				}
			});

			if (isMorePossible)
				moreAdsAction.setOnClickListener(moreAction);

			G.runOnUiThread(new Runnable()
			{
				public void run()
				{
					targetFieldManager.addView(moreAdsAction);
				}
			});

			// the empty message is only shown when there are no places
			return;
		}

		TextView emptyTxt = (TextView) TextView.inflate(G, R.layout.bottomscreentext, null);
		emptyTxt.setText(emptyMsg);
		emptyTxt.setTypeface(G.typefaceRegular, Typeface.ITALIC);

		emptyTxt.setFocusable(true);
		emptyTxt.setPadding(Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 10));

		emptyTxt.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			public void onFocusChange(View arg0, boolean arg1)
			{
				if (arg1 == true)
				{
					emptyTxt.setBackgroundColor(0xFFF1BE31);
				}
				else
				{
					emptyTxt.setBackgroundResource(R.drawable.stdbgwithborder3);
				}
			}
		});
		emptyTxt.setOnClickListener(moreAction);

		G.runOnUiThread(new Runnable()
		{
			public void run()
			{
				targetFieldManager.addView(emptyTxt);
			}
		});
	}

	/**
	 * Returns the amenities container so the caller can fill it, or null when currentPlaces is
	 * null. Gallery setup is posted to the UI thread, but the text fields below are filled right
	 * away on the calling thread. The gallery state it resets is shared by the single instance, so
	 * building a second detail replaces the first one's state.
	 */
	public LinearLayout initDetail(final AlvinexScreen targetForm, final Places currentPlaces, final ImageLoadController imgLoader, final String emptyMsg)
	{
		LinearLayout amenitiesArea = null;

		if (currentPlaces != null)
		{
			final LinearLayout placesDetail = (LinearLayout) LinearLayout.inflate(G, R.layout.detailplaces, null);
			amenitiesArea = (LinearLayout) placesDetail.findViewById(R.id.amenitiesarea);

			imagesUrl = new ArrayList<String>();
			// The shared adapter starts each detail afresh: no image loaded yet, first page selected.
			totalImage = 0;
			mActiveFeature = 0;
			selectedImage = 0;

			G.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Screen width is read on the UI thread and serves as the page width for fling
					// scrolling.
					widthScreen = G.getWindowManager().getDefaultDisplay().getWidth();
					View eventsGallery = placesDetail.findViewById(R.id.placespic);
					customGallery = (HorizontalScrollView) eventsGallery.findViewById(R.id.customgallery);
					G.menu.addIgnoredView(customGallery);
					imageContainer = (LinearLayout) eventsGallery.findViewById(R.id.imagecontainer);
					radiobuttoncontainer = (RadioGroup) eventsGallery.findViewById(R.id.radiobuttoncontainer);

					class MyGestureDetector extends SimpleOnGestureListener
					{
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e)
						{
							// Opens the selected image's URL in WebViewActivity, but only once at
							// least one image has finished loading.
							if (totalImage > 0)
							{
								Intent mapIntent = new Intent(G, WebViewActivity.class);
								mapIntent.putExtra("EXTRA_WEBVIEW_URL", imagesUrl.get(selectedImage).toString());
								G.startActivity(mapIntent);
							}

							return super.onSingleTapConfirmed(e);
						}

						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
						{
							boolean result = false;

							try
							{
								int noneItem = 0;
								int mItems = totalImage;
								// Finger moving right to left (start x greater than end x)
								// advances one page, capped at the last one. For example, with
								// totalImage 3, page 2 stays 2.
								if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
								{
									result = true;
									mActiveFeature = mActiveFeature < (mItems) - 1 ? mActiveFeature + 1 : (mItems) - 1;
									customGallery.smoothScrollTo(mActiveFeature * widthScreen, 0);
								}
								else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
								{
									result = true;
									// Opposite direction goes back one page, never below 0.
									mActiveFeature = mActiveFeature > noneItem ? mActiveFeature - 1 : noneItem;
									customGallery.smoothScrollTo(mActiveFeature * widthScreen, 0);
								}

								// Selection and indicator change only when a swipe was detected
								// and images are loaded.
								if (result && mItems > 0)
								{
									selectedImage = mActiveFeature;
									radiobuttoncontainer.check(mActiveFeature);
								}
								// Any fling processed without an exception is reported as
								// consumed, even when the page did not change.
								result = true;

							}
							catch (Exception e)
							{
								Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
							}

							return result;

						}
					}

					mGestureDetector = new GestureDetector(G, new MyGestureDetector());

					customGallery.setOnTouchListener(new View.OnTouchListener()
					{
						public boolean onTouch(View v, MotionEvent event)
						{

							// The gesture detector gets the event first; snapping below runs only
							// for events it does not consume.
							if (mGestureDetector.onTouchEvent(event))
							{

								return true;
							}
							else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
							{
								// snap to the nearest image
								int scrollX = customGallery.getScrollX();
								// Snaps to the nearest page by rounding half a page. For example,
								// with width 1080, scrollX 600 gives (600 + 540) / 1080 = 1, so
								// scroll to 1080; scrollX 500 gives 0. With zero width,
								// mActiveFeature is left unchanged and the scroll goes to 0.
								int featureWidth = v.getMeasuredWidth();
								if (featureWidth != 0)
									mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);

								int scrollTo = mActiveFeature * featureWidth;
								customGallery.smoothScrollTo(scrollTo, 0);
								return true;
							}
							else
							{
								return false;
							}
						}
					});

					// Only one image view is created, sized to screen width by 250 dp, so the
					// gallery holds the place's big image alone.
					final ImageView itemImage = new ImageView(G);
					RelativeLayout.LayoutParams eventGalleryImageParams = new RelativeLayout.LayoutParams(widthScreen, Extension.convertDipToPx(G, 250));
					itemImage.setLayoutParams(eventGalleryImageParams);
					itemImage.setScaleType(ImageView.ScaleType.FIT_XY);

					imagesUrl.add(currentPlaces.getImage_big_url());
					imageRadio = new RadioButton(G);
					// Id 0 matches the check(0) below and the page indexes used by the fling code.
					imageRadio.setId(0);
					imageRadio.setEnabled(false);

					imageRadio.setPadding(Extension.convertDipToPx(G, 2), 0, Extension.convertDipToPx(G, 2), 0);

					imageRadio.setButtonDrawable(R.drawable.btn_radiobuttongallery);

					radiobuttoncontainer.setVisibility(View.VISIBLE);
					radiobuttoncontainer.addView(imageRadio);
					radiobuttoncontainer.check(0);

					// With no URL the placeholder is added right away, but totalImage stays 0, so
					// tapping opens nothing.
					if (currentPlaces.getImage_big_url() == null)
					{
						itemImage.setImageResource(R.drawable.no_image);
						imageContainer.addView(itemImage);
					}
					else
					{
						String imageUrl = currentPlaces.getImage_big_url();
						final ImageView targetImageView = itemImage;
						// Loads asynchronously. The image view is attached and totalImage
						// incremented only in onLoadingComplete, so a failed load adds nothing.
						G.imageLoader.loadImage(imageUrl, G.displayImageOptions, new SimpleImageLoadingListener()
						{

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
							{
								Extension.animateImageViewChange(G, targetImageView, loadedImage);

								imageContainer.addView(itemImage);

								totalImage = totalImage + 1;
							}
						});

					}
				}
			});

			// A blank distance becomes 0 and no label. Any other text is parsed as a double and
			// truncated, and non-numeric text makes Double.parseDouble throw
			// NumberFormatException.
			int placesDistances = (int) Double.parseDouble(currentPlaces.getDistances().trim().equals("") ? "0" : currentPlaces.getDistances().trim());
			// Labels in km. For example, "0.6" gives "( < 1", "12.9" gives "( 12", and "1500"
			// gives "( > 999". Exactly 1000 is not above 1000, so it shows "( 1000".
			String distanceTxt = (currentPlaces.getDistances().trim().equals("") ? "" : ((placesDistances < 1 ? "( < 1" : (placesDistances > 1000 ? "( > 999" : "( " + placesDistances))) + " km dari lokasi anda)");

			String txt;

			txt = currentPlaces.getName();
			TextView placesDetail1 = (TextView) placesDetail.findViewById(R.id.placestext1);
			placesDetail1.setText(txt);
			placesDetail1.setTypeface(G.typefaceRegular, Typeface.BOLD);

			txt = currentPlaces.getAddress().toUpperCase() + "\n" + distanceTxt;

			TextView placesDetail2 = (TextView) placesDetail.findViewById(R.id.placestext2);
			placesDetail2.setText(txt);
			placesDetail2.setTypeface(G.typefaceRegular, Typeface.NORMAL);

			txt = currentPlaces.getPhone_number().toUpperCase();
			TextView placesDetail3 = (TextView) placesDetail.findViewById(R.id.placestext3);
			placesDetail3.setText(txt);
			placesDetail3.setTypeface(G.typefaceRegular, Typeface.NORMAL);

			// Like
			txt = currentPlaces.getNbLikes() + "";
			TextView placesDetail4 = (TextView) placesDetail.findViewById(R.id.placestext4);
			placesDetail4.setText(txt);
			placesDetail4.setTypeface(G.typefaceBoldCondensed, Typeface.NORMAL);

			TextView placesDetail5 = (TextView) placesDetail.findViewById(R.id.placestext5);
			placesDetail5.setTypeface(G.typefaceBoldCondensed, Typeface.NORMAL);

			// Final copy so the like listener can hand the count view to the controller for
			// updating.
			final TextView likesText = placesDetail4;
			final CustomButton likeButton = (CustomButton) placesDetail.findViewById(R.id.favoritesimg);
			likeButton.setCustomMargin(Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 5), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 5));
			// Drawables are picked from the liked state at build time: the unlike images when
			// already liked.
			likeButton.setCustomSetting(0, (currentPlaces.isLiked() ? R.drawable.unlike_button_hover : R.drawable.like_button_hover), (currentPlaces.isLiked() ? R.drawable.unlike_button : R.drawable.like_button), true);

			likeButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View arg0)
				{
					// Requests the opposite of the current state and passes the button and count
					// so the controller can update them.
					G.placesController.likeOrUnlike(!currentPlaces.isLiked(), currentPlaces, likeButton, likesText);
				}
			});

			G.runOnUiThread(new Runnable()
			{
				public void run()
				{
					targetForm.addViewToLinear(placesDetail);
				}
			});
		}
		else
		{
			// With no place, only a plain, non-clickable message is added, and null is returned
			// for the amenities area.
			final TextView emptyTxt = (TextView) TextView.inflate(G, R.layout.bottomscreentext, null);
			emptyTxt.setText(emptyMsg);
			emptyTxt.setTypeface(G.typefaceRegular, Typeface.ITALIC);

			G.runOnUiThread(new Runnable()
			{
				public void run()
				{
					targetForm.addViewToLinear(emptyTxt);
				}
			});
		}

		return amenitiesArea;
	}

	public void initDetail(AlvinexScreen targetForm, int idx, ImageLoadController imgLoader, String emptyMsg)
	{
		// Looks the place up by position in the shared Vector; a null Vector leads to the empty
		// message. An index outside the Vector makes elementAt throw
		// ArrayIndexOutOfBoundsException.
		initDetail(targetForm, (places == null ? null : (Places) places.elementAt(idx)), imgLoader, emptyMsg);
	}
}
