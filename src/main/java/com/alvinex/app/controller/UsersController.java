/*
 * Drives the app's user-facing flows: login, logout, registration, viewing and editing the
 * profile, saved delivery addresses, ordering, feedback and invitations. Screen changes follow one
 * pattern: build a fresh UsersScreen, copy internal_state into previous_state, set a new numeric
 * state, and call showNextForm with a transition code chosen from the previous state. Server work
 * runs through anonymous AlvinexServerAction subclasses in three stages. prepareDataBody fills a
 * one-slot response array, processDataBody parses the JSON and records an intermediateState, and
 * updateUIBody reports the outcome on the UI thread through the Activity's dialog_title,
 * dialog_content and managed dialog 0. Fetched profile and address data stays in this controller's
 * Vectors and Hashtables for the screen code to read back. Login writes cached entries to the
 * Activity's settings database, and logout clears them.
 */
package com.alvinex.app.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.fb.FacebookInterface;
import com.alvinex.android.pushnotification.ServerUtilities;
import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.model.Items;
import com.alvinex.app.model.UserAddresses;
import com.alvinex.app.model.Users;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.MenuFragment;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.UsersScreen;
import com.alvinex.customjson.JSONObjectSafe;
import com.google.android.gcm.GCMRegistrar;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersController
{   
    public Hashtable userBrandList = null;
    
    /**
     * The screen builder most recently created by a show method. Server callbacks such as those in
     * showProfile and showListUserAddresses read this field when they run, not when the call
     * began, so they use whichever UsersScreen was assigned last.
     */
    private UsersScreen screen = null;

    public  int currentPersonNavigation = 0;
    public  String personSearchKeyword = "";
    public  int currentNbPersonView = 0;
    /**
     * Set only by showProfile, and only when it moves into state 18. Repeated profile calls while
     * already in that state keep the id recorded on entry.
     */
    public  int currentSelectedProfileId = 0;
    public  int currentSelectedPersonIndex = 0;

    /**
     * Holds the displayed profile as a single element at index 0: either a Users built from the
     * server reply or the shared current user object. It is null before loading, after showProfile
     * runs without cache, and after a parse failure. updateAvatar reads element 0 from it.
     */
    private Vector profilePerson = null;
    /**
     * The person list and its id cross-check table are only stored and returned through the
     * accessors below; nothing in this class fills them.
     */
    private Vector listPerson = null;
    private Hashtable listPersonCrosscheck = null;
    
    /**
     * Saved delivery addresses, in server order with duplicate ids dropped. Indices into this
     * Vector are what showUserAddressDetail, showDeliveryTime and processOrder receive, so it has
     * to hold the same list that was on screen when the user picked an entry.
     */
    private Vector listUserAddress = null;
    /**
     * Reset to zero in showListUserAddresses when a first page, not a further page, is fetched
     * from the server.
     */
    public  int currentNbUserAddressView = 0;
    /**
     * Index into listUserAddress of the address being worked on. showUserAddressDetail writes it
     * on first entry to state 30, and showDeliveryTime writes it on every call.
     */
    public  int currentSelectedUserAddress = 0;
    private boolean saveUserAddressResult = false;
   
    /**
     * Stays -1 until getShippingCost parses a value from the server or setShippingCost assigns
     * one, so -1 means no cost is known yet.
     */
    public  int shippingCost = -1;
    
    /**
     * Coordinates the two ways a logout can finish. Cancelling the progress dialog sets it to true
     * and shows the intro screen at once. The background logout then sees true and does not show
     * the intro a second time. logoutUser resets it to false on entry.
     */
    private boolean forceLogout = false;
    /**
     * Server-supplied text shared between the background and UI stages of sendOrder and
     * saveUsersAddress. processDataBody stores it, and the runnable posted from updateUIBody shows
     * it as the dialog body. Overlapping calls write to the same field.
     */
    private String message;
    
    /**
     * Set to true by showProfile; nothing else in this class reads or changes it.
     */
    private boolean currentProfileIsVisible = true;
    
    /**
     * State recorded when showUserAddressDetail first enters state 30, so repeated detail calls
     * keep the state from before the detail screen. It starts at 29, the state that
     * showListUserAddresses sets.
     */
    private int userAddressDetailPreviousValidState = 29;
    // <editor-fold defaultstate="collapsed" desc="Controller Main Variable">

    private Alvinex mainProcess;

    /**
     * A constructor method using a single param.
     * @param G A master Alvinex Activity Reference
     */
    public UsersController(Alvinex G) {
        // The Activity is kept for the controller's lifetime. Navigation calls, dialogs and server
        // actions in this class all go through it, so it must not be null.
        mainProcess = G;
    }

    //setter
    public void setShippingCost(int shippingCost){this.shippingCost = shippingCost;}
    /**
     * Returns the id table used to drop duplicate addresses; it is null until
     * showListUserAddresses loads a first page.
     */
    public Hashtable getListUserAddressCrosscheck() {
        return listUserAddressCrosscheck;
    }

    /**
     * Replaces the duplicate-check table by reference. A table that does not match listUserAddress
     * will let duplicates through, or hide new ids, on the next further-page load.
     */
    public void setListUserAddressCrosscheck(Hashtable listUserAddressCrosscheck) {
        this.listUserAddressCrosscheck = listUserAddressCrosscheck;
    }
    
    /**
     * Returns the stored Vector itself, not a copy, so callers that modify it change what
     * processOrder and the detail screens index into.
     */
    public Vector getListUserAddress() {
        return listUserAddress;
    }

    /**
     * Stores the given Vector by reference in place of the loaded address list.
     */
    public void setListUserAddress(Vector listUserAddress) {
        this.listUserAddress = listUserAddress;
    }

    /**
     * Maps each loaded address id, as a string, to the marker "OK". showListUserAddresses consults
     * it before adding an address, so a repeated id is kept once. It is recreated together with
     * listUserAddress on each first-page load.
     */
    private Hashtable listUserAddressCrosscheck;
    
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Controller : Order">

  
    public void showDeliveryScreen ()
    {
        // Moves to state 23 and shows the delivery form. A fresh UsersScreen is built first
        // because the form comes from it. The state pair is updated before showNextForm so the
        // transition code can depend on where the user came from.
        screen = new UsersScreen (this);
        // previous_state must be copied before internal_state is overwritten. With the two lines
        // swapped, previous_state would become 23, which is in the list below, so the test would
        // pick 3 on every call.
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 23;
        
        // The third argument is 3 when the previous state is one of 8, 5, 11, 25, 23 or 18, and 1
        // otherwise. For example, arriving from state 18 gives 3 and arriving from state 2 gives
        // 1. showOrderScreen and showListUserAddresses test the same set of states.
        mainProcess.showNextForm (
            screen.getGuiDeliveryScreen(),
            0,
        (    mainProcess.previous_state == 8 ||
            mainProcess.previous_state  == 5  ||
            mainProcess.previous_state  == 11  ||
            mainProcess.previous_state  == 25  ||
            mainProcess.previous_state  == 23  ||
            mainProcess.previous_state  == 18  
        )  ? 3 : 1);
    }
    /**
     * Moves to state 25 and shows the cart list built by UsersScreen, using the same
     * previous-state test as showDeliveryScreen to pick transition 3 or 1.
     */
    public void showOrderScreen ()
    {
        screen = new UsersScreen (this);
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 25;
        
        mainProcess.showNextForm (
            screen.getListCartScreen(),
            0,
        (    mainProcess.previous_state == 8 ||
            mainProcess.previous_state  == 5  ||
            mainProcess.previous_state  == 11  ||
            mainProcess.previous_state  == 25   ||
            mainProcess.previous_state  == 23  ||
            mainProcess.previous_state  == 18  
        )  ? 3 : 1);
        
    }
    
    /**
     * Sends one order to the server for the logged-in user and reports the result. Item ids and
     * quantities arrive as comma-separated strings built by processOrder. On success the cart is
     * emptied and the transaction list is shown; otherwise the server's message or a connection
     * message is displayed.
     */
    public void sendOrder(final String orderItemList,final String orderQtyList, final String userAddressId,
            final double distance,final String itemsNotesEachIds,final String optionalNotes ,final String from_devices,
            final String scheduled_time)
    {         
        new AlvinexServerAction ()
        {
            @Override
            protected void prepareDataBody(ServerConnection conn) throws Exception
            {
                    // A one-slot array carries the reply from this background stage to
                    // processDataBody, which reads index 0.
                    GA_serverResponse = new String[1];
                    // Alvinex.currentUser must already hold a token from loginUser; the remaining
                    // arguments are passed through unchanged.
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).orderTransaction(
                            Alvinex.currentUser.getToken(), orderItemList,orderQtyList,userAddressId, distance, itemsNotesEachIds,optionalNotes ,from_devices,
                            scheduled_time);
            }

            @Override
            protected void processDataBody(String[] responseFromServer) throws Exception
            {
                try
                {
                    // The message is stored before the status test so both the success and the
                    // failure dialogs can show the server's own text.
                    JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                    message =(responseJSON.getString("message")); 
                    // Only the exact status "20", after trimming, counts as success (state 0). Any
                    // other status gives 1, and a JSON parse error gives 2. States 1 and 2 both
                    // end in the failure dialog below.
                    if (responseJSON.getString("status").trim().equals("20"))
                        intermediateState = 0;
                    else
                    {
                        intermediateState = 1;
                    }
                }
                catch (JSONException ex)
                {
                    System.out.println ("[Send Order Error] " + ex.getMessage ());
                    intermediateState = 2;
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                // A processing result of 1 means the reply was handled and intermediateState is
                // meaningful. Any other value is reported as a lost connection.
                if (dataProcessingResult == 1)
                {
                    if (intermediateState == 0)
                    { 
                        // Dialogs and views belong to the UI thread, so the outcome is posted with
                        // runOnUiThread.
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() 
                            {
                                mainProcess.dialog_title = "2131427354 Order";
                                mainProcess.dialog_content = message;
           
                                // Removing dialog 0 before showing it discards the Activity's
                                // cached instance. onCreateDialog then builds it again with the
                                // new title and content instead of reusing the earlier text.
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                // itemsCart and itemsCartQty Reset
                                if(mainProcess.itemsController.getItemsCart() != null)
                                    mainProcess.itemsController.getItemsCart().clear();
                                // Both cart tables are cleared in place after a successful order;
                                // a null table is skipped.
                                if(mainProcess.itemsController.getItemsCartQty() != null)
                                    mainProcess.itemsController.getItemsCartQty().clear();
                                
                                // Go To List Transaction Page if Order Success
                                mainProcess.previous_state = mainProcess.internal_state;
                                // State 33 is set just before the transaction list is shown, so
                                // that screen's code runs with the new state in place.
                                mainProcess.internal_state = 33;                    
                                // The arguments null, false, false and -1 go unchanged to
                                // showListTransaction, which decides their meaning.
                                mainProcess.transactionController.showListTransaction (null, false, false,-1);
                            }
                        });
                        
                    }
                    else
                    {
                        // Covers both a status other than "20" and a JSON parse error, because the
                        // test above only separates 0 from the other states.
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "2131427354 Order";
                                mainProcess.dialog_content = message;
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                            }
                        });
                        
                    }                    
                }
                else
                {  
                    // Reached when processing reported anything other than 1; a fixed no-signal
                    // text is shown.
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
    }
   
    
    
    /**
     * Sends an email through the server for the logged-in user and reports the result only through
     * dialog 0.
     */
    public void sendRawEmail(final String email, final String subject, final String messages, final AlvinexScreen callerScreen)
    {
        new AlvinexServerAction ()
        {
            @Override
            protected void prepareDataBody(ServerConnection conn) throws Exception
            {
                    GA_serverResponse = new String[1];
                    // A separator and a fixed sent-from line are appended here, so callers pass
                    // only the user's own text. The token ties the mail to the logged-in account.
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).miscSendEmail(
                            Alvinex.currentUser.getToken(), email, subject, messages + "\n\n------------------\nSent From Android");
            }

            @Override
            protected void processDataBody(String[] responseFromServer) throws Exception
            {
                try
                {
                    JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                    // Success is status "20". Other statuses give state 1 and a JSON error gives
                    // 2, and both lead to the same error dialog.
                    if (responseJSON.getString("status").trim().equals("20"))
                        intermediateState = 0;
                    else
                    {
                        intermediateState = 1;
                    }
                }
                catch (JSONException ex)
                {
                    System.out.println ("[Send Email Error] " + ex.getMessage ());
                    intermediateState = 2;
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    if (intermediateState == 0)
                    {  
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "User Send Email";
                                mainProcess.dialog_content = "Your email has been sent !";
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                            }
                        });
                    }
                    else
                    {
                        // States 1 and 2 share this branch, so a rejected send and an unreadable
                        // reply look the same to the user.
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "User Send Email";
                                mainProcess.dialog_content = "Error when sending email !";
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                            }
                        });
                        
                    }                    
                }
                else
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
    }

    
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Controller : User (Vector, Hashtable, get,set)">
    public Vector getListPerson() {
        // The person-list accessors return and replace the stored references directly; nothing
        // here copies or checks them.
        return listPerson;
    }

    public Vector getProfilePerson() {
        return profilePerson;
    }
    
    public Hashtable getListPersonCrosscheck() {
        return listPersonCrosscheck;
    }

    public Alvinex getMainProcess() {
        return mainProcess;
    }

    public void setListPerson(Vector listPerson) {
        this.listPerson = listPerson;
    }

    public void setListPersonCrosscheck(Hashtable listPersonCrosscheck) {
        this.listPersonCrosscheck = listPersonCrosscheck;
    }

    /**
     * Whatever Vector is stored here is what updateAvatar reads element 0 from, so index 0 should
     * hold a Users.
     */
    public void setProfilePerson(Vector currentProfilePerson) {
        this.profilePerson = currentProfilePerson;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Controller : User (Register, Login, Activation, Password)">

    public void showRegisterScreen(boolean getCached, int registerFromThirdPartyMode, String optionalRegisteringMail, String optionalRegisteringPassword) {
        // Moves to state 1 and shows the registration form. The four arguments are passed through
        // to UsersScreen, and the transition code is fixed at 8. loginUser calls this with
        // third-party modes 1 and 2 for server statuses 31 and 32.
        screen = new UsersScreen( this);
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 1;
        mainProcess.showNextForm(screen.getGuiRegister(getCached, registerFromThirdPartyMode, optionalRegisteringMail, optionalRegisteringPassword),
              0, 8);
    }

    /**
     * Moves to state 22, shows the password-recovery form with transition 2, then gives focus to
     * its email field.
     */
    public void showForgotPasswordScreen() {
        screen = new UsersScreen( this);
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 22;

        AlvinexScreen currentScreen = screen.getGuiForgotPassword();

        mainProcess.showNextForm(currentScreen, 0, 2);
        
        // Focus is requested after showNextForm has placed the form. The lookup assumes the form
        // contains an EditText with id email_input; otherwise the cast or the call fails.
        Extension.getFocus( (EditText) currentScreen.getLinearView().findViewById (R.id.email_input));
    }

    /**
     * Moves to state 20 and shows the feedback form. sendFeedback calls this again after a
     * successful send, which builds a new form.
     */
    public void showFeedbackScreen() {
        screen = new UsersScreen( this);
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 20;

        AlvinexScreen currentScreen = screen.getGuiFeedbackScreen();

        mainProcess.showNextForm(currentScreen, 0, 2);
        
        // Puts the cursor in the view with id textContainer, which must be an EditText.
        Extension.getFocus( (EditText) currentScreen.getLinearView().findViewById (R.id.textContainer));
    }
    
    /**
     * Loads the terms text from the server setting terms_of_service and shows it in a form built
     * by UsersScreen. Unlike the other show methods, it leaves internal_state and previous_state
     * unchanged.
     */
    public void showPrivacyPolicyScreen() {
        screen = new UsersScreen(this);
        
        new AlvinexServerAction ()
        {
            // Carries the text from processDataBody to the UI runnable. When the server value is
            // empty, it holds a short HTML failure notice instead.
            private String returnString;
            
            @Override
            protected void prepareDataBody(ServerConnection conn) throws Exception
            {
                    GA_serverResponse = new String[1];
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).miscGetSettings("terms_of_service");
            }

            @Override
            protected void processDataBody(String[] responseFromServer) throws Exception
            {
                try
                {
                    JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                    // A reply whose terms_of_service is only whitespace trims to "" and takes the
                    // fallback branch.
                    if (!responseJSON.getString("terms_of_service").trim().equals(""))
                    {
                        returnString = responseJSON.getString("terms_of_service").trim();
                    }
                    else
                    {
                        returnString = "<b>Failed to retrieve Term of Services from server.<b/>";
                    }
                }
                catch (JSONException ex)
                {
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The form is built inside the UI runnable with transition
                                // arguments 1 and 0, once the text is known.
                                mainProcess.showNextForm(screen.getGuiPrivacyPolicyScreen(returnString), 1, 0);
                            }
                        });
                }
                else
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
        
    }
    
    /**
     * Moves to state 2 and shows the login choices. The transition is 7 when arriving from
     * registration state 1, 9 from intro state 35, and 0 otherwise. For example, a call made while
     * internal_state is 1 records 1 as previous_state and picks 7.
     */
    public void showLoginScreen() 
    {
        screen = new UsersScreen(this);
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 2;
        mainProcess.showNextForm(screen.getGuiLogin(), 0,
                (mainProcess.previous_state == 1)? 7:
                ((mainProcess.previous_state == 35)? 9:0));

        // The new-version notice in dialog 10 is shown once: the static flag is cleared right
        // after, so later login screens skip it.
        if (Alvinex.newVersionShouldInformed)
        {
        	  mainProcess.removeDialog (10);
        	  mainProcess.showDialog (10);
            Alvinex.newVersionShouldInformed = false;
        
        }
    }

    /**
     * Moves to state 3 and shows the email and password form. Transition 1 is used when coming
     * back from forgot-password state 22, and 0 otherwise.
     */
    public void showStandardLoginScreen() {
        screen = new UsersScreen( this);
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 3;

        AlvinexScreen currentScreen = screen.getGuiStandardLogin();
        
        mainProcess.showNextForm(currentScreen, 0, 
                        (mainProcess.previous_state == 22)?1: 0);
        
        // Focus on empty EditText
        EditText targetEditText = (EditText) currentScreen.getLinearView().findViewById (R.id.email_input);
        
        // If the email field already has text, focus goes to the password field instead, so the
        // cursor lands on the first field still empty.
        if (targetEditText.getText().toString().equals(""))
            Extension.getFocus( targetEditText);
        else
            Extension.getFocus( (EditText) currentScreen.getLinearView().findViewById (R.id.password_input));
    }

    /**
     * Moves to state 35 with transition 6. logoutUser returns here, and showLoginScreen picks
     * transition 9 when leaving it.
     */
    public void showIntroScreen()
    { 
        screen = new UsersScreen( this);
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 35;
        mainProcess.showNextForm(screen.getGuiIntroductionScreen(),
                0, 6);
    }

    /**
     * Moves to state 21 and shows the invitation form with transition 2.
     */
    public void showInviteFriendScreen()
    {   
        screen = new UsersScreen( this);
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 21;

        mainProcess.showNextForm(screen.getInviteFriendsScreen(),
                0, 2);
    }
   
    // loginMode: 0 = email, 1 = Facebook, 2 = token, 3 = Twitter
    public void loginUser(final int loginMode, final String optionalToken, String optionalUsername, String optionalPassword, final LinearLayout optionalPopUpScreen) 
    {
        // Parameter Validation
        boolean continueLogin = true;
        // For email login, credentials come from the arguments when both are non-blank. Otherwise
        // they come from the login_uname and login_pwd EditTexts held in the Activity's infopool.
        // Either way they are trimmed and stored on the shared current user before the empty check
        // below.
        if (loginMode == 0)
        {
            if (optionalUsername == null || optionalPassword == null || optionalUsername.trim().equals ("") || optionalPassword.trim().equals (""))
            {
                Alvinex.currentUser.setUserName( ((EditText)mainProcess.infopool.get("login_uname")).getText().toString().trim());
                Alvinex.currentUser.setPassword( ((EditText)mainProcess.infopool.get("login_pwd")).getText().toString().trim());
            }
            else
            {
                Alvinex.currentUser.setUserName( optionalUsername.trim());
                Alvinex.currentUser.setPassword( optionalPassword.trim());
            }

            // A validation failure shows dialog 0 and skips the request. For example, a username
            // of three spaces trims to "" and stops here.
            if(Alvinex.currentUser.getUserName().trim().equals ("") || Alvinex.currentUser.getPassword().trim().equals (""))
            {
                continueLogin = false;

                mainProcess.dialog_title = "Login Failed";
                mainProcess.dialog_content = "Login Failed ! Empty email or password !";
                mainProcess.removeDialog (0);
                mainProcess.showDialog(0);
            }
        }
        
        if (continueLogin)
        {
            // The cancel listener closes over this connection and calls stopControlableConnection
            // on it when the user dismisses the progress dialog.
            final ServerConnection conn = new ServerConnection ();
            // Mode 2 runs without a progress dialog. processDataBody tests the same condition
            // before dismissing mainProcess.dialog, so the two tests must stay in step.
            if (loginMode != 2)
            {
                mainProcess.dialog = ProgressDialog.show( mainProcess, 
                    "", "Processing ...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) 
                    {
                        conn.stopControlableConnection();
                        
                        if (loginMode == 2)
                        {
                            mainProcess.shootSelf();
                        }
                    }
                });
            }

            // This action passes false as the second argument of process, where most other actions
            // in this class pass true.
            new AlvinexServerAction ()
            {
                @Override
                public void cancelCurrentAction()
                {
                    super.cancelCurrentAction();
                }
                @Override
                protected void prepareDataBody(ServerConnection conn) throws Exception
                {
                    GA_serverResponse = new String[1];
                    
                    if (loginMode == 0)
                    {
                        // SETTING_KEY names the cached login reply: a mode-specific prefix plus
                        // the user's identifier, here "userjson_" followed by the email.
                        // logoutUser clears keys built with the same prefixes.
                        SETTING_KEY = "userjson_" + Alvinex.currentUser.getUserName();
                        
                        GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userLogin(Alvinex.currentUser.getUserName(), Alvinex.currentUser.getPassword());
                    }
                    else if (loginMode == 1)
                    {
                        SETTING_KEY = "userjsonFB_" + mainProcess.fbID;
                        
                        GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userLoginFB(mainProcess.fbID);
                    }
                    else if (loginMode == 3)
                    {
                        SETTING_KEY = "userjsonTW_" + mainProcess.twitterConnect.getCurrentLogInUserId();
                        
                        GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userLoginTwitter(mainProcess.twitterConnect.getCurrentLogInUserId());
                    }
                    else
                    {
                        // A token login carries no identity of its own, so the key is rebuilt from
                        // what the last successful login saved. lastLoginMode chooses the prefix
                        // and the matching stored id completes it. If no mode was saved, the key
                        // is left as it was.
                        String lastLoginMode = mainProcess.alvinexDB.getSettingItem("lastLoginMode");
                        if (lastLoginMode != null && !lastLoginMode.equals(""))
                        {
                            if (lastLoginMode.equals("0"))
                                SETTING_KEY = "userjson_" + mainProcess.alvinexDB.getSettingItem("lastEmailUsername");
                            else if (lastLoginMode.equals("1"))
                                SETTING_KEY = "userjsonFB_" + mainProcess.alvinexDB.getSettingItem("lastFacebookId");
                            else if (lastLoginMode.equals("3"))
                                SETTING_KEY = "userjsonTW_" + mainProcess.alvinexDB.getSettingItem("lastTwitterId");
                        }
                        
                        // Only the caller's token is sent; a blank reply triggers the cached
                        // fallback below.
                        GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userLoginByToken(optionalToken);
                        // Fall back to the cached user data when the server gives no answer
                        if (GA_serverResponse[0].toString().trim().equals(""))
                        {
                            // When a key is known and the settings database has a non-empty entry
                            // under it, that cached JSON replaces the blank reply, and
                            // processDataBody parses it as if the server had answered. Otherwise
                            // the reply stays empty and handling ends in the no-signal branch.
                            String[] responseJSON = new String[] {""};
                            if (!SETTING_KEY.equals(""))
                            {
                                String response = mainProcess.alvinexDB.getSettingItem(SETTING_KEY);
                                if (response != null && !response.equals(""))
                                    responseJSON[0] = response;
                            }
                            GA_serverResponse = responseJSON;
                        }
                    }
                }

                @Override
                protected void processDataBody(String[] responseFromServer) throws Exception
                {
                    // All reply handling runs inside one UI runnable because it dismisses dialogs,
                    // changes screens and registers a receiver. It reads GA_serverResponse, the
                    // array that prepareDataBody filled, rather than the responseFromServer
                    // argument.
                    mainProcess.runOnUiThread (new Runnable ()
                            {
                        @Override
                        public void run()
                        {
                            if (loginMode != 2)
                                mainProcess.dialog.dismiss();

                            try
                            {
                                JSONObjectSafe obj = new JSONObjectSafe (GA_serverResponse[0]);
                                // Status "20" is the success path. The other statuses handled are
                                // 10, 11, 12, 14, 31, 32 and 54; any other value leaves the screen
                                // as it is and shows no message.
                                if (obj.getString("status").trim().equals("20"))
                                {
                                    // A token login keeps the token it was given; the other modes
                                    // take the new token from the reply.
                                    if (loginMode != 2)
                                        Alvinex.currentUser.setToken( obj.getString("token").trim());
                                    else
                                        Alvinex.currentUser.setToken( optionalToken);

                                    // Special Case : Re-init notificationFriendsRequestCount and notificationSuggestionCount
                                    try
                                    {
                                        // Missing or non-numeric counts are ignored, and the
                                        // previous counts stay in place.
                                        mainProcess.notificationFriendsRequestCount = Integer.parseInt( obj.getString("request_count"));
                                        mainProcess.notificationSuggestionCount = Integer.parseInt( obj.getString("suggestion_count"));
                                    }
                                    catch (Exception ex)
                                    {
                                    }

                                    // Ownself Data Filling
                                    try
                                    {
                                        // The profile fields share one try block. If parsing the
                                        // id fails, the name after it is not set, but login still
                                        // goes on.
                                        Alvinex.currentUser.setProfilePicUrl( (obj.has("avatar_path") && !obj.getString("avatar_path").equals(""))?(
                                            obj.getString("avatar_path")) : "");
                                        Alvinex.currentUser.setId( Integer.parseInt(obj.getString("id")) );
                                        Alvinex.currentUser.setName (obj.getString("name")); 
                                    }
                                    catch (Exception ex)
                                    {
                                    }

                                    // The user is marked as filled whether or not the block above
                                    // succeeded.
                                    Alvinex.currentUser.setAllDataFilled(true);
                                    
                                    // Twitter and Facebook credentials in the reply are copied to
                                    // the Activity only when present, each trimmed and passed
                                    // through finalizeJSONStringObject.
                                    if (obj.has("tw_id"))
                                        mainProcess.twitterConnect.setOauthUserId (Extension.finalizeJSONStringObject(obj.getString("tw_id").trim()));
                                    if (obj.has("tw_oauth_token"))
                                        mainProcess.twitterConnect.setOauthToken (Extension.finalizeJSONStringObject(obj.getString("tw_oauth_token").trim()));
                                    if (obj.has("tw_oauth_token_secret"))
                                        mainProcess.twitterConnect.setOauthTokenSecret (Extension.finalizeJSONStringObject(obj.getString("tw_oauth_token_secret").trim()));
                                    if (obj.has("tw_screen_name"))
                                        mainProcess.twitterConnect.setOauthScreenName (Extension.finalizeJSONStringObject(obj.getString("tw_screen_name").trim()));
                                    
                                    if (obj.has("fb_id"))
                                        mainProcess.fbID = Extension.finalizeJSONStringObject(obj.getString("fb_id").trim());
                                    if (obj.has("fb_screen_name"))
                                        mainProcess.fbScreenName = Extension.finalizeJSONStringObject(obj.getString("fb_screen_name").trim());
                                    if (obj.has("fb_access_token"))
                                        FacebookInterface.fbSavedAccessToken = Extension.finalizeJSONStringObject(obj.getString("fb_access_token").trim());
                                    
                                    // Third-party logins have no typed username, so one is
                                    // derived. Mode 1 takes the Facebook email field; mode 3 takes
                                    // the Twitter screen name with a fixed email-like suffix
                                    // added. resendActivation later sends this name.
                                    if (loginMode == 1)
                                        Alvinex.currentUser.setUserName( mainProcess.facebookConnect.getFBUserInfo("email"));
                                    else  if (loginMode == 3) 
                                        Alvinex.currentUser.setUserName( mainProcess.twitterConnect.getCurrentLogInUserScreenName() + "@twitter.com"); // Simulate Email-like Account

                                    // Save Parameter to SETTING DB
                                    if (mainProcess.alvinexDB != null)
                                    {
                                        // lastLoginMode is written for modes other than 2, so a
                                        // token login leaves the earlier mode in place. Together
                                        // with the matching stored id, this lets the next token
                                        // login rebuild the same cache key. Example: an email
                                        // login stores "0" and the email, and a later token login
                                        // builds "userjson_" plus that email.
                                        try
                                        {
                                            if (loginMode != 2)
                                                mainProcess.alvinexDB.setSettingItem("lastLoginMode", "" + loginMode);
                                            if (loginMode == 0)
                                                mainProcess.alvinexDB.setSettingItem("lastEmailUsername", Alvinex.currentUser.getUserName());
                                            if (loginMode == 1)
                                                mainProcess.alvinexDB.setSettingItem("lastFacebookId", mainProcess.fbID);
                                            if (loginMode == 3)
                                                mainProcess.alvinexDB.setSettingItem("lastTwitterId", mainProcess.twitterConnect.getCurrentLogInUserId());
                                            // The token is saved after each success, token logins
                                            // included, so the settings hold the newest token.
                                            mainProcess.alvinexDB.setSettingItem("lastToken", Alvinex.currentUser.getToken());
                                        }
                                        catch (Exception ex)
                                        {
                                        }
                                    }

                                    // Retrieve Avatar
                                    final int currentUserId = Alvinex.currentUser.getId();
                                    // The avatar is downloaded on a separate thread so the UI
                                    // runnable does not wait on network reads. The user id
                                    // captured just before lets the loop stop if another user logs
                                    // in meanwhile.
                                    new Thread (new Runnable ()
                                            {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                if (!Alvinex.currentUser.getProfilePicUrl().trim().equals(""))
                                                {
                                                    // At most five attempts. The loop stops early once
                                                    // an image is set or the current user's id changes,
                                                    // and each attempt waits 100 ms after downloading.
                                                    for (int i = 0;(Alvinex.currentUser.getProfilePicImg() == null && currentUserId == Alvinex.currentUser.getId() && i < 5);i++)
                                                    {
                                                        byte[] avatarPic = ServerConnection.getResponse (
                                                                ServerConnection.makeConnection (Alvinex.currentUser.getProfilePicUrl().trim(), null));
                                                        // A reply of 20 bytes or fewer is treated as no
                                                        // image, and the loop tries again.
                                                        if (avatarPic != null && avatarPic.length > 20) // Not null and Non Empty
                                                        {
                                                            Alvinex.currentUser.setProfilePicImg (new BitmapDrawable(BitmapFactory.decodeByteArray(avatarPic, 0, avatarPic.length)));
                                                        }
                                                        Thread.sleep (100);
                                                    }
                                                }
                                            }
                                            catch (Exception ex)
                                            {
                                            }
                                        }
                                    }).start();

                                    // GCM Part
                                    try
                                    {
                                        // Make sure the device has the proper dependencies.
                                        GCMRegistrar.checkDevice(mainProcess);

                                        // Make sure the manifest is properly set - especially the permissions.
                                        GCMRegistrar.checkManifest(mainProcess);

                                        // Registers mHandleMessageReceiver for the app's
                                        // DISPLAY_MESSAGE broadcast action once the device and
                                        // manifest checks above have passed.
                                        mainProcess.registerReceiver (mainProcess.mHandleMessageReceiver, new IntentFilter("com.alvinex.android.pushnotification.DISPLAY_MESSAGE"));

                                        // Get GCM registration id
                                        final String regId = GCMRegistrar.getRegistrationId(mainProcess);

                                        // Check if regid already presents
                                        if (regId.equals(""))
                                        {
                                            // Register with GCM
                                            GCMRegistrar.register (mainProcess, "YOUR_GCM_SENDER_ID");
                                        }
                                        else if (!GCMRegistrar.isRegisteredOnServer(mainProcess))
                                        {
                                            // Register on the server, but not in the UI thread.
                                            final Context context = mainProcess;
                                            // An empty registration id starts device registration
                                            // with GCM. A device that already has an id but is not
                                            // marked as registered on the server gets a background
                                            // AsyncTask that sends the id with the user's token,
                                            // which keeps that network call off the UI thread. The
                                            // task reference is stored on the Activity and cleared
                                            // in onPostExecute.
                                            mainProcess.mRegisterTask = new AsyncTask<Void, Void, Void>() {

                                                @Override
                                                protected Void doInBackground(Void... params) 
                                                {
                                                    ServerUtilities.register (context, Alvinex.currentUser.getToken(), regId);
                                                    return null;
                                                }

                                                @Override
                                                protected void onPostExecute(Void result)
                                                {
                                                    mainProcess.mRegisterTask = null;
                                                }

                                            };
                                            mainProcess.mRegisterTask.execute (null, null, null);
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        // Any failure in the push setup, including checkDevice or
                                        // checkManifest rejecting the device, is logged and login
                                        // continues.
                                        System.out.println ("[PUSH IMPLEMENTATION ERROR] " + ex.getMessage ());
                                    }
                                    
                                    // Delay when the optional pop-up screen exists
                                    if (loginMode == 2 && optionalPopUpScreen != null)
                                    {
                                        try
                                        {
                                            // For token logins that have a pop-up layout, pauses
                                            // 1200 ms before the state change; the sleep runs on
                                            // the UI thread inside this runnable.
                                            Thread.sleep (1200);
                                        }
                                        catch (InterruptedException ex)
                                        {
                                        }
                                    }

                                    // Login ends in state 36. The directory list is requested next
                                    // and the slide menu is started after it, in that order.
                                    mainProcess.internal_state = 36;
                                    mainProcess.itemsController.retrieveDirectoryList();
                                    mainProcess.startSlideMenu();
                                }
                                else if (obj.getString("status").trim().equals("10"))
                                {
                                    // Status "10" reports an expired session, and logoutUser
                                    // clears the cached login data and returns to the intro
                                    // screen.
                                    mainProcess.dialog_title = "Session Expired";
                                    mainProcess.dialog_content = "Your session expired! Please re-login again.";
                                    mainProcess.removeDialog (0);
                                    mainProcess.showDialog(0);

                                    logoutUser();
                                }
                                else if (obj.getString("status").trim().equals("11"))
                                {
                                    // Statuses 11, 12 and 14 record the raw status in
                                    // errorLoginCode and use dialog id 3 instead of 0.
                                    mainProcess.errorLoginCode = obj.getString("status");
                                    mainProcess.dialog_title = "User Login";
                                    mainProcess.dialog_content = "Log in failed.  Please make sure your username and password are correct.";
                                    mainProcess.removeDialog (3);
                                    mainProcess.showDialog(3);
                                }
                                else if (obj.getString("status").trim().equals("12"))
                                {
                                    mainProcess.errorLoginCode = obj.getString("status");
                                    mainProcess.dialog_title = "User Login";
                                    mainProcess.dialog_content = "User account not activated yet !";
                                    mainProcess.removeDialog (3);
                                    mainProcess.showDialog(3);
                                }
                                else if (obj.getString("status").trim().equals("14"))
                                {
                                    mainProcess.errorLoginCode = obj.getString("status");
                                    mainProcess.dialog_title = "User Login";
                                    mainProcess.dialog_content = "So sorry, we didn't recognize you. Do you want to register?";
                                    mainProcess.removeDialog (3);
                                    mainProcess.showDialog(3);
                                }
                                else if (obj.getString("status").trim().equals("31"))
                                {
                                    // Statuses 31 and 32 open registration with third-party mode 1
                                    // or 2 instead of showing a message.
                                    mainProcess.usersController.showRegisterScreen(false, 1, null, null);
                                }
                                else if (obj.getString("status").trim().equals("32"))
                                {
                                    mainProcess.usersController.showRegisterScreen(false, 2, null, null);
                                }
                                else if (obj.getString("status").trim().equals("54"))
                                {
                                    // Status "54" reports a Facebook failure and logs the user
                                    // out.
                                    mainProcess.dialog_title = "Facebook Connect";
                                    mainProcess.dialog_content = "Facebook connect failed for security reason !";
                                    mainProcess.removeDialog (0);
                                    mainProcess.showDialog(0);
                                    
                                    logoutUser();
                                }
                            }
                            catch (Exception ex)
                            {
                                // Any exception while handling the reply, including parsing an
                                // empty reply, ends here with a no-signal message. For token
                                // logins the login screen is then shown, after the same 1200 ms
                                // pause when a pop-up exists.
                                mainProcess.dialog_title = "User Login";
                                mainProcess.dialog_content = "Oops, you have no signal. Please try login again in a few moment.";
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                                if (loginMode == 2)
                                {
                                    // Show Login Screen if there's no signal
                                    if (optionalPopUpScreen != null)
                                    {
                                        try
                                        {
                                            Thread.sleep (1200);
                                        }
                                        catch (InterruptedException tmp)
                                        {
                                        }
                                    }

                                    mainProcess.usersController.showLoginScreen();
                                }
                            }
                        }
                    });
                }
            }.process(mainProcess, false);
        }
    }
    
    /**
     * Logs out in two phases. A progress dialog appears at once, then a background thread clears
     * cached settings, resets authentication and the Facebook and Twitter sessions, returns to the
     * intro screen and tells the server.
     */
    public void logoutUser()
    {      
        forceLogout = false;
        // Touch mode 2 is set on the menu before anything else runs.
        mainProcess.menu.setTouchModeAbove(2);
        
        // Cancelling this dialog shows the intro screen immediately and sets forceLogout, so the
        // thread below does not show it again; the background clean-up still runs.
        final ProgressDialog logoutDialog = ProgressDialog.show( mainProcess, "", "Processing ...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) 
            {
                forceLogout = true;
                showIntroScreen();
            }

        });

        new Thread (new Runnable ()
        {
            @Override
            public void run()
            {
                // Clear The Setting current DB record
                if (mainProcess.alvinexDB != null )
                {
                    try
                    {
                        // Clears the stored token and the cached login replies, using the same key
                        // formats that loginUser builds, plus the profile key that showProfile
                        // uses. Failures here are ignored so logout can go on.
                        mainProcess.alvinexDB.setSettingItem("lastToken", "");
                        mainProcess.alvinexDB.setSettingItem("userjson_" + Alvinex.currentUser.getUserName(), "");
                        mainProcess.alvinexDB.setSettingItem("userjsonFB_" + mainProcess.fbID, "");
                        mainProcess.alvinexDB.setSettingItem("userprofilejson", "");
                        mainProcess.alvinexDB.setSettingItem("userjsonTW_" + mainProcess.twitterConnect.getCurrentLogInUserId(), "");
                    }
                    catch (Exception ex)
                    {
                    }
                }

                // Save Token
                String tokenToProcess = Alvinex.currentUser.getToken();
                
                // Remove Token
                Alvinex.currentUser.resetAuthentication();
                // These are cleared after the token has been copied into tokenToProcess.
                // resetAuthentication runs before this line, so the server call at the end has to
                // use that saved copy.
                mainProcess.fbID = "";
                mainProcess.fbScreenName = "";
                
                // Logout Twitter
                mainProcess.twitterConnect.logoutTwitter();

                //Logout the facebook
                mainProcess.runOnUiThread(new Runnable ()
                {
                    @Override
                    public void run()
                    {
                        // Facebook logout, dismissing the dialog and the screen change all touch
                        // UI objects, so they run on the UI thread; the intro screen is skipped if
                        // the user has already cancelled.
                        if (mainProcess.facebookConnect != null)
                            mainProcess.facebookConnect.logout();

                        logoutDialog.dismiss();

                        if (!forceLogout)
                            showIntroScreen();
                    }
                });

                // Send Logout Request to Server
                ServerConnection conn = new ServerConnection();
                (new AlvinexAPI (conn, "http://shop.example")).userLogout(tokenToProcess);
            }
        }).start();
    }

    /**
     * Registers a new account through the Facebook, Twitter or plain endpoint, chosen by
     * sessionRegisterFromThirdPartyMode, and on success logs the user straight in with the
     * matching mode. Name, email and password must be non-empty; phone, gender and date of birth
     * are passed as given.
     */
    public void registerUser(String name, String email, String pwd , String phone, String gender, String dob)
    {
        // Validate Register Form
        if (!name.equals("") && (!email.equals("")) && !pwd.equals(""))
        {
            new AlvinexServerAction ()
            {
                @Override
                protected void prepareDataBody(ServerConnection conn) throws Exception
                {
                    GA_serverResponse = new String[1];
                    
                    // Mode 1 registers with the Facebook id, name and saved access token; any
                    // other non-zero mode uses the Twitter id and OAuth pair. A picture from
                    // takepicturedialog is attached when that dialog exists; otherwise null data
                    // and a null filename are sent.
                    if (mainProcess.sessionRegisterFromThirdPartyMode != 0)
                    {
                        if (mainProcess.sessionRegisterFromThirdPartyMode == 1)
                            GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userRegisterFacebook(pwd,name,
                                    email, gender,dob,phone,mainProcess.fbID, mainProcess.fbScreenName,
                                    FacebookInterface.fbSavedAccessToken, (mainProcess.takepicturedialog != null)? mainProcess.takepicturedialog.getFileData():null,
                                    (mainProcess.takepicturedialog != null)? mainProcess.takepicturedialog.getFilename():null);
                        else // Twitter
                            GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userRegisterTwitter(pwd,name,
                                    email, gender,dob,phone,mainProcess.twitterConnect.getCurrentLogInUserId(),
                                    mainProcess.twitterConnect.getCurrentLogInUserScreenName(), mainProcess.twitterConnect.getCurrentOauthToken(),
                                    mainProcess.twitterConnect.getCurrentOauthTokenSecret(), (mainProcess.takepicturedialog != null)? mainProcess.takepicturedialog.getFileData():null,
                                    (mainProcess.takepicturedialog != null)? mainProcess.takepicturedialog.getFilename():null);
                    }
                    else
                    {
                        GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userRegister(pwd,  name,
                            email, gender, dob, phone, (mainProcess.takepicturedialog != null)? mainProcess.takepicturedialog.getFilename():null, 
                            (mainProcess.takepicturedialog != null)? mainProcess.takepicturedialog.getFileData():null);
                    }
                }

                @Override
                protected void processDataBody(String[] responseFromServer) throws Exception
                {
                    // The trimmed status is kept in GA_objectResult for the UI stage and mapped to
                    // intermediateState: 20 or 21 give 1, 13 gives 2, 24 gives 3, anything else 4,
                    // and a reply without a status gives 5. Example: "21" maps to 1 and later
                    // selects the success text saying the avatar could not be set.
                    JSONObjectSafe obj = new JSONObjectSafe (responseFromServer[0]);
                    if (obj.has("status"))
                    {
                        GA_objectResult = new Hashtable ();
                        GA_objectResult.put ("status", obj.getString("status").trim ());

                        int status = Extension.parseStringToIntSafely (obj.getString("status").trim ());
                        
                        if (status == 20 || status == 21 )
                            intermediateState = 1;
                        else if (status == 13)
                            intermediateState = 2;
                        else if (status == 24)
                            intermediateState = 3;
                        else
                            intermediateState = 4; // Failed to register user
                    }
                    else
                    {
                        intermediateState = 5; // Failed to load data from server
                    }
                }
                
                @Override
                protected void updateUIBody(int dataProcessingResult)
                {
                    // Results other than 1 and 0 show no message.
                    if (dataProcessingResult == 1)
                    {  
                        if (intermediateState == 1)
                        {
                            //User Registration successful so allowed to go to LoginScreen
                            mainProcess.runOnUiThread(new Runnable () {
                            @Override
                            public void run()
                            {
                                // The status string saved in processDataBody chooses between the
                                // plain completion text and the avatar-failure text.
                                String serverStatus =  (String) GA_objectResult.get ("status");
                                mainProcess.dialog_title = "Registration Completed";
                                mainProcess.dialog_content = serverStatus.equals("21")? "Registration success but can't set your avatar. Now you can use your authentication data to log in." : "Your registration completed ! Now you can use your authentication data to log in.";
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                                // The login screen is shown before the automatic login starts.
                                mainProcess.usersController.showLoginScreen();
                                
                                if (mainProcess.sessionRegisterFromThirdPartyMode != 0)
                                {
                                    if (mainProcess.sessionRegisterFromThirdPartyMode == 1)
                                        loginUser(1, "", "", "", null);
                                    else // Twitter
                                        loginUser(3, "", "", "", null);
                                    
                                    // The third-party flag is reset after the login starts, so the
                                    // next registration uses the plain endpoint unless the flag is
                                    // set again.
                                    mainProcess.sessionRegisterFromThirdPartyMode = 0;
                                }
                                else
                                    loginUser(0, "", email, pwd, null);
                                
                            }
                        });                        
                        }
                        else if (intermediateState == 2)
                        {
                            //Handles mail already taken exception
                            mainProcess.runOnUiThread(new Runnable () {
                            @Override
                            public void run()
                            {
                                
                                mainProcess.dialog_title = "Registration Failed";
                                mainProcess.dialog_content = "Email already taken ! Please provide another email address.";
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                            }
                        });                              
                        }
                        else if (intermediateState == 3)
                        {
                            // Invalid entries
                            mainProcess.runOnUiThread(new Runnable () {
                            @Override
                            public void run()
                            {
                                mainProcess.dialog_title = "Registration Failed";
                                mainProcess.dialog_content = "Several entry not valid ! Please complete all entry form.";
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                            }
                        });                           
                        }
                        else if (intermediateState == 4 || intermediateState == 5)
                        {
                            // Server Connection Failed
                            mainProcess.runOnUiThread(new Runnable () {
                            @Override
                            public void run()
                            {
                                mainProcess.dialog_title = "Registration Failed";
                                mainProcess.dialog_content = "Error occuring when connecting to server ! Please try again later.";
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                                // After a failed third-party registration, the flag is reset and
                                // logoutUser drops the stored Facebook or Twitter session details.
                                if (mainProcess.sessionRegisterFromThirdPartyMode != 0)
                                {
                                    mainProcess.sessionRegisterFromThirdPartyMode = 0;
                                    logoutUser();
                                }
                            }
                        });                                
                        }
                    }
                    else if (dataProcessingResult == 0)
                    {  
                        mainProcess.runOnUiThread(new Runnable () {
                            @Override
                            public void run()
                            {
                                mainProcess.dialog_title = "Registration Failed";
                                mainProcess.dialog_content = "Registration failed because there is an error when connecting to server !!!";
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                                if (mainProcess.sessionRegisterFromThirdPartyMode != 0)
                                {
                                    mainProcess.sessionRegisterFromThirdPartyMode = 0;
                                    logoutUser();
                                }
                            }
                        });
                    }
                }
            }.process(mainProcess, true);
        }
        else
        {
            // A validation failure is reported at once without a server call. It runs on the
            // caller's thread, which has to be the UI thread because it shows a dialog.
            mainProcess.dialog_title = "Registration Failed";
            mainProcess.dialog_content = "All fields must be filled.";
            mainProcess.removeDialog (0);
            mainProcess.showDialog(0);
        }
    }

    /**
     * Asks the server to email a new password to the given address. Success shows a message and
     * returns to the login screen; otherwise a failure message is shown.
     */
    public void forgotPassword(final String email)
    {
        new AlvinexServerAction ()
        {
            @Override
            protected void prepareDataBody(ServerConnection conn) throws Exception
            {
                    // Only the email is sent, with no token, so this request does not depend on a
                    // logged-in user.
                    GA_serverResponse = new String[1];
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userLostPassword(email);
            }

            @Override
            protected void processDataBody(String[] responseFromServer) throws Exception
            {
                try
                {
                    JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                    if (responseJSON.getString("status").trim().equals("20"))
                        intermediateState = 0;
                    else
                    {
                        intermediateState = 1;
                    }
                }
                catch (JSONException ex)
                {
                    // A reply that cannot be parsed counts as state 1 here, so it gets the same
                    // message as a rejected status.
                    intermediateState = 1;
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    if (intermediateState == 0)
                    { 
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() 
                            {
                                mainProcess.dialog_title = "Forgot Password";
                                mainProcess.dialog_content = "Successful!  Please check your email to obtain your new password.";
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                                // Success returns to the login screen through usersController, the
                                // controller instance the Activity holds.
                                mainProcess.usersController.showLoginScreen();
                            }
                        });
                    }
                    else
                    {
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "Forgot Password";
                                mainProcess.dialog_content = "Failed when send your password to your email !";
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                            }
                        });
                    }                    
                }
                else
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
    }
    
    /**
     * Requests another activation email for the username stored on the current user, which
     * loginUser set on the last attempt; no address comes from the caller.
     */
    public void resendActivation()
    {
        new AlvinexServerAction ()
        {
            @Override
            protected void prepareDataBody(ServerConnection conn) throws Exception
            {
                    GA_serverResponse = new String[1];
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userResendActivation(Alvinex.currentUser.getUserName());
            }

            @Override
            protected void processDataBody(String[] responseFromServer) throws Exception
            {
                try
                {
                    JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                    if (responseJSON.getString("status").trim().equals("20"))
                        intermediateState = 0;
                    else
                    {
                        intermediateState = 1;
                    }
                }
                catch (JSONException ex)
                {
                    intermediateState = 1;
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    if (intermediateState == 0)
                    { 
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() 
                            {
                                mainProcess.dialog_title = "Resend Activation Code";
                                mainProcess.dialog_content = "Your activation code had sent to your email !";
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                            }
                        });
                    }
                    else
                    {
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "Resend Activation Code";
                                mainProcess.dialog_content = "Failed when send your activation code to your email !";
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                            }
                        });
                    }                    
                }
                else
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
    }

    public void sendFeedback(final String text, final AlvinexScreen askScreen) 
    {
        new AlvinexServerAction ()
        {
            // This local message hides the controller field of the same name, so feedback replies
            // do not overwrite the text used by sendOrder or saveUsersAddress.
            String message = "";
            @Override
            protected void prepareDataBody(ServerConnection conn) throws Exception
            {
                    GA_serverResponse = new String[1];
                    // The same separator and sent-from footer as in sendRawEmail is appended to
                    // the feedback text.
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).miscSendFeedback(Alvinex.currentUser.getToken(), text + "\n\n------------------\nSent From Android");
            }

            @Override
            protected void processDataBody(String[] responseFromServer) throws Exception
            {
                try
                {
                    JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                    // Success (state 0) and rejection (state 1) both show the server's message; a
                    // parse error gives state 2 and falls into the rejection branch.
                    if (responseJSON.getString("status").trim().equals("20"))
                        intermediateState = 0;
                    else
                        intermediateState = 1;
                    
                    message = responseJSON.getString("message");
                }
                catch (JSONException ex)
                {
                    System.out.println ("[Send Feedback Error] " + ex.getMessage ());
                    intermediateState = 2;
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    if (intermediateState == 0)
                    { 
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() 
                            {
                                // Both outcome dialogs take the app name from resources as their
                                // title. On success the feedback form is rebuilt through
                                // showFeedbackScreen.
                                mainProcess.dialog_title = mainProcess.getString (R.string.app_name);
                                mainProcess.dialog_content = message;
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                                showFeedbackScreen();
                            }
                        });
                        
                    }
                    else
                    {
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = mainProcess.getString (R.string.app_name);
                                mainProcess.dialog_content = message;
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                            }
                        });
                    }                    
                }
                else
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Controller : User (Profile, Edit Profile)">
    
    public void showProfile(final boolean updateFromCache, final int user_id)
    {
        // Cancels the previous long-running action before starting a new one. showProfile and
        // full-screen showListUserAddresses both register themselves in
        // currentMajorAlvinexServerAction.
        if (mainProcess.currentMajorAlvinexServerAction != null)
        {
            mainProcess.currentMajorAlvinexServerAction.cancelCurrentAction();
            mainProcess.currentMajorAlvinexServerAction = null;
        }
        
        // Without updateFromCache, the displayed profile is cleared before loading starts.
        if (!updateFromCache)
            profilePerson = null;

        this.currentProfileIsVisible = true;
        // State and the selected id are recorded only on entry. When already in state 18, or while
        // related items are showing, the earlier previous_state and currentSelectedProfileId are
        // kept. Example: calling showProfile twice in a row sets previous_state once, to the state
        // before the first call.
        if (mainProcess.internal_state != 18 && !mainProcess.itemsController.isShowingRelatedItemsObject)
        {
            mainProcess.previous_state = mainProcess.internal_state;
            mainProcess.internal_state = 18;
            this.currentSelectedProfileId = user_id;
        }
        
        screen = new UsersScreen(this);
        final AlvinexScreen finalGScreen =  screen.getProfileScreen();
        // A waiting animation and loading text are added to the form's layout before it is shown.
        // The success path removes both; the failure path leaves them in place.
        final LinearLayout waitingAnimation = AlvinexScreen.generateWaitingAnimation (mainProcess, finalGScreen.getLinearView(), 1);
        final TextView waitingTxt = AlvinexScreen.generateWatingText (mainProcess, "Loading, please wait ...", 
                finalGScreen.getLinearView(), 1);
        

        mainProcess.showNextForm(finalGScreen, 0, 0);
        // Focus moves to the loading text once the form is on screen.
        waitingTxt.requestFocus();

        mainProcess.currentMajorAlvinexServerAction = new AlvinexServerAction ()
        {
            @Override
            public void cancelCurrentAction()
            {
                super.cancelCurrentAction();
            }
            
            @Override
            protected void prepareDataBody(ServerConnection conn)
            {
                // The cache key is fixed for the user's own profile, and logoutUser clears it.
                // Once the profile is complete the request is skipped, and index 0 stays null.
                SETTING_KEY = "userprofilejson";
                GA_serverResponse = new String[1];
                if (!Alvinex.currentUser.isProfileComplete())
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userGet(Alvinex.currentUser.getToken());
            }

            @Override
            protected void processDataBody(String[] responseFromServer)
            {
                if (!Alvinex.currentUser.isProfileComplete())
                {
                    try
                    {
                        JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                        if (responseJSON.getString("status").trim().equals("20"))
                        {
                            if (responseJSON.has("friend_status"))
                                responseJSON.getString("friend_status");
                            
                            // Only the nested user object is read; if it is absent, profilePerson
                            // is left unchanged.
                            JSONObjectSafe obj = responseJSON.getJSONObjectSafe("user");
                            if (obj != null)
                            {
                                // Two avatar addresses are derived from avatar_path: one sized 68
                                // dp square in pixels, and one sized to the display. If 68 dp
                                // converts to 136 px on a 720 by 1280 display, "p?id=5" becomes
                                // "p?id=5&w=136&h=136" and "p?id=5&w=720&h=1280". An empty or
                                // missing path gives "" for both.
                                Users tmpPerson = new Users(
                                                Integer.parseInt(obj.getString("id")), obj.getString("name"), 
                                                ((obj.has("avatar_path") && !obj.getString("avatar_path").equals(""))?(
                                                (obj.getString("avatar_path")) + "&w=" + Extension.convertDipToPx(mainProcess, 68) 
                                                + "&h=" + Extension.convertDipToPx(mainProcess, 68))
                                                :""),
                                                ((obj.has("avatar_path") && !obj.getString("avatar_path").equals(""))?(
                                                (obj.getString("avatar_path")) + "&w=" + mainProcess.getWindow().getWindowManager().getDefaultDisplay().getWidth()
                                                + "&h=" + mainProcess.getWindow().getWindowManager().getDefaultDisplay().getHeight())
                                                :""));
                                
                                // Each optional field is set on the new Users object and mirrored
                                // onto the shared current user. Later profile views can then be
                                // served from currentUser without a request.
                                if (obj.has("gender"))
                                {
                                    tmpPerson.setGender(obj.getString("gender"));
                                    Alvinex.currentUser.setGender(tmpPerson.getGender());
                                }
                                if (obj.has("dob"))
                                {
                                    tmpPerson.setDob(obj.getString("dob"));
                                    Alvinex.currentUser.setDob(tmpPerson.getDob());
                                }
                                if (obj.has("occupation"))
                                {
                                    tmpPerson.setOccupation(obj.getString("occupation"));
                                    Alvinex.currentUser.setOccupation(tmpPerson.getOccupation());
                                }
                                if (obj.has("phone_number"))
                                {
                                    tmpPerson.setPhoneNumber(obj.getString("phone_number").trim());
                                    Alvinex.currentUser.setPhoneNumber(tmpPerson.getPhoneNumber());
                                }
                                if (obj.has("email"))
                                {
                                    tmpPerson.setEmail(obj.getString("email").trim());
                                    Alvinex.currentUser.setEmail(tmpPerson.getEmail());
                                }
                                if (obj.has("about_me"))
                                {
                                    tmpPerson.setAboutMe(obj.getString("about_me").trim());
                                    Alvinex.currentUser.setAboutMe(tmpPerson.getAboutMe());
                                }
                                if (obj.has("point"))
                                {
                                    // A non-numeric point value throws here, and through the outer
                                    // catch it discards the whole profile.
                                    tmpPerson.setPoint(Integer.parseInt(obj.getString("point").trim()));
                                    Alvinex.currentUser.setPoint(tmpPerson.getPoint());
                                }  
                                if (obj.has("area"))
                                {
                                    // A malformed area only skips the address; its exception is
                                    // caught right here.
                                    try
                                    {
                                        tmpPerson.setAddress(obj.getJSONObjectSafe("area").getString("label"));
                                        Alvinex.currentUser.setAddress(tmpPerson.getAddress());
                                    }
                                    catch (Exception ex)
                                    {
                                    }
                                }
                                if (obj.has("optional_detail_1"))
                                {
                                    tmpPerson.setOptionalDetail1(obj.getString("optional_detail_1"));
                                    Alvinex.currentUser.setOptionalDetail1(tmpPerson.getOptionalDetail1());
                                }
                                if (obj.has("optional_detail_2"))
                                {
                                    tmpPerson.setOptionalDetail2(obj.getString("optional_detail_2"));
                                    Alvinex.currentUser.setOptionalDetail2(tmpPerson.getOptionalDetail2());
                                }
                                if (obj.has("optional_detail_3"))
                                {
                                    tmpPerson.setOptionalDetail3(obj.getString("optional_detail_3"));
                                    Alvinex.currentUser.setOptionalDetail3(tmpPerson.getOptionalDetail3());
                                }
                                
                                // Marking the profile complete makes the next showProfile skip the
                                // server and use currentUser directly.
                                Alvinex.currentUser.setProfileComplete(true);
                                
                                // The result is a one-element Vector with the user at index 0, the
                                // shape updateAvatar reads.
                                profilePerson = new Vector ();
                                profilePerson.insertElementAt(tmpPerson, 0); 
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // After any parse failure no profile is kept and the profile is not marked
                        // complete, so the next call asks the server again.
                        System.out.println ("[Show Profile Error] " + ex.getMessage ());
                        profilePerson =  null;
                    }
                }
                else
                {
                    // The cached path stores the shared current user object itself, so later edits
                    // made through updateProfileInfo appear in it.
                    profilePerson = new Vector ();
                    profilePerson.insertElementAt(Alvinex.currentUser, 0);
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading views are removed on the UI thread. initProfileScreen is
                            // then called directly from updateUIBody with the requested id and
                            // cache flag.
                            finalGScreen.getLinearView().removeView(waitingAnimation); 
                            finalGScreen.getLinearView().removeView(waitingTxt);                        
                        } });

                    screen.initProfileScreen(finalGScreen, user_id, updateFromCache);
                }
                else if (dataProcessingResult == 0)
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        };
        // Stored as the Activity's major action before it starts, so a later showProfile or
        // full-screen address load can cancel it.
        mainProcess.currentMajorAlvinexServerAction.process(mainProcess, false);
    }
    
    public void showEditProfileScreen(Users currentUser)
    {     
        screen = new UsersScreen(this);
        // Shows the edit form for the given user with transition arguments 1 and 2, without
        // changing internal_state.
        mainProcess.showNextForm(screen.getEditProfileScreen(currentUser), 1, 2);
    }
    
    public void showEditProfileDialog()
    {
        // Builds a separate UsersScreen for the dialog instead of replacing the screen field.
        new UsersScreen(this).showEditProfileDialog ();
    }
    
    /**
     * Sends the edited profile fields and an optional password. The area is sent by id; area_label
     * is used only to update the local copy after success.
     */
    public void updateProfileInfo(final String token, final String name, final String dob, final String gender, final String occupation,
            final String phone_number, final String about_me, final String optionalDetail1, final String optionalDetail2,
            final String optionalDetail3, final String area_id, final String area_label, final String password, final AlertDialog _PS)
    {
        new AlvinexServerAction ()
        {
            @Override
            protected void prepareDataBody(ServerConnection conn)
            {
                GA_serverResponse = new String[1];
                GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userEditInfo(token, name, dob, gender, occupation,
                    phone_number, about_me, optionalDetail1, optionalDetail2, optionalDetail3, area_id, password);
            }

            @Override
            protected void processDataBody(String[] responseFromServer)
            {
                try
                {
                    JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                    if (responseJSON.getString("status").trim().equals("20"))
                        intermediateState = 0;
                    else
                        intermediateState = 1;
                }
                catch (JSONException ex)
                {
                    intermediateState = 1;
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    if (intermediateState == 0)
                    { 
                        // The local user is updated only after the server confirms, so a failure
                        // leaves the old values in place.
                        if (Alvinex.currentUser != null)
                        {
                            Alvinex.currentUser.setName(name);
                            Alvinex.currentUser.setOccupation(occupation);
                            Alvinex.currentUser.setAboutMe(about_me);
                            Alvinex.currentUser.setPhoneNumber(phone_number);
                            Alvinex.currentUser.setGender(gender);
                            Alvinex.currentUser.setDob(dob);
                            Alvinex.currentUser.setAddress(area_label);
                            Alvinex.currentUser.setOptionalDetail1(optionalDetail1);
                            Alvinex.currentUser.setOptionalDetail2(optionalDetail2);
                            Alvinex.currentUser.setOptionalDetail3(optionalDetail3);
                        }
                    
                        mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (_PS != null)
                                _PS.dismiss();
                            // Reloading with updateFromCache false clears profilePerson. Because
                            // the profile is already complete, no request is made and the freshly
                            // edited currentUser is shown.
                            showProfile(false, 0);
                            Toast.makeText(mainProcess, "Profile updated!", Toast.LENGTH_LONG).show();
                        }});
                    }
                    else
                    {
                        // A rejected status is reported with the same no-signal text as a
                        // connection failure, and the profile is reloaded from the unchanged local
                        // data.
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "Connection Failed";
                                mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                showProfile(false, 0);
                            }
                        });
                    }                    
                }
                else if (dataProcessingResult == 0)
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                            showProfile(false, 0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
    }
    
    /**
     * Removes the Facebook link (mode 0) or Twitter link (any other mode) from the account on a
     * background thread, updating the given label and button along the way; either view may be
     * null.
     */
    public void dissociateAccount (final int mode, final TextView targetLabel, final CustomButton targetClickLabel)
    {
        new Thread (new Runnable ()
            {
                @Override
                public void run()
                {
                    // The button is disabled before the request and re-enabled at the end whatever
                    // the outcome, including when parsing throws.
                    if (targetClickLabel != null)
                        mainProcess.runOnUiThread(new Runnable () {
                                @Override
                                public void run() {
                                    targetClickLabel.setEnabled (false);
                                }
                        });
                    
                    if (targetLabel != null)
                        mainProcess.runOnUiThread(new Runnable () {
                                @Override
                                public void run() {
                                    targetLabel.setText ("dissconnecting ...");
                                }
                        });
                    
                    // rawProcess runs the request and hands back the response array, so the reply
                    // is handled right here on this worker thread rather than in a processDataBody
                    // override.
                    String[] response = new AlvinexServerAction ()
                    {
                        @Override
                        protected void prepareDataBody(ServerConnection conn)
                        {
                            GA_serverResponse = new String[1];
                            if (mode == 0) // Facebook
                                GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).dissociateFBAccount(Alvinex.currentUser.getToken());
                            else 
                                GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).dissociateTwitterAccount(Alvinex.currentUser.getToken());
                        }
                    }.rawProcess ();
        
                    String result = "";
                    // A null response becomes "" before parsing; whatever parsing throws is caught
                    // silently further down, and the button is still re-enabled afterwards.
                    if (response == null)
                        result = "";
                
                    else
                        result = response[0];
                
                    try
                    {
                        JSONObjectSafe obj = new JSONObjectSafe (result);
                        if (obj.getString("status").equals("20"))
                        {
                            // On success the local link is removed: the Facebook id and name are
                            // cleared for mode 0, and the Twitter session is logged out for other
                            // modes.
                            if (mode == 0)
                            {
                                mainProcess.fbID = "";
                        
                                mainProcess.fbScreenName = "";
                            }
                            else
                                mainProcess.twitterConnect.logoutTwitter();

                            mainProcess.runOnUiThread(new Runnable () {
                                @Override
                                public void run() 
                                {
                                    // Logout facebook
                                    if (mode == 0 && mainProcess.facebookConnect != null)
                                    {
                                        mainProcess.facebookConnect.logout();
                                        // facebookConnect is set to null after logout, so later
                                        // users of it need a null check, as logoutUser has.
                                        mainProcess.facebookConnect = null;
                                    }
                                    
                                    if (targetLabel != null)
                                        targetLabel.setText ("no association yet");
                                    
                                    if (targetClickLabel != null)
                                        targetClickLabel.setCustomSetting (
                                                0, 
                                                (mode == 0)? R.drawable.connect_button_fb_hover:R.drawable.connect_button_twitter_hover,
                                                (mode == 0)? R.drawable.connect_button_fb:R.drawable.connect_button_twitter, true);
                                }
                            });
                        }
                        else
                        {
                            mainProcess.runOnUiThread(new Runnable () {
                                @Override
                                public void run() 
                                {
                                    // For a rejected status, the label shows the linked Facebook
                                    // full name or Twitter screen name followed by " (dissociation
                                    // failed)".
                                    if (targetLabel != null)
                                        targetLabel.setText ("" + ((mode == 0)? mainProcess.facebookConnect.getFBUserInfo("fullname"):
                                            mainProcess.twitterConnect.getCurrentLogInUserScreenName()) + " (dissociation failed)");
                                }
                            });
                        }
                    }
                    catch (Exception ex)
                    {
                    }
        
                    if (targetClickLabel != null)
                        mainProcess.runOnUiThread(new Runnable () {
                                @Override
                                public void run() {
                                    targetClickLabel.setEnabled (true);
                                }
                        });
                            
                }
            }).start();
    }

    /**
     * Fetches a label-to-id table of areas for the Activity's current latitude and longitude and
     * returns it. rawProcess hands back the reply directly, so the calling thread waits for the
     * network. Modes other than 0 make no request.
     */
    public Hashtable getStaticList (final int mode)
    {
        String[] response = new AlvinexServerAction ()
        {
            @Override
            protected void prepareDataBody(ServerConnection conn)
            {
                GA_serverResponse = new String[1];
                if (mode == 0)
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).miscArea (
                            mainProcess.latitude, mainProcess.longitude, false);
                else
                    GA_serverResponse[0] = "";
            }
        }.rawProcess ();
        
        String result = "";
        if (response == null)
            result = "";
                
        else
            result = response[0];
                
        try
        {
            JSONObjectSafe responseJSON = new JSONObjectSafe (result);
            JSONArray responseJSONArray= responseJSON.getJSONArray((mode == 0)? "areas":""); 
            int nbArea = responseJSONArray.length ();

            Hashtable resultHashed = new Hashtable ();
            for (int i = 0;i < nbArea;i++)
            {
                JSONObject obj = responseJSONArray.getJSONObject (i);
                // Labels become keys, so two areas with the same label keep the later id:
                // [{"id":"3","label":"North"},{"id":"7","label":"North"}] yields {North=7}.
                // Iterating the result does not follow the server's order.
                resultHashed.put (obj.getString("label"), obj.getString("id"));
            }
            
            return resultHashed;
        }
        catch (JSONException ex)
        {
            System.out.println ("[ERROR AREA] " + ex.getMessage ());
            // A JSON error returns null, not an empty table.
            return null;
        }
    }

    /**
     * Uploads a new avatar. On success it drops the cached thumbnail and downloads the current
     * user's picture again in the background, then puts it into the side-menu view.
     */
    public void updateAvatar(final String avatar_path, final byte[] avatar_data)
    {
        new AlvinexServerAction ()
        {
            @Override
            protected void prepareDataBody(ServerConnection conn)
            {
                GA_serverResponse = new String[1];
                GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).userUpdateAvatar(
                                    Alvinex.currentUser.getToken(), avatar_path, avatar_data);
            }

            @Override
            protected void processDataBody(String[] responseFromServer)
            {
                try
                {
                    JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                    if (responseJSON.getString("status").trim().equals("20"))
                        intermediateState = 0;
                    else
                    {
                        intermediateState = 1;
                        
                        GA_objectResult = new Hashtable ();
                        // A rejected upload keeps the trimmed status under error_code in
                        // GA_objectResult; a parse error sets state 1 without it.
                        GA_objectResult.put("error_code", responseJSON.getString("status").trim());
                    }
                }
                catch (JSONException ex)
                {
                    intermediateState = 1;
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    if (intermediateState == 0)
                    {
                        // The cache update assumes profilePerson holds the uploaded user's profile
                        // at index 0. If it is null or empty, the exception is swallowed and only
                        // the result dialog appears.
                        try
                        {
                                // Update cache
                                Users tmpPerson =  (Users) profilePerson.elementAt (0);
                                // Removing the old image from thumbpool by its URL and clearing
                                // the stored drawable makes both load again.
                                mainProcess.thumbpool.removeImage(tmpPerson.getProfilePicUrl().trim()); // Force Remove Thumbnail 
                                tmpPerson.setProfilePicImg (null);
                                    
                                // update local session variable to force refresh
                                final int processedUserId = tmpPerson.getId();
                                // The shared current user is refreshed only when the shown profile
                                // belongs to them. If that user has no picture address yet, one is
                                // built from the user id with a width and height of 70 dp in
                                // pixels.
                                if (processedUserId == Alvinex.currentUser.getId())
                                {
                                    Alvinex.currentUser.setProfilePicImg (null);
                                    if (Alvinex.currentUser.getProfilePicUrl().trim().equals(""))
                                        Alvinex.currentUser.
                                                setProfilePicUrl ("http://shop.example/users/thumbnail/" + Alvinex.currentUser.getId() + "?width=" + Extension.convertDipToPx(mainProcess, 70) + "&height=" + Extension.convertDipToPx(mainProcess, 70));
                                }
                                
                                new Thread (new Runnable ()
                                    {
                                    @Override
                                    public void run()
                                        {
                                    try
                                    {
                                        if (!Alvinex.currentUser.getProfilePicUrl().trim().equals(""))
                                        {
                                            // Tries for about 5 seconds, one download every 100 ms.
                                            int attempts = 0;
                                            // attempts++ < 50 allows exactly 50 rounds, passing
                                            // with counts 0 through 49. The loop also stops once a
                                            // picture is set or a different user is current.
                                            while(Alvinex.currentUser.getProfilePicImg() == null && processedUserId == Alvinex.currentUser.getId() && attempts++ < 50)
                                            {
                                                byte[] avatarPic = ServerConnection.getResponse (
                                                        ServerConnection.makeConnection (Alvinex.currentUser.getProfilePicUrl().trim(), null));
                                                if (avatarPic != null && avatarPic.length > 20) // Not null and Non Empty
                                                {
                                                    Alvinex.currentUser.setProfilePicImg (new BitmapDrawable(BitmapFactory.decodeByteArray(avatarPic, 0, avatarPic.length)));
                                                    // The side-menu avatar view is static and may be
                                                    // null; when present, it is updated with the new
                                                    // drawable on the UI thread.
                                                    if ( MenuFragment.avatarPic != null)
                                                    {
                                                        mainProcess.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                MenuFragment.avatarPic.setImageDrawable(Alvinex.currentUser.getProfilePicImg());
                                                            }
                                                        });
                                                    }
                                                }
                                                Thread.sleep (100);
                                            }
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                    }
                                }
                                }).start();
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    // After successful processing, the result dialog is shown for both states
                    // while the download keeps running on its own thread.
                    mainProcess.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    mainProcess.dialog_title = "Update Avatar";
                    if (intermediateState == 0)
                        mainProcess.dialog_content = "Your profile picture has been updated!";
                    else if (intermediateState == 1)
                        mainProcess.dialog_content = "Oops, you have no signal.  Please try again in a few moment.";
                    
                    mainProcess.removeDialog (0);
                    mainProcess.showDialog(0);
                    }});
                }
                else if (dataProcessingResult == 0)
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Controller : Invite Friends">
    
    public void inviteFriendsViaEmail (final String mailAddr)
    {
        // Sends an invitation email to the given address on behalf of the logged-in user; parse
        // errors count as a rejected invitation.
        new AlvinexServerAction ()
        {
            @Override
            protected void prepareDataBody(ServerConnection conn) throws Exception
            {
                    GA_serverResponse = new String[1];
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).miscInviteFriendsByEmail(Alvinex.currentUser.getToken(), mailAddr);
            }

            @Override
            protected void processDataBody(String[] responseFromServer) throws Exception
            {
                try
                {
                    JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                    if (responseJSON.getString("status").trim().equals("20"))
                        intermediateState = 0;
                    else
                        intermediateState = 1;
                }
                catch (JSONException ex)
                {
                    System.out.println ("[Invite Friends Via Email Error] " + ex.getMessage ());
                    intermediateState = 1;
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    if (intermediateState == 0)
                    {  
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "Invite Friends";
                                mainProcess.dialog_content = "Invitation mail had sent !";
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                            }
                        });
                    }
                    else if (intermediateState == 1)
                    {
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "Invite Friends";
                                mainProcess.dialog_content = "Error when sending invitation email !";
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                            }
                        });
                    }
                }
                else
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Controller : User Address (List User Address, User Address Detail)">
     public void showListUserAddresses(final LinearLayout targetFieldManager,final boolean fromPreviousCache,final boolean moreResult)
    {
        // Serves three cases. A null targetFieldManager loads the full address screen, while a
        // layout reuses the current form and fills that layout. fromPreviousCache redraws
        // listUserAddress without a request, and moreResult appends a further page.
        screen = new UsersScreen(this);
        // A fresh load with neither flag set discards the old list before anything is shown.
        if (!moreResult && !fromPreviousCache)
            listUserAddress = null;
        
        final AlvinexScreen tmpScreen;
        // Full-screen loads enter state 29 and cancel the running major action. The Activity's
        // reference to it is replaced at the end of this method.
        if (targetFieldManager == null)
        {
            mainProcess.previous_state = mainProcess.internal_state;
            mainProcess.internal_state = 29;
            
            if(mainProcess.currentMajorAlvinexServerAction!=null)
                mainProcess.currentMajorAlvinexServerAction.cancelCurrentAction();
            tmpScreen = screen.getListUserAddressesScreen(moreResult);
        }
        else
        {
            // Embedded loads draw into the form already on screen.
            tmpScreen = mainProcess.getCurrentMainForm();
        }
        final AlvinexScreen finalAlvinexScreen = tmpScreen;
        
        final LinearLayout mainLinear;
        if (targetFieldManager == null)
            mainLinear = finalAlvinexScreen.getLinearView();
        else
            mainLinear = targetFieldManager;
            
        final LinearLayout waitingAnimation = AlvinexScreen.generateWaitingAnimation (mainProcess, mainLinear, 0);
        final TextView waitingTxt = AlvinexScreen.generateWatingText (mainProcess, "Loading, please wait ...", mainLinear, 0);
        
        // Only a fresh full-screen load navigates, using the same 3-or-1 transition rule as the
        // delivery and order screens. Otherwise the current form stays and focus moves to the
        // loading text.
        if (!moreResult && targetFieldManager == null)
            mainProcess.showNextForm(finalAlvinexScreen, 
                    0, (mainProcess.previous_state == 8 ||
                    mainProcess.previous_state  == 5  ||
                    mainProcess.previous_state  == 11  ||
                    mainProcess.previous_state  == 25  ||
                    mainProcess.previous_state  == 23  ||
                    mainProcess.previous_state  == 18 
                     )?3:1);
        else        
            waitingTxt.requestFocus();
        
        
        
        final LinearLayout layout = mainLinear;
        final AlvinexServerAction tmpAction = new AlvinexServerAction ()
        {
            @Override
            public void cancelCurrentAction()
            {
                super.cancelCurrentAction();
            }
            
            @Override
            protected void prepareDataBody(ServerConnection conn)
            {
                // With fromPreviousCache, no request is made and the response array is left unset;
                // processDataBody does not read it in that case.
                if (!fromPreviousCache)
                {
                    // A first page resets the displayed count before the request.
                    if (!moreResult)
                        currentNbUserAddressView = 0;
                    
                    GA_serverResponse = new String[1];
                    GA_serverResponse[0] = "";
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).addressList(Alvinex.currentUser.getToken());
                }
            }

            @Override
            protected void processDataBody(String[] responseFromServer)
            {
                boolean fromCache = fromPreviousCache;
                
                try
                {
                    if (!fromCache)
                    {
                        JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                        if (responseJSON.getString("status").trim().equals("20"))
                        {
                            JSONArray array = responseJSON.getJSONArray("addresses");
                            
                            if (array != null)
                            {
                                // A first page replaces both the list and the id table; a further
                                // page appends to them, and the id check skips addresses already
                                // loaded. Example: a first page with ids 4 and 9, then a further
                                // page with 9 and 12, leaves 4, 9 and 12.
                                if (!moreResult)
                                {
                                    listUserAddress = new Vector (array.length());
                                    listUserAddressCrosscheck = new Hashtable ();
                                }
                                for (int i = 0;i < array.length();i++)
                                {
                                    JSONObjectSafe obj = new JSONObjectSafe (array.getJSONObject(i));
                                    // Each address is built from its id, coordinates, label, place
                                    // label and full address.
                                    UserAddresses tmpUserAddress = new UserAddresses(
                                            Integer.parseInt(obj.getString("id")), 
                                            obj.getDouble("latitude"), 
                                            obj.getDouble("longitude"), 
                                            obj.getString("label"),
                                            obj.getString("place_label"), 
                                            obj.getString("full_address"));

                                     //Prevent redundant data to be added
                                    if (listUserAddressCrosscheck.get(obj.getString("id")) == null)
                                    {
                                        listUserAddress.addElement (tmpUserAddress);
                                        listUserAddressCrosscheck.put (obj.getString("id"), "OK");
                                    }
                                }
                            }
                        }
                     }
                }
                catch (JSONException ex)
                {
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layout.removeView(waitingAnimation); 
                            layout.removeView(waitingTxt);                        
                        } 
                    });

                    // The first argument is true for the full-screen load and false when filling
                    // an embedded layout.
                    screen.initUserAddressesListScreen (((targetFieldManager != null)?false:true), layout, fromPreviousCache, moreResult);
                }
                else if (dataProcessingResult == 0)
                {
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        };
        
        // Only full-screen loads are registered as the major action, so an embedded load is not
        // cancelled by the next profile or address screen.
        if (targetFieldManager == null)
        {
            mainProcess.currentMajorAlvinexServerAction = tmpAction;
            mainProcess.currentMajorAlvinexServerAction.process(mainProcess, false);
        }
        else 
            tmpAction.process(mainProcess, false);
    }
    
    /**
     * Opens the detail screen for the address at the given index. State and index are recorded
     * only on first entry to state 30, so a second call while already there keeps the earlier
     * previous_state and selected index.
     */
    public void showUserAddressDetail(final int userAddressObjectIndex, final boolean fromPreviousCache)
    {   
        if (mainProcess.internal_state != 30)
        {
            userAddressDetailPreviousValidState = mainProcess.internal_state;
            mainProcess.previous_state = userAddressDetailPreviousValidState;
            mainProcess.internal_state = 30;
            this.currentSelectedUserAddress = userAddressObjectIndex;
        }
        
        screen = new UsersScreen(this);
        final AlvinexScreen mainFormView = screen.getDetailUserAddressScreen();
        
        // Transition 0 from state 10, 1 from state 28, and 2 otherwise, for example from the
        // address list in state 29.
        mainProcess.showNextForm(mainFormView, 0, 
                (mainProcess.previous_state == 10)? 0: 
                                ((mainProcess.previous_state == 28)? 1:2));
                
        // The detail content is filled on a new thread after the form is shown, so view changes
        // made there have to be posted to the UI thread.
        new Thread (new Runnable()
                {
            @Override
            public void run()
            {
                screen.initDetailUserAddressScreen(mainFormView, userAddressObjectIndex, fromPreviousCache);
            }
        }).start();
    }
    
    public void showAddUserAddressesMap()
    {
        // Opens the address map, passing map state 25 on when the Activity is already in it and 31
        // otherwise, with empty text fields and zero coordinates.
        if (mainProcess.CURRENT_MAP_STATE == 25)
            mainProcess.invokeUserAddressesMaps(25, "", "",0, 0,"");
        else
            mainProcess.invokeUserAddressesMaps(31, "", "",0, 0,"");
            
    }
    
    /**
     * Saves a new address at the given coordinates with a label, full address and three optional
     * fields; -1 goes in the fifth slot. On success it shows the server's message and reloads the
     * address list from the server.
     */
    public void saveUsersAddress(final double lat, final double lng, final String label, final String full_address,final String optional_field_1,final String optional_field_2,final String optional_field_3)
    {
        new AlvinexServerAction ()
        {
            @Override
            protected void prepareDataBody(ServerConnection conn)
            {
                    GA_serverResponse = new String[1];
                    GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).addressAdd(
                            Alvinex.currentUser.getToken(),lat,lng,label,-1,full_address,optional_field_1,optional_field_2,optional_field_3);
            }

            @Override
            protected void processDataBody(String[] responseFromServer)
            {
                try
                {
                    JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                    // The server message goes into the shared message field before the status
                    // test, so both dialogs can show it.
                    message =(responseJSON.getString("message")); 
                    if (responseJSON.getString("status").trim().equals("20"))
                        intermediateState = 0;
                    else
                    {
                        intermediateState = 1;
                    }
                }
                catch (JSONException ex)
                {
                    intermediateState = 1;
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    if (intermediateState == 0)
                    { 
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() 
                            {
                                mainProcess.dialog_title = "Save Success";
                                mainProcess.dialog_content = message;
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                // Show after add screen
                                showListUserAddresses(null,false,false);
                            }
                        });
                        
                    }
                    else
                    {
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "Save Failed";
                               mainProcess.dialog_content = message;
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                            }
                        });
                    }                    
                }
                else if (dataProcessingResult == 0)
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
    }

    /**
     * Deletes the address with the given server id, not a list index, and reloads the list from
     * the server on success.
     */
    public void deleteUserAddresses(final int selectedAddressId)
    {
        new AlvinexServerAction ()
        {
            private String msg;
            
            @Override
            protected void prepareDataBody(ServerConnection conn)
            {
               GA_serverResponse = new String[1];
               GA_serverResponse[0] = (new AlvinexAPI(conn, "http://shop.example")).addressDelete(Alvinex.currentUser.getToken(), selectedAddressId);
            }
            
            @Override
            protected void processDataBody(String[] responseFromServer)
            {
                try
                {
                    // This reply is parsed with org.json's JSONObject, which throws JSONException
                    // for a missing message or status key; either case is handled as state 1.
                    JSONObject responseJSON = new JSONObject (responseFromServer[0]);
                    msg = responseJSON.getString("message").toString().trim();
                    if (responseJSON.getString("status").trim().equals("20"))
                        intermediateState = 0;
                    else
                    {
                        intermediateState = 1;
                    }
                }
                catch(JSONException ex)
                {
                    intermediateState = 1;
                }
            }
            
            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    if (intermediateState == 0)
                    {
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "Delete Success";
                                mainProcess.dialog_content = msg;
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                                // Reload the list after delete
                                showListUserAddresses(null,false,false);
                            }
                        });
                    }
                    else
                    {
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainProcess.dialog_title = "Delete Error";
                                mainProcess.dialog_content = msg;
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                            }
                        });
                    }        
                }
                else if (dataProcessingResult == 0)
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
    }
    
    /**
     * Builds an order from the cart for the address at the given index in listUserAddress and
     * sends it; the index must be valid there, or elementAt throws. Nothing is sent or shown when
     * either cart table is null or empty, or when the two differ in size.
     */
    public void processOrder(int userAddressObjectIndex,String deliveryTime,String deliveryNote){
            UserAddresses selectedAddress = (UserAddresses) this.getListUserAddress().elementAt (userAddressObjectIndex);
            // -999 marks an unknown position
            double distance = -999.0;          
            // Distance is computed only when both coordinates differ from the -999 marker. The
            // result of distancesFrom is divided by 1000, so 2500 becomes 2.5.
            if(mainProcess.latitude != -999.0 && mainProcess.longitude != -999.0)
                distance = selectedAddress.distancesFrom(mainProcess.latitude, mainProcess.longitude)/1000;
     
            // Check CartItems and CartItemsQty
            Hashtable tmpCart = mainProcess.itemsController.getItemsCart();
            Hashtable tmpCartQty = mainProcess.itemsController.getItemsCartQty();
            
            if (tmpCart != null && !tmpCart.isEmpty() && tmpCartQty != null && !tmpCartQty.isEmpty() && tmpCart.size() == tmpCartQty.size())
            {
            // Iteration follows Hashtable order, not the order items were added. Ids and
            // quantities are appended in the same pass, so their positions still match.
            Set set = tmpCart.entrySet();
            Iterator it = set.iterator ();

            int allTotal = 0;

            String listItemIds = "",listItemQty="";
            int i = 0;

            while (it.hasNext ())
            {
                Map.Entry entry = (Map.Entry) it.next ();

                Items tmpItem = (Items) entry.getValue ();
                // Entries are joined with commas and no leading comma. For items 5 and 8 with
                // quantities "2" and "1", the lists become "5,8" and "2,1".
                listItemIds += ((i==0)?"":",") + tmpItem.getId();
                int qty = 0;
                try
                {
                    // Quantities are stored as strings under "#" plus the item id. A missing or
                    // non-numeric entry gives 0, and the item is still sent.
                    qty = Integer.parseInt((String)tmpCartQty.get("#" + tmpItem.getId()));
                }
                catch (Exception ex)
                {
                }
                listItemQty += ((i==0)?"":",") + qty;
                try
                {
                    int price = Integer.parseInt (tmpItem.getValue());
                    int total = qty * price;
                    allTotal += total;
                }
                catch (Exception ex)
                {
                }
                i++;
            } //while
            
            // Item notes are sent empty, the delivery note goes in the optional-notes slot, and
            // the device tag is "android".
            this.sendOrder(listItemIds, listItemQty,"" + selectedAddress.getId(), distance,"", deliveryNote,"android",deliveryTime);
            
            }//if
    }
    
    /**
     * Requests the shipping_cost setting, which processDataBody parses into the shippingCost
     * field, and returns that field after calling process.
     */
    public int getShippingCost() 
    {
        new AlvinexServerAction ()
        {
            private String msg;
            @Override
            protected void prepareDataBody(ServerConnection conn)
            {
                GA_serverResponse = new String[1];
                GA_serverResponse[0] = (new AlvinexAPI (conn, "http://shop.example")).miscGetSettings("shipping_cost");
            }

            @Override
            protected void processDataBody(String[] responseFromServer)
            {
                try
                {
                    JSONObject responseJSON = new JSONObject (responseFromServer[0]);
                    // The value is trimmed and parsed as an integer. A missing key throws
                    // JSONException, which gives state 1.
                    shippingCost = Integer.parseInt(responseJSON.getString("shipping_cost").trim());  
                    intermediateState = 0;              
                }
                catch (JSONException ex)
                {
                    intermediateState = 1;
                }
            }

            @Override
            protected void updateUIBody(int dataProcessingResult)
            {
                if (dataProcessingResult == 1)
                {
                    // Success shows nothing; only a failed parse produces a dialog.
                    if (intermediateState != 0)
                    { 
                        mainProcess.runOnUiThread(new Runnable() {
                            @Override
                            public void run() 
                            {
                                mainProcess.dialog_title = "Delete Error";
                                mainProcess.dialog_content = "Failed to get Shipping Cost";
                                
                                mainProcess.removeDialog (0);
                                mainProcess.showDialog(0);
                                
                            }
                        });
                        
                    }
                    
                }
                else if (dataProcessingResult == 0)
                {  
                    mainProcess.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            mainProcess.removeDialog (0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        }.process(mainProcess, true);
        return shippingCost;
    }
    
    /**
     * Moves to state 34 on every call, unlike showUserAddressDetail, and records the chosen
     * address index. Transition 2 is used when coming from the address list in state 29, and 1
     * otherwise. The screen content is then filled on a background thread.
     */
    public void showDeliveryTime (final int userAddressObjectIndex)
    {
            mainProcess.previous_state = mainProcess.internal_state;
            mainProcess.internal_state = 34;
            this.currentSelectedUserAddress = userAddressObjectIndex;
 
        screen = new UsersScreen(this);
        final AlvinexScreen mainFormView = screen.getDeliveryTimeScreen();
         mainProcess.showNextForm(mainFormView,0,mainProcess.previous_state == 29?2:1);
        new Thread (new Runnable()
                {
            @Override
            public void run()
            {
                screen.initDeliveryTimeScreen(mainFormView,userAddressObjectIndex);
            }
        }).start();
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Controller : Miscellaneous">
    
    public void showReachusScreen ()
    {
        // Moves to state 37 and shows the screen from getGuiReachusScreen with transition 0.
        screen = new UsersScreen(this);
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 37;
        mainProcess.showNextForm(screen.getGuiReachusScreen(), 0, 0);
    }
    
    public void showSettingScreen()
    {
        // Moves to state 38 and shows the settings screen with transition 0.
        screen = new UsersScreen(this);
        mainProcess.previous_state = mainProcess.internal_state;
        mainProcess.internal_state = 38;
        mainProcess.showNextForm(screen.getGuiSettingScreen(), 0, 0);
    }
    
    // </editor-fold>
}
