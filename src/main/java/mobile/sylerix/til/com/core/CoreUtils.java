/*
 * Static helpers for screen metrics, dialogs and on-screen messages, device and network facts, and
 * per-package keys and names that go into server request URLs. Many results are worked out once
 * and kept in static fields for the life of the process, so later calls ignore their arguments.
 * Those cached results are the Play Services status, screen size, dp width, diagonal, API key, app
 * name, device key, device info string and TelephonyManager. getPostfixData joins getAppKey and
 * getDeviceInfo into a query suffix, which getBoxNotifServerURL appends to the server base URL.
 * The snackbar and progress dialog are single static instances that their show and hide methods
 * share, and most UI work is posted to the main looper of the given context.
 */
package mobile.sylerix.til.com.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

public class CoreUtils {
    /**
     * Cache for getAppKey; null means the package has not been matched yet.
     */
    private static String strAPIKey = null;
    /**
     * Cache for getDeviceAndroidID. The emulator branch never sets it, and a null Android ID
     * leaves it null, so those cases query again on each call.
     */
    private static String strDeviceKey = null;
    private static String strAppName = null;
    /**
     * Query-string cache built by getDeviceInfo. It stays null if encoding throws before the base
     * string is assigned.
     */
    private static String strDeviceInfo = null;
    /**
     * Set lazily by getImeiNumber or getLineNumber from the first context passed, then reused by
     * both.
     */
    private static TelephonyManager tm = null;
    /**
     * Last mobile low-speed result from is2g, returned when is2g gets a null context.
     */
    private static boolean isLowConn = false;
    /**
     * A value of 0 means not yet computed, for both this field and fDIPWidth.
     */
    private static double fDiagonalInches = 0;
    private static double fDIPWidth = 0;
    private static Point screenSize = null;
    private static Snackbar snackbar = null;
    private static ProgressDialog progressDialog = null;
    /**
     * The value -1 means not checked yet, 1 means available, and 0 means unavailable or the check
     * threw.
     */
    public static short nPlayServices = -1;

