/*
 * Turns one listing entry, a JSON object with short keys, into a serializable clip record,
 * building image URLs through ImageSet from the clip key and versioned image tokens. processData
 * rejects entries that lack either an id or a key, fills the remaining fields, and passes the
 * result to the shared ObjectSerializer. Instance methods then map the parental rating to drawable
 * IDs or text labels. They also compose a second display line whose content depends on the host
 * package name.
 */
package mobile.sylerix.til.com.datalib.mdo;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import mobile.sylerix.til.com.core.CoreUtils;

import org.json.JSONObject;

public class ListingClip extends MDOBase implements Serializable {
    private static final long serialVersionUID = 3653018231610176743L;

    public String strVID_I = "";
    public String strUID_K = "";
    public String strName_N = "";
    public int nDuration = 0;
    public long nPosition = 0l;
    public int nPositionPercent = 0;
    public String strDuration = "";
    public String strGName_GN = "";
    public String strLName_LN = "";

    public String strImage_I1 = "";
    public String strImage_I2 = "";
    public String strImage_I2_low = "";
    public String strImage_I3 = "";
    public String strImage_I3_low = "";
    public String strImageDvdSmall = "";
    public String strImageDvdSmall_low = "";
    public String strImage_I4 = "";
    public String strImage_I5 = "";
    public String strImage_I5_low = "";
    public String strImage_I6 = "";
    public String strImage_I6_low = "";
    public String strImage_I7 = "";
    public String strImage_I8 = "";
    public String strImage_I9 = "";
    public String strImage_I9_low = "";
    public String strReleaseYr_RD = "";
    public String strReleaseYr = "";
    public String strVideoType_VT = "";
    public String strDesc_DC = "";
    public String strDirector_DR = "";
    public String strCast_CA = "";
    public String strSEOKey_U = "";

    public int nRight_RI = 1;
    public int nNumRating_NR = 0;
    /**
     * The value -1 means no rating: getPGResource then returns -1 and getPGResourceString returns
     * an empty string, since only 0, 1 and 2 are mapped.
     */
    public int nParental_PG = -1;
    public double fVideoRating_RT = 0d;

    public boolean isFavorated = false;

    /**
     * processData sets neither arrList nor isAdInitiator, so parsed clips leave them at null and
     * false.
     */
    public ArrayList<ListingClip> arrList = null;

    public boolean isAdInitiator = false;

