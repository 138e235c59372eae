/*
 * Builds the Android views for item lists and for one item's detail screen, and appends them to
 * containers the caller supplies. getInstances hands out one shared adapter and stores the item
 * Vector and Alvinex instance that initRelatedList, initDetail and initDirectoryList read. Each
 * list method inflates one row per item, fills in text and typefaces, posts addView through
 * runOnUiThread and pauses 25 ms between rows; a null or empty list gets a single message row
 * instead. Counters on G.itemsController record how many rows were added, and initRelatedList uses
 * its counter to append only items past those already shown. Pictures come either from the item's
 * drawable or from an asynchronous load through G.imageLoader.
 */
package com.alvinex.app.view.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ShareHelper;
import com.alvinex.app.controller.ImageLoadController;
import com.alvinex.app.model.Items;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.AlvinexScreen;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;
import java.util.Vector;

public class ItemsAdapter {

    /**
     * Shared instance handed out by getInstances; it is created on the first call, and nothing in
     * this class clears it afterwards.
     */
    private static ItemsAdapter global = null;
    /**
     * Item list and Alvinex instance from the latest getInstances call. initRelatedList and
     * initDetail(int) read this list, and initRelatedList, initDetail and initDirectoryList read
     * the static G. The G and items parameters of initList and initMenuList shadow these fields.
     */
    private static Vector items = null;
    private static Alvinex G = null;
    static private final int SWIPE_MIN_DISTANCE = 5;
    static private final int SWIPE_THRESHOLD_VELOCITY = 300;
    /**
     * Rows built by the last initList call, indexed by item position; each initList call replaces
     * the array with a new one sized to its list.
     */
    public static View[] itemsLayout = null;

    HorizontalScrollView itempicContainer;
    private GestureDetector mGestureDetector;
    private int mActiveFeature = 0;
    private final int mItems = 4;


    public ItemsAdapter() {
    }

    /**
     * Creates the adapter lazily, but overwrites the static list and Alvinex instance on every
     * call, so the values passed last win for all later calls. Example: getInstances(a, g)
     * followed by getInstances(b, g) makes initRelatedList render b.
     */
    public static ItemsAdapter getInstances(Vector _items, Alvinex _G) {
        if (global == null) {
            global = new ItemsAdapter();
        }
        items = _items;
        G = _G;
        return global;
    }