    /**
     * Returns 0 to 3 for small, normal, large and xlarge screens, and -1 when the size bits are
     * undefined or of a newer class.
     */
    public static int getSizeType(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        int sizeType;
        // Only the size bits are kept, because screenLayout also packs the long and
        // layout-direction flags.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeType = 0;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeType = 1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeType = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeType = 3;
                break;
            default:
                sizeType = -1;
                break;
        }
        return sizeType;
    }

    public static boolean isPlayServicesAvailable(Context context) {
        boolean available = false;

        // Once the cache is set, the context is not used and the status is never checked again.
        if (nPlayServices != -1) {
            if (nPlayServices != 0)
                available = true;
        } else {
            try {
                nPlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS ? (short) 1 : (short) 0;
                if (nPlayServices != 0)
                    available = true;
            } catch (Exception e) {
                // A failed check is stored as unavailable, so it is not retried later.
                nPlayServices = 0;
            }
        }
        return available;
    }

    public static Point getScreenSize(Activity activity) {
        // Only the first call measures the display. Every later call returns the same Point
        // instance, holding the size seen at that first call.
        if (screenSize == null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            screenSize = new Point();
            display.getSize(screenSize);
        }

        return screenSize;
    }

    public static double getDIPWidth(Activity activity) {
        // The width is measured once per process, and the height is computed only to be logged.
        if (fDIPWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            Log.d("CoreUtils", "getDIPWidth:Pixel: width(" + widthPixels + ") height (" + heightPixels + ")");
            // This divides pixels by density. For example, 1080 px at density 3.0 stores 360.
            float widthDp = widthPixels / metrics.density;
            float heightDp = heightPixels / metrics.density;
            Log.d("CoreUtils", "getDIPWidth:Scaled Pixel: width(" + widthDp + ") height (" + heightDp + ")");
            fDIPWidth = widthDp;
        }

        return fDIPWidth;
    }

    public static double calculateScreenDiagonal(Activity activity) {

        // Each axis is converted to inches as pixels divided by physical dpi, and then the
        // diagonal follows from Pythagoras. For example, 1080 by 1920 px at 480 dpi on both axes
        // gives 2.25 and 4.0 inches, so the diagonal is sqrt(21.0625), about 4.59 inches.
        if (fDiagonalInches == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float widthDpi = metrics.xdpi;
            float heightDpi = metrics.ydpi;
            Log.d("CoreUtils", "DPI: width(" + widthDpi + ") height (" + heightDpi + ")");
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            Log.d("CoreUtils", "Real Pixel: width(" + widthPixels + ") height (" + heightPixels + ")");
            float widthInches = widthPixels / widthDpi;
            float heightInches = heightPixels / heightDpi;
            fDiagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
            Log.d("CoreUtils", "Real Diagonal size: " + fDiagonalInches);
        }
        return fDiagonalInches;
    }

    public static boolean isTenInchTablet(Activity activity) {
        // The threshold is inclusive. Any device that passes this test also passes
        // isSevenInchTablet, so callers must check ten inches first to tell the two apart.
        return (calculateScreenDiagonal(activity) >= 10);
    }

    public static boolean isSevenInchTablet(Activity activity) {
        return (calculateScreenDiagonal(activity) >= 7);
    }

    /**
     * Parses key=value pairs from the text after the first '#' into a map, with both keys and
     * values URL-decoded.
     */
    public static HashMap<String, String> splitQuery(String strURL) {
        HashMap<String, String> query_pairs;
        try {
            query_pairs = new HashMap<String, String>();
            // With no '#', indexOf gives -1 and the substring starts at 0, so the whole string is
            // parsed. For example, "x#a=1&b=%20c&d" yields a=1, b=" c" and d="", and an empty
            // fragment yields a single empty key with an empty value.
            String query = strURL.substring(strURL.indexOf("#") + 1);
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                // A pair without '=' is a key with an empty value. A repeated key keeps its last
                // value.
                int idx = pair.indexOf("=");
                query_pairs.put(URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), "UTF-8"), idx < 0 ? "" : URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // This is reached only if the UTF-8 charset is unsupported. A null strURL throws from
            // indexOf and is not caught here.
            query_pairs = null;
        }
        return query_pairs;
    }

    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static void showAlertDialog(Context context, String title, String msg, boolean isError) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A null title falls back to a generic error or information title string, chosen by
            // isError.
            if (title == null) {
                if (isError)
                    builder.setTitle(R.string.alert_error);
                else
                    builder.setTitle(R.string.alert_information);
            } else
                builder.setTitle(title);
            // A null or empty message leaves the dialog without a message body.
            if (msg != null && !msg.equalsIgnoreCase("")) {
                builder.setMessage(msg);
            }
            // The dialog is not cancelable, so the OK button is the only way to close it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.login_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public static void hideSnackbar(Context context) {
        if (snackbar != null) {
            // The first check only avoids posting work when no snackbar exists. The state may
            // change before the Runnable runs, so it checks again there.
            Handler mainHandler = new Handler(context.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // A snackbar that exists but is not shown is kept, and showSnackbar later
                    // reuses it with new text.
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                        snackbar = null;
                    }
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    public static void showSnackbar(Context context, View view, String strMsg) {
        // Reusing an existing snackbar updates its text on the calling thread. Only creating a new
        // one is posted to the main looper.
        if (snackbar != null) {
            snackbar.setText(strMsg);
            if (!snackbar.isShown())
                snackbar.show();
        } else {
            Handler mainHandler = new Handler(context.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The snackbar is indefinite, so it stays visible until hideSnackbar runs or
                    // the user taps the action.
                    snackbar = Snackbar.make(view, strMsg, Snackbar.LENGTH_INDEFINITE);
                    if (snackbar.getView() != null)
                        snackbar.getView().setBackgroundColor(Color.WHITE);
                    snackbar.setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (snackbar.isShown())
                                snackbar.dismiss();
                            // Clearing the field makes the next showSnackbar build a fresh
                            // snackbar on the given view.
                            snackbar = null;
                        }
                    });

                    snackbar.show();
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    public static void showToast(Context context, String strMsg) {
        // Posting through the main looper lets this be called from a background thread.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * One shared dialog is kept for the whole process, bound to the activity of the call that
     * created it; a call from another activity makes a new one.
     */
    public static void showSpinner(Context context, String strMsg) {
        try {
            // Owner and context are compared by reference, so a call from another activity
            // replaces the dialog. A context that is not an Activity fails the cast, and the catch
            // below prints the error.
            if (progressDialog == null || progressDialog.getOwnerActivity() != context) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setOwnerActivity((Activity) context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCanceledOnTouchOutside(false);
                if (strMsg != null)
                    progressDialog.setMessage(strMsg);
                progressDialog.show();
            } else if (!progressDialog.isShowing())
                progressDialog.show();
            else if (strMsg != null)
                progressDialog.setMessage(strMsg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog but keeps the instance, so the next showSpinner from the same activity
     * reuses it.
     */
    public static void hideSpinner() {
        if (progressDialog != null) {
            // dismiss can throw if the owning activity's window has gone, so the error is printed
            // instead of raised.
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs func on the main thread later. Its return value is discarded, and any exception it
     * throws is printed but not passed to the caller.
     */
    public static void callOnMainThread(Context context, final Callable func) {
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    func.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    public static int getResourceIDByString(Context context, String strType, String field) {
        // A null type defaults to view ids. getIdentifier returns 0 when no resource has that
        // name.
        if (strType == null)
            strType = "id";

        return context.getResources().getIdentifier(field, strType, context.getPackageName());
    }

    public static String getStringResourceByID(Context context, int res) {
        return context.getResources().getString(res);
    }

    /**
     * Resolves the theme's selectableItemBackground drawable and sets it as the view's background.
     * If the theme defines none, the id is 0, which removes the background.
     */
    public static void setRippleEffect(Context context, View view) {
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0, 0);
        // The id has already been read, so the TypedArray can be recycled before it is used.
        typedArray.recycle();
        view.setBackgroundResource(backgroundResource);
    }

    public static int parseInt(String data) {
        // Integer.parseInt throws NumberFormatException for null as well, so null also yields 0.
        int val = 0;
        try {
            val = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            // non-numeric input falls back to 0
        }
        return val;
    }

    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is turned into an unchecked exception, which getDeviceInfo
            // does not catch.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getDeviceAndroidID(Context context) {
        String strDeviceKey;

        if (CoreUtils.strDeviceKey != null) {
            strDeviceKey = CoreUtils.strDeviceKey;
        } else {
            // On an emulator a fixed constant is returned and not cached.
            if (isAndroidEmulator()) {
                strDeviceKey = "98995567109878";
            } else {
                String androidID = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                CoreUtils.strDeviceKey = androidID;
                // A null Android ID is returned as an empty string, but the cache keeps null, so
                // the next call queries Settings again.
                strDeviceKey = (CoreUtils.strDeviceKey != null) ? CoreUtils.strDeviceKey : "";
            }
        }
        return strDeviceKey;
    }

    public static long getColombiaKey(Context context, boolean isPortrait) {
        // Portrait maps to type 0 and landscape to type 1. Type 2 is reachable only through the
        // int overload.
        int nType = isPortrait ? 0 : 1;
        return getColombiaKey(context, nType);
    }

    /**
     * The uri argument is used as a package name, and a NameNotFoundException means the package is
     * not installed.
     */
    public static boolean appInstalledOrNot(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static void openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        // With no launch intent, the method opens the store details page for the package instead.
        // FLAG_ACTIVITY_NEW_TASK is set in both branches so that a non-activity context can start
        // them.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * Two specific package names each have their own value for types 0 to 2. Every other package
     * shares a default set, and any type outside 0 to 2 gives 0.
     */
    public static long getColombiaKey(Context context, int nType) {
        long pKey;
        String pkg = context.getPackageName();

        if (pkg.equalsIgnoreCase("com.ixvevel.sylerix.ebuzz") && nType == 0)
            pKey = 210115L;
        else if (pkg.equalsIgnoreCase("com.ixvevel.sylerix.ebuzz") && nType == 1)
            pKey = 210114L;
        else if (pkg.equalsIgnoreCase("com.ixvevel.sylerix.ebuzz") && nType == 2)
            pKey = 210116L;
        else if (pkg.equalsIgnoreCase("com.ixvevel.sylerix.fhm") && nType == 0)
            pKey = 210109L;
        else if (pkg.equalsIgnoreCase("com.ixvevel.sylerix.fhm") && nType == 1)
            pKey = 210113L;
        else if (pkg.equalsIgnoreCase("com.ixvevel.sylerix.fhm") && nType == 2)
            pKey = 210111L;
        else if (nType == 0)
            pKey = 210108L;
        else if (nType == 1)
            pKey = 210112L;
        else if (nType == 2)
            pKey = 210110L;
        else pKey = 0;

        return pKey;
    }

    public static String getAppKey(Context context) {
        String strAPIKey;

        // The key is resolved once per process from the package name, with case ignored.
        if (CoreUtils.strAPIKey != null)
            strAPIKey = CoreUtils.strAPIKey;
        else {
            String str = context.getPackageName();
            if (str.equalsIgnoreCase("com.ixvevel.sylerix.fhm"))
                CoreUtils.strAPIKey = "YOUR_API_KEY_FHM";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.trailers"))
                CoreUtils.strAPIKey = "YOUR_API_KEY_TRAILERS";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.hfm"))
                CoreUtils.strAPIKey = "YOUR_API_KEY_HFM";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.ebuzz"))
                CoreUtils.strAPIKey = "YOUR_API_KEY_EBUZZ";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.kids"))
                CoreUtils.strAPIKey = "YOUR_API_KEY_KIDS";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.mlm"))
                CoreUtils.strAPIKey = "YOUR_API_KEY_MLM";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.sf"))
                CoreUtils.strAPIKey = "YOUR_API_KEY_SF";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.telugu"))
                CoreUtils.strAPIKey = "YOUR_API_KEY_TELUGU";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.tamil"))
                CoreUtils.strAPIKey = "YOUR_API_KEY_TAMIL";
            else
                CoreUtils.strAPIKey = "YOUR_API_KEY_FHM";

            strAPIKey = CoreUtils.strAPIKey;
        }

        return strAPIKey;
    }

    public static String getAppName(Context context) {
        String strAppName;

        // Resolved once per process from the package name, in the same order as getAppKey. An
        // unmatched package gets the first entry's name.
        if (CoreUtils.strAppName != null)
            strAppName = CoreUtils.strAppName;
        else {
            String str = context.getPackageName();
            if (str.equalsIgnoreCase("com.ixvevel.sylerix.fhm"))
                CoreUtils.strAppName = "Hindi Movies";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.trailers"))
                CoreUtils.strAppName = "Trailers";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.hfm"))
                CoreUtils.strAppName = "Hot Videos";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.ebuzz"))
                CoreUtils.strAppName = "Celebs News";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.kids"))
                CoreUtils.strAppName = "Kids";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.mlm"))
                CoreUtils.strAppName = "Malayalam Movies";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.sf"))
                CoreUtils.strAppName = "Short Films";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.telugu"))
                CoreUtils.strAppName = "Telugu Movies";
            else if (str.equalsIgnoreCase("com.ixvevel.sylerix.tamil"))
                CoreUtils.strAppName = "Tamil Movies";
            else
                CoreUtils.strAppName = "Hindi Movies";

            strAppName = CoreUtils.strAppName;
        }

        return strAppName;
    }

    public static String getPostfixData(Context context) {
        // The suffix starts with '&' and an empty token, so it is meant to follow existing
        // parameters. For example, it gives "&token=&APIKey=<key>&device=...".
        return "&token=&APIKey=" + getAppKey(context) + "&" + getDeviceInfo(context);
    }

    /**
     * Formats seconds as hours and minutes padded to two digits, plus unpadded seconds that appear
     * only when there are no whole hours. Every part ends with a space.
     */
    public static String getDurationString(int durationInSec) {
        String res = "";
        int hr = 0, min = 0;

        // Zero returns an empty string. A negative value fails every threshold, so -5 gives "-5
        // sec ".
        if (durationInSec == 0)
            return res;
        else {
            // For example, 3725 gives hr=1 and leaves 125, then min=2 and leaves 5. Because hr is
            // not 0, the seconds are dropped, so the result is "01 hr 02 min ". By the same steps,
            // 65 gives "01 min 5 sec ".
            if (durationInSec >= 3600)
                hr = (int) Math.floor(durationInSec / 3600);
            if (durationInSec >= 3600)
                durationInSec = durationInSec % 3600;
            if (durationInSec >= 60)
                min = (int) Math.floor(durationInSec / 60);
            if (durationInSec >= 60)
                durationInSec = durationInSec % 60;

            if (hr != 0) {
                if (hr <= 9)
                    res = res + "0" + hr + " hr ";
                else
                    res = res + hr + " hr ";
            }
            if (min > 0) {
                if (min <= 9)
                    res = res + "0" + min + " min ";
                else
                    res = res + min + " min ";
            }
            if (hr == 0) {
                if (durationInSec <= 9)
                    res = res + durationInSec + " sec ";
                else
                    res = res + durationInSec + " sec ";
            }
        }

        return res;
    }

    public static String getDeviceInfo(Context context) {
        String strDeviceInfo;

        // The string is built once per process and then reused, so later changes in locale or line
        // number are not reflected.
        if (CoreUtils.strDeviceInfo != null)
            strDeviceInfo = CoreUtils.strDeviceInfo;
        else {
            String language = Locale.getDefault().getDisplayLanguage();
            String country = Locale.getDefault().getCountry();
            String model = Build.MODEL;
            int systemVersion = Build.VERSION.SDK_INT;

            int nAppVersion = CoreUtils.getAppVersion(context);

            // The coordinates are fixed at zero, so the lat parameter is always "0.0,0.0".
            Double latitude = 0.0;
            Double longitude = 0.0;


            try {
                String lat_long = Double.toString(latitude) + "," + Double.toString(longitude);
                // The device value is URL-encoded here, while udn and uuid use the same ID
                // unencoded. The base string must be assigned before the optional parameters
                // below, because they are appended to it.
                CoreUtils.strDeviceInfo = "device=" + URLEncoder.encode(CoreUtils.getDeviceAndroidID(context), "UTF-8") + "&udm=" + URLEncoder.encode(model, "UTF-8")
                        + "&sys_version=" + systemVersion + "&country=" + URLEncoder.encode(country, "UTF-8") + "&lang=" + URLEncoder.encode(language, "UTF-8") + "&app_version=" + nAppVersion + "&udn=" + CoreUtils.getDeviceAndroidID(context) + "&uuid=" + CoreUtils.getDeviceAndroidID(context) + "&prebacked=0" +
                        "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&manu=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8") + "&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8") + "&lat=" + lat_long;
                // Reading the IMEI or line number can throw SecurityException without phone-state
                // permission. The base string is already assigned by then, so the cache keeps it
                // without those parameters.
                String imei = getImeiNumber(context);
                if (imei != null)
                    CoreUtils.strDeviceInfo = CoreUtils.strDeviceInfo + "&imei=" + imei;
                String phone = getLineNumber(context);
                // A null or empty phone number is left out.
                if (phone != null && !phone.isEmpty())
                    CoreUtils.strDeviceInfo = CoreUtils.strDeviceInfo + "&phone=" + URLEncoder.encode(phone, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (SecurityException se) {
                se.printStackTrace();
            }
            strDeviceInfo = CoreUtils.strDeviceInfo;
        }
        return strDeviceInfo;
    }

    /**
     * Treats the device as an emulator when Build.PRODUCT is exactly "sdk" or contains "_sdk" or
     * "sdk_".
     */
    public static boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null)
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        return isEmulator;
    }

    public static String getImeiNumber(Context context) {
        if (tm == null)
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // This may throw SecurityException without the phone-state permission, and getDeviceInfo
        // catches that.
        return tm.getDeviceId();
    }

    public static String getLineNumber(Context context) {
        String line1Number = null;
        if (tm == null)
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null unless the SIM is ready. Even with a ready SIM, the line number may be null
        // or empty.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            line1Number = tm.getLine1Number();
        }
        return line1Number;
    }

    public static String getServerURL(Context context) {
        return VolleyURLLoader.getInstance(context).getAppBaseURL();
    }

    public static String getBoxNotifServerURL(Context context, String strRegID) {
        // The base URL is joined directly to the path, and the postfix brings its own leading '&'.
        // The result therefore reads
        // "<base>devicenotification?&type=push&&push_key=<id>&&token=&APIKey=...".
        String url = String.format("%sdevicenotification?&type=push&&push_key=%s&%s", getServerURL(context), strRegID, getPostfixData(context));
        Log.d("CoreUtils", url);
        return url;
    }

    public static void loadExtWeb(Context context, String strTitle, String strContent, int layout, int icon, int color, int textcolor) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // A layout of 0 selects the default layout. Any custom layout must contain the webview and
        // toolbar ids looked up below.
        dialog.setContentView((layout == 0) ? R.layout.custom_web_layout : layout);

        WebView webView = (WebView) dialog.findViewById(R.id.webview);

        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (strTitle != null)
            toolbar.setTitle(strTitle);

        // The dialog is shown before the content is loaded into its WebView.
        dialog.show();

        // The check ignores case, so "https" is also loaded as a URL.
        if (strContent.regionMatches(true, 0, "http", 0, 4))
            webView.loadUrl(strContent);
        else
            webView.loadDataWithBaseURL(null, strContent, "text/html", "UTF-8", null);
    }

    public static void launchMarket(Context context, Uri uri) {
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // The toast covers devices where no activity can handle the uri.
            Toast.makeText(context, "unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        try {
            // Returns false when there is no active network, and also when the service lookup
            // leaves a null manager, which the catch handles.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = (networkInfo != null && networkInfo.isConnected());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return connected;
    }

    public static int getNetworkType(Context context) {
        // Returns -1 when nothing is connected, and otherwise the ConnectivityManager TYPE_
        // constant of the active network.
        int type = -1;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = (activeNetwork != null && activeNetwork.isConnected());
            if (isConnected)
                type = activeNetwork.getType();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return type;
    }

    public static int getWifiSpeed(Context context) {
        // Returns the Wi-Fi link speed in Mbps when ACCESS_WIFI_STATE is granted, and 0 when
        // permission is missing, the info is null or the lookup fails.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null)
                    return wifiInfo.getLinkSpeed();
            } catch (Exception e) {
                // speed unknown, fall through to 0
            }
        }
        return 0;
    }

    /**
     * Maps the radio type to a generation: 2, 3 or 4. Any other type gives 1, and an exception
     * gives 0.
     */
    public static int getMobileNetworkType(Context context) {
        int type = 0;
        try {

            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = mTelephonyManager.getNetworkType();
            Log.d("CoreUtils", "NetworkType: " + networkType);

            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    type = 2;
                    break;

                case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    type = 3;
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                    type = 4;
                    break;

                default:
                    type = 1;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            type = 0;
        }
        return type;
    }

    public static boolean is2g(Context context) {
        boolean low = false;
        // With a null context, the last cached result is returned without checking the network.
        if (context == null)
            low = isLowConn;
        else {
            int nmt = CoreUtils.getNetworkType(context);
            // Only a connected mobile network updates the cache. On Wi-Fi or with no connection,
            // the method returns false and leaves isLowConn unchanged.
            if (nmt == ConnectivityManager.TYPE_MOBILE || nmt == ConnectivityManager.TYPE_MOBILE_DUN) {
                nmt = CoreUtils.getMobileNetworkType(context);
                // Generation values 1 and 2 count as low. This means a mobile type that
                // getMobileNetworkType does not list is treated like 2G, while 0 from a failed
                // lookup is not.
                isLowConn = ((nmt > 0 && nmt < 3) ? true : false);
                low = isLowConn;
            }
        }
        return low;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it asks the OS, unless
     * the platform wants a rationale shown first, in which case it asks nothing and still returns
     * false. The user's answer arrives later through the activity's onRequestPermissionsResult
     * with requestCode.
     */
    public static boolean requestPermissionFromOS(Activity activity, String permission, int requestCode) {
        boolean granted = false;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            granted = true;
        }
        return granted;
    }

}