    public static ListingClip processData(JSONObject objRoot) {
        ListingClip objListingClip = null;

        if (objRoot != null) {
            objListingClip = new ListingClip();

            if (objRoot.has("I")) {
                objListingClip.strVID_I = objRoot.optString("I", "");
            }

            if (objRoot.has("K")) {
                objListingClip.strUID_K = objRoot.optString("K", "");
            }

            // If either required value is missing or empty, the partly built clip is dropped, null
            // is returned, and no other key is read.
            if (!objListingClip.strVID_I.isEmpty() && !objListingClip.strUID_K.isEmpty()) {
                if (objRoot.has("N")) {
                    objListingClip.strName_N = objRoot.optString("N", "");
                }

                if (objRoot.has("GN")) {
                    objListingClip.strGName_GN = objRoot.optString("GN", "");
                }

                if (objRoot.has("LN")) {
                    objListingClip.strLName_LN = objRoot.optString("LN", "");
                }

                if (objRoot.has("DU")) {
                    objListingClip.nDuration = objRoot.optInt("DU", 0);

                    // A duration of zero, or one that cannot be read as an int, leaves strDuration
                    // empty, and getLine2 then joins an empty segment.
                    if (objListingClip.nDuration != 0) {
                        objListingClip.strDuration = CoreUtils
                                .getDurationString(objListingClip.nDuration);
                    }
                }

                // I0 is a comma-separated token list read by position. Empty tokens are skipped,
                // and split drops trailing empty tokens, so missing positions keep their defaults.
                // Tokens 0, 3, 6 and 7 are stored as they are, while tokens 1, 2, 4, 5 and 8 are
                // image versions turned into URLs.
                if (objRoot.has("I0")) {
                    String strImages = objRoot.optString("I0", "");

                    String[] arrTokens = strImages.split(",");

                    int nArrayLen = arrTokens.length;

                    // Example with K abcd1234 and I0 x,5: token 0 sets strImage_I1 to x. Token 1
                    // builds strImage_I2 ending in ab/cd/abcd1234/t45M.jpg and strImage_I2_low
                    // ending in t45L.jpg, and nothing else changes.
                    if (nArrayLen > 0) {
                        if (!arrTokens[0].isEmpty()) {
                            objListingClip.strImage_I1 = arrTokens[0];
                        }
                    }

                    if (nArrayLen > 1) {
                        if (!arrTokens[1].isEmpty()) {
                            objListingClip.strImage_I2 = ImageSet.getImageURL(
                                    objListingClip.strUID_K, ImageSet.THUMB_160X90_MEDIUM,
                                    arrTokens[1], null);
                            objListingClip.strImage_I2_low = ImageSet.getImageURL(
                                    objListingClip.strUID_K, ImageSet.THUMB_160X90_LOW,
                                    arrTokens[1], null);
                        }
                    }

                    // One DVD token feeds four URLs: the large cover and its _q44 version, plus
                    // the small cover in M and L quality.
                    if (nArrayLen > 2) {
                        if (!arrTokens[2].isEmpty()) {
                            objListingClip.strImage_I3 = ImageSet.getImageURL(
                                    objListingClip.strUID_K, ImageSet.DVD_230X332,
                                    arrTokens[2], null);
                            objListingClip.strImage_I3_low = ImageSet.getImageURL(
                                    objListingClip.strUID_K, ImageSet.DVD_230X332_2G,
                                    arrTokens[2], null);
                            objListingClip.strImageDvdSmall = ImageSet.getImageURL(
                                    objListingClip.strUID_K,
                                    ImageSet.DVD_128X185_MEDIUM, arrTokens[2], null);
                            objListingClip.strImageDvdSmall_low = ImageSet.getImageURL(
                                    objListingClip.strUID_K, ImageSet.DVD_128X185_LOW,
                                    arrTokens[2], null);
                        }
                    }

                    if (nArrayLen > 3) {

                        if (!arrTokens[3].isEmpty()) {
                            objListingClip.strImage_I4 = arrTokens[3];
                        }
                    }

                    if (nArrayLen > 4) {
                        if (!arrTokens[4].isEmpty()) {
                            objListingClip.strImage_I5 = ImageSet.getImageURL(
                                    objListingClip.strUID_K, ImageSet.PLAYER_480X270,
                                    arrTokens[4], null);
                            objListingClip.strImage_I5_low = ImageSet.getImageURL(
                                    objListingClip.strUID_K, ImageSet.PLAYER_480X270_LOW,
                                    arrTokens[4], null);
                        }
                    }

                    if (nArrayLen > 5) {
                        if (!arrTokens[5].isEmpty()) {
                            objListingClip.strImage_I6 = ImageSet.getImageURL(
                                    objListingClip.strUID_K, ImageSet.PLAYER_480X270_MEDIUM,
                                    arrTokens[5], null);
                            objListingClip.strImage_I6_low = ImageSet.getImageURL(
                                    objListingClip.strUID_K, ImageSet.PLAYER_480X270_LOW,
                                    arrTokens[5], null);
                        }
                    }

                    if (nArrayLen > 6) {
                        if (!arrTokens[6].isEmpty()) {
                            objListingClip.strImage_I7 = arrTokens[6];
                        }
                    }

                    if (nArrayLen > 7) {
                        if (!arrTokens[7].isEmpty()) {
                            objListingClip.strImage_I8 = arrTokens[7];
                        }
                    }

                    if (nArrayLen > 8) {
                        if (!arrTokens[8].isEmpty()) {
                            objListingClip.strImage_I9 = ImageSet.getImageURL(
                                    objListingClip.strUID_K, ImageSet.FEATURED_480X192,
                                    arrTokens[8], null);
                            objListingClip.strImage_I9_low = ImageSet.getImageURL(
                                    objListingClip.strUID_K,
                                    ImageSet.FEATURED_480X192_MEDIUM, arrTokens[8], null);
                        }
                    }

                    // Tokens 9 to 11 also write strImage_I1, so the field keeps the last non-empty
                    // token among positions 0, 9, 10 and 11.
                    if (nArrayLen > 9) {
                        if (!arrTokens[9].isEmpty()) {
                            objListingClip.strImage_I1 = arrTokens[9];
                        }
                    }

                    if (nArrayLen > 10) {
                        if (!arrTokens[10].isEmpty()) {
                            objListingClip.strImage_I1 = arrTokens[10];
                        }
                    }

                    if (nArrayLen > 11) {
                        if (!arrTokens[11].isEmpty()) {
                            objListingClip.strImage_I1 = arrTokens[11];
                        }
                    }
                }

                if (objRoot.has("RI")) {
                    // RI stays 1 when it is absent or cannot be read as an int.
                    objListingClip.nRight_RI = objRoot.optInt("RI", 1);
                }

                if (objRoot.has("NR")) {
                    objListingClip.nNumRating_NR = objRoot.optInt("NR", 0);
                }

                if (objRoot.has("PG")) {
                    // A PG value that cannot be read as an int becomes 0, which maps to the
                    // Children rating rather than to the field's -1 default.
                    objListingClip.nParental_PG = objRoot.optInt("PG", 0);
                }

                if (objRoot.has("RD")) {
                    objListingClip.strReleaseYr_RD = objRoot.optString("RD", "");

                    if (!objListingClip.strReleaseYr_RD.isEmpty()) {
                        // strReleaseYr is derived only when RD is present and non-empty; otherwise
                        // it stays empty.
                        objListingClip.strReleaseYr = getYear(objListingClip.strReleaseYr_RD);
                    }
                }

                if (objRoot.has("VT")) {
                    objListingClip.strVideoType_VT = objRoot.optString("VT", "");
                }

                if (objRoot.has("DC")) {
                    objListingClip.strDesc_DC = objRoot.optString("DC", "");
                }

                if (objRoot.has("DR")) {
                    objListingClip.strDirector_DR = objRoot.optString("DR", "");
                }

                if (objRoot.has("CA")) {
                    objListingClip.strCast_CA = objRoot.optString("CA", "");
                }

                if (objRoot.has("U")) {
                    objListingClip.strSEOKey_U = objRoot.optString("U", "");
                }

                if (objRoot.has("RT")) {
                    objListingClip.fVideoRating_RT = objRoot.optDouble("RT", 0.0d);
                }

                // Each accepted clip is passed to the shared ObjectSerializer instance before it
                // is returned; rejected entries are not.
                ObjectSerializer.getInstance().updateClip(objListingClip);
            } else {
                objListingClip = null;
            }
        }

        return objListingClip;
    }

