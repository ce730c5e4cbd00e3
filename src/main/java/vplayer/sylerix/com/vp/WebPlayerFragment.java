/*
 * Plays a stream inside a WebView by loading the first stream URL of a VPlayerObject passed in the
 * fragment arguments, then drives a page-side player object through javascript: URLs. onCreateView
 * reads the arguments and shows an alert and removes the fragment when content is missing;
 * onActivityCreated wires the views, the chrome client and the WebView settings, then loads the
 * URL. onResume and onPause send playVideo or pauseVideo to the page and resume or pause the
 * client's sensor, and onDestroy tears the WebView down. The inner client moves fullscreen video
 * views into mTargetView and triggers one delayed play once loading reaches 100 percent.
 */
package vplayer.sylerix.com.vp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.Serializable;

import mobile.sylerix.til.com.core.CoreUtils;

import vplayer.sylerix.com.vp.playermdo.VPlayerObject;
import vplayer.sylerix.com.vp.playermdo.VPlayerStreamObject;
import vplayer.sylerix.com.vp.utils.YTChromeClient;

public class WebPlayerFragment extends BasePlayerFragment
{
    private final String TAG = getClass().getName();

    /**
     * Filled from the fragment arguments in onCreateView; only content drives playback here.
     */
    private VPlayerObject 	content = null;
    private int				contentType;
    private String 			contentId;

    private WebView mWebView = null;
    /**
     * mCustomView and customViewCallback hold the fullscreen view handed over by the page between
     * onShowCustomView and onHideCustomView.
     */
    private View mCustomView = null;

    private WebChromeClient.CustomViewCallback customViewCallback = null;
    private FrameLayout mTargetView = null;
    private ProgressBar mProgress = null;
    private MyChromeClient mClient = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        Bundle b = getArguments();
        boolean isFailed = false;

        if( b != null )
        {
            // -1 is stored when the arguments carry no "content_type".
            contentType = b.getInt("content_type", -1);
            contentId	= b.getString("content_id");

            // "content" must hold a serialized VPlayerObject; the cast throws ClassCastException
            // for any other type.
            Serializable ser = b.getSerializable("content");
            if( ser != null )
                content = (VPlayerObject)ser;
            else isFailed = true;
        }
        else isFailed = true;

        // Missing arguments and missing content both end here: the alert is shown and the removal
        // committed, but the layout is still inflated and returned.
        if( isFailed )
        {
            Log.e(TAG, "Confused! No data found for playback.");
            CoreUtils.showAlertDialog(getActivity(), "Information", getString(R.string.vplayer_error), false);
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }

        return inflater.inflate(R.layout.web_player, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);

        mTargetView = (FrameLayout)getView().findViewById(R.id.target_view);
        mWebView = (WebView)getView().findViewById(R.id.webView);
        mProgress = (ProgressBar)getView().findViewById(R.id.progress);
        // The catch covers a layout that has no progress view.
        try {
            mProgress.setVisibility(View.VISIBLE);
        }
        catch(NullPointerException e) {}
        mClient = new MyChromeClient(getActivity(), mWebView);

        mWebView.setWebChromeClient(mClient);
        // JavaScript must be enabled for the javascript: URLs in onResume, onPause and the delayed
        // play to reach the page's player object.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Without content onCreateView has already shown the error alert and removed the fragment.
        if(content == null) return;
        // Only the first stream is used; a null entry takes the same alert-and-remove path as
        // missing content.
        VPlayerStreamObject vso = content.arrStreams.get(0);
        if(vso == null)
        {
            CoreUtils.showAlertDialog(getActivity(), "Information", getString(R.string.vplayer_error), false);
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
        else mWebView.loadUrl(vso.strURL);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        handleOnResume();

        if (mWebView != null) mWebView.loadUrl("javascript:player.playVideo()");

        if(mClient != null)
            mClient.resumeSensor();
    }

    @Override
    public void onPause() 
    {
        super.onPause();
        handleOnPause();

        if(mClient != null)
            mClient.pauseSensor();

        if(mWebView != null) mWebView.loadUrl("javascript:player.pauseVideo()");
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        handleOnDestroy();

        // The WebView is destroyed and then nulled, so the delayed play Runnable and any later
        // lifecycle call skip it through their null checks.
        mClient.pauseSensor();
        mClient.isExiting = true;

        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }

    class MyChromeClient extends YTChromeClient
    {
        /**
         * Set the first time progress reaches 100, so the delayed play is scheduled at most once
         * per client.
         */
        private boolean isPlaying = false;

        public MyChromeClient(Activity activity, WebView myWebView) {
            super(activity, myWebView);
        }

        // Web-CHROME-CLIENT ---- Video
        @Override
        public void onShowCustomView(View v, WebChromeClient.CustomViewCallback callback) 
        {
            Log.d(TAG, "Going into custom view.");
            // The sensor stays paused while the fullscreen view is shown and resumes in
            // onHideCustomView.
            super.onShowCustomView(v, callback);
            pauseSensor();

            // Kept so onHideCustomView can tell the WebView the fullscreen view is gone.
            customViewCallback = callback;
            mTargetView.addView(v);
            mCustomView = v;
            mTargetView.setVisibility(View.VISIBLE);
            // Raises the fullscreen container above the WebView in its parent.
            mTargetView.bringToFront();
        }

        // web-chrome_client ----------- video
        @Override
        public void goLandscape()
        {
            Log.d(TAG,"Going into landscape mode.");
             // Both orientation hooks only log and return; they change nothing on screen.
             if(getActivity() == null) return;
        }

        // web-chrome_client ----------- video
        @Override
        public void goPortrait()
        {
            Log.d(TAG,"Going into portrait mode.");
            if(getActivity() == null) return;
        }

        // web-chrome_client -----------------video
        @Override
        public void onHideCustomView()
        {
            Log.i(TAG, "onHideCustomView");
            resumeSensor();

            super.onHideCustomView();

            // Acts only if a view was shown: it is hidden, detached, the container hidden and the
            // stored callback signalled.
            if (mCustomView != null) 
            {
                mCustomView.setVisibility(View.GONE);
                mTargetView.removeView(mCustomView);
                mCustomView = null;
                mTargetView.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();
            }
        }

        @Override
        public boolean onConsoleMessage(android.webkit.ConsoleMessage cm) 
        {
            // Logs message, source line and source id; returning true marks the message as
            // handled.
            Log.d(TAG, String.format("%s @ %d: %s",
                    cm.message(), cm.lineNumber(), cm.sourceId()));
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Example: progress 30, 70, 100 leaves the spinner up until 100, then hides it and,
            // 2000 ms later, calls player.playVideo() in the page.
            if(newProgress == 100 && isPlaying == false)
            {
                mProgress.setVisibility(View.GONE);

                if(!isPlaying)
                {
                    isPlaying = true;
                    // new Handler() binds to the looper of the thread running onProgressChanged,
                    // so the Runnable runs on that thread.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mWebView != null) mWebView.loadUrl("javascript:player.playVideo()");
                        }
                    }, 2000);
                }
            }
        }
    }
}
