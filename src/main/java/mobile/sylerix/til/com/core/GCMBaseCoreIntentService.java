/*
 * Turns incoming cloud-messaging intents into status-bar notifications that open the app's
 * MainActivity with the push data attached. onHandleIntent runs on the IntentService worker thread
 * and sorts each intent by message type. For message-type pushes it parses the JSON in the
 * "message" extra and passes the title, text and image URL to sendNotification, which may download
 * the image through getBitmapFromURL before posting. Every path out of onHandleIntent ends by
 * calling completeWakefulIntent so the receiver's wake lock is released.
 */
package mobile.sylerix.til.com.core;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMBaseCoreIntentService extends IntentService
{
	/**
	 * Holds the "params" value of the last notification shown. Because it is static, it is shared
	 * by every instance of the service in the process, so a message whose params match it,
	 * ignoring case, is dropped as a repeat.
	 */
	private static String strParam = null;
	private final String TAG = this.getClass().getName();
	private NotificationManager mNotificationManager;

	public GCMBaseCoreIntentService() 
	{
		super("GCMCoreIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle extras = intent.getExtras();
		Log.d(TAG, "Notification Data Json: "+extras.getString("message"));
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) 
		{  
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
			{
				sendNotification("", "Send error: " + extras.toString(), "", extras);
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
			{
				sendNotification("", "Deleted messages on server: " + extras.toString(), "", extras);
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
			{
				try 
				{
					if(extras != null)
					{
						
						// A message-type push without a "message" extra has nothing to parse, and
						// the wake lock must still be released before this early return.
						if(extras.getString("message") == null)
						{
							GCMBaseCoreBroadcastReceiver.completeWakefulIntent(intent);
							return;
						}

						JSONObject obj = new JSONObject(extras.getString("message"));
						Log.i(TAG,"Message: "+obj.getString("params"));
						
						String title = "";
						String msg = "";
						String image = "";
						if(obj.has("massage_id"))
							obj.getString("massage_id");
						if(obj.has("title"))
							title = obj.getString("title");
						if(obj.has("message"))
							msg = obj.getString("message");
						if(obj.has("image"))
							image = obj.getString("image");
	
						// Token and message commands are not shown as notifications.
						if (!msg.contains("token::") && !msg.contains("message::")) 
						{
							// For example, if two pushes both carrying params "movie::42" arrive
							// in a row, the first is shown and stored and the second stops here. A
							// payload without "params" throws at the log line above and is only
							// printed, so no notification is shown.
							if(strParam != null && strParam.equalsIgnoreCase(obj.getString("params")))
							{
								GCMBaseCoreBroadcastReceiver.completeWakefulIntent(intent);
								return;
							}
							this.sendNotification(title, msg, image, extras);				
							strParam = obj.getString("params");
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBaseCoreBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String title, String msg, String image, Bundle extras) 
	{
		try
		{
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	        // The app's MainActivity, found from the package name.
	        Intent intentMain = new Intent(this, Class.forName(getPackageName() + ".MainActivity"));
	        intentMain.putExtra("dataToAppFromPush", extras);
			intentMain.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// Keeps the low 28 bits of the clock, so the request code is a non-negative int that
			// differs between calls and each notification gets its own PendingIntent rather than
			// updating an earlier one's extras.
			int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
	        PendingIntent mainIntent = PendingIntent.getActivity(this, iUniqueId, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);

			 NotificationCompat.Builder mBuilder =
				    new NotificationCompat.Builder(this)
				    .setSmallIcon(R.drawable.box_white_solid)
				    .setContentTitle(title)
					 .setSubText(msg)
				    .setFullScreenIntent(null, true)
		        	.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		        	.setOnlyAlertOnce(true)
				    .setLights(Color.YELLOW, 1, 2)
				    .setAutoCancel(true)
				    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

			// A non-empty image URL swaps the big-text style for a big-picture one. The download
			// runs here on the worker thread, and any exception leaves the big-text style in
			// place.
			if(image != null && !image.equalsIgnoreCase(""))
			{
				try
				{
					mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(image)));
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
	        mBuilder.setContentIntent(mainIntent);
	        // The fixed id 0 means each new notification replaces the one already shown by this
	        // service.
	        mNotificationManager.notify(0, mBuilder.build());			
		}
		catch (ClassNotFoundException cnfe)
		{
			cnfe.printStackTrace();
		}
	}
	/**
	 * Fetches and decodes the image with a blocking HTTP call, so it must not run on the main
	 * thread. It returns null when an IOException occurs or when the stream cannot be decoded.
	 */
	public Bitmap getBitmapFromURL(String strURL)
	{
		Bitmap bitmap = null;
		 try 
		 {
		        URL url = new URL(strURL);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        bitmap = BitmapFactory.decodeStream(input);		        
		        input.close();
		        connection.disconnect();
		    } 
		 	catch (IOException e)
		    {
		        e.printStackTrace();
		    }		    
		return bitmap ;
	}
}
