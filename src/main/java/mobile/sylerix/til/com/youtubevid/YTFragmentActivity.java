/*
 * Plays one YouTube video whose ID is the first stream URL of a serialized VPlayerObject passed in
 * the launching intent, and reports playback events to an analytics endpoint. onCreate reads that
 * extra and initializes the player fragment; onInitializationSuccess then cues and plays the video
 * and attaches playback and state listeners. Those listeners start and stop a one-second Timer and
 * send analytics events. On each tick, timerHandler updates playerStatus and sends a progress
 * event once 30 seconds have passed since durationPlayed. If the content carries a positive time
 * code, a dialog offers to resume there, and onDestroy hands the accumulated playerStatus to the
 * registered status listener.
 */
package mobile.sylerix.til.com.youtubevid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.core.VolleyURLLoader;

import vplayer.sylerix.com.vp.SyleRixPlayers;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxPlayerStatus;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;
import vplayer.sylerix.com.vp.playermdo.VPlayerStatus;

public class YTFragmentActivity extends YouTubeFailureRecoveryActivity 
{
	private final String TAG = getClass().getName();
	
	private VPlayerObject content = null;
	private int contentType;
	/**
	 * YouTube video ID passed to cueVideo; it is read from arrStreams.get(0), so the content must
	 * carry at least one stream.
	 */
	private String contentId;
	private YouTubePlayer myplayer = null;
	
	/**
	 * Last position timerHandler saw, in ms; a tick where the position has not moved does nothing
	 * further.
	 */
	private long nCurrentTime = 0;
	
	//position (ms) at which progress analytics was last sent, or an earlier one sought back to
	private long durationPlayed;
	/**
	 * Non-null only while progress polling runs; startTimer and stopTimer keep at most one
	 * instance.
	 */
	private Timer timer;
	/**
	 * Collects play position, duration, ad count and any error during playback, and is handed to
	 * the status listener in onDestroy.
	 */
	private VPlayerStatus playerStatus = new VPlayerStatus();
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		boolean isFailed = false;
		
		//Code to handle intent object passed to activity		
		Intent intent = getIntent();
		if(intent != null)
		{
			Serializable ser = intent.getSerializableExtra("content");
			if(ser != null)
			{
                content = (VPlayerObject) ser;
                contentType = 6;
                contentId = content.arrStreams.get(0).strURL;

				playerStatus.strVideoID = content.strID;
			}
			else
			{
				isFailed = true;
			}
		}
		else
		{
			isFailed = true;
		}
		
