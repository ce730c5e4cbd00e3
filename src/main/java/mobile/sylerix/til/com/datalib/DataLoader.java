/*
 * Fetches paged category playlists from the server over Volley and turns the JSON reply into
 * ListingClip objects for a callback. A single shared instance from getInstance sends the GET
 * request. The response is parsed in Volley's listener, and results, errors and end-of-data
 * signals all go to the caller's DataLoaderResult, which may be null. shouldContinue lets the
 * caller drop a successful response it no longer wants. Each call makes one attempt with a fixed
 * timeout.
 */
package mobile.sylerix.til.com.datalib;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.core.VolleyURLLoader;
import mobile.sylerix.til.com.datalib.mdo.ListingClip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {
    private static DataLoader mInstance   = null;
    /**
     * None of these three codes is read in this class.
     */
    public static int DATA_CATEGORY         = 0;
    public static int DATA_FAVORATE         = 1;
    public static int DATA_HISTORY          = 2;

    private DataLoader(){}

    /**
     * Synchronized so that two threads making the first call at the same time create only one
     * instance.
     */
    public static synchronized DataLoader getInstance(){
        if(mInstance == null){
            mInstance = new DataLoader();
        }
        return mInstance;
    }

    /**
     * nTotal is sent as rows and is also the count below which a page counts as the last one;
     * nCurrentPage is sent as page. A null context goes to the callback as an exception and no
     * request is made.
     */
    public void loadCategoryData(final Context context, final int nTotal, final int nCurrentPage,
                                 final DataLoaderResult dataLoaderResult){
        if(context == null){
            if(dataLoaderResult != null){
                Exception exception = new Exception("The context is not set.");
                dataLoaderResult.onData(null , exception);
            }
            return;
        }

        // With nTotal 20 and page 2 the path is playlist?type=category&dfc=basic&rows=20&page=2,
        // followed by whatever getPostfixData appends.
        String strURL       = CoreUtils.getServerURL(context) + "playlist?type=category&dfc=basic&rows=" + nTotal + "&page=" + nCurrentPage + CoreUtils.getPostfixData(context);
       StringRequest stringRequest = new StringRequest(Request.Method.GET, strURL, new Response.Listener<String>() {
           @Override
           public void onResponse(String response) {
               // With a null callback the reply is still parsed. When shouldContinue returns false
               // the response is ignored and onData is not called.
               if(dataLoaderResult == null || dataLoaderResult.shouldContinue()){
                   ArrayList<ListingClip> arr = processCatData(response, nTotal, dataLoaderResult);
                   // A null or empty list is reported as a "Data not found." error; on a page with
                   // zero items this comes after onAllDataLoaded.
                   if(arr != null && arr.size() > 0) {
                       if (dataLoaderResult != null) {
                           dataLoaderResult.onData(arr, null);
                       }
                   }else{
                       if(dataLoaderResult != null){
                           Exception exception = new Exception("Data not found.");
                           dataLoaderResult.onData(null , exception);
                       }
                   }
               }
           }
       }, new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
               // Network failures and timeouts arrive as the VolleyError itself; shouldContinue is
               // not checked on this path.
               if(dataLoaderResult != null){
                   dataLoaderResult.onData(null , error);
               }
           }
       });
        // One attempt with a fixed 5000 ms timeout; a failure is not retried but reported.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 1;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
       // The request is only queued, so this method returns before any callback runs.
       VolleyURLLoader.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Returns the parsed clips, or null when the reply has no usable body, no items key, zero
     * items or invalid JSON. On the way it may call onAllDataLoaded, or onData with the parse
     * exception.
     */
    private ArrayList<ListingClip> processCatData(String response, int nTotal, DataLoaderResult dataLoaderResult){
        ArrayList<ListingClip> playlistData = new ArrayList<ListingClip>();
        int nTotalFound         = 0;
        try {
            JSONObject resultData = new JSONObject(response);
            // A body whose string form is 20 characters or fewer counts as empty and returns null
            // without any callback.
            if(resultData.has("body") && resultData.get("body").toString().length() > 20) {
                JSONObject body = resultData.getJSONObject("body");
                if(body.has("numfound") && nTotalFound == 0){
                    nTotalFound = body.getInt("numfound");
                }
                if(body.has("items")) {
                    JSONArray items = (JSONArray)body.get("items");
                    int nDataSize   = items.length();
                    if(nDataSize == 0){
                        if(dataLoaderResult != null){
                            dataLoaderResult.onAllDataLoaded();
                        }
                        return null;
                    }
                    // A short page, for example 7 items when nTotal is 20, marks the end of the
                    // data, but its items are still parsed and returned.
                    if(nDataSize < nTotal){
                        if(dataLoaderResult != null){
                            dataLoaderResult.onAllDataLoaded();
                        }
                    }

                    ListingClip listingClip;
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject lcObj = items.getJSONObject(i);
                        listingClip = ListingClip.processData(lcObj);
                        // A record without "I" or "K" parses to null and is left out.
                        if(listingClip != null)
                            playlistData.add(listingClip);
                    }
                }else{
                    if(dataLoaderResult != null){
                        dataLoaderResult.onAllDataLoaded();
                    }
                    return null;
                }
            }else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(dataLoaderResult != null){
                dataLoaderResult.onData(null , e);
            }
            return null;
        }
        return playlistData;
    }

    /**
     * onData carries either the clip list or an exception, shouldContinue decides whether a
     * successful response is handled, and onAllDataLoaded marks the last page.
     */
    public interface DataLoaderResult{
        void onData(Object data, Exception e);

        boolean shouldContinue();

        void onAllDataLoaded();
    }
}
