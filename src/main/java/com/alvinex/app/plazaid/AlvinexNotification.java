/*
 * A background service that polls the server for friend-request and suggestion counts and posts a
 * status-bar notification when their sum is positive. onCreate opens the settings database and
 * starts a worker thread running mTask. Each round reads the stored lastToken setting, skips the
 * request when the token is blank, and otherwise fetches and parses the server reply before
 * waiting for the next round. onDestroy cancels the notification and ends the loop by clearing
 * bContinue and waking the thread. Binding returns a plain Binder that adds no calls of its own.
 */
package com.alvinex.app.plazaid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexDB;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.customjson.JSONObjectSafe;

public class AlvinexNotification extends Service
{
    private NotificationManager mNM;
    public AlvinexDB dbHelper = null;
    
    /**
     * Static, so it is shared by every instance of the service; it is read again from the database
     * at the start of each round.
     */
    private static String lastUserToken = "";

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    /**
     * onTransact only passes calls on to Binder, so clients that bind get no extra operations.
     */
    private final IBinder mBinder = new Binder()
    {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
        	
            return super.onTransact(code, data, reply, flags);
        }
    };
    
    /**
     * A layout resource id reused as the notification id. showNotification and onDestroy use the
     * same value, so each new notification replaces the previous one, and cancel removes it.
     */
    private static int NOTIFICATION_ID = com.alvinex.app.plazaid.R.layout.gilkornotification;
    
    @Override
    public void onCreate()
    {
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        dbHelper = new AlvinexDB(this, "plazaindonesiadb", 1, "AlvinexSetting");
        
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        thr = new Thread(null, mTask, "GPDemoNotifyingService");
        mCondition = new ConditionVariable(false);
        thr.start();
    }

    @Override
    public void onDestroy()
    {
        mNM.cancel(NOTIFICATION_ID);
        // Clearing the flag and waking the thread from its block or sleep ends the polling loop.
        bContinue = false;
        mCondition.open();
        thr.interrupt();
    }

    private ConditionVariable mCondition;
    private Thread thr;
    /**
     * volatile, so the worker thread sees onDestroy's write without any other synchronization.
     */
    private volatile boolean bContinue = true;
    
    private Runnable mTask = new Runnable()
    {
        public void run()
        {
            while (bContinue)
            {
            	if ( dbHelper != null )
        		{
            		// The token is read again every round, so a login or logout takes effect on
            		// the next poll.
            		lastUserToken = dbHelper.getSettingItem("lastToken");
        		}
            	
            	try
            	{
            		// Only ask the server when a user token is available
            		int count = 0;
            		String text = ""; 
            		
            		if ( lastUserToken == null || lastUserToken.trim().equals("") )
        			{
            			System.out.println("Notification can't retrieve since no user logged in yet !");
            			// With no token, count stays 0 and no notification is shown this round.
            			count = 0;
        			}
            		else
            		{
            			try
            			{
            				AlvinexServerAction ga = new AlvinexServerAction()
                    				{
										@Override
										protected void prepareDataBody(ServerConnection sc) {
											// The anonymous action's only job is to put the raw
											// notification reply for the current token into a
											// one-element GA_serverResponse.
											GA_serverResponse = new String[1];
							            	GA_serverResponse[0] = new AlvinexAPI(sc, "https://api.example").getNotificationDetail(lastUserToken);
										}
                    				};
                    	String response[] = ga.rawProcess();
                    	
                    	// A null response array becomes an empty string before parsing.
                    	String output = response == null ? "" : response[0];
                		JSONObjectSafe resp = new JSONObjectSafe(output);
                		
                		// A status of "ok" in any letter case, or "20", counts as success. Both
                		// counts must then parse as integers, or the exception is caught below
                		// with count still 0.
                		if ( resp.getString("status").toLowerCase().trim().equals("ok") || resp.getString("status").trim().equals("20") )
                		{
                			int requestCount = Integer.parseInt(resp.getString("request_count"));
                			int suggestionCount = Integer.parseInt(resp.getString("suggestion_count"));

                			count = requestCount + suggestionCount;
                			// With 2 requests and 3 suggestions, count is 5 and the text reads
                			// "You have 2 friend(s) request, 3 new suggestion list !". With 0 and
                			// 1 it reads "You have 1 new suggestion list !".
                			text = "You have " + ( requestCount > 0 ? requestCount + " friend(s) request" : "" )
                					+ ( suggestionCount > 0 ? ( requestCount > 0 ? ", " : "" )+suggestionCount+" new suggestion list" : "" ) + " !";
                		}
            			}
                    	catch (Exception ex)
                    	{
                    		System.out.println("Connection Error when try to get notification !" + ex.getMessage());
                    	}
            		}
            		
            		if ( count > 0 )
            			showNotification(com.alvinex.app.plazaid.R.drawable.iconsmall, text);
            	}
            	catch (Exception ex)
                {
            		System.out.println(ex.getMessage());
                }
            	
                // Between polls the thread blocks for up to a minute on mCondition and then sleeps
                // 15 minutes, so rounds are about 16 minutes apart. onDestroy opens the condition
                // and interrupts the sleep so that the loop ends.
                mCondition.block(60*1000); //wait up to a minute or until the condition is opened
                try {
					Thread.sleep(15*60*1000); //sleep 15 minutes
				} catch (InterruptedException e) {}
            }
        }
    };

    private void showNotification(int icon, String text) {
        // Tapping the notification opens the Alvinex activity through an immutable PendingIntent
        // with request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, Alvinex.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this).setSmallIcon(icon)
                .setTicker("There is new notification from GP Demo!").setWhen(System.currentTimeMillis())
                .setContentTitle("GP Demo Notification").setContentText(text).setContentIntent(contentIntent).build();
		// Assigning flags replaces those the builder set. FLAG_AUTO_CANCEL clears the notification
		// when it is tapped, and FLAG_INSISTENT repeats its sound until it is handled.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        mNM.notify(NOTIFICATION_ID, notification);
    }
}
