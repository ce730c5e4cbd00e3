/*
 * Shows a lead-generation form in a WebView inside a centred, closeable frame. onCreate reads the
 * snippet and ids from the launching intent, builds the views, then loadWebView chooses what to
 * show: a fixed message if preferences already mark the item as submitted, a direct load if the
 * snippet is a URL, or else the snippet as inline HTML. Page script calls back through the object
 * registered as "ColombiaSdk". A submit tracks the conversion, records the item as submitted and
 * finishes the activity three seconds later. Frame sizes are recomputed on every configuration
 * change.
 */
package com.ixvevel.colombia.android.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.commons.CommonUtil;
import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.internal.PreferenceStorage;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;
import com.ixvevel.colombia.android.internal.views.CloseableLayout;
import com.ixvevel.colombia.android.network.UrlTracker;

import java.util.LinkedList;
import java.util.List;

public class LeadGenActivity extends Activity {

	WebView mWebView;
	private Context mContext;
	private CloseableLayout mCloseableLayout;
	String itemId;
	String SUCCESS_MSG = "Thanks for sharing your Details!<p>We shall get back to you soon.</p>";
	private String DEFAULT_MSG = "Thank you!.<p> You have already submitted your enquiry.</p>";
	private String snippet;
	int lineItemId;

	/**
	 * Methods here are called by page JavaScript rather than by the UI thread, so any WebView work
	 * is posted to the view instead of done directly.
	 */
	public class LeadGenInterface {
		Context mContext;
		final LeadGenActivity activity = LeadGenActivity.this;

		LeadGenInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void onSubmit(String conversionUrl) {
			// A null or empty conversion URL skips tracking and the submitted flag and only posts
			// LoadFormRunnable.
			if (!StringUtils.isEmpty(conversionUrl)) {
				List<String> conversionUrls = new LinkedList<String>();
				conversionUrls.add(conversionUrl);

				UrlTracker.trackUrls(conversionUrls, 5, "LeadGen conversion tracked.");
				// The preference key is the item id, so a later launch with the same itemId shows
				// DEFAULT_MSG in loadWebView instead of the form.
				PreferenceStorage.setBoolean(ColombiaConfig.getContext(),
						"ColombiaAdsPref", itemId, true);
				mWebView.post(new ShowSuccessRunnable(this));
				// The finish is delayed 3000 ms, so the content posted just above has time to be
				// seen.
				closeLeadGen(mContext);
			} else {
				mWebView.post(new LoadFormRunnable(this));
			}
		}

