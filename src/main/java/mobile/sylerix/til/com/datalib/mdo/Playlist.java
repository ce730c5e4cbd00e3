/*
 * Builds a playlist from a JSON object by copying its id, name and image_thumb strings and
 * converting each entry of its clips array through ListingClip.processData. Fields missing from
 * the JSON keep their empty defaults. A JSON error is logged and stops parsing, leaving whatever
 * was filled in before it.
 */
package mobile.sylerix.til.com.datalib.mdo;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist extends MDOBase {
    private static final long serialVersionUID = -6306890758671625727L;

    // Private Members
    private String ID           = "";   // playlist ID
    private String name         = "";   // playlist name
    private String imageThumb   = "";   // playlist image url

    // Public Members
    public ArrayList<ListingClip> playlistClips = new ArrayList<ListingClip>();   // Playlist clip-list

    // Constructors
    public Playlist(JSONObject oPlayListRawData) {
        // Construction always succeeds; malformed input just leaves fields at their defaults or
        // partly filled.
        processData(oPlayListRawData);
    }

    // Inner functions
    private void processData(JSONObject oPlayListRawData) {
        try {
            if (oPlayListRawData.has("id"))
                ID = oPlayListRawData.getString("id");

            if (oPlayListRawData.has("name"))
                name = oPlayListRawData.getString("name");

            if (oPlayListRawData.has("image_thumb"))
                imageThumb = oPlayListRawData.getString("image_thumb");

            // fill clips array
            if (oPlayListRawData.has("clips")) {
                JSONArray arrClips = oPlayListRawData.getJSONArray("clips");
                ListingClip clip;
                // Clips keep the order they have in the JSON array.
                for (int index = 0; index < arrClips.length(); index++) {
                    clip = ListingClip.processData(arrClips.getJSONObject(index));
                    // A clip that ListingClip.processData cannot build is skipped, so the list may
                    // be shorter than the array.
                    if (clip != null)
                        playlistClips.add(clip);
                }
            }
        }
        catch (JSONException oErr) {
            // Caught here so a bad entry never propagates; any clips added before the error stay
            // in the list.
            Log.e("MDO::ClipWatchError", "Error : " + oErr.toString());
        }
    }

    // Getters
    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getImageThumb() {
        return imageThumb;
    }
}
