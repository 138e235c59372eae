/*
 * Renders user profile and saved-address screens into app layouts and wires their edit, save,
 * delete and paging actions to the app's users controller. A single shared instance keeps its data
 * in static fields, filled by one of the getInstances overloads, which must run before any render
 * method. initDetail reads the profile list. initUserAddressesList and the index form of
 * initUserAddressDetail read the address vector. Views are inflated on the calling thread and
 * attached through runOnUiThread. Paging state lives in the controller's currentNbUserAddressView
 * counter, which this class reads, resets and increments.
 */
package com.alvinex.app.view.adapter;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.customui.TakePictureDialog;
import com.alvinex.android.util.Extension;
import com.alvinex.app.controller.ImageLoadController;
import com.alvinex.app.model.UserAddresses;
import com.alvinex.app.model.Users;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.AlvinexScreen;

import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Adapter to the layout for the list  AlvinexScreen
 * Controlling the list item rendering to be bind in a AlvinexScreen.
 *
 */

public class UsersAdapter {

    /**
     * Shared instance returned by both getInstances overloads; it is created on the first call and
     * reused after that.
     */
    private static UsersAdapter global = null;

    /**
     * List read by initDetail, whose elements it casts to Users. The Vector overload points it at
     * the same vector as userAddresses.
     */
    private static Vector items = null;
    /**
     * Host object used as the Context for inflating views, as the UI-thread runner, and as holder
     * of the shared dialog fields and controllers. Each getInstances call overwrites it.
     */
    private static Alvinex G = null;
    private Hashtable areaList;

    /**
     * Set to true by any text change in the profile fields or a click on the birth-date button.
     * The save handler reads it to decide whether to send an update, then clears it.
     */
    private boolean profileEditted = false;

    /**
     * Copies the array into a new Vector. A null array leaves the previous items in place, but the
     * host reference is replaced either way.
     */
    public static UsersAdapter getInstances(Users[] _items, Alvinex _G) {

        if (global == null) {
            global = new UsersAdapter();
        }

        if (_items != null) {
            int nbItem = _items.length;

            items = new Vector(nbItem);
            for (int i = 0; i < nbItem; i++)
                items.addElement(_items[i]);
        }

        G = _G;// Alvinex
        return global;
    }

    private static Vector userAddresses = null;

    /**
     * Stores the given vector without copying it, so items and userAddresses refer to the same
     * object, and callers' later changes to it show up here.
     */
    public static UsersAdapter getInstances(Vector _items, Alvinex _G) {

        if (global == null) {
            global = new UsersAdapter();
        }

        items = userAddresses = _items;
        G = _G;// Alvinex

        return global;
    }

    //update userAddress list after eventual deletion or addition in that list.
    public void setUserAddressesList(Vector _userAddresses){
        // Replaces only the address list. items keeps pointing at the vector passed to
        // getInstances.
        userAddresses = _userAddresses;
    }


