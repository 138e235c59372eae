/*
 * Builds Android views for a list of Events and adds each one to a layout or screen through the
 * activity's runOnUiThread. getInstances must be called first, because it sets the shared event
 * list and activity that every init method reads. initList pages through the list, resuming from
 * G.eventsController.currentNbEventsView. It ends with a footer that is either a "show more"
 * prompt or a total, then hands the new picture views to ImageLoadController. initRelatedList
 * always rebuilds the whole list under a header, and initDetail builds one event's detail view.
 */
package com.alvinex.app.view.adapter;

import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.util.Extension;
import com.alvinex.app.controller.ImageLoadController;
import com.alvinex.app.model.Events;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.GalleryBigScreen;
import com.alvinex.app.ui.AlvinexScreen;

import java.util.Date;
import java.util.Vector;

public class EventsLayoutAdapter {
	/**
	 * These fields are static, so the last getInstances call decides which list and activity every
	 * later init call uses.
	 */
	private static EventsLayoutAdapter global = null;
	private static Vector events = null;
	private static Alvinex G = null;

	public EventsLayoutAdapter() {
	}
	
	/**
	 * Returns the single instance, creating it on the first call. The list and activity are
	 * replaced on every call, even when the instance already exists.
	 */
	public static EventsLayoutAdapter getInstances(Vector _events, Alvinex _G) {
		if (global==null) {
			global = new EventsLayoutAdapter();
		}
		events = _events; 
		G = _G;
		return global;
		
	}

