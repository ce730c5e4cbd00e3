/*
 * Builds the settings screen. onCreateView inflates the layout into mainView. onActivityCreated
 * then finds every control in mainView and wires it, so it must run after onCreateView. A radio
 * group mirrors the player's desired bitrate. On a change it stores a code under the secure
 * preference key bitratePref and updates the player. The other buttons hand their work to the main
 * activity: sharing, the store page, other apps, two web pages and clearing history. Clear history
 * is enabled only while history has entries; this is checked when the view is built and each time
 * the fragment becomes visible.
 */
package mobile.boxtv.til.com.uilib.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.core.SecurePreferences;
import mobile.sylerix.til.com.datalib.mdo.ObjectSerializer;
import mobile.boxtv.til.com.uilib.MainUIActivity;
import mobile.boxtv.til.com.uilib.R;

import vplayer.sylerix.com.vp.SyleRixPlayers;

public class SettingsFragment extends Fragment {

    /**
     * Set and read only through the two accessors below; the screen itself does not depend on it.
     */
    private int contentType = 0;

    public LinearLayout mainView;
    private RadioGroup radioGroup;
    Button btnClearHistory = null;

    /**
     * Returns this, so the call can be chained when the fragment is created.
     */
    public SettingsFragment setContentType(int cont) {
        this.contentType = cont;
        return this;
    }

    public int getContentType() {
        return contentType;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the current choice before the change listener is attached further down, so
        // checking a button here writes no preference. A bitrate that matches none of the four
        // leaves no button checked.
        SyleRixPlayers.DesiredBitrate bitrate = SyleRixPlayers.getInstance().getDesiredBitrate();
        RadioButton rbu1 = (RadioButton) mainView.findViewById(R.id.radioButton1);
        RadioButton rbu2 = (RadioButton) mainView.findViewById(R.id.radioButton2);
        RadioButton rbu3 = (RadioButton) mainView.findViewById(R.id.radioButton3);
        RadioButton rbu4 = (RadioButton) mainView.findViewById(R.id.radioButton4);

        if (bitrate == SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_AUTO) {
            rbu1.setChecked(true);
        } else if (bitrate == SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_HIGH) {
            rbu2.setChecked(true);
        } else if (bitrate == SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_MEDIUM) {
            rbu3.setChecked(true);
        } else if (bitrate == SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_LOW) {
            rbu4.setChecked(true);
        }

        Button rate = (Button) mainView.findViewById(R.id.rate);
        btnClearHistory = (Button) mainView.findViewById(R.id.clear_history);
        Button policy = (Button) mainView.findViewById(R.id.policy);
        Button term = (Button) mainView.findViewById(R.id.tc);
        Button share = (Button) mainView.findViewById(R.id.share);

        Button otherApps = (Button) mainView.findViewById(R.id.other_apps);

        TextView version = (TextView) mainView.findViewById(R.id.version);
        // The main activity fills in the version text.
        MainUIActivity.GLOBAL_CONTEXT.setVersionNumber(version);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainUIActivity.GLOBAL_CONTEXT.shareClip();
            }
        });

        // Five buttons get the ripple here with the fragment's activity as context; clear history
        // gets it further down with the main activity.
        CoreUtils.setRippleEffect(getActivity(), share);
        CoreUtils.setRippleEffect(getActivity(), rate);
        CoreUtils.setRippleEffect(getActivity(), term);
        CoreUtils.setRippleEffect(getActivity(), policy);
        CoreUtils.setRippleEffect(getActivity(), otherApps);


        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainUIActivity.GLOBAL_CONTEXT.launchMarket();
            }
        });

        otherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainUIActivity.GLOBAL_CONTEXT.launchOtherApps();
            }
        });

        // Both web pages open through the main activity's loadExtWeb, given this fragment's
        // activity, a title and a URL.
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open URL
                MainUIActivity.GLOBAL_CONTEXT.loadExtWeb(SettingsFragment.this.getActivity(), "Privacy Policy", "http://www.mediaportal.example/privacy-policy?noframe", 0, 0, 0, R.color.blackcolor);
            }
        });

        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUIActivity.GLOBAL_CONTEXT.loadExtWeb(SettingsFragment.this.getActivity(), "Terms & Conditions", "http://www.mediaportal.example/terms-conditions?noframe", 0, 0, 0, R.color.blackcolor);
            }
        });

        radioGroup = (RadioGroup) mainView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to a stored string code and a player setting: radioButton2
                // stores "3" and sets high, radioButton3 stores "2" and sets medium, and
                // radioButton4 stores "1" and sets low. Any other id, radioButton1 included, falls
                // to the last branch, which stores "0" and sets auto. Example: checking
                // radioButton3 stores "2" and sets MEDIUM.
                if (checkedId == R.id.radioButton2) {
                    SecurePreferences.getSharedPreference().put("bitratePref", "3");
                    SyleRixPlayers.getInstance().setDesiredBitrate(
                            SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_HIGH);
                } else if (checkedId == R.id.radioButton3) {
                    SecurePreferences.getSharedPreference().put("bitratePref", "2");
                    SyleRixPlayers.getInstance().setDesiredBitrate(
                            SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_MEDIUM);
                } else if (checkedId == R.id.radioButton4) {
                    SecurePreferences.getSharedPreference().put("bitratePref", "1");
                    SyleRixPlayers.getInstance().setDesiredBitrate(
                            SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_LOW);
                } else {
                    SecurePreferences.getSharedPreference().put("bitratePref", "0");
                    SyleRixPlayers.getInstance().setDesiredBitrate(
                            SyleRixPlayers.DesiredBitrate.DESIRED_BITRATE_AUTO);
                }

            }
        });


        CoreUtils.setRippleEffect(MainUIActivity.GLOBAL_CONTEXT, btnClearHistory);
        // Enabled only when the stored history is non-empty. The main activity does the clearing
        // and receives the button itself.
        btnClearHistory.setEnabled(ObjectSerializer.getInstance().getHistory().size() > 0);
        btnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUIActivity.GLOBAL_CONTEXT.clearHistory(btnClearHistory);
            }
        });

    }

    /**
     * Keeps the inflated root in mainView, which onActivityCreated and setUserVisibleHint read.
     * The cast requires the layout's root to be a LinearLayout.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = (LinearLayout) inflater.inflate(R.layout.setting_menu_dropdown, container, false);


        return mainView;
    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refreshes the clear-history state each time the fragment is shown, since history may have
     * changed while it was hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The button only exists once onActivityCreated has run
        if (isVisibleToUser && btnClearHistory != null) {
            btnClearHistory.setEnabled(ObjectSerializer.getInstance().getHistory().size() > 0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
