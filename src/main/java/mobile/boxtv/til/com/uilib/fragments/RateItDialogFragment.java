/*
 * Decides when to ask the user for a store rating and shows that prompt as a dialog. show()
 * updates a launch counter and reads a disabled flag and the last prompt time in the default
 * shared preferences. It commits them, and only then shows the dialog, once more than a day has
 * passed since the last prompt. The dialog's buttons write back to the same store: rating sets the
 * disabled flag, and reminding later restarts the one-day wait.
 */
package mobile.boxtv.til.com.uilib.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import mobile.boxtv.til.com.uilib.MainUIActivity;
import mobile.sylerix.til.com.core.CoreUtils;

public class RateItDialogFragment extends DialogFragment {

    // Preference Constants
    public final static String PREF_NAME = "APP_RATER";
    public final static String LAUNCHES = "LAUNCHES";
    public final static String DISABLED = "DISABLED";
    public final static String LAST_PROMPT = "LAST_PROMPT";

    // Minimum Number of Launches
    private final static int LAUNCHES_UNTIL_PROMPT = 0;

    // Minimum Number of Days
    private final static int DAYS_UNTIL_PROMPT = 1;

    // For Calculating the Number of Days on milli seconds
    private final static int MILLIS_UNTIL_PROMPT = 86400000;

    private int launchCount = 0;

    private static Context mContext;

    /**
     * @param context          Pass the context
     * @param fragmentManager
     * @return a boolean to indicate if the rate prompt conditions were met.
     */
    public static boolean show(Context context, FragmentManager fragmentManager) {

        boolean isDialogShown = false;
        mContext = context.getApplicationContext();

        // Every read and write in show() and in the dialog buttons goes to the main activity's
        // default preferences.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainUIActivity.GLOBAL_CONTEXT.getBaseContext());
        SharedPreferences.Editor editor = sharedPref.edit();

        long thisLaunchTime = System.currentTimeMillis();
        long lastPromptTime = sharedPref.getLong(LAST_PROMPT, 0);

        // On the first call no time is stored yet, so now is saved as the start of the wait. Now
        // is never more than a day past itself, so this call shows no dialog.
        if (lastPromptTime == 0) {
            // If First Launch
            lastPromptTime = thisLaunchTime;
            editor.putLong(LAST_PROMPT, lastPromptTime);
        }

        // Once RATE NOW has set DISABLED, the counter stops and no dialog is shown, though a
        // first-launch time is still saved.
        if (!sharedPref.getBoolean(DISABLED, false)) {

            int launchCount = sharedPref.getInt(LAUNCHES, 0) + 1;

            Log.i("RP :: ", "launches " + launchCount);
            Log.i("RP :: ", "LAUNCHES_UNTIL_PROMPT " + LAUNCHES_UNTIL_PROMPT);

            // Example: with the last prompt at T, a call at T + 86,400,000 ms shows nothing, but a
            // call one millisecond later does. For any stored count of zero or more the count test
            // passes, so the time decides.
            if (launchCount > 0 && thisLaunchTime > (MILLIS_UNTIL_PROMPT + lastPromptTime)) {
                isDialogShown = true;
            }
            editor.putInt(LAUNCHES, launchCount);
        }

        if (isDialogShown) {
            // Showing resets the counter and restarts the wait from now; this is written before
            // the dialog appears.
            editor.putInt(LAUNCHES, 0).putLong(LAST_PROMPT, System.currentTimeMillis()).commit();
        } else {
            // Still commits, so the counter increment and any first-launch time persist.
            editor.commit();
        }

        // The dialog is shown only when the conditions held, which the return value reports.
        if (isDialogShown) showRateDialog(fragmentManager);
        return isDialogShown;
    }

    /**
     * Shows a new dialog with a null tag and checks no preference; show() calls it only after its
     * conditions held.
     */
    public static void showRateDialog(FragmentManager fragmentManager) {
        RateItDialogFragment dialog = new RateItDialogFragment();
        dialog.show(fragmentManager, null);

    }

    public static boolean getRemindlaterActive() {
        return false;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // Method to show the Pop up upon calling the onCreateDialog()
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog rateDialog = null;

        try {

            // Builds the prompt on the host activity. If any exception is thrown, it is printed
            // and null is returned as the dialog.
            rateDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("Would you mind taking a moment to rate us on play store?\n\nThanks for your support!\n")
                    .setNeutralButton("REMIND LATER", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Get the Shared Preferences
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainUIActivity.GLOBAL_CONTEXT.getBaseContext());
                            SharedPreferences.Editor editor = sharedPref.edit();

                            long lastPromptTime = System.currentTimeMillis();

                            Log.i("RateItDialogFragment", "lastPromptTime >>>> onSave" + lastPromptTime);

                            // Saving now as the last prompt time makes show() wait another full
                            // day before asking again; the counter is left unchanged.
                            editor.putLong(LAST_PROMPT, lastPromptTime);
                            editor.commit();

                            Log.i("", "#########################################" + sharedPref);

                            lastPromptTime = PreferenceManager.getDefaultSharedPreferences(MainUIActivity.GLOBAL_CONTEXT.getBaseContext()).getLong(LAST_PROMPT, 0);

                            Log.i("RateItDialogFragment", "lastPromptTimeC " + lastPromptTime);

                            dismiss();
                            // After dismissing, the main activity is finished too, so this choice
                            // also closes that screen.
                            MainUIActivity.GLOBAL_CONTEXT.finish();
                        }
                    })
                    .setNegativeButton("RATE NOW", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            CoreUtils.launchMarket(getActivity(), Uri.parse("market://details?id=" + getActivity().getPackageName()));

                            // Save the Preferences

                            // Get the Shared Preferences
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainUIActivity.GLOBAL_CONTEXT.getBaseContext());
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // With DISABLED set, show() stops counting and prompting; nothing in
                            // this class clears it.
                            editor.putBoolean(DISABLED, true).commit();
                            dismiss();
                        }
                    }).create();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rateDialog;

    }
}