		@JavascriptInterface
		public void onCancel() {
			// finish() is called right away, while the JavaScript close call still runs later on
			// the UI thread.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:onColombiaSDKClose()");
				}
			});
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		snippet = getIntent().getStringExtra("snippet");
		// Falls back to -1 when the intent has no "lId" extra.
		lineItemId = getIntent().getIntExtra("lId", -1);
		itemId = getIntent().getStringExtra("itemId");
		initView();
		loadWebView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setParams();
	}

	private void loadWebView() {

		// A stored true for this item id shows the already-submitted message and then closes after
		// the same three-second delay as a submit.
		if (PreferenceStorage.getBoolean(ColombiaConfig.getContext(),
				"ColombiaAdsPref", itemId)) {
			mWebView.loadData(showMessage(DEFAULT_MSG), "text/html", "UTF-8");
			closeLeadGen(this);
		} else {
			if (CommonUtil.isUrl(snippet)) {
				mWebView.loadUrl(snippet);
			} else {
				loadForm();
			}
		}
	}

	final void loadForm() {
		// The braces are escaped because replaceAll takes a regex, and itemId is used as a regex
		// replacement, so a $ or backslash in it is not copied literally.
		String html = snippet.replaceAll("\\{\\{FROM_ID\\}\\}", itemId);
		// The given base URL is what relative links in the inline HTML resolve against.
		mWebView.loadDataWithBaseURL("http://leadgen.example", html,
				"text/html", "UTF-8", null);
	}

	private void initView() {
		setContentView(R.layout.leadgen_layout);
		mCloseableLayout = (CloseableLayout) findViewById(R.id.parent_layout);
		mWebView = (WebView) findViewById(R.id.web_view);

		mCloseableLayout.closeListener = new LeadGenCloseListener(this);

		// Views must be found first, because both setParams and configureWebView dereference them.
		setParams();
		configureWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void configureWebView() {
		final WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		}
		settings.setDefaultTextEncodingName("UTF-8");
		// JavaScript must be on, or the page cannot reach the ColombiaSdk bridge.
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setAllowFileAccessFromFileURLs(false);
		}
		mWebView.addJavascriptInterface(new LeadGenInterface(this),
				"ColombiaSdk");
		mWebView.setWebViewClient(new LeadGenWebViewClient(this));
	}

	/**
	 * The top padding is 30% of screen height passed through pxToDp. For a 2000 px screen, 600 is
	 * converted. The message is inserted unescaped, so its <p> tags render as markup.
	 */
	final String showMessage(String message) {
		return "<html>\n"
				+ "<head>\n"
				+ "        <style>\n"
				+ "        h1 {\n"
				+ "            padding-top:"
				+ CommonUtil.pxToDp(
						(int) (CommonUtil.getScreenHeight() * 0.3), this)
				+ "px; "
				+ "            color: black;\n"
				+ "            text-align: center;\n"
				+ "            font-size: 15px;\n"
				+ "        }\n"
				+ "        </style>\n"
				+ "</head>\n"
				+ "<body>\n"
				+ "   <h1>"
				+ message
				+ "</h1>\n"
				+ "</body>\n" + "</html>";
	}

	@SuppressWarnings("deprecation")
	private void setParams() {

		FrameLayout.LayoutParams leadgenParams = null;
		// Portrait gives the frame 90% width by 80% height and the WebView 85% by 75%. Landscape
		// narrows these to 80% and 75% width. For a 1080 px wide portrait screen, the frame is 972
		// px and the WebView 918 px.
		int orientation = getResources().getConfiguration().orientation;
		FrameLayout.LayoutParams webviewParams;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			leadgenParams = new FrameLayout.LayoutParams((int) (CommonUtil.getScreenWidth() * 0.9),
					(int) (CommonUtil.getScreenHeight() * 0.8));
			webviewParams = new FrameLayout.LayoutParams((int) (CommonUtil.getScreenWidth() * 0.85),
					(int) (CommonUtil.getScreenHeight() * 0.75));

		} else {
			leadgenParams = new FrameLayout.LayoutParams((int) (CommonUtil.getScreenWidth() * 0.8),
					(int) (CommonUtil.getScreenHeight() * 0.8));
			webviewParams = new FrameLayout.LayoutParams((int) (CommonUtil.getScreenWidth() * 0.75),
					(int) (CommonUtil.getScreenHeight() * 0.75));
		}
		leadgenParams.gravity = Gravity.CENTER;
		webviewParams.gravity = Gravity.CENTER;
		mCloseableLayout.setLayoutParams(leadgenParams);
		mWebView.setLayoutParams(webviewParams);

	}

	private void closeLeadGen(Context context) {
		// Message code 0 carries no meaning; any message makes the handler finish the activity.
		new ActivityCloseHandler(context).sendEmptyMessageDelayed(0, 3000L);
	}

	@Override
	protected void onDestroy() {
		// The WebView is cleared and destroyed before the layout drops its children and the
		// activity's own teardown runs.
		mWebView.clearHistory();
		mWebView.clearCache(true);
		mWebView.destroy();
		mCloseableLayout.removeAllViews();
		super.onDestroy();
	}

	/**
	 * The stored Context is cast to Activity when a message arrives, so callers must pass an
	 * Activity.
	 */
	static final class ActivityCloseHandler extends Handler {
		private Context activity;

		ActivityCloseHandler(Context activity) {
			this.activity = activity;
		}

		@Override
		public final void handleMessage(Message msg) {
			((Activity) activity).finish();
		}
	}
}