	/**
	 * Each row is built on the calling thread and only addView is posted to the UI thread. With
	 * fromPreviousCache the counter is reset and the whole list is rebuilt. Otherwise building
	 * resumes after the rows already shown: with 20 events and a counter of 10, rows 10 to 19 are
	 * built.
	 */
	public void initList(final LinearLayout targetFieldManager, ImageLoadController imgLoader, String emptyMsg, final View.OnClickListener moreAction, boolean fromPreviousCache) {
		if (events!=null && events.size()>0) {
			int nbItems = events.size();
			
			
			if (fromPreviousCache) {
				G.eventsController.currentNbEventsView = 0;
			}
			int	offsetIteration = G.eventsController.currentNbEventsView;

			// Holds only the pictures built in this call, so slot 0 is the row at offsetIteration
			// (slot i - offsetIteration for row i).
			ImageView[] eventsPicture = new ImageView[nbItems - offsetIteration];

			for (int i=offsetIteration; i<nbItems; i++){
				// A final copy of the absolute index in events, captured by the click listener
				// that opens this event's detail.
				final int idx = i;
				
				Events currentEvents = null;
				currentEvents = (Events)events.elementAt(idx);

				final LinearLayout eventsRow = (LinearLayout)LinearLayout.inflate(G, R.layout.rowevent, null);

				eventsRow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							eventsRow.setBackgroundColor(0xFFD4D4D4);
						} else {
							eventsRow.setBackgroundResource(R.drawable.stdbgwithborder);	
						}
					}
				});

				eventsRow.setOnClickListener(new View.OnClickListener() {
					public void onClick (View v){
						G.eventsController.showEventsDetail(idx, false);
					}
				});

				eventsPicture[i-offsetIteration] =  (ImageView)eventsRow.findViewById(R.id.eventpic);

				// With no drawable loaded yet, the placeholder is shown until the image loader
				// fills the view.
				if (currentEvents.getImages()==null) {
					eventsPicture[i-offsetIteration].setImageResource(R.drawable.no_image);
				} else {
					eventsPicture[i-offsetIteration].setImageDrawable(currentEvents.getImages());
				}

				String txt = currentEvents.getName();
				TextView eventsDetail1 = (TextView)eventsRow.findViewById(R.id.eventtext1);
				eventsDetail1.setText(txt);
				eventsDetail1.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);

				// The second line shows the formatted start date only for type 2 with a parsable
				// start time. Any other case shows label_1, with tabs and newlines flattened to
				// spaces.
				Date timeRetrieved = Extension.parseDateTimeYYYYMMDDHHMMSS(currentEvents.getStart_time().trim()); 
				if (currentEvents.getType_id()==2 && timeRetrieved!=null) {
					txt = Extension.getFormattedDate2(timeRetrieved);
				} else {
					txt = currentEvents.getLabel_1().replace('\t', ' ').replace('\n', ' ').trim();
				}
				TextView eventsDetail2 = (TextView)eventsRow.findViewById(R.id.eventtext2);
				eventsDetail2.setText(txt);
				eventsDetail2.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);

				TextView eventsDetail3 = (TextView)eventsRow.findViewById(R.id.eventtext3);
				eventsDetail3.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
				
				// For type 2, label_1 moves to the third line because the date took the second;
				// other types leave it empty.
				if (currentEvents.getType_id()==2) {
					txt = currentEvents.getLabel_1();
					
				} else {
					txt = "";
				}

				// Clears the background and padding and forces full width and white text, whatever
				// the inflated layout set.
				eventsDetail3.setBackgroundResource(0);
				eventsDetail3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				eventsDetail3.setPadding(0, 0, 0, 0);
				eventsDetail3.setTextColor(0xFFFFFFFF);
				eventsDetail3.setText(txt);

				G.runOnUiThread(new Runnable() {
					public void run() {
						targetFieldManager.addView(eventsRow);
					}
				});

				// Counted per row, so the next non-cached call continues after the last row added
				// here.
				G.eventsController.currentNbEventsView++;

				// short pause between rows
				try{Thread.sleep(25);}catch(InterruptedException e) {}
			}

			// a full page was added, so more items may be available
			boolean isMorePossible = (nbItems-offsetIteration) == Alvinex.nbObjectListInterval;

			String objName = "promo";
			final TextView moreEventsAction = (TextView)TextView.inflate(G, R.layout.showmoretext, null);
			
			// When this call added exactly one page, the footer invites more. For example, 20
			// events with offset 10 and an interval of 10 gives 10 == 10. Otherwise it shows the
			// total count.
			moreEventsAction.setText(isMorePossible?"tampilkan lebih banyak "+objName:"total "+nbItems+" "+objName);
			
			moreEventsAction.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
			moreEventsAction.setFocusable(true);
			moreEventsAction.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						moreEventsAction.setBackgroundColor(0xFF292018);
					} else {
						moreEventsAction.setBackgroundResource(R.drawable.stdbgwithborder3);
						moreEventsAction.setPadding(5, 5, 5, 5);
					}
				}
			});
			// Only the "more" footer gets the click action; the total footer stays focusable but
			// does nothing on click.
			if (isMorePossible) {
				moreEventsAction.setOnClickListener(moreAction);
			}
			G.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					targetFieldManager.addView(moreEventsAction);					
				}
			});

			// Runs after all rows and the footer are posted, passing the views built in this call
			// and the list index they start at.
			imgLoader.load(events, eventsPicture, offsetIteration, 0, false);
			// Returns so the empty-list message below is shown only for a null or empty list.
			return;
		}

		// A null or empty list shows emptyMsg instead, and clicking it runs moreAction.
		final TextView emptyTxt = (TextView)TextView.inflate(G, R.layout.bottomscreentext, null);
		emptyTxt.setText(emptyMsg);
		emptyTxt.setTypeface(Alvinex.typefaceRegular,Typeface.ITALIC);
		emptyTxt.setFocusable(true);
		emptyTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					emptyTxt.setBackgroundColor(0xFF292018);
				} else {
					emptyTxt.setBackgroundResource(R.drawable.stdbgwithborder3);
					emptyTxt.setPadding(8, 8, 8, 8);
				}
			}
		});
		emptyTxt.setOnClickListener(moreAction);

		G.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				targetFieldManager.addView(emptyTxt);					
			}
		});

		
	}

	/**
	 * The header is posted first, then every event, starting from index 0 because the counter is
	 * reset before it is read.
	 */
	public void initRelatedList(final LinearLayout targetFieldManager, ImageLoadController imgLoader, String emptyMsg, View.OnClickListener moreAction, boolean fromPreviousCache) {

		if (events!=null && events.size()>0) {

			final TextView menuPromoHeader = new TextView(G);
			menuPromoHeader.setId(R.id.menutitle);
			menuPromoHeader.setText("SPECIAL PROMO");
			menuPromoHeader.setTextColor(0xFF000000);

			menuPromoHeader.setTextSize(20);
			menuPromoHeader.setTypeface(Alvinex.typefaceGothamLight, Typeface.NORMAL);
			menuPromoHeader.setGravity(Gravity.LEFT);
			menuPromoHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			menuPromoHeader.setPadding(0, 0, 0, Extension.convertDipToPx(G, 10));
			
			G.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					targetFieldManager.addView(menuPromoHeader);
				}
			});
		
			
			int nbItems = events.size();

			G.eventsController.currentNbRelatedEventsView = 0;
			int	offsetIteration = G.eventsController.currentNbRelatedEventsView;

			ImageView[] views =  new ImageView[nbItems - offsetIteration];

			for (int i=offsetIteration; i<nbItems; i++){
				final int idx = i;
				Events currentEvents = null;
				currentEvents = (Events)events.elementAt(idx);
				currentEvents.getId();
				final LinearLayout eventsRow = (LinearLayout)LinearLayout.inflate(G, R.layout.rowrelatedevents, null);
				
				// The last row gets no background resource, unlike the rows above it.
				if (i==(nbItems-1)) eventsRow.setBackgroundResource(0);
				eventsRow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				String txt = currentEvents.getName();
				TextView eventsDetail1 = (TextView)eventsRow.findViewById(R.id.eventtext1);
				eventsDetail1.setText(txt);
				eventsDetail1.setTypeface(Alvinex.typefaceCelestestItalic,Typeface.NORMAL);
				
				TextView eventsDetail3 = (TextView)eventsRow.findViewById(R.id.eventdescription);
				eventsDetail3.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
				
				// The description is parsed as HTML and shown as trimmed plain text.
				eventsDetail3.setText(Html.fromHtml(currentEvents.getDescription()).toString().trim());
				
				G.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						targetFieldManager.addView(eventsRow);
					}
				});
				
				
				G.eventsController.currentNbRelatedEventsView++;
				// short pause between rows
				try{Thread.sleep(25);}catch(InterruptedException e) {}
			}

		} else {
			final TextView emptyTxt = (TextView)TextView.inflate(G, R.layout.bottomscreentext, null);
			emptyTxt.setText(emptyMsg);
			emptyTxt.setGravity(Gravity.LEFT);
			emptyTxt.setTypeface(Alvinex.typefaceGothamLight,Typeface.ITALIC);
			emptyTxt.setFocusable(true);
			emptyTxt.setOnClickListener(moreAction);
			
			G.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// events is read when the runnable runs, so a null list adds no message at
					// all.
					if (events!=null) targetFieldManager.addView(emptyTxt);
				}
			});
			
		}
	}
	
	/**
	 * A null list passes a null event, which shows emptyMsg; an index outside the Vector makes
	 * elementAt throw.
	 */
	public void initDetail(final AlvinexScreen targetForm, int idx, ImageLoadController imgLoader, String emptyMsg) {
		initDetail(targetForm, events==null?null:(Events)events.elementAt(idx), imgLoader, emptyMsg);
	}

	public void initDetail(final AlvinexScreen targetForm, final Events currentEvents, ImageLoadController imgLoader, String emptyMsg) {
		if (currentEvents!=null) {
			final LinearLayout eventsDetail = (LinearLayout)LinearLayout.inflate(G, R.layout.detailevent, null);
			final ImageView eventsPicture =  (ImageView)eventsDetail.findViewById(R.id.eventpic);

			// Without a big image the placeholder is shown and a one-element list is loaded into
			// this single view, with 1 as the fourth argument where the list pages pass 0.
			if (currentEvents.getImagesBig()==null) {
				eventsPicture.setImageResource(R.drawable.no_image);
				Vector tmp = new Vector();
				tmp.addElement(currentEvents);
				imgLoader.load(tmp, new ImageView[]{eventsPicture}, 0, 1, false);
			} else {
				eventsPicture.setImageDrawable(currentEvents.getImagesBig());
			}
			
			eventsPicture.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (currentEvents.getRelatedImages()==null) {
						G.dialog_title = "Images Gallery";
						G.dialog_content = "Images gallery still loaded ! Please try again later."; 
						// removeDialog discards the cached dialog 0, so showDialog builds it again
						// with the title and content just set on G.
						G.removeDialog(0);
						G.showDialog(0);
					} else {
						GalleryBigScreen apbs = new GalleryBigScreen(G, currentEvents.getRelatedImages(), 0);
						apbs.show();
					}
				}
			});

			TextView eventsDetail1 = (TextView)eventsDetail.findViewById(R.id.eventtext1);
			// The name and both labels are shown in upper case.
			eventsDetail1.setText(currentEvents.getName().toUpperCase());
			eventsDetail1.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);



			TextView eventsDetail2 = (TextView)eventsDetail.findViewById(R.id.eventtext2);
			eventsDetail2.setText(currentEvents.getLabel_1().toUpperCase());
			eventsDetail2.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);

			TextView eventsDetail3 = (TextView)eventsDetail.findViewById(R.id.eventtext3);
			eventsDetail3.setText(currentEvents.getLabel_2().toUpperCase());
			eventsDetail3.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);

			G.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					targetForm.addViewToLinear(eventsDetail);					
				}
			});
			
		} else {
			// A null event adds only the italic emptyMsg to the form.
			final TextView emptyTxt = (TextView)TextView.inflate(G, R.layout.bottomscreentext, null);
			emptyTxt.setText(emptyMsg);
			emptyTxt.setTypeface(Alvinex.typefaceRegular,Typeface.ITALIC);
			G.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					targetForm.addViewToLinear(emptyTxt);					
				}
			});			
		}
	}

}