    /**
     * Renders every item of its own list parameter as a full-width picture row with name and label
     * text, appending each row to targetFieldManager.
     */
    public void initList(final Alvinex G, Vector items, final LinearLayout targetFieldManager, ImageLoadController imgLoader,
            String emptyMsg, View.OnClickListener moreAction, boolean fromPreviousCache) {

        // A null or empty list gets one focusable message row whose click runs moreAction, and
        // nothing else is added.
        if (items == null || items.size() <= 0) {

            final TextView emptyTxt = (TextView) TextView.inflate(G, R.layout.bottomscreentext, null);

            emptyTxt.setText(emptyMsg);
            emptyTxt.setTypeface(Alvinex.typefaceGothamLight, Typeface.ITALIC);
			emptyTxt.setFocusable(true);
			emptyTxt.setOnClickListener(moreAction);

            // addView is posted to the UI thread while the rows themselves are built on the
            // calling thread, which also sleeps between rows below; runOnUiThread runs the action
            // at once when the caller is already on the UI thread.
            G.runOnUiThread(new Runnable() {
                public void run() {
                    targetFieldManager.addView(emptyTxt);
                }
            });

            return;
        }

        final int nbItems = items.size();
        // Resetting the counter first makes offsetIteration always 0 here, so each call renders
        // from the first item and the picture array is as long as the list.
        G.itemsController.currentNbItemsView = 0;
        final int offsetIteration = G.itemsController.currentNbItemsView;
        ImageView[] itemsPicture = new ImageView[nbItems - offsetIteration];
        int i;
        itemsLayout = new View[nbItems];
        for (i = offsetIteration; i < nbItems; i++) {

            Items currentItems = (Items) items.elementAt(i);

            final View itemsRow = G.getLayoutInflater().inflate(R.layout.rowitem, null);

			// Stored at the item's own index, so itemsLayout[k] is the row built for
			// items.elementAt(k).
			itemsLayout[i] = itemsRow;

            String txt;
            final int itemId = currentItems.getId();
            final Items rowItems = currentItems;
            itemsRow.setOnClickListener(new View.OnClickListener() {

                // The cart quantity is read when the row is tapped and one is added, so a cart
                // holding 2 of this item is updated to 3.
                public void onClick(View arg0) {
                    // a Package row (only the items list that the cart's "+" opens has them) goes into the cart, then back to it
                    if (rowItems.getType_id() == 1) { G.itemsController.updateItemsCart(rowItems, G.itemsController.getCartItemQty(itemId) + 1); G.usersController.showOrderScreen(); } else
                    G.itemsController.showItemsDetail(itemId, false);
                }
            });

            // Picture slots are indexed by i - offsetIteration, the position among rows created in
            // this call; with the offset at 0 that equals i.
            itemsPicture[i - offsetIteration] = (ImageView) itemsRow.findViewById(R.id.itempic);
            // The picture gets the full display width and three quarters of it as height, a 4:3
            // box. A 1080-pixel display gives 1080 by 810, and integer division drops remainders,
            // so 1081 also gives a height of 810.
            int actualWidth = G.getWindowManager().getDefaultDisplay().getWidth();
            int actualHeight = (actualWidth * 3) / 4;
            itemsPicture[i - offsetIteration].setLayoutParams(new RelativeLayout.LayoutParams(actualWidth, actualHeight));

            // A drawable already held by the item is shown at once; otherwise the big image URL is
            // loaded asynchronously and the bitmap is passed to Extension.animateImageViewChange
            // when loading completes.
            if (currentItems.getImages() != null) {

                itemsPicture[i - offsetIteration].setImageDrawable(currentItems.getImages());

            } else {

				// Copied into finals so the posted Runnable and the loader listener capture this
				// row's URL and view rather than values from later iterations.
				final String imageUrl = currentItems.getImage_big_url();
				final ImageView targetImageView = itemsPicture[i - offsetIteration];

				G.runOnUiThread(new Runnable() {
	            	public void run() {
						G.imageLoader.loadImage(imageUrl, G.displayImageOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								Extension.animateImageViewChange(G, targetImageView, loadedImage);
							}
						});
					}
				});

            }

            txt = currentItems.getName();

            final TextView itemsDetail1 = (TextView) itemsRow.findViewById(R.id.itemtext1);
            itemsDetail1.setText(txt);
            itemsDetail1.setTypeface(Alvinex.typefaceCelestestItalic, Typeface.NORMAL);

            // Tabs and newlines in label_2 become spaces and it is trimmed; label_1 is appended
            // after a comma only when it is not blank, and is appended untrimmed. Example: label_2
            // "Block A\n" and label_1 "Floor 2" give "Block A, Floor 2".
            txt = currentItems.getLabel_2().replace('\t', ' ').replace('\n', ' ').trim();
            if (!currentItems.getLabel_1().trim().equals("")) {
                txt += (", " + currentItems.getLabel_1());
            }

            final TextView itemsDetail2 = (TextView) itemsRow.findViewById(R.id.itemtext2);
            itemsDetail2.setText(txt);
            itemsDetail2.setTypeface(Alvinex.typefaceGothamLight, Typeface.NORMAL);

            final TextView itemsCategory = (TextView) itemsRow.findViewById(R.id.itemtexthidden);
            itemsCategory.setText(currentItems.getCategory());

            G.runOnUiThread(new Runnable() {
                public void run() {
                    targetFieldManager.addView(itemsRow);
                }
            });

            // Counts the rows added in this call; after the loop it equals nbItems.
            G.itemsController.currentNbItemsView++;