		//Open alert with message & close activity
		if(isFailed)
		{
			Log.e(TAG, "Confused! No data found for playback.");
            String strError = getString(R.string.vplayer_error);
			CoreUtils.showAlertDialog(this, "Information", strError, true);
			// Recorded so that onDestroy, which still runs after finish(), reports the failure to
			// the status listener.
			playerStatus.errorIfAny = new Error(strError);

			this.finish();
		}
		else
		{
			setContentView(R.layout.fragments_ytnative);
			
			//Start youtube playback
			YouTubePlayerFragment playerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
			// On success the player calls back onInitializationSuccess with this activity as
			// listener.
			playerFragment.initialize("YOUR_YOUTUBE_DEVELOPER_KEY", this);
		}
	}
	
	@Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) 
	{
        myplayer = player;

        // Cueing, the start event and attaching every listener happen only on a fresh
        // initialization, not when the player state was restored.
        if (!wasRestored) 
	    {
        	player.cueVideo(contentId);

		    //Start player automatically
		    player.play();

            // Passing 0 makes sendAnalytics use the current position, which is only read if the
            // player already reports playing.
            sendAnalytics("movie_start", "play", 0);
 
		    //Add listeners to player
		    player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() 
	        {			
			    @Override
				public void onSeekTo(int newPositionMillis)
				{
					// Moves the progress baseline back on a backward seek but never forward. For
					// example, baseline 60000 and a seek to 20000 gives 20000. With baseline 60000
					// and a seek to 90000 it stays 60000, so the next tick sees a 30 s gap and
					// sends progress.
					durationPlayed = Math.min(durationPlayed, newPositionMillis);
					sendAnalytics("play", "progress", 0);
				}				
				@Override
				public void onPlaying()
				{
					startTimer();
					sendAnalytics("play", "progress", 0);
				}				
				@Override
				public void onPaused()
				{
					stopTimer();
					sendAnalytics("play", "pause", 0);
				}				
				@Override
				public void onStopped()
				{
					stopTimer();
					sendAnalytics("play", "pause", 0);
				}				
				@Override
				public void onBuffering(boolean isBuffering)
				{
					// Called with both true and false; the timer restarts only through onPlaying,
					// onVideoStarted or onLoaded.
					stopTimer();
					sendAnalytics("play", "buffering", 0);
				}
			});
		    
		    final YTFragmentActivity activity = this;
		    player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() 
	        {			
				@Override
				public void onLoading() 
				{
					Log.d(TAG, "Player is loading...");
				}				
				@Override
				public void onLoaded(String videoId)
				{
					Log.d(TAG, "Player is loaded..." + videoId);
					
		            startTimer();
					//If resume mode is enabled
					if(content.lTimeCode > 0)
					{
						player.pause();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		                builder.setTitle(getString(R.string.resume_action_title));
		                builder.setMessage("");

		                builder.setPositiveButton(getString(R.string.resume_action_yes), new DialogInterface.OnClickListener() 
		                {                                                                       
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) 
		                    {                                                                  
		                    	player.seekToMillis((int)content.lTimeCode);
		                    	playerStatus.nVideoDuration = player.getDurationMillis();
		                    }
		                });

		                builder.setNegativeButton(getString(R.string.resume_action_no), new DialogInterface.OnClickListener() 
		                {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) 
		                    {                       
		                    	// Cleared so that a later onLoaded plays from the start without
		                    	// prompting again.
		                    	content.lTimeCode = 0;
						        player.play();
						        playerStatus.nVideoDuration = player.getDurationMillis();
		                    }
		                });
		                
		                // Clicking either button dismisses the dialog, so the dismiss listener
		                // runs after each. After the positive button's seek, it is what calls
		                // play() and clears lTimeCode.
		                builder.setCancelable(false);
		                
		                builder.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
							@Override
							public void onDismiss(DialogInterface dialog)
							{
			                	content.lTimeCode = 0;
						        player.play();
						        playerStatus.nVideoDuration = player.getDurationMillis();
							}                        	
                        });
		                
		                builder.show();
					}
					else
					{
					//Start player automatically
				    player.play();
				    playerStatus.nVideoDuration = player.getDurationMillis();
					}
				}				
				@Override
				public void onAdStarted()
				{
					Log.d(TAG, "Ad is started...");
				    // Counted per ad start and reported via playerStatus in onDestroy.
				    playerStatus.nTotalAdsPlayed++;
					stopTimer();
					sendAnalytics("play", "pause", 0);
				}				
				@Override
				public void onVideoStarted()
				{
					Log.d(TAG, "Video is started...");
				    startTimer();
				    sendAnalytics("play", "progress", 0);
				}				
				@Override
				public void onVideoEnded()
				{
					Log.d(TAG, "Video is ended...");
					stopTimer();
					sendAnalytics("play", "pause", 0);
					
					try
					{
					    if(player != null)
					        player.release();
					    finish();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}				
				@Override
				public void onError(YouTubePlayer.ErrorReason reason)
				{
					stopTimer();
					sendAnalytics("play", "pause", 0);
				    // Kept so that onDestroy passes the error reason to the status listener.
				    playerStatus.errorIfAny = new Error(reason.toString());
					
					Log.d(TAG, "Some error is occurred..." + reason);
					
					try
					{
					    if(player != null)
					        player.release();
					    finish();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
	    }
    }
	
	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider()
	{
		// Returns the same fragment that onCreate initialized.
		return (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
	}
	
	private void sendAnalytics(String type, String status, long nDurationSeconds)
	{
		// Does nothing unless the content asks for internal analytics logging and has a clip ID.
		if(content.analyticsType == VPlayerObject.INTERNAL_ANALYTICS_LOGGING && content.strID != null)
		{
		    //Without a given duration, use the current playback position
		    if(nDurationSeconds == 0 && myplayer != null && myplayer.isPlaying())
		    {
		    	int positionSeconds = myplayer.getCurrentTimeMillis() / 1000;
			    if(positionSeconds > 0)
			    {
                    nDurationSeconds = positionSeconds;
                    playerStatus.nPlayDuration = myplayer.getCurrentTimeMillis();
			    }
		    }
		    
		    // timecode is nPlayDuration in seconds and playedDuration is nDurationSeconds.
		    // start_time, buffer_duration and bitrate are fixed at 0, language is empty, and
		    // strAnalyticsPostfix is appended as extra query text.
		    String strURL = "%s?q=analytics&clip_id=%s&action_type=%s&language=&timecode=%d&playedDuration=%d&start_time=%d&buffer_duration=%d&bitrate=%s&play_status=%s&%s";
		    strURL = String.format(strURL, content.strAnalyticsServer, content.strID, type, playerStatus.nPlayDuration / 1000, nDurationSeconds, 0, 0, 0, status, content.strAnalyticsPostfix);
		    Log.d(TAG, strURL);
		
			StringRequest stringRequest = new StringRequest(Request.Method.GET, strURL,
		    new Response.Listener<String>()
			{
                @Override
                public void onResponse(String response) 
                {
                   Log.d(TAG, "Video analytics sent...");
                }
		    },
		    new Response.ErrorListener() 
		    {
                @Override
                public void onErrorResponse(VolleyError error) 
                {
                    Log.e(TAG, "Video analytics failed to sent...");
                }
			});

            // Sent asynchronously through the shared Volley queue; the outcome is only logged and
            // the request is not resent here.
            VolleyURLLoader.getInstance(this).addToRequestQueue(stringRequest); 
		}
	}
	
	private void startTimer()
	{
		if(timer == null)
		{
			// A cancelled Timer cannot be rescheduled, which is why stopTimer nulls it and this
			// branch builds a new one.
			timer = new Timer();
			// Fires at once and then every 1000 ms, on the Timer's own thread; the work runs on the
			// main thread, where the player and its listeners are.
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							timerHandler();
						}
					});
				}				
			}, 0 , DateUtils.SECOND_IN_MILLIS);
		}
	}
	
	private boolean isNetworkAvailable()
	{
	    ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	private void timerHandler()
	{
		if(myplayer != null && myplayer.isPlaying())
		{
		    playerStatus.nPlayDuration = myplayer.getCurrentTimeMillis();
		
		    // Skips ticks where the position has not changed since the last one, for example while
		    // a seek settles.
		    if(myplayer.getCurrentTimeMillis() != nCurrentTime)
		    {
		        // Gap in whole seconds since the baseline: position 95000 and baseline 60000 give
		        // 35, so progress is sent with 35 and the baseline becomes 95000. Offline, the
		        // baseline stays put and the full gap is sent once the network returns.
		        int nDiff = (int)(myplayer.getCurrentTimeMillis() - durationPlayed) / 1000;
		        if(nDiff >= 30 && isNetworkAvailable())
		        {
		        	sendAnalytics("play", "progress", nDiff);
		 	        durationPlayed = myplayer.getCurrentTimeMillis();	
		        }
		        
		        nCurrentTime = myplayer.getCurrentTimeMillis();
		    }
		}
	}
	
	private void stopTimer()
	{
		if(timer != null)
		{
			timer.cancel();
			// Nulling lets the next startTimer create a fresh Timer.
			timer = null;
		}
	}
	
	@Override
    public void onResume() 
	{
        super.onResume();
    }
	
	@Override
    public void onPause() 
	{        
		super.onPause();
		// Polling stops while in the background; onResume does not restart it, and the player
		// listeners start it again.
		stopTimer();
    }
	
	@Override
    public void onDestroy() 
	{
		super.onDestroy();
		
		// The listener receives the final status once and is then removed from the shared
		// SyleRixPlayers instance.
		IBoxPlayerStatus iBoxPlayerStatus = SyleRixPlayers.getInstance().getPlayerStatusListener();
		if(iBoxPlayerStatus != null)
        {
		    iBoxPlayerStatus.videoStatus(playerStatus);
		    SyleRixPlayers.getInstance().removePlayerStatusListener();
        }

		stopTimer();
	}
}