    /**
     * Looks up a drawable ID by name through CoreUtils. The theme light, compared ignoring case,
     * picks child_pg or the black drawables, and any other theme picks the white set. A rating
     * outside 0 to 2 returns -1, and a null theme throws NullPointerException.
     */
    public int getPGResource(Context objContext, String strTheme) {
        int nID = -1;

        if (strTheme.equalsIgnoreCase("light")) {
            if (nParental_PG == 0) {
                nID = CoreUtils.getResourceIDByString(objContext, "drawable", "child_pg");
            } else if (nParental_PG == 1) {
                nID = CoreUtils.getResourceIDByString(objContext, "drawable", "family_black");
            } else if (nParental_PG == 2) {
                nID = CoreUtils.getResourceIDByString(objContext, "drawable", "adult_black");
            }
        } else {
            if (nParental_PG == 0) {
                nID = CoreUtils.getResourceIDByString(objContext, "drawable", "child_pg_white");
            } else if (nParental_PG == 1) {
                nID = CoreUtils.getResourceIDByString(objContext, "drawable", "family_white");
            } else if (nParental_PG == 2) {
                nID = CoreUtils.getResourceIDByString(objContext, "drawable", "adult_white");
            }
        }

        return nID;
    }

    /**
     * Gives the same three-way rating mapping as getPGResource, but as plain text, and returns
     * empty for any other value.
     */
    public String getPGResourceString() {
        String strPG = "";

        if (nParental_PG == 0) {
            strPG = "Children";
        } else if (nParental_PG == 1) {
            strPG = "Family";
        } else if (nParental_PG == 2) {
            strPG = "Adult";
        }

        return strPG;
    }

    /**
     * Returns the last space-separated word, so aa bb cc gives cc. Trailing spaces are dropped by
     * split, and a string of only spaces splits to an empty array, which throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String getYear(String strDate) {
        String strRet = "";

        if (!strDate.isEmpty()) {
            String[] words = strDate.split(" ");
            strRet = words[words.length - 1];
        }

        return strRet;
    }

    /**
     * Joins strLName_LN, strDuration and strReleaseYr with three spaces between each, and empty
     * parts still leave their separators. When the host package name contains ebuzz, the line is
     * strLName_LN and strGName_GN instead.
     */
    public String getLine2(Context context) {
        String str = strLName_LN + "   " + strDuration + "   " + strReleaseYr;
        if (context.getPackageName().contains("ebuzz")) {
            str = strLName_LN + "   " + strGName_GN;
        }
        return str;
    }
}
