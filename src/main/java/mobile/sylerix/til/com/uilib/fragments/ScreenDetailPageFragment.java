/*
 * Shows the detail page for one listing clip, which the two-argument constructor receives along
 * with the clip's index in the current list. onCreateView inflates the layout, and
 * initDetailScreen fills it from the clip's fields, loads images through Volley, and wires the
 * play, favourite and share buttons. Playback status and favourite changes are saved through
 * ObjectSerializer.updateListing. A result code of 1 makes the main activity reload its history or
 * favourites list. All share buttons use one listener; when storage permission is missing, the
 * request carries a code for that button, and onRequestPermissionsResult repeats the click once
 * permission is granted. On back and in onStop, updatePosition finds the clip in the current list,
 * saves it and records its index as the main activity's top item.
 */
package mobile.sylerix.til.com.uilib.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.transition.Slide;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.plus.PlusShare;

import java.util.ArrayList;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.core.VolleyURLLoader;
import mobile.sylerix.til.com.datalib.mdo.ListingClip;
import mobile.sylerix.til.com.datalib.mdo.ObjectSerializer;
import mobile.boxtv.til.com.uilib.MainUIActivity;
import mobile.boxtv.til.com.uilib.fragments.ListFragment;
import mobile.sylerix.til.com.uilib.R;

import vplayer.sylerix.com.vp.SyleRixPlayers;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxPlayerStatus;
import vplayer.sylerix.com.vp.playermdo.VPlayerStatus;

public class ScreenDetailPageFragment extends Fragment
{

	private final String TAG = getClass().getSimpleName();

	private String EXTRA_IMAGE, EXTRA_TITLE;
	private ViewGroup rootView;

	private CollapsingToolbarLayout collapsingToolbarLayout;

	public TextView txtTitle, txtSubTitle, txtDescription, readmore, txtDirector, txtCast;
	public NetworkImageView imgView, overlapImage;
	public ImageView btnGPlus, imgPlay;
	private LinearLayout layoutStrongContent = null;

	/**
	 * Index in the current list that the clip was opened from; updatePosition starts its scan
	 * here. It stays -1 only when clip is also null, so the scan never runs from -1.
	 */
	private int nIndex = -1;
	/**
	 * Built once by initShareListener and set on all five share buttons; it tells them apart by
	 * view id.
	 */
	private View.OnClickListener shareListener = null;
	/**
	 * While false, the full-size image URLs are used; when true, the low-resolution variants are
	 * used instead.
	 */
	private boolean is2g = false;

	/**
	 * Clip shown by the page. It stays null after the no-argument constructor, which is what the
	 * framework uses when it recreates the fragment, so initDetailScreen shows an error alert and
	 * updatePosition saves nothing.
	 */
	private ListingClip clip = null;

	private ImageView btnFav = null;
	private ImageButton btnFBShare, btnTwitterShare, btnShare, btnWhatsappShare;


	public ScreenDetailPageFragment()
	{
	}

	/**
	 * Keeps the clip and index only in fields, not in fragment arguments; the lint suppression
	 * silences the warning about non-default fragment constructors.
	 */
	@SuppressLint ("ValidFragment")
	public ScreenDetailPageFragment(ListingClip clipData, int position)
	{
		this.clip = clipData;
		this.nIndex = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		rootView = (ViewGroup) inflater.inflate(R.layout.activity_detail, container, false);
		// Required so that onOptionsItemSelected receives menu item clicks for this fragment.
		setHasOptionsMenu(true);
		initDetailScreen();

		return rootView;
	}

