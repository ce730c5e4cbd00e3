package mobile.sylerix.til.com.core;

import android.content.Context;
import android.util.Log;

import com.apsalar.sdk.Apsalar;
import com.comscore.analytics.comScore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Process-wide holder for the comScore, Google Analytics and Apsalar setup, shared by every screen
 * through getInstance().
 */
public class AnalyticsCore {

    private static AnalyticsCore instance = null;
    final protected String TAG = this.getClass().getName();

    //comScore Analytics
    private Context context = null;
    private String strCustomerC2 = null;
    private String strPublisherSecret = null;

    //GA Analytics
    private String strGAID = null;
    private GoogleAnalytics mGaInstance = null;
    private Tracker mGaTracker = null;

    //Apsalar Analytics
    private String strApsalarUname = null;
    private String strApsalarPass = null;

    private Context mContext = null;

    private AnalyticsCore() {

    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AnalyticsCore getInstance() {
        if (instance == null) {
            instance = new AnalyticsCore();
        }
        return instance;
    }

    /**
     * Initialize with data
     *
     * @param context       - Context
     * @param strName       - Apsalar Username
     * @param strPass       - Apsalar Password
     */
    public void initApsalar(Context context, String strName, String strPass) {
        // Any null argument makes the call a no-op, so no session is started.
        if (context == null || strName == null || strPass == null)
            return;

        this.mContext = context;
        // Runs only while no Apsalar user name is stored. An existing session id means a restart
        // and a ".relaunch" event; otherwise a new session and a ".launch" event, both prefixed
        // with the package name.
        if (strApsalarUname == null) {
            strApsalarUname = strName;
            strApsalarPass = strPass;
            if (Apsalar.getSessionId() == null) {
                Apsalar.startSession(context, strName, strPass);
                //Session starting
                Apsalar.event(String.format("%s.launch", mContext.getPackageName()));
            } else {
                Apsalar.restartSession(context, strName, strPass);
                //Session reruning
                Apsalar.event(String.format("%s.relaunch", mContext.getPackageName()));
            }
        }
    }

    /**
     * To initialize comScore Analytics
     *
     * @param context       - Context
     * @param CustomerC2    - App Unique Key
     * @param PublisherSecret   - App Unique Secret Key
     */
    public void initComScoreAnalytics(Context context, String CustomerC2, String PublisherSecret) {
        if (context == null || CustomerC2 == null || PublisherSecret == null)
            return;

        this.mContext = context;

        // The first complete call wins; later calls with other keys only replace mContext.
        if (strCustomerC2 == null) {
            this.strCustomerC2 = CustomerC2;
            this.strPublisherSecret = PublisherSecret;
            comScore.setAppContext(context);
            comScore.setCustomerC2(strCustomerC2);
            comScore.setPublisherSecret(strPublisherSecret);
            // Pause and resume reach comScore only if the host activity forwards them to
            // onHandlePause and onHandleResume.
            Log.d(TAG, "Add onHandlePause and onHandleResume in onPause and onResume events of the main activity.");
        }
    }

    /**
     * To initialize GA Analytics
     *
     * @param ctx                        - Context
     * @param strGAID                    - App Unique GA Key
     * @param isEnableAdvertisingIdCollection - User Advertisement ID, Set this to true only if the app contains advertising and set false if not
     */
    public void initGAAnalytics(Context ctx, String strGAID, boolean isEnableAdvertisingIdCollection) {
        if (ctx == null || strGAID == null)
            return;

        this.mContext = ctx;
        // The tracker is built once. Later calls with a different GA id, or a different
        // advertising-id flag, do not change it.
        if (mGaInstance == null) {
            this.strGAID = strGAID;
            this.mGaInstance = GoogleAnalytics.getInstance(mContext);
            this.mGaTracker = mGaInstance.newTracker(strGAID);
            this.mGaTracker.enableAdvertisingIdCollection(isEnableAdvertisingIdCollection);
        }

    }

    /**
     * Method to send the App Screens details to  Google Analytics
     *
     * @param sName - Current Screen Name
     */
    public void sendScreenName(String sName) {
        //GA Analytics
        if (mGaTracker != null) {
            // The screen name is set on the tracker before sending so the screen-view hit carries
            // it. It also stays on the tracker for later hits.
            mGaTracker.setScreenName(sName);
            mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
            Log.d(TAG, "Screen name: " + sName);

        }

        //Apsalar Analytics
        if (strApsalarUname != null) {
            // Apsalar receives the event only when a user name is stored and a session exists.
            if (Apsalar.getSessionId() != null)
                Apsalar.event(sName);
        }
    }

    /**
     * Method to send the App Event details to  Google Analytics
     *
     * @param categoryId - GA Category Id. ie. UX, Action
     * @param actionId   - GA Action Id
     * @param labelId    - GA Label ie. Specific Action performed
     */
    public void sendAppEvent(String categoryId, String actionId, String labelId) {
        //GA Analytics
        if (mGaTracker != null) {
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(categoryId)
                    .setAction(actionId)
                    .setLabel(labelId)
                    .build());
        }

        //Apsalar Analytics
        if (strApsalarUname != null) {
            if (Apsalar.getSessionId() != null)
                Apsalar.event(categoryId, actionId, labelId);
        }

    }

    /**
     * Method to handle pause action for anayltics
     */
    public void onHandlePause() {
        // Each SDK is told about foreground changes only if it was set up earlier.
        if (strCustomerC2 != null) {
            comScore.onExitForeground();
        }
        if (strApsalarUname != null) {
            Apsalar.unregisterApsalarReceiver();
        }
    }

    /**
     * Method to handle resume action for anayltics
     */
    public void onHandleResume() {
        if (strCustomerC2 != null) {
            comScore.onEnterForeground();
        }
        if (strApsalarUname != null) {
            if (Apsalar.getSessionId() != null)
                Apsalar.restartSession();
        }
    }
}
