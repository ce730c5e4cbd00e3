/*
 * Registers the device with Google Cloud Messaging, keeps the registration ID in memory and in
 * shared preferences, and reports it to a notification server through a Volley GET request.
 * initWithClass must be called first: it stores the context and sender ID and, on its first call
 * only, starts a forced registration on an AsyncTask. That task saves the ID and app version, then
 * calls updateNotificationToServer. Later, onHandleNewIntent reads the push data that the intent
 * service attached to the launch intent and, after a one-second delay, hands movie or episode IDs
 * to the caller's listener.
 */
package mobile.sylerix.til.com.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMCore {

    private static final String PUSH_PROPERTY_APP_VERSION = "appVersion";
    public static final String PUSH_PROPERTY_REG_ID = "registration_id";
    private final String TAG = this.getClass().getName();

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static GCMCore ourInstance = new GCMCore();
    public String strParam = null;

    private Class rootClass = null;
    private GoogleCloudMessaging googleCloudMessaging = null;
    private String strRegID = "";
    private Context context = null;
    private String strSenderID = null;
    private SharedPreferences prefs = null;

    private GCMCore() {
    }

    public static GCMCore getInstance() {
        return ourInstance;
    }

    /**
     * Caches the first preferences object returned by SecurePreferences, and later calls reuse it.
     */
    private SharedPreferences getPref()
    {
        if(prefs== null)
            prefs = SecurePreferences.getSharedPreference().getCurrentSharedPreference();
        return prefs;
    }
    public void initWithClass(Class rootClass, Context context, String strSenderID) {
        this.strSenderID = strSenderID;
        this.context = context;
        this.rootClass = rootClass;

        if (googleCloudMessaging == null) {
            googleCloudMessaging = GoogleCloudMessaging.getInstance(context);
            this.updateGCMID(true);
        }
    }

    /**
     * An empty string means no ID. The in-memory value is tried first, then the saved one, and the
     * saved result is cached even when it is empty.
     */
    public String getRegistrationID() {
        if (!this.strRegID.isEmpty()) {
            return this.strRegID;
        } else {
            strRegID = getPref().getString(PUSH_PROPERTY_REG_ID, "");
            return strRegID;
        }
    }

    public void updateGCMID(final boolean isForced) {
        if(googleCloudMessaging == null)
            Log.e(TAG, "GCM IS NOT INITIALIZED.");
        else {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {
                    try {

                        // This runs in doInBackground because register blocks on the network. With
                        // isForced false, it only registers when neither memory nor preferences
                        // hold an ID.
                        if (getRegistrationID().isEmpty() || isForced) {
                            strRegID = googleCloudMessaging.register(strSenderID);
                            Log.d(TAG, "Registration ID: "+strRegID);
                            // The ID and version are saved with separate commits before the server
                            // is told, so the saved ID remains even if the server request later
                            // fails.
                            getPref().edit().putString(PUSH_PROPERTY_REG_ID, strRegID).commit();
                            // Persist the version code.
                            getPref().edit().putInt(PUSH_PROPERTY_APP_VERSION, CoreUtils.getAppVersion(context)).commit();
                            updateNotificationToServer();

                        }
                    } catch (IOException ex) {
                        Log.e(TAG, "Error :" + ex.getMessage());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                }
            }.execute(null, null, null);
        }
    }

    public void updateNotificationToServer() {
        final String strID = getRegistrationID();
        if(!strID.isEmpty()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, CoreUtils.getBoxNotifServerURL(context, strID),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "Push notification is sent successfully.");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "failed to send push notification.");
                    // A 301 or 302 response makes the loader switch to SSL, and the whole request
                    // is sent again; another redirect repeats this step.
                    if(error != null && error.networkResponse != null && (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302)) {
                        VolleyURLLoader.getInstance(context).moveToSSL();
                        updateNotificationToServer();
                    }
                }
            });
            VolleyURLLoader.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Returns the stored class when one is set; otherwise it looks up MainActivity by package
     * name, which needs initWithClass to have set the context.
     */
    public Class getRootClass() {
        // Falls back to the app's MainActivity, found from the package name, and returns null if
        // that fails.
        if (rootClass == null) {
            try {
                return Class.forName(context.getPackageName() + ".MainActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return rootClass;
    }


    /**
     * Implemented by the caller of onHandleNewIntent to open the detail screen for a content ID
     * taken from a push.
     */
    public interface GCMCoreInterface {
        public void openMovieDetail(String strContentId);
    }

    public boolean onHandleNewIntent(Intent intent, final GCMCoreInterface listener) {
        boolean bRet = false;
        if(intent != null) {
            Bundle data = intent.getBundleExtra("dataToAppFromPush");
            if(data != null) {
                // Removing the extra and clearing the action mean the same intent is not handled a
                // second time if it is checked again.
                intent.removeExtra("dataToAppFromPush");
                intent.setAction("");
                try {
                    JSONObject obj = new JSONObject(data.getString("message"));
                    if(obj == null)
                        return  bRet;

                    String strNotif = obj.getString("params");
                    if(strNotif == null || strNotif.isEmpty())
                        return  bRet;

                    Handler handler=new Handler();
                    // The params value has the form action::id. For example, "episode::77" splits
                    // into ["episode", "77"] and opens ID 77, while a value with no "::" gives one
                    // part and returns false.
                    final String[] actionParts = strNotif.split("::");
                    Log.d(TAG, strNotif);
                    if(actionParts.length <2)
                        return  bRet;

                    final String actionIdentifier =  actionParts[0];
                    // The open event is sent for every action type, before the check that lets
                    // only movie and episode reach the listener.
                    AnalyticsCore.getInstance().sendAppEvent("notification", "open", "HPush");
                    // The Handler is bound to the calling thread's Looper, so the listener runs on
                    // that thread one second later.
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            if(actionIdentifier.equalsIgnoreCase("movie")|| actionIdentifier.equalsIgnoreCase("episode"))
                                listener.openMovieDetail(actionParts[1]);
                        }
                    }, DateUtils.SECOND_IN_MILLIS);
                } catch ( JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();

                }
                // The result is true whenever push data was present and parsing either passed the
                // checks above or threw. The early returns for empty params or a missing separator
                // leave it false.
                bRet = true;
            }
        }
        return bRet;
    }

}