	@SuppressWarnings("deprecation")
	private void initDetailScreen()
	{
		if (clip == null)
		{
			CoreUtils.showAlertDialog(getContext(), "Information", "Error while loading.", true);
		} else
		{
			txtTitle = (TextView) rootView.findViewById(R.id.clip_overview_title);
			txtSubTitle = (TextView) rootView.findViewById(R.id.clip_overview_subtitle);
			txtDescription = (TextView) rootView.findViewById(R.id.clip_overview_description);
			readmore = (TextView) rootView.findViewById(R.id.btn_readmore);
			imgView = (NetworkImageView) rootView.findViewById(R.id.imgView);
			overlapImage = (NetworkImageView) rootView.findViewById(R.id.overlapImage);
			imgPlay = (ImageView) rootView.findViewById(R.id.clip_play);
			collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);

			ImageView back = (ImageView) rootView.findViewById(R.id.back);
			CoreUtils.setRippleEffect(getContext(), back);
			// Saves the list position before finishing so the list can restore its place; onStop
			// runs updatePosition again afterwards and repeats the same save.
			back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					updatePosition();
					getActivity().finish();
				}
			});

			// Captured as final so the click and player callbacks below can reach it.
			final Context context = getContext();
			imgView.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Ratings above 1 need the age confirmation dialog before playback; 0 or 1 go
					// straight to the player.
					if (clip.nParental_PG > 1)
					{
						new AlertDialog.Builder(getContext()).setTitle("Mature Content Warning!").setMessage("By playing this content, you are confirming that you are at least 18 years of age.")
								.setPositiveButton("Play", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										// Starts playback at the saved resume position; each
										// status the player reports is passed on to be stored.
										SyleRixPlayers.getInstance().play(context, clip.strVID_I, clip.nPosition, null, new IBoxPlayerStatus()
										{
											@Override
											public void videoStatus(VPlayerStatus vPlayerStatus)
											{
												// Type 1 carries the player status; a result code of
												// 1 makes the main activity reload its history list
												// so the played clip shows there.
												ObjectSerializer.getInstance().updateListing(getActivity(), 1, clip, vPlayerStatus, new ObjectSerializer.ResultListener()
												{
													@Override
													public void onSuccess(int code)
													{
														if (code == 1)
														{
															MainUIActivity.GLOBAL_CONTEXT.updateData(ListFragment.CONTENT_HISTORY);
														}
													}
												});
											}
										});
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert).show();
					} else
					{
						// Same playback and history update as the confirmed path, without the
						// dialog.
						SyleRixPlayers.getInstance().play(context, clip.strVID_I, clip.nPosition, null, new IBoxPlayerStatus()
						{
							@Override
							public void videoStatus(VPlayerStatus vPlayerStatus)
							{
								ObjectSerializer.getInstance().updateListing(getActivity(), 1, clip, vPlayerStatus, new ObjectSerializer.ResultListener()
								{
									@Override
									public void onSuccess(int code)
									{
										if (code == 1)
										{
											MainUIActivity.GLOBAL_CONTEXT.updateData(ListFragment.CONTENT_HISTORY);
										}
									}
								});
							}
						});

					}
				}
			});

			layoutStrongContent = (LinearLayout) rootView.findViewById(R.id.strong_content);
			// The mature-content banner uses the same threshold as the confirmation dialog, so the
			// banner and the dialog always match.
			if (clip.nParental_PG > 1)
			{
				layoutStrongContent.setVisibility(View.VISIBLE);
			} else
			{
				layoutStrongContent.setVisibility(View.GONE);
			}

			collapsingToolbarLayout.setTitle(clip.strName_N);
			// The expanded title uses a no-colour resource, so the title text is effectively
			// visible only once the toolbar collapses, where it turns white.
			collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.nocolor));
			collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);  //Collapsed

			// Alpha 70 of 255 lays a light black tint over the banner so the play icon and text
			// stand out.
			imgView.setColorFilter(Color.argb(70, 0, 0, 0));
			float width = MainUIActivity.GLOBAL_CONTEXT.getResources().getDisplayMetrics().widthPixels;
			// Height is 0.56 of the screen width, about 16:9; a 1080-pixel width gives 604.8,
			// which is truncated to 604 when cast below.
			float height = (float) (width * 0.56);

			imgView.setLayoutParams(new CollapsingToolbarLayout.LayoutParams((int) width, (int) height));


			String strURL = "";
			if (!is2g)
				strURL = clip.strImage_I5;
			else
				strURL = clip.strImage_I5_low;
			ImageLoader loader = VolleyURLLoader.getInstance(getActivity()).getImageLoader();
			// The listener shows the default player image while loading and on error; setImageUrl
			// then lets NetworkImageView manage the same URL.
			loader.get(strURL, ImageLoader.getImageListener(imgView, R.drawable.default_player_image, R.drawable.default_player_image));
			imgView.setImageUrl(strURL, loader);

			// The scrim colour is applied one second later on the main thread; getResources throws
			// IllegalStateException if the fragment is no longer attached by then, so that case is
			// caught.
			Handler handler = new Handler(getActivity().getMainLooper());
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						int primary = getResources().getColor(R.color.bluecolor);
						collapsingToolbarLayout.setContentScrimColor(primary);
					} catch (IllegalStateException ile)
					{
						ile.printStackTrace();
					}
				}
			}, DateUtils.SECOND_IN_MILLIS);

			// Must run before the buttons are wired; otherwise each would get a null listener.
			initShareListener();
			btnFBShare = (ImageButton) rootView.findViewById(R.id.btn_fbshare);
			btnTwitterShare = (ImageButton) rootView.findViewById(R.id.btn_twittershare);
			btnWhatsappShare = (ImageButton) rootView.findViewById(R.id.btn_whatsappshare);
			btnShare = (ImageButton) rootView.findViewById(R.id.btn_share);
			btnGPlus = (ImageButton) rootView.findViewById(R.id.btn_gplus);
			btnFBShare.setOnClickListener(shareListener);
			btnTwitterShare.setOnClickListener(shareListener);
			btnWhatsappShare.setOnClickListener(shareListener);
			btnShare.setOnClickListener(shareListener);
			btnGPlus.setOnClickListener(shareListener);

			MainUIActivity.hideSpinner();

			// Only movies and trailers show the overlapping poster image; every other type hides
			// it.
			if (clip.strVideoType_VT.equalsIgnoreCase("movie") || clip.strVideoType_VT.equalsIgnoreCase("trailer"))
			{
				if (!is2g)
					strURL = clip.strImage_I3;
				else
					strURL = clip.strImage_I3_low;
				loader = VolleyURLLoader.getInstance(getActivity()).getImageLoader();
				loader.get(strURL, ImageLoader.getImageListener(overlapImage, R.drawable.default_dvd_image, R.drawable.default_dvd_image));
				overlapImage.setImageUrl(strURL, loader);
			} else
				overlapImage.setVisibility(View.GONE);

			TextView txtActores = (TextView) rootView.findViewById(R.id.txt_actores); //cast
			TextView rating_txt = (TextView) rootView.findViewById(R.id.rating_txt);
			TextView txtDirector = (TextView) rootView.findViewById(R.id.txt_director);
			TextView txtProducer = (TextView) rootView.findViewById(R.id.txt_producer);
			TextView txtWriter = (TextView) rootView.findViewById(R.id.txt_writer);

			TextView txtLang = (TextView) rootView.findViewById(R.id.txt_lang);
			TextView txtGen = (TextView) rootView.findViewById(R.id.txt_gen);

			TextView txtRating = (TextView) rootView.findViewById(R.id.txt_rating);

			TextView txtReleaseDate = (TextView) rootView.findViewById(R.id.txt_release_date);
			TextView txtDuration = (TextView) rootView.findViewById(R.id.txt_duration);

			LinearLayout durationLayout = (LinearLayout) rootView.findViewById(R.id.duration_ll);
			LinearLayout releaseDateLayout = (LinearLayout) rootView.findViewById(R.id.release_date_ll);
			LinearLayout rating_LL = (LinearLayout) rootView.findViewById(R.id.rating_ll);

			LinearLayout langGenLayout = (LinearLayout) rootView.findViewById(R.id.lang_gen_ll);
			LinearLayout gen_ll = (LinearLayout) rootView.findViewById(R.id.gen_ll);
			LinearLayout lang_ll = (LinearLayout) rootView.findViewById(R.id.lang_ll);
			LinearLayout rating_bar = (LinearLayout) rootView.findViewById(R.id.rating_bar);

			LinearLayout writer_ll = (LinearLayout) rootView.findViewById(R.id.writer_ll);
			LinearLayout producerLayout = (LinearLayout) rootView.findViewById(R.id.producer_ll);
			LinearLayout director_ll = (LinearLayout) rootView.findViewById(R.id.director_ll);
			LinearLayout cast_ll = (LinearLayout) rootView.findViewById(R.id.cast_ll);
			LinearLayout creditLayout = (LinearLayout) rootView.findViewById(R.id.credit_ll);
			LinearLayout release_date_ll = (LinearLayout) rootView.findViewById(R.id.release_date_ll);
			LinearLayout duration_ll = (LinearLayout) rootView.findViewById(R.id.duration_ll);
			// The writer row is hidden unconditionally; the other credit rows depend on their
			// values below.
			writer_ll.setVisibility(View.GONE); //Writer Field not Available

			// A positive rating is printed as its float text, for example 7.5f becomes "7.5"; zero
			// or a negative rating hides the rating bar.
			if (clip.fVideoRating_RT > 0)
			{
				rating_txt.setText(clip.fVideoRating_RT + "");
			} else
			{
				rating_bar.setVisibility(View.GONE);
			}

			txtTitle.setText(clip.strName_N);
			// Builds "language | genre", and adds " | duration" only when the duration is
			// positive, for example "A | B | " followed by the formatted duration.
			String subTitle = clip.strLName_LN + " | " + clip.strGName_GN;
			if (clip.nDuration > 0)
				subTitle += " | " + CoreUtils.getDurationString(clip.nDuration);

			txtSubTitle.setText(subTitle);
			txtDescription.setText(clip.strDesc_DC);

			// Each row container is hidden when its value is null or empty, so no empty labels
			// remain.
			setTextVal(txtActores, clip.strCast_CA, cast_ll);
			setTextVal(txtDirector, clip.strDirector_DR, director_ll);

			setTextVal(txtLang, clip.strLName_LN, lang_ll);
			setTextVal(txtGen, clip.strGName_GN, gen_ll);

			if (clip.fVideoRating_RT > 0)
				setTextVal(txtRating, "" + clip.fVideoRating_RT, rating_LL);
			else
				rating_LL.setVisibility(View.GONE);

			// Only the last space-separated token of the release text is shown.
			setTextVal(txtReleaseDate, getYear(clip.strReleaseYr_RD), release_date_ll);
			setTextVal(txtDuration, CoreUtils.getDurationString(clip.nDuration), duration_ll);

			btnFav = (ImageView) rootView.findViewById(R.id.btn_fav);
			btnFav.setImageResource(clip.isFavorated ? R.drawable.ic_favorite : R.drawable.ic_unfavorite);
			btnFav.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Sends the negated favourite flag; the icon is later re-read from
					// clip.isFavorated, so it changes only if the update writes the new flag into
					// this clip object.
					ObjectSerializer.getInstance().updateListing(getContext(), 0, clip, !clip.isFavorated, new ObjectSerializer.ResultListener()
					{
						@Override
						public void onSuccess(int code)
						{
							if (code == 1)
							{
								MainUIActivity.GLOBAL_CONTEXT.updateData(ListFragment.CONTENT_FAVORATE);
								// Posting to the main looper keeps the view change on the UI
								// thread, whichever thread delivers onSuccess.
								new Handler(getActivity().getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										btnFav.setImageResource(clip.isFavorated ? R.drawable.ic_favorite : R.drawable.ic_unfavorite);
									}
								});
							}

						}
					});
				}
			});

			// A percentage is derived only when none is stored and both position and duration are
			// positive; the duration check prevents division by zero. Integer division truncates
			// the result.
			if (clip.nPosition > 0 && clip.nPositionPercent == 0 && clip.nDuration > 0)
			{
				clip.nPositionPercent = (int) (clip.nPosition / (clip.nDuration * 10));
			}

			ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
			// The bar is hidden at zero progress and shown otherwise, and the value is set in both
			// cases.
			if (clip.nPositionPercent == 0)
			{
				if (View.VISIBLE == progressBar.getVisibility())
					progressBar.setVisibility(View.GONE);
			}
			if (clip.nPositionPercent != 0)
			{
				if (View.GONE == progressBar.getVisibility())
					progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(clip.nPositionPercent);

		}
	}

	/**
	 * Returns the text after the last space, for example "x y z" gives "z"; text with no space is
	 * returned whole, and empty text gives empty.
	 */
	private String getYear(String dateText)
	{
		String year;
		if (dateText.isEmpty())
			year = "";
		else
		{
			String[] arr = dateText.split(" ");
			year = arr[arr.length - 1];
		}
		return year;
	}

	private String getDurationString(int nDuration)
	{
		if (nDuration == 0)
			return "";
		int milliseconds = nDuration % 1000;
		int seconds = (nDuration / 1000) % 60;
		int minutes = (nDuration / (1000 * 60)) % 60;
		int hours = (nDuration / (1000 * 60 * 60)) % 24;
		int days = (nDuration / (24 * 60 * 60 * 1000)) % 365;
		int year = nDuration / (24 * 60 * 60 * 1000) / 365;
		String result = "";

		if (days == 0)
		{
			result = String.format("%02dh%02dm%02ds%03dms", hours, minutes, seconds, milliseconds);
		} else if (year == 0)
			result = String.format("%ddays %02dh%02dm%02ds%03dms", days, hours, minutes, seconds, milliseconds);
		else
		{
			result = String.format("%dyrs %ddays %02dh%02dm%02ds", year, days, hours, minutes, seconds);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bResult = true;
		// The home item is consumed with no action, returning true; every other item is passed to
		// the superclass.
		switch (item.getItemId())
		{
			case android.R.id.home:
				break;
			default:
				bResult = super.onOptionsItemSelected(item);
				break;
		}
		return bResult;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Each request code matches the one getSharableIntent was given by a button, and each
		// request asks for a single permission, so only the first result is checked.
		if ((requestCode == 9986 || requestCode == 9987 || requestCode == 9988 || requestCode == 9989) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			// Replaying the button click rebuilds the share intent, which can now attach the
			// banner image.
			if (requestCode == 9987)
				btnFBShare.callOnClick();
			else if (requestCode == 9988)
				btnTwitterShare.callOnClick();
			else if (requestCode == 9989)
				btnWhatsappShare.callOnClick();
			else if (requestCode == 9986)
				shareClip();
		}
	}

	/**
	 * Builds a plain-text send intent with the clip name as subject and its page link as text. The
	 * image is attached only if storage permission is already held; otherwise permission is
	 * requested with nCode, and this intent is returned without the image.
	 */
	private Intent getSharableIntent(int nCode)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, clip.strName_N + "");
		sendIntent.putExtra(Intent.EXTRA_TEXT, getLinkFromSeoKey(clip.strSEOKey_U));
		if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			String pathofBmp = null;
			try
			{
				// Writes the currently shown banner bitmap into the media store and gets back a
				// URI string; a missing drawable causes the NullPointerException, which leaves the
				// path null and the intent without an image.
				pathofBmp = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), ((BitmapDrawable) imgView.getDrawable()).getBitmap(), clip.strName_N, null);
			} catch (NullPointerException ex)
			{
			}

			if (pathofBmp != null)
			{
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathofBmp));
			}
		} else
		{
			CoreUtils.requestPermissionFromOS(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE, nCode);
		}
		sendIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", R.string.app_id);
		return sendIntent;
	}

	private void initShareListener()
	{
		// Builds the listener only on the first call, so repeated calls keep the same instance.
		if (shareListener == null)
		{
			final Context context = getActivity();
			shareListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					// The lite app is tried first and then the main app; if neither is installed,
					// the link is opened in the web sharer instead.
					if (v.getId() == R.id.btn_fbshare)
					{
						Intent sendIntent = getSharableIntent(9987);
						boolean isFound = false;
						final PackageManager pm = getActivity().getPackageManager();

						try
						{
							pm.getPackageInfo("com.facebook.lite", PackageManager.GET_META_DATA);
							sendIntent.setPackage("com.facebook.lite");
							isFound = true;
						} catch (PackageManager.NameNotFoundException e)
						{
						}

						if (!isFound)
						{
							try
							{
								pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
								sendIntent.setPackage("com.facebook.katana");
								isFound = true;
							} catch (PackageManager.NameNotFoundException e)
							{
							}
						}

						if (!isFound)
						{
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer.php?u=http://www.streamsite.example/" + clip.strSEOKey_U + "&sp=sp"));
							MainUIActivity.GLOBAL_CONTEXT.startActivity(browserIntent);
						} else
						{
							// Both the chooser and the target package are set, so the chooser is
							// limited to the installed app found above.
							startActivity(Intent.createChooser(sendIntent, "Share with"));
						}
					} else if (v.getId() == R.id.btn_twittershare)
					{
						Intent sendIntent = getSharableIntent(9988);
						PackageManager packageManager = getActivity().getPackageManager();
						try
						{
							// If the app is installed, the share goes to it; a
							// NameNotFoundException falls back to the web tweet intent.
							packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
							sendIntent.setPackage("com.twitter.android");
							startActivity(Intent.createChooser(sendIntent, "Share with"));
						} catch (PackageManager.NameNotFoundException e)
						{
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?url=http://www.streamsite.example/" + clip.strSEOKey_U + "&original_referer=http://www.streamsite.example/" + clip.strSEOKey_U));
							MainUIActivity.GLOBAL_CONTEXT.startActivity(browserIntent);
						}
					} else if (v.getId() == R.id.btn_gplus)
					{
						// Shares only the page link as content; no image is attached on this path.
						Intent shareIntent = new PlusShare.Builder(MainUIActivity.GLOBAL_CONTEXT).setType("text/plain").setContentUrl(Uri.parse("http://www.streamsite.example/" + clip.strSEOKey_U)).getIntent();

						startActivityForResult(shareIntent, 0);
					} else if (v.getId() == R.id.btn_whatsappshare)
					{
						Intent sendIntent = getSharableIntent(9989);
						PackageManager packageManager = getActivity().getPackageManager();
						try
						{
							// With no web fallback here, a missing app only shows a toast.
							packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
							sendIntent.setPackage("com.whatsapp");
							startActivity(Intent.createChooser(sendIntent, "Share with"));
						} catch (PackageManager.NameNotFoundException e)
						{
							Toast.makeText(context, "WhatsApp not Installed.", Toast.LENGTH_SHORT).show();
						}
					} else if (v.getId() == R.id.btn_share)
					{
						shareClip();
					}
				}

			};
		}
	}

	/**
	 * Null or empty values hide the whole row container; otherwise only the text is set, and the
	 * container's visibility is left as it was.
	 */
	private void setTextVal(TextView txt, String strVal, View topView)
	{
		if (strVal == null || strVal.isEmpty())
			topView.setVisibility(View.GONE);
		else
			txt.setText(strVal);
	}

	private void initActivityTransitions()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Slide transition = new Slide();
			transition.excludeTarget(android.R.id.statusBarBackground, true);
			getActivity().getWindow().setEnterTransition(transition);
			getActivity().getWindow().setReturnTransition(transition);

		}
	}

	/**
	 * Appends the key to a fixed site prefix with no encoding, so the key must already be
	 * URL-safe.
	 */
	public static String getLinkFromSeoKey(String seoKey)
	{
		return "http://www.streamsite.example/" + seoKey;
	}

	private void shareClip()
	{
		try
		{
			// Uses code 9986, so a later permission grant calls shareClip again through
			// onRequestPermissionsResult.
			Intent intent = getSharableIntent(9986);
			MainUIActivity.GLOBAL_CONTEXT.startActivity(Intent.createChooser(intent, "Share..."));
		} catch (ActivityNotFoundException e)
		{
			// A missing share target, and any other failure, is only logged; the page stays open.
			Log.e("", "No activity found for sharing");
		} catch (Exception ex)
		{
			ex.printStackTrace();
			Log.e("", "No activity found for sharing");
		}
	}

	/**
	 * The scan starts at nIndex, assuming the clip sits at or after the position it was opened
	 * from. The first match is saved through ObjectSerializer, and its index becomes the list's
	 * top item. This runs on back and again in onStop. A page rebuilt without its clip saves
	 * nothing.
	 */
	private void updatePosition()
	{
		ListFragment listFragment = MainUIActivity.GLOBAL_CONTEXT.getListFragment(MainUIActivity.GLOBAL_CONTEXT.getCurrentList());
		if (listFragment != null && clip != null)
		{
			// The list can hold other object types besides clips; those entries are skipped by the
			// instanceof check below.
			ArrayList<Object> arr = listFragment.getAdapter().getListData();

			int nLen = arr.size();
			for (int n = nIndex; n < nLen; n++)
			{
				Object obj = arr.get(n);

				if (obj instanceof ListingClip)
				{
					ListingClip listingClip = (ListingClip) obj;
					// Clips are matched by strUID_K. If the clip now sits before nIndex, there is
					// no match, so nothing is saved and topItemPosition is unchanged.
					if (listingClip.strUID_K.equals(clip.strUID_K))
					{
						ObjectSerializer.getInstance().updateClip(listingClip);
						// Lets the main activity scroll its list back to this clip when the page
						// closes.
						MainUIActivity.GLOBAL_CONTEXT.topItemPosition = n;
						break;
					}
				}
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Runs after super.onStop and also after a back press, so leaving by any route saves the
		// position.
		updatePosition();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
