/*
 * Loads a list of splash gallery images from the server and opens them in a full-screen viewer,
 * and shares items to Facebook, Twitter or by email. showListItems and shareItemsViaEmail each
 * build an anonymous AlvinexServerAction whose prepareDataBody, processDataBody and updateUIBody
 * hooks are run by process(...). The listItems array is the state shared between the fetch and the
 * viewer. The sharingItemsProcess flag links the cancel listener of the sharing progress dialog to
 * the callbacks of the sharing thread. Dialog text is placed in mainProcess.dialog_title and
 * dialog_content before dialog 0 is shown.
 */
package com.alvinex.app.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.fb.FacebookInterface;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.model.Images;
import com.alvinex.app.model.Items;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.ui.GalleryBigScreen;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.SplashGalleryScreen;
import com.alvinex.customjson.JSONObjectSafe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashGalleryController {
    public int currentSelectedItems = 0;
    /**
     * Set true when a share starts. Each result callback checks it and then clears it, so one
     * share shows at most one result dialog. Cancelling the progress dialog clears it early, so
     * the pending callbacks only dismiss and show nothing.
     */
    private boolean sharingItemsProcess = false;
    private Alvinex mainProcess;
    private SplashGalleryScreen screen;
    /**
     * Null until setListItems is called or a fetch succeeds with status "20". The GalleryBigScreen
     * opened by showListItems receives this same array.
     */
    private Images[] listItems;

    public SplashGalleryController(Alvinex process) {
        this.mainProcess = process;
    }

    public Images[] getListItems() {
        return this.listItems;
    }

    public Alvinex getMainProcess() {
        return this.mainProcess;
    }

    public void setListItems(Images[] listItems) {
        this.listItems = listItems;
    }

    /**
     * With fromPreviousCache true, no request is sent and nothing is parsed, and the viewer gets
     * whatever listItems already holds. With false, the list is cleared first, so a failed fetch
     * ends in the empty message instead of showing stale images.
     */
    public void showListItems(final boolean fromPreviousCache) {
        this.screen = new SplashGalleryScreen(this);
        if (!fromPreviousCache) {
            this.listItems = null;
        }
        // State 24 marks this screen. The runnable in updateUIBody checks for it before opening
        // the viewer, so a fetch that finishes after the user has left does not pop up the
        // gallery.
        this.mainProcess.previous_state = this.mainProcess.internal_state;
        this.mainProcess.internal_state = 24;
        // Any action still held as the current major action is cancelled before this new action
        // replaces it at the end of the method.
        if (this.mainProcess.currentMajorAlvinexServerAction != null) {
            this.mainProcess.currentMajorAlvinexServerAction.cancelCurrentAction();
        }
        AlvinexScreen finalAlvinexScreen = this.screen.getListScreen();
        LinearLayout mainLinear = finalAlvinexScreen.getLinearView();
        // The spinner and the loading text are added to the screen's layout here. updateUIBody
        // later removes the spinner and either removes the text or rewrites it.
        final LinearLayout waitingAnimation = AlvinexScreen.generateWaitingAnimation(this.mainProcess, mainLinear, 0);
        TextView waitingTxt = AlvinexScreen.generateWatingText(this.mainProcess, "Loading, please wait ...", mainLinear, 0);
        this.mainProcess.showNextForm(finalAlvinexScreen, 0, 3);
        // Final copies so that the anonymous action and runnables below can capture the layout and
        // the text view.
        final LinearLayout linearLayout = mainLinear;
        final TextView textView = waitingTxt;
        AlvinexServerAction tmpAction = new AlvinexServerAction() {
            @Override
            public void cancelCurrentAction() {
                super.cancelCurrentAction();
            }

            @Override
            protected void prepareDataBody(ServerConnection conn) {
                // From cache, GA_serverResponse is left unset, and processDataBody skips parsing
                // under the same condition.
                if (!fromPreviousCache) {
                    this.GA_serverResponse = new String[1];
                    this.GA_serverResponse[0] = "";
                    // The raw JSON text returned for the current user's token becomes the only
                    // element of the response array.
                    this.GA_serverResponse[0] = new AlvinexAPI(conn, "https://gallery.server.example").miscGetSplashGallery(Alvinex.currentUser.getToken());
                }
            }

            @Override
            protected void processDataBody(String[] responseFromServer) {
                try {
                    if (!fromPreviousCache) {
                        JSONObjectSafe responseJSON = new JSONObjectSafe(responseFromServer[0]);
                        // Success is the string "20" after trimming, so " 20 " also passes. With
                        // any other status, listItems keeps its earlier value, which is null here,
                        // and updateUIBody then reports that no images were retrieved.
                        if (responseJSON.getString("status").trim().equals("20")) {
                            JSONArray array = responseJSON.getJSONArray("images");
                            // When the images key yields null, listItems stays untouched.
                            if (array != null) {
                                // The array is sized before it is filled. If entry 2 of 3 lacks
                                // "label", getString throws and the empty catch ends parsing.
                                // Slots 0 and 1 are filled, slot 2 stays null, and the length of 3
                                // still lets updateUIBody open the viewer.
                                listItems = new Images[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    listItems[i] = new Images(obj.getString("label"), obj.getString("url_image"), obj.getString("url_big_image"));
                                }
                                return;
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            protected void updateUIBody(int mode) {
                // Mode 1 leads to showing the list or the empty message. Mode 0 leads to the
                // connection-failure message. Any other mode changes nothing.
                if (mode == 1) {
                    // Null or zero-length lists only lose the spinner, and the text view stays
                    // with the no-images message.
                    if (listItems == null || listItems.length <= 0) {
                        mainProcess.runOnUiThread(new Runnable() {
                            public void run() {
                                linearLayout.removeView(waitingAnimation);
                                textView.setText("There is no gallery images retrieved from server !");
                            }
                        });
                        return;
                    }
                    mainProcess.runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.removeView(waitingAnimation);
                            linearLayout.removeView(textView);
                            // The viewer starts at index 0.
                            if (mainProcess.internal_state == 24) {
                                GalleryBigScreen gbs = new GalleryBigScreen(mainProcess, listItems, 0);
                                gbs.show();
                            }
                        }
                    });
                } else if (mode == 0) {
                    mainProcess.runOnUiThread(new Runnable() {
                        public void run() {
                            linearLayout.removeView(waitingAnimation);
                            textView.setText("An error occured when connecting to server. Please try again later.");
                            mainProcess.dialog_title = "Connection Failed";
                            mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                            // Removing dialog 0 before showing it makes the activity build it
                            // again, so the new title and content are used instead of a cached
                            // dialog.
                            mainProcess.removeDialog(0);
                            mainProcess.showDialog(0);
                        }
                    });
                }
            }
        };
        // Kept on the main process so that the next showListItems call can cancel it.
        this.mainProcess.currentMajorAlvinexServerAction = tmpAction;
        this.mainProcess.currentMajorAlvinexServerAction.process(this.mainProcess, false);
    }

    /**
     * Mode 0 shares to Facebook and any other value to Twitter. The work runs on a new thread
     * behind a cancelable, indeterminate progress dialog. Results come back through runOnUiThread.
     */
    public void shareItemsToSocialMedia(final Items item, final int mode, final String statusTxt) {
        this.sharingItemsProcess = true;
        this.mainProcess.dialog = ProgressDialog.show(this.mainProcess, "Share To " + (mode == 0 ? "Facebook" : "Twitter"), "Processing ...", true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                sharingItemsProcess = false;
            }
        });
        new Thread(new Runnable() {
            public void run() {
                String message;
                if (mode == 0) {
                    // The description joins the name and three labels with ", ". For example, name
                    // "Lamp" and labels "Red", "Small", "Sale" give "Lamp, Red, Small, Sale".
                    String descr = item.getName() + ", " + item.getLabel_1() + ", " + item.getLabel_2() + ", " + item.getLabel_3();
                    // When not logged in, nothing is posted. The branch only creates a
                    // FacebookInterface and starts its login, and only if the share was not
                    // cancelled.
                    if (!FacebookInterface.fbLoggedIn) {
                        mainProcess.fbLoginProcess = true;
                        mainProcess.facebookConnect = new FacebookInterface(mainProcess);
                        mainProcess.runOnUiThread(new Runnable() {
                            public void run() {
                                mainProcess.dialog.dismiss();
                                if (sharingItemsProcess) {
                                    mainProcess.facebookConnect.login(null, null, null);
                                    sharingItemsProcess = false;
                                }
                            }
                        });
                    } else {
                        // A null or blank status becomes "", otherwise it is trimmed. It is passed
                        // as the wall post's message.
                        if (statusTxt == null || statusTxt.trim().equals("")) {
                            message = "";
                        } else {
                            message = statusTxt.trim();
                        }
                        mainProcess.facebookConnect.shareToWall(item.getId(), item.getName(), item.getLabel_1(), descr, message, 1);
                        mainProcess.runOnUiThread(new Runnable() {
                            public void run() {
                                mainProcess.dialog.dismiss();
                                if (sharingItemsProcess) {
                                    mainProcess.dialog_title = "Sharing Items " + item.getType();
                                    mainProcess.dialog_content = "Items \"" + item.getName() + "\" had been shared to your Facebook Wall.";
                                    mainProcess.removeDialog(0);
                                    mainProcess.showDialog(0);
                                    sharingItemsProcess = false;
                                }
                            }
                        });
                    }
                } else if (!mainProcess.twitterConnect.isTokenAlreadySet()) {
                    mainProcess.twitterLoginProcess = true;
                    mainProcess.runOnUiThread(new Runnable() {
                        public void run() {
                            mainProcess.dialog.dismiss();
                            if (sharingItemsProcess) {
                                mainProcess.twitterConnect.refreshAccessToken(null, null, null);
                                sharingItemsProcess = false;
                            }
                        }
                    });
                } else {
                    // Unlike the Facebook branch, statusTxt is passed untrimmed and may be null.
                    mainProcess.twitterConnect.twitterLogin = true;
                    try {
                        // A failed status update is told instead of the success dialog below.
                        mainProcess.twitterConnect.StatusUpdate(statusTxt);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Clearing the flag here matters. The success runnable queued below still
                        // runs after a failure, but it then sees false and only dismisses the
                        // progress dialog, so the failure dialog is not overwritten by the success
                        // message.
                        if (sharingItemsProcess) {
                            sharingItemsProcess = false;
                            mainProcess.dialog_title = "Sharing Items " + item.getType();
                            mainProcess.dialog_content = "Items \"" + item.getName() + "\" could not be shared to your Twitter Timeline.";
                            mainProcess.runOnUiThread(new Runnable() {
                                public void run() {
                                    mainProcess.removeDialog(0);
                                    mainProcess.showDialog(0);
                                }
                            });
                        }
                    }
                    // Runs after both success and failure, so the progress dialog is always
                    // dismissed on this path.
                    mainProcess.runOnUiThread(new Runnable() {
                        public void run() {
                            mainProcess.dialog.dismiss();
                            if (sharingItemsProcess) {
                                mainProcess.dialog_title = "Sharing Items " + item.getType();
                                mainProcess.dialog_content = "Items \"" + item.getName() + "\" had been shared to your Twitter Timeline.";
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                                sharingItemsProcess = false;
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the item suggestion through the server and reports the outcome in dialog 0. Unlike
     * showListItems, this action is not stored as the current major action, so showListItems does
     * not cancel it.
     */
    public void shareItemsViaEmail(final String mailAddr, String mailRecepient, final Items item, final String emailMessage) {
        new AlvinexServerAction() {
            @Override
            protected void prepareDataBody(ServerConnection conn) throws Exception {
                this.GA_serverResponse = new String[1];
                // The token, the item id, the address and the message go to the server in a single
                // call.
                this.GA_serverResponse[0] = new AlvinexAPI(conn, "https://gallery.server.example").itemsShareViaEmail(Alvinex.currentUser.getToken(), item.getId(), mailAddr, emailMessage);
            }

            @Override
            protected void processDataBody(String[] responseFromServer) throws Exception {
                try {
                    JSONObjectSafe responseJSON = new JSONObjectSafe(responseFromServer[0]);
                    // intermediateState records the outcome: 0 means status "20", 1 means any
                    // other status, and 2 means the JSON could not be parsed. updateUIBody treats
                    // 1 and 2 the same, as a failed send.
                    this.GA_objectResult = null;
                    if (responseJSON.getString("status").trim().equals("20")) {
                        this.intermediateState = 0;
                    } else {
                        this.intermediateState = 1;
                    }
                } catch (JSONException e) {
                    this.intermediateState = 2;
                    this.GA_objectResult = null;
                }
            }

            @Override
            protected void updateUIBody(int mode) {
                // Only mode 1 means the server answered. Every other mode falls through to the
                // connection-failure dialog. showListItems differs here, since it reacts only to 0
                // and 1.
                if (mode == 1) {
                    if (this.intermediateState == 0) {
                        mainProcess.runOnUiThread(new Runnable() {
                            public void run() {
                                mainProcess.dialog_title = "Suggest Item By Email";
                                mainProcess.dialog_content = "Your item suggestion email had sent !";
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }
                        });
                        return;
                    }
                    mainProcess.runOnUiThread(new Runnable() {
                        public void run() {
                            mainProcess.dialog_title = "Suggest Item By Email";
                            mainProcess.dialog_content = "Failed to send your item suggestion email !";
                            mainProcess.removeDialog(0);
                            mainProcess.showDialog(0);
                        }
                    });
                    return;
                }
                mainProcess.runOnUiThread(new Runnable() {
                    public void run() {
                        mainProcess.dialog_title = "Connection Failed";
                        mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
                        mainProcess.removeDialog(0);
                        mainProcess.showDialog(0);
                    }
                });
            }
        }.process(this.mainProcess, true);
    }
}