            // Pauses the calling thread 25 ms per row, so 40 items take at least one second; an
            // interrupt only ends that pause early and the loop carries on.
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Renders related items from the static list as focusable rows showing distance, labels and
     * age. It appends only items past those already shown, adds a footer that either offers more
     * or states the total, and finally hands the new picture views to imgLoader.
     */
    public void initRelatedList(final LinearLayout targetFieldManager, ImageLoadController imgLoader,
            String emptyMsg, View.OnClickListener moreAction, boolean fromPreviousCache) {

        // Reads the static items set by getInstances, not a parameter; when it is empty, a
        // focusable message row is added whose background changes with focus.
        if (items == null || items.size() <= 0) {

            final TextView emptyTxt = (TextView) TextView.inflate(G, R.layout.bottomscreentext, null);

            emptyTxt.setText(emptyMsg);
            emptyTxt.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);
			emptyTxt.setFocusable(true);
			emptyTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		            public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							emptyTxt.setBackgroundColor(0xffffcd20); //yellow
						} else {
							// Padding is set again after setBackgroundResource because applying a
							// drawable background can replace the view's padding.
							emptyTxt.setBackgroundResource(R.drawable.stdbgwithborder3);
							emptyTxt.setPadding(8,8,8,8);
						}
					}
			});
            emptyTxt.setOnClickListener(moreAction);

            G.runOnUiThread(new Runnable() {
                public void run() {
                    targetFieldManager.addView(emptyTxt);
                }
            });

            return;
        }

        final int nbItems = items.size();
        // With fromPreviousCache the counter restarts at 0 and the whole list is drawn; otherwise
        // the count from earlier calls is kept and only newly appended items are drawn. Example: a
        // counter of 10 with 20 items draws indices 10 to 19 into a 10-slot picture array. The
        // list must hold at least as many items as the counter, since the array length is their
        // difference.
        G.itemsController.currentNbRelatedItemsView = (fromPreviousCache ? 0 : G.itemsController.currentNbRelatedItemsView);
        final int offsetIteration = G.itemsController.currentNbRelatedItemsView;
        ImageView[] itemsPicture = new ImageView[nbItems - offsetIteration];
        int i;
        for (i = offsetIteration; i < nbItems; i++) {

            Items currentItems = (Items) items.elementAt(i);
            final int objectId = currentItems.getId();

            final LinearLayout itemsRow;

            // The inflated row is cast to LinearLayout, so the root of rowitem must be one. Focus
            // turns the row light gray, and losing focus restores its bordered background.
            itemsRow = (LinearLayout) LinearLayout.inflate(G, R.layout.rowitem, null);
			itemsRow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		            public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							itemsRow.setBackgroundColor(0xffd4d4d4); //light gray
						} else {
							itemsRow.setBackgroundResource(R.drawable.stdbgwithborder);
						}
					}
			});
            // The id is captured per row, so a click opens the related detail for that row's item.
            itemsRow.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    G.itemsController.showRelatedItemsDetail(objectId, false);
                }
            });

            String txt;

            itemsPicture[i - offsetIteration] = (ImageView) itemsRow.findViewById(R.id.promopic);

            // Without a drawable, image_url is requested instead of the big URL that initList
            // uses, and the result goes through the same animateImageViewChange path.
            if (currentItems.getImages() == null) {

				final String imageUrl = currentItems.getImage_url();
				final ImageView targetImageView = itemsPicture[i - offsetIteration];

				G.runOnUiThread(new Runnable() {
	            	public void run() {
						G.imageLoader.loadImage(imageUrl, G.displayImageOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								Extension.animateImageViewChange(G, targetImageView, loadedImage);
							}
						});
					}
				});

            } else {
                itemsPicture[i - offsetIteration].setImageDrawable(currentItems.getImages());
            }

            // A blank distance parses as 0.0, and the cast truncates toward zero. The label reads
            // "~ km" when blank, "< 1 km" below 1, ">1000 km" above 1000, and the whole number
            // otherwise. So "0.7" gives "< 1 km", "12.9" gives "12 km", "1000.5" gives "1000 km"
            // and "1001.2" gives ">1000 km". A non-numeric value makes parseDouble throw, and
            // nothing here catches it.
            int nearestDist = (int) Double.parseDouble((currentItems.getNearestPlacesDistances().trim().equals("") ? "0.0" : currentItems.getNearestPlacesDistances().trim()));
            txt = (currentItems.getNearestPlacesDistances().trim().equals("") ? "~" : (nearestDist < 1 ? "< 1" : (nearestDist > 1000 ? ">1000" : ("" + nearestDist)))) + " km";

            final TextView nearestPlacesDistance = (TextView) itemsRow.findViewById(R.id.promopictxt);
            nearestPlacesDistance.setText(txt);
            nearestPlacesDistance.setTextColor(0xff168100);
            nearestPlacesDistance.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);

            txt = currentItems.getName();
            final TextView itemsDetail1 = (TextView) itemsRow.findViewById(R.id.promotext1);
            itemsDetail1.setText(txt);
            itemsDetail1.setTypeface(Alvinex.typefaceRegular, Typeface.BOLD);

            txt = currentItems.getLabel_1().replace('\t', ' ').replace('\n', ' ').trim();
            final TextView itemsDetail2 = (TextView) itemsRow.findViewById(R.id.promotext2);
            itemsDetail2.setText(txt);
            itemsDetail2.setTypeface(Alvinex.typefaceRegular, Typeface.BOLD);

            // Label_2 is cleaned the same way as label_1 and upper-cased for the third line.
            txt = currentItems.getLabel_2().replace('\t', ' ').replace('\n', ' ').trim().toUpperCase();
            final TextView itemsDetail3 = (TextView) itemsRow.findViewById(R.id.promotext3);
            itemsDetail3.setText(txt);
            itemsDetail3.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);

            // When currentItemsNavigation is 3, the nearest-place line is left empty and the
            // added-time view is not touched, so it keeps the visibility its layout sets. Any
            // other value fills and shows both lines; for example, a time-ago of "2 days" renders
            // "ADDED: 2 DAYS AGO".
            if (G.itemsController.currentItemsNavigation == 3) {
                txt = "";
            } else {
                txt = "NEAREST: " + currentItems.getNearestPlacesName();
            }

            final TextView itemsDetail4 = (TextView) itemsRow.findViewById(R.id.promotext4);
            itemsDetail4.setText(txt);
            itemsDetail4.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);

            if (G.itemsController.currentItemsNavigation != 3) {
                txt = "ADDED: " + currentItems.getTimeAgoCreatedTime().toUpperCase() + " AGO";
                final TextView itemsDetail5 = (TextView) itemsRow.findViewById(R.id.promotext5);
                itemsDetail5.setText(txt);
                itemsDetail5.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
                itemsDetail5.setVisibility(View.VISIBLE);
            }

            G.runOnUiThread(new Runnable() {
                public void run() {
                    targetFieldManager.addView(itemsRow);
                }
            });

            // Advances the shared counter per row, so the next call without fromPreviousCache
            // resumes after the last item drawn here.
            G.itemsController.currentNbRelatedItemsView++;

            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
            }
        }

        // A full page, exactly nbObjectListInterval new rows, is taken to mean more may exist. If
        // that interval were 10, an offset of 10 with 20 items shows "show more related items" and
        // wires moreAction. With 17 items only 7 rows are new, so the footer reads "total 17
        // related items" and gets no click listener.
        final boolean isMorePossible = (nbItems - offsetIteration) == Alvinex.nbObjectListInterval ? true : false;
        final TextView moreItemAction = (TextView) TextView.inflate(G, R.layout.showmoretext, null);
        moreItemAction.setText((isMorePossible ? "show more related items" : ("total " + nbItems + " related items")));

        moreItemAction.setTypeface(Alvinex.typefaceRegular, Typeface.BOLD);

		moreItemAction.setFocusable(true);
		moreItemAction.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						moreItemAction.setBackgroundColor(0xffffcd20); //yellow
					} else {
						moreItemAction.setBackgroundResource(R.drawable.stdbgwithborder3);
						moreItemAction.setPadding(5,5,5,5);
					}
				}
		});

        if (isMorePossible) {
            moreItemAction.setOnClickListener(moreAction);
        }

        G.runOnUiThread(new Runnable() {
            public void run() {
                targetFieldManager.addView(moreItemAction);
            }
        });

		// Runs after every row and the footer have been posted. It passes the full list, this
		// call's picture views, and the offset that aligned slot k with item offsetIteration + k
		// above.
		imgLoader.load(items, itemsPicture, offsetIteration, 0, false);
    }

    /**
     * Looks up the item at idx in the static list and delegates. A null list becomes a null item
     * and so the empty message, while an idx outside the list makes Vector.elementAt throw.
     */
    public void initDetail(AlvinexScreen targetForm, final int idx, ImageLoadController imgLoader,
            String emptyMsg) {

        initDetail(targetForm, (items == null ? null : (Items) items.elementAt(idx)), imgLoader, emptyMsg);
    }

    /**
     * Builds one detail view for the item: a 4:3 gallery area, name and label text, and five
     * action buttons, then appends it to targetForm on the UI thread. A null item yields only the
     * empty message.
     */
    public void initDetail(AlvinexScreen targetForm, final Items currentItems, ImageLoadController imgLoader,
            String emptyMsg) {

        if (currentItems != null) {

            final LinearLayout itemsDetail = (LinearLayout) LinearLayout.inflate(G, R.layout.detailitem, null);

	    	// Uses the same width-by-three-quarters sizing as the list pictures, applied to the
	    	// gallery container, which is also registered through G.menu.addIgnoredView.
	    	int actualWidth = G.getWindowManager().getDefaultDisplay().getWidth();
	    	int actualHeight = (actualWidth * 3) / 4;
            View tmpLayout = itemsDetail.findViewById(R.id.customgallery);
            tmpLayout.setLayoutParams(new RelativeLayout.LayoutParams(actualWidth, actualHeight));
			G.menu.addIgnoredView(tmpLayout);

            TextView itemsDetail1 = (TextView) itemsDetail.findViewById(R.id.itemtext1);
            itemsDetail1.setText(currentItems.getName());
            itemsDetail1.setTypeface(Alvinex.typefaceCelestestItalic, Typeface.NORMAL);

            // Unlike the list rows, label_2 is used here without replacing tabs or newlines.
            String txt = currentItems.getLabel_2();
            if (!currentItems.getLabel_1().toString().trim().equals("")) {
                txt += (", " + currentItems.getLabel_1());
            }

            TextView itemsDetail2 = (TextView) itemsDetail.findViewById(R.id.itemtext2);
            itemsDetail2.setText(txt);
            itemsDetail2.setTypeface(Alvinex.typefaceGothamLight, Typeface.NORMAL);

	//Share to Social Network :
            String shareDesc = currentItems.getName() + " at " + G.getString(R.string.app_name) + "\n\n";

            // shareDesc is the item name, " at ", the app name and two newlines, and it is reused
            // by the Facebook, Twitter and email buttons. Each of those fetches the item URL from
            // alvinexDB at click time rather than when the view is built.
            final CustomButton shareFBButton = (CustomButton) itemsDetail.findViewById(R.id.fbbutton);
			shareFBButton.setCustomSetting(-1, R.drawable.detail_share_fb_hover, R.drawable.detail_share_fb, true);
            shareFBButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = G.alvinexDB.getItemUrl(currentItems.getId());
                    ShareHelper.shareViaFacebook(G, shareDesc, url);
                }
            });

            final CustomButton shareTWButton = (CustomButton) itemsDetail.findViewById(R.id.twbutton);
			shareTWButton.setCustomSetting(-1, R.drawable.detail_share_tw_hover, R.drawable.detail_share_tw, true);
            shareTWButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = G.alvinexDB.getItemUrl(currentItems.getId());
                    ShareHelper.shareViaTwitter(G, shareDesc, url);
                }
            });

            // This button opens the comment screen for the item instead of sharing anything.
            final CustomButton shareCommentButton = (CustomButton) itemsDetail.findViewById(R.id.messagebutton);
			shareCommentButton.setCustomSetting(-1, R.drawable.detail_share_message_hover, R.drawable.detail_share_message, true);
            shareCommentButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    G.itemsController.showCommentScreen(currentItems.getId());
                }
            });

            final CustomButton shareEmailButton = (CustomButton) itemsDetail.findViewById(R.id.emailbutton);
			shareEmailButton.setCustomSetting(-1, R.drawable.detail_share_email_hover, R.drawable.detail_share_email, true);
            shareEmailButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = G.alvinexDB.getItemUrl(currentItems.getId());
                    ShareHelper.shareViaEmail(G, "", currentItems.getName(), shareDesc, url);
                }
            });

            // Calling needs confirmation: the dialog's positive button dials, and the negative one
            // only dismisses.
            final CustomButton shareCallButton = (CustomButton) itemsDetail.findViewById(R.id.callbutton);
			shareCallButton.setCustomSetting(-1, R.drawable.detail_share_call_hover, R.drawable.detail_share_call, true);
            shareCallButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    AlertDialog alertDialog = new AlertDialog.Builder(G, AlertDialog.THEME_HOLO_DARK).create();
                    alertDialog.setTitle(currentItems.getName());
                    alertDialog.setMessage("Are you sure want to call " + currentItems.getName() + "?");

					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Call", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
							// The tracking event is sent before dialing, so it is recorded even
							// when starting the call fails.
							G.gaTracker.sendEvent("button", "pressed", "call", 0L);

                                try {
                                    // Label_1 is used as the phone number. ACTION_CALL places the
                                    // call directly, which Android permits only with the
                                    // CALL_PHONE permission, and any exception from building or
                                    // starting the intent is caught below.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentItems.getLabel_1()));
				    G.startActivity(intent);
				} catch (Exception e) {
                                    // The dialog text is set on G first. removeDialog(0) drops any
                                    // cached managed dialog 0 so that showDialog(0) creates it
                                    // again instead of reusing an earlier instance.
                                    G.dialog_title = G.getString(R.string.app_name) + " | Phone Call";
                                    G.dialog_content = "Can't get phone dialer instance !";
                                    G.removeDialog(0);
                                    G.showDialog(0);
                                }
						}
			    	  });

					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					   }
					});

					alertDialog.show();

                }
            });


            // The finished detail view is added inside a posted Runnable so the view hierarchy
            // changes on the UI thread.
            G.runOnUiThread(new Runnable() {
                public void run() {
                    targetForm.addViewToLinear(itemsDetail);
                }
            });

        } else {
            final TextView emptyTxt = (TextView) TextView.inflate(G, R.layout.bottomscreentext, null);
            emptyTxt.setText(emptyMsg);
            emptyTxt.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);
            G.runOnUiThread(new Runnable() {
                public void run() {
                    targetForm.addViewToLinear(emptyTxt);
                }
            });
        }

    }

    /**
     * Renders a directory list from the list parameter while using the static G. Each row shows
     * the name and labels and opens the item detail on click.
     */
    public void initDirectoryList(List<Items> items, final LinearLayout targetFieldManager, String emptyMsg,
            View.OnClickListener moreAction, boolean fromPreviousCache) {

        if (items != null && items.size() > 0) {

            int nbItems = items.size();

            for (int i = 0; i < nbItems; i++) {

                Items currentItems = items.get(i);

                LinearLayout itemsRow;
                String txt;
                itemsRow = (LinearLayout) LinearLayout.inflate(G, R.layout.rowdirectory, null);
                final int itemId = currentItems.getId();
                itemsRow.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {
                        G.itemsController.showItemsDetail(itemId, false);
                    }
                });

                txt = currentItems.getName();
                final TextView itemsDetail1 = (TextView) itemsRow.findViewById(R.id.itemtext1);
                itemsDetail1.setText(txt);
                itemsDetail1.setTypeface(Alvinex.typefaceGothamLightItalic, Typeface.BOLD);

                // Here label_2 is taken as is, and the appended label_1 is the cleaned one, the
                // reverse of initList.
                txt = currentItems.getLabel_2();
                if (!currentItems.getLabel_1().trim().equals("")) {
                    txt += (", " + currentItems.getLabel_1().replace('\t', ' ').replace('\n', ' ').trim());
                }
                final TextView itemsDetail2 = (TextView) itemsRow.findViewById(R.id.itemtext2);
                itemsDetail2.setText(txt);
                itemsDetail2.setTypeface(Alvinex.typefaceGothamLight, Typeface.NORMAL);

                G.runOnUiThread(new Runnable() {
                    public void run() {
                        targetFieldManager.addView(itemsRow);
                    }
                });

                // The counter is incremented but never reset in this method, so it grows from
                // whatever value earlier calls left.
                G.itemsController.currentNbItemsView++;

                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                }
            }

        } else {
            final TextView emptyTxt = (TextView) TextView.inflate(G, R.layout.bottomscreentext, null);
            // The empty message gets a trailing space here, unlike the other empty states.
            emptyTxt.setText(emptyMsg + " ");
            emptyTxt.setTypeface(Alvinex.typefaceGothamLight, Typeface.ITALIC);
			emptyTxt.setFocusable(true);
            emptyTxt.setOnClickListener(moreAction);

            G.runOnUiThread(new Runnable() {
                public void run() {
                    targetFieldManager.addView(emptyTxt);
                }
            });
        }
    }

    /**
     * Renders each item as a name plus a plain-text description, with no click handling and no
     * picture; its G and items parameters shadow the static fields.
     */
    public void initMenuList(Alvinex G, Vector items, final LinearLayout targetFieldManager, String emptyMsg,
            View.OnClickListener moreAction, boolean fromPreviousCache) {

        if (items == null || items.size() <= 0) {

            final TextView emptyTxt = (TextView) TextView.inflate(G, R.layout.bottomscreentext, null);
            emptyTxt.setText(emptyMsg);
            emptyTxt.setTypeface(Alvinex.typefaceGothamLight, Typeface.ITALIC);
			emptyTxt.setFocusable(true);
            emptyTxt.setOnClickListener(moreAction);

            G.runOnUiThread(new Runnable() {
                public void run() {
                    targetFieldManager.addView(emptyTxt);
                }
            });
            return;
        }

        int nbItems = items.size();
        // Reset to 0 as in initList, so every call renders the full list from the first item.
        G.itemsController.currentNbItemsView = 0;
        int offsetIteration = G.itemsController.currentNbItemsView;
        for (int i = offsetIteration; i < nbItems; i++) {

            Items currentItems = (Items) items.elementAt(i);

            String txt;
            final View itemsRow = G.getLayoutInflater().inflate(R.layout.rowrelatedevents, null);
            txt = currentItems.getName();

            final TextView itemsDetail1 = (TextView) itemsRow.findViewById(R.id.eventtext1);
            itemsDetail1.setText(txt);
            itemsDetail1.setTypeface(Alvinex.typefaceCelestestItalic, Typeface.NORMAL);

            final TextView eventsDetail3 = (TextView) itemsRow.findViewById(R.id.eventdescription);
            eventsDetail3.setTypeface(Alvinex.typefaceGothamLight, Typeface.NORMAL);

            // Html.fromHtml turns the description's markup into styled text, and its plain string
            // is trimmed, so "<p>Soup</p>" shows as "Soup".
            Spanned spanned = Html.fromHtml(currentItems.getDescription());
            txt = spanned.toString().trim();
            eventsDetail3.setText(txt);

            G.runOnUiThread(new Runnable() {
                public void run() {
                    targetFieldManager.addView(itemsRow);
                }
            });

            G.itemsController.currentNbItemsView++;

            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
            }
        }
    }
}
