/*
 * Parses one in-house promotion from a JSON object into a serializable holder of its title,
 * description, target package, link and clip references. It then marks whether the target app is
 * installed on the device. An ad that promotes the running app itself is discarded.
 */
package mobile.sylerix.til.com.datalib.mdo;

import android.content.Context;

import java.io.Serializable;

import mobile.sylerix.til.com.core.CoreUtils;

import org.json.JSONObject;

public class InHouseAd extends MDOBase implements Serializable
{
    private static final long serialVersionUID = 3653018231567176743L;

    public String strTitle = "";
    public String strDesc = "";
    public String strPackage = "";
    public String strURL = "";
    public String strClip = "";
    public String strLargeClip = "";
    public boolean isAppInstalled = false;

    /**
     * Returns null for a null root, or when the ad's package equals this app's package ignoring
     * case. Keys missing from the JSON keep their empty-string defaults. objContext must be
     * non-null whenever objRoot is.
     */
    public static InHouseAd processData(Context objContext, JSONObject objRoot)
    {
        InHouseAd objInHouseAd = null;

        if(objRoot != null)
        {
            objInHouseAd = new InHouseAd();

            if(objRoot.has("title"))
            {
                objInHouseAd.strTitle = objRoot.optString("title", "");
            }

            if(objRoot.has("desc"))
            {
                objInHouseAd.strDesc = objRoot.optString("desc", "");
            }

            if(objRoot.has("package"))
            {
                objInHouseAd.strPackage = objRoot.optString("package", "");
            }

            if(objRoot.has("url"))
            {
                objInHouseAd.strURL = objRoot.optString("url", "");
            }

            if(objRoot.has("clip"))
            {
                objInHouseAd.strClip = objRoot.optString("clip", "");
            }

            if(objRoot.has("large_clip"))
            {
                objInHouseAd.strLargeClip = objRoot.optString("large_clip", "");
            }

            if(objInHouseAd.strPackage.equalsIgnoreCase(objContext.getPackageName()))
            {
                objInHouseAd = null;
            }
            else
            {
                // The install check uses the parsed package, which is still empty when the JSON
                // had no package key.
                objInHouseAd.isAppInstalled = CoreUtils.appInstalledOrNot(objContext, objInHouseAd.strPackage);
            }
        }

        return objInHouseAd;
    }
}