    /**
     * Renders the profile form of the user at the given index.
     *
     * @param idx index of the user in the item list
     * @param targetForm the screen the profile is added to
     * @param imgLoader loader for the avatar image
     * @param emptyMsg message shown when there is no user
     */
    public void initDetail(int idx, final AlvinexScreen targetForm, final ImageLoadController imgLoader, final String emptyMsg) {
        // Stays null when the list is missing or empty, which selects the empty-message branch. A
        // non-empty list with idx outside 0..size-1 makes elementAt throw.
        Users currentPerson = null;

        if ((items != null) && (items.size() > 0))
            currentPerson = (Users) items.elementAt(idx);

        if (currentPerson != null) {

            final Users users = currentPerson;
            //render all labels and contents from the Users object
            G.runOnUiThread(new Runnable() {
                public void run() {
                    LinearLayout myProfileRow =
                        (LinearLayout) LinearLayout.inflate(G, R.layout.registerlayout, null);

                    final ImageView imageContainer = (ImageView)myProfileRow.findViewById(R.id.registeravatar);
                    // The avatar starts disabled and is enabled only while the form is in edit
                    // mode, so the tap that opens the picture dialog works only then.
                    imageContainer.setEnabled(false);
                    if(users.getProfilePicImg() != null)
                        imageContainer.setImageDrawable(users.getProfilePicImg());
                    else
                        imageContainer.setImageResource(R.drawable.avatar);

                    // With no cached drawable, the loader is given a one-element list and this
                    // ImageView to fill. The default avatar set above shows until the load
                    // completes.
                    if ( users.getProfilePicImg() == null ) {
                        Vector tmp = new Vector();
                        tmp.addElement(users);
                        imgLoader.load(tmp, new ImageView[] { imageContainer }, 0,0, false);
                    }

                    // The picture dialog is kept on the host and reused across renders: it is
                    // created once, and later renders only reset it before it is re-initialised
                    // for this avatar.
                    if(G.takepicturedialog == null)
                        G.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                G.takepicturedialog = new TakePictureDialog(G);
                            }
                        });
                    else
                        G.takepicturedialog.reset();

                    // The callback passes the chosen file's name and data to updateAvatar. It
                    // sends nulls if the dialog reference has been cleared by then.
                    G.takepicturedialog.init(imageContainer, new Runnable() {
                        @Override
                        public void run() {
                            G.usersController.updateAvatar
                                ((G.takepicturedialog == null ? null : G.takepicturedialog.getFilename()),
                                (G.takepicturedialog == null ? null : G.takepicturedialog.getFileData()));
                        }
                    });

                    imageContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            G.takepicturedialog.show();
                        }
                    });

                    // The stored birth date is parsed as year-month-day and reformatted for
                    // display. Any parse or format failure keeps "-".
                    String dob = "-";
                    try {
                        dob = Extension.getFormattedDate2Date(Extension.parseDateTimeYYYYMMDD(users.getDob()));
                    }catch(Exception e){
                        //nothing to do here
                    }


                    // Indices 0-2 hold name, phone and email, with blank values shown as "-".
                    // Index 3 (the view with id reg_emailconfirm) and index 4 are used as the
                    // password and confirmation inputs. Both stay hidden until edit mode.
                    EditText[] personInfo = new EditText[5];

                    personInfo[0] =(EditText) myProfileRow.findViewById(R.id.reg_name);
                    personInfo[0].setText(users.getName().trim().equals("") ? "-" : users.getName().trim());

                    personInfo[1] =(EditText) myProfileRow.findViewById(R.id.reg_phonenumber);
                    personInfo[1].setText(users.getPhoneNumber().trim().equals("") ? "-" : users.getPhoneNumber().trim());

                    personInfo[2] =(EditText) myProfileRow.findViewById(R.id.reg_email);
                    personInfo[2].setText(users.getEmail().trim().equals("") ? "-" : users.getEmail().trim());

                    personInfo[3] =(EditText) myProfileRow.findViewById(R.id.reg_emailconfirm);
                    personInfo[3].setVisibility(View.GONE);
                    personInfo[3].setHint("password");
                    personInfo[3].setInputType(InputType.TYPE_CLASS_TEXT | 129);

                    personInfo[4] =(EditText) myProfileRow.findViewById(R.id.reg_password);
                    personInfo[4].setHint("password confirmation");
                    personInfo[4].setInputType(InputType.TYPE_CLASS_TEXT | 129);
                    personInfo[4].setVisibility(View.GONE);

                    for (int i = 0; i < personInfo.length; i++) {

                        personInfo[i].setTypeface(Alvinex.typefaceGothamLight, Typeface.NORMAL);
                        personInfo[i].setEnabled(false);
                        // The watchers are attached only after the initial setText calls, so
                        // filling the form does not count as an edit.
                        personInfo[i].addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                profileEditted = true;
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    }


                    // Spinner position 0 is "male" and 1 is "female". The save handler compares
                    // the selected string against the user's stored gender.
                    String[] arrayRes = new String[]{"male", "female"};
                    ArrayAdapter spinnerAdapter = new ArrayAdapter(G, R.layout.registergenderspinner, arrayRes);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    final Spinner gender = (Spinner)myProfileRow.findViewById(R.id.reg_genderoption);
                    gender.setAdapter(spinnerAdapter);
                    gender.setPrompt("gender");

                    gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
                            // Child 0 of the spinner is the view showing the current selection,
                            // restyled here so it uses the app typeface.
                            TextView selectedText = (TextView) parent.getChildAt(0);
                            if (selectedText != null) {
                                selectedText.setTypeface(Alvinex.typefaceGothamLight);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                    // Anything other than "male" after lower-casing and trimming selects position
                    // 1, including an empty string.
                    gender.setSelection(
                        users.getGender().toLowerCase().trim().equals("male") ? 0 : 1
                    );

                    gender.setEnabled(false);

                    final Button dobDateChooser = (Button)myProfileRow.findViewById(R.id.reg_doboption);
                    dobDateChooser.setTypeface(Alvinex.typefaceGothamLight, Typeface.NORMAL);

                    // The listener is stored on the host, whose date dialog is expected to use it.
                    // It writes the picked date back into the button in the server's
                    // year-month-day form.
                    G.mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year,
                            int monthOfYear,
                            int dayOfMonth) {

                            // DatePicker months are zero-based, so 1 is added and single digits
                            // are padded. For example, year 1990, monthOfYear 0 and dayOfMonth 5
                            // become "1990-01-05".
                            String currentDateToServer =
                                    year +
                                    "-" +
                                    ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) +
                                    "-" +
                                    ((dayOfMonth) < 10 ? "0" + dayOfMonth : dayOfMonth);

                            dobDateChooser.setText(currentDateToServer);
                        }
                    };

                    dobDateChooser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Opening the date picker alone counts as an edit, because the button
                            // is not covered by the text watchers.
                            profileEditted = true;
                            // date picker dialog
                            G.removeDialog(12);
                            G.showDialog(12);
                        }
                    });

                    dobDateChooser.setEnabled(false);
                    dobDateChooser.setText(dob);

                    // The registration-only title and legal links are hidden so that the shared
                    // register layout serves as a profile view.
                    myProfileRow.findViewById(R.id.registertitle2).setVisibility(View.GONE);
                    myProfileRow.findViewById(R.id.registertermofservices).setVisibility(View.GONE);
                    myProfileRow.findViewById(R.id.registerprivacypolicy).setVisibility(View.GONE);

                    targetForm.addViewToLinear(myProfileRow);

                    // The edit and save buttons take turns in the header action bar. Each click
                    // handler removes all header views and adds the other button.
                    final ImageView editProfileButton = new ImageView(G);
                    editProfileButton.setImageResource(R.drawable.edit_corner_button_state);
                    editProfileButton.setClickable(true);
                    editProfileButton.setAdjustViewBounds(true);
                    editProfileButton.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,
                        LinearLayout.LayoutParams.MATCH_PARENT)
                    );

                    final ImageView saveProfileButton = new ImageView(G);
                    saveProfileButton.setImageResource(R.drawable.save_corner_button_state);
                    saveProfileButton.setClickable(true);
                    saveProfileButton.setAdjustViewBounds(true);
                    saveProfileButton.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,
                        LinearLayout.LayoutParams.MATCH_PARENT)
                    );

                    editProfileButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            // Every field, including the two hidden password inputs, is enabled
                            // and made visible.
                            for (int i = 0; i < personInfo.length; i++) {
                                personInfo[i].setEnabled(true);
                                personInfo[i].setVisibility(View.VISIBLE);
                            }

                            imageContainer.setEnabled(true);
                            dobDateChooser.setEnabled(true);
                            // The raw stored date replaces the display format while editing, so
                            // that the value sent on save stays in the server's format.
                            dobDateChooser.setText(users.getDob());
                            gender.setEnabled(true);
                            // Email is disabled again after the loop, so it stays read-only in
                            // edit mode.
                            personInfo[2].setEnabled(false);

                            targetForm.getHeaderActionBar().removeAllViews();
                            targetForm.getHeaderActionBar().addView(saveProfileButton);
                        }
                    });

                    saveProfileButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // The gender spinner has no change watcher, so a changed selection is
                            // detected here by comparing it with the stored value.
                            if (!((String)gender.getSelectedItem()).equals(users.getGender().toLowerCase().trim())) {
                                profileEditted = true;
                            }

                            if (profileEditted) {
                                // On a mismatch, the method returns before any of the reset below,
                                // so the form stays in edit mode with the focus on the
                                // confirmation field.
                                if(!personInfo[3].getText().toString().equals(personInfo[4].getText().toString())){
                                    Toast.makeText(G, "Password confirmation do not match!", Toast.LENGTH_LONG).show();
                                    Extension.getFocus(personInfo[4]);
                                    return;
                                }
                                // A blank or whitespace-only password is sent as null, and any
                                // other password is sent trimmed.
                                String finalPassword = personInfo[3].getText().toString();
                                G.gaTracker.sendEvent("button", "pressed", "updateProfile", 0L);
                                // Only the token, name, birth-date text, gender and phone come
                                // from the form. The other arguments are fixed empty strings or
                                // nulls.
                                G.usersController.updateProfileInfo(
                                    Alvinex.currentUser.getToken(),
                                    personInfo[0].getText().toString(),
                                    dobDateChooser.getText().toString(),
                                    ((String)gender.getSelectedItem()).equals("male") ? "male" : "female",
                                    "",
                                    personInfo[1].getText().toString(),
                                    "",
                                    null,
                                    null,
                                    null,
                                    null,
                                    "",
                                    (finalPassword.trim().equals("") ? null : finalPassword.trim()),
                                    null
                                );
                            }

                            for (int i = 0; i < personInfo.length; i++) {
                                personInfo[i].setEnabled(false);
                            }

                            imageContainer.setEnabled(false);

                            dobDateChooser.setEnabled(false);
                            // The button text is read here after the update call has already sent
                            // it. Only then is it turned back into the display format, with "-"
                            // when it does not parse.
                            String dob = "-";
                            try {
                                dob = Extension.getFormattedDate2Date(Extension.parseDateTimeYYYYMMDD(dobDateChooser.getText().toString()));
                            }catch(Exception e){
                                //nothing to do here
                            }
                            dobDateChooser.setText(dob);
                            gender.setEnabled(false);

                            // The password inputs are hidden again, but their text is not cleared.
                            personInfo[3].setVisibility(View.GONE);
                            personInfo[4].setVisibility(View.GONE);

                            targetForm.getHeaderActionBar().removeAllViews();
                            targetForm.getHeaderActionBar().addView(editProfileButton);

                            // The flag is shared across saves, so clearing it here means the next
                            // save sends nothing unless new edits are made.
                            profileEditted = false;
                        }
                    });
                    // The edit button is the first view placed in the header, and it starts the
                    // edit/save toggle.
                    targetForm.getHeaderActionBar().setVisibility(View.VISIBLE);
                    targetForm.getHeaderActionBar().addView(editProfileButton);

                }
            });
        }
        else {
            // With no user, the empty message is built on the calling thread and only attached on
            // the UI thread.
            TextView emptyTxt = new TextView(G);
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
     * Create User Address List
     *
     * @param targetFieldManager the layout the rows are added to
     * @param emptyMsg message shown when there is no address
     */
    public void initUserAddressesList(
        final LinearLayout targetFieldManager, final String emptyMsg,
            final ImageLoadController imgLoader, final View.OnClickListener moreAction,
            boolean fromPreviousCache) {

        // A null or empty address vector falls through to the clickable empty message at the end
        // of the method.
        if ((userAddresses != null) && (userAddresses.size() > 0)) {

            int nbUserAddresses = userAddresses.size();

            // A re-render from cache starts over at the first address. Otherwise rendering resumes
            // after the rows already shown, so each call appends one more page.
            if (fromPreviousCache == true) {
                G.usersController.currentNbUserAddressView = 0;
            }

            int offsetIteration = G.usersController.currentNbUserAddressView;


            // Rows from the current offset to the end of the vector are built, and the shared
            // counter is advanced once for each row.
            for (int i = offsetIteration; i < nbUserAddresses; i++) {

                // A per-row copy of the index, so each click listener opens the address it was
                // built for.
                final int idx = i;

                final UserAddresses currentUserAddresses = (UserAddresses) userAddresses.elementAt(idx);

                final LinearLayout userAddressesRow =
                    (LinearLayout) LinearLayout.inflate(G, R.layout.rowaddress, null);

                // The row background changes on focus gain and loss, to mark the focused row.
                userAddressesRow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View arg0, boolean arg1) {
                        if (arg1) {
                            userAddressesRow.setBackgroundColor(0xFFD4D4D4);
                        } else {
                            userAddressesRow.setBackgroundResource(R.drawable.stdbgwithborder);
                        }
                    }
                });

                userAddressesRow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // In map state 25, a tap asks for confirmation and then calls
                        // showDeliveryTime for this index. In every other state it opens the
                        // address detail instead.
                        if(G.CURRENT_MAP_STATE == 25){
                            G.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog reads its title, text and confirm action from
                                    // host fields. Dialog 1 is removed before it is shown, so it
                                    // is built again with these values.
                                    G.dialog_title = "Kirim Pesanan";
                                    G.dialog_content = "Apakah pesanan anda ingin dikirim sekarang?";
                                    G.dialog_confirm_listener = new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            G.usersController.showDeliveryTime(idx);
                                        }
                                    };
                                    // confirmation dialog
                                    G.removeDialog(1);
                                    G.showDialog(1);
                                }
                            });
                        } else {
                            G.usersController.showUserAddressDetail(idx, false);
                        }
                    }
                });

                // the distance label is computed but not shown in the row
                String distanceLabel = "";

                // Distance is skipped when either host coordinate equals -999.0 or the address has
                // no valid position.
                if (G.latitude != -999.0 && G.longitude != -999.0
                    && currentUserAddresses.isValidPosition() ) {

                    int calculation =
                            (int) currentUserAddresses.distancesFrom(G.latitude, G.longitude);

                    // Whole metres under 1000 are shown in metres, and larger values are whole
                    // kilometres by integer division. For example, 850 gives "850 m", 2500 gives
                    // "2 km", and 0 leaves the label empty.
                    if (calculation >= 1) {
                        if (calculation < 1000)
                            distanceLabel = calculation + " m";
                        else
                            distanceLabel = (calculation / 1000) + " km";
                    }
                }

                String txt = currentUserAddresses.getLabel();
                TextView placesDetail1 = (TextView) userAddressesRow.findViewById(R.id.placestext1);
                placesDetail1.setText(txt);
                placesDetail1.setTypeface(Alvinex.typefaceRegular, Typeface.BOLD);

                txt = currentUserAddresses.getFull_address();
                TextView placesDetail2 = (TextView) userAddressesRow.findViewById(R.id.placestext2);
                placesDetail2.setText(txt);
                placesDetail2.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);

                txt = currentUserAddresses.getPlace_label();
                TextView placesDetail4 = (TextView) userAddressesRow.findViewById(R.id.placestext4);
                placesDetail4.setText(txt);
                placesDetail4.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);

                G.runOnUiThread(new Runnable() {
                    public void run() {
                        targetFieldManager.addView(userAddressesRow);
                    }
                });

                // Incremented once per row built, so the next non-cache call continues from here.
                G.usersController.currentNbUserAddressView++;

                // A 25 ms pause after each row. An interrupt only ends that pause early and is
                // otherwise ignored.
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                }
            }

            boolean isMorePossible = false;

            // More pages are assumed only when this call rendered exactly one interval of rows.
            // For example, with an interval of 10, size 20 and offset 10, the rows rendered are
            // 10, so the "more" action is offered. With size 15 the rows rendered are 5, and a
            // total count is shown instead.
            if (nbUserAddresses - offsetIteration == Alvinex.nbObjectListInterval)
                isMorePossible = true;
            else
                isMorePossible = false;


            final TextView morePlacesAction =
                (TextView) TextView.inflate(G, R.layout.showmoretext, null);

            morePlacesAction.setText((isMorePossible)? "tampilkan lebih banyak lokasi" : "total "+nbUserAddresses+ " lokasi");
            morePlacesAction.setTypeface(Alvinex.typefaceRegular, Typeface.BOLD);
            morePlacesAction.setFocusable(true);
            morePlacesAction.setPadding(Extension.convertDipToPx(G, 10) , Extension.convertDipToPx(G, 10) ,
                Extension.convertDipToPx(G, 10) , Extension.convertDipToPx(G, 10) );

            morePlacesAction.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View arg0, boolean arg1) {
                    if (arg1) {
                        morePlacesAction.setBackgroundColor(0xFFF1BE31);
                    } else {

                        morePlacesAction.setBackgroundResource(R.drawable.stdbgwithborder3);
                    }
                }
            });

            // The footer is clickable only when more pages are assumed. Otherwise it is just a
            // text label.
            if (isMorePossible) {
                morePlacesAction.setOnClickListener(moreAction);
            }

            G.runOnUiThread(new Runnable() {

                public void run() {
                    targetFieldManager.addView(morePlacesAction);
                }
            });

            return;
        }

        // The empty message gets the same focus styling as the paging footer and runs the same
        // more-action when tapped.
        TextView emptyTxt = (TextView) TextView.inflate(G, R.layout.bottomscreentext, null);

        emptyTxt.setText(emptyMsg);
        emptyTxt.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);

        emptyTxt.setFocusable(true);
        emptyTxt.setPadding(Extension.convertDipToPx(G, 10) , Extension.convertDipToPx(G, 10) ,
            Extension.convertDipToPx(G, 10) , Extension.convertDipToPx(G, 10) );
        emptyTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    emptyTxt.setBackgroundColor(0xFFF1BE31);

                } else {

                    emptyTxt.setBackgroundResource(R.drawable.stdbgwithborder3);
                }
            }
        });

        emptyTxt.setOnClickListener(moreAction);

        G.runOnUiThread(new Runnable() {
            public void run() {
                targetFieldManager.addView(emptyTxt);
            }
        });
    }


    /**
     * UserAddresses Detail.
     *
     * @param targetForm        Reference to the Form that UserAddresses detail will be rendering
     * @param currentUserAddress   the UserAddresses that will be rendered
     * @param imgLoader Reference to the ImageLoadController instance
     * @param emptyMsg message shown when there is no address
     */
    public void initUserAddressDetail(final AlvinexScreen targetForm,
        final UserAddresses currentUserAddress, final ImageLoadController imgLoader,
            final String emptyMsg) {

        // A null address shows emptyMsg instead of the detail layout.
        if (currentUserAddress != null) {
            //render all label and content from currentUserAddress Object
            final LinearLayout userAddressDetail =
                (LinearLayout) LinearLayout.inflate(G, R.layout.detailuseraddress, null);

            String txt = currentUserAddress.getLabel();
            TextView placesDetail1 = (TextView) userAddressDetail.findViewById(R.id.placestext1);
            placesDetail1.setText(txt);
            placesDetail1.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
            placesDetail1.setGravity(Gravity.CENTER_HORIZONTAL);

            txt = currentUserAddress.getFull_address();
            TextView placesDetail2 = (TextView) userAddressDetail.findViewById(R.id.placestext2);
            placesDetail2.setText(txt);
            placesDetail2.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
            placesDetail2.setGravity(Gravity.CENTER_HORIZONTAL);

            txt = currentUserAddress.getPlace_label();
            TextView placesDetail3 = (TextView) userAddressDetail.findViewById(R.id.placestext3);
            // The nearest-store label is shown after a fixed prefix and a line break.
            placesDetail3.setText("Nearest store : \n" + txt);
            placesDetail3.setGravity(Gravity.CENTER_HORIZONTAL);
            placesDetail3.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);

            // Despite its name, this button uses the trash drawable and triggers address deletion.
            final CustomButton addProductOrderButton = new CustomButton(G);
            addProductOrderButton.setCustomSetting(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    R.drawable.trash_corner_button,
                    R.drawable.trash_corner_button,
                    true
            );
            addProductOrderButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    G.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            G.dialog_title = "Delete Address";
                            G.dialog_content = "Are you sure want to delete this address?";
                            // Confirming deletes by the address id, not by its position in the
                            // list. The list can be refreshed afterwards through
                            // setUserAddressesList.
                            G.dialog_confirm_listener = new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    G.usersController.deleteUserAddresses(currentUserAddress.getId());
                                }
                            };
                            // confirmation dialog
                            G.removeDialog(1);
                            G.showDialog(1);
                        }
                    });
                }
            });

            // The header button and the detail layout are attached together in one UI-thread task.
            G.runOnUiThread(new Runnable() {
                public void run() {
                    targetForm.getHeaderActionBar().setVisibility(View.VISIBLE);
                    targetForm.getHeaderActionBar().addView(addProductOrderButton);

                    targetForm.addViewToLinear(userAddressDetail);
                }
            });

        } else {
            TextView emptyTxt = (TextView) TextView.inflate(G, R.layout.bottomscreentext, null);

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
     * UserAddresses Detail.
     *
     * @param targetForm        Reference to the Form that the address detail will be rendering
     * @param idx               the address index that will be rendered
     * @param imgLoader Reference to the ImageLoadController instance
     * @param emptyMsg message shown when there is no address
     */
    public void initUserAddressDetail(final AlvinexScreen targetForm, final int idx, final ImageLoadController imgLoader, final String emptyMsg) {

            // A null address vector gives a null address and therefore the empty message. An idx
            // outside the vector's range makes elementAt throw.
            UserAddresses currentUserAddress =
                (userAddresses == null ? null : (UserAddresses) userAddresses.elementAt(idx));

            initUserAddressDetail(targetForm, currentUserAddress, imgLoader, emptyMsg);
    }

}
