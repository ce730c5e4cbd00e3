/*
 * Builds image URLs from a content key, a size-and-quality pattern and an image version. Each
 * constant is a String.format pattern whose %s receives the version. Variants of one size share a
 * prefix and add M, L or _q44 after the placeholder. getImageURL checks its inputs and fills in a
 * default folder. It then asks getPathByKey for the per-key directory and appends the formatted
 * name plus .jpg.
 */
package mobile.sylerix.til.com.datalib.mdo;

public class ImageSet {
    /**
     * The plain pattern formats version 7 as d17, and the M, L and _q44 variants give d17M, d17L
     * and d17_q44, so each suffix lands after the version.
     */
    public static final String DVD_230X332 = "d1%s";
    public static final String DVD_230X332_MEDIUM = DVD_230X332 + "M";
    public static final String DVD_230X332_LOW = DVD_230X332 + "L";
    public static final String DVD_230X332_2G = DVD_230X332 + "_q44";

    public static final String DVD_192X276 = "d2%s";
    public static final String DVD_192X276_MEDIUM = DVD_192X276 + "M";

    public static final String DVD_160X231 = "d3%s";
    public static final String DVD_160X231_MEDIUM = DVD_160X231 + "M";
    public static final String DVD_160X231_LOW = DVD_160X231 + "L";

    public static final String DVD_128X185 = "d4%s";
    public static final String DVD_128X185_MEDIUM = DVD_128X185 + "M";
    public static final String DVD_128X185_LOW = DVD_128X185 + "L";

    public static final String SHOW_THUMB_230X147 = "s1%s";
    public static final String SHOW_THUMB_230X147_MEDIUM = SHOW_THUMB_230X147 + "M";
    public static final String SHOW_THUMB_230X147_2G = SHOW_THUMB_230X147 + "_q44";

    public static final String SHOW_THUMB_192X123 = "s2%s";
    public static final String SHOW_THUMB_192X123_MEDIUM = SHOW_THUMB_192X123 + "M";
    public static final String SHOW_THUMB_192X123_LOW = SHOW_THUMB_192X123 + "L";

    public static final String THUMB_230X129 = "t2%s";
    public static final String THUMB_230X129_MEDIUM = THUMB_230X129 + "M";
    public static final String THUMB_230X129_LOW = THUMB_230X129 + "L";
    public static final String THUMB_230X129_2G = THUMB_230X129 + "_q44";

    public static final String THUMB_320X180 = "t1%s";
    public static final String THUMB_320X180_MEDIUM = THUMB_320X180 + "M";

    public static final String THUMB_192X108 = "t3%s";
    public static final String THUMB_192X108_MEDIUM = THUMB_192X108 + "M";

    public static final String THUMB_160X90 = "t4%s";
    public static final String THUMB_160X90_MEDIUM = THUMB_160X90 + "M";
    public static final String THUMB_160X90_LOW = THUMB_160X90 + "L";

    public static final String THUMB_128X72 = "t5%s";
    public static final String THUMB_128X72_MEDIUM = THUMB_128X72 + "M";
    public static final String THUMB_128X72_LOW = THUMB_128X72 + "L";

    public static final String THUMB_96X54 = "t6%s";
    public static final String THUMB_96X54_MEDIUM = THUMB_96X54 + "M";
    public static final String THUMB_96X54_LOW = THUMB_96X54 + "L";

    public static final String THUMB_CHAPTER_160X90 = "c1%s";
    public static final String THUMB_CHAPTER_160X90_MEDIUM = THUMB_CHAPTER_160X90 + "M";

    public static final String THUMB_320X240 = "tv1%s";
    public static final String THUMB_320X240_MEDIUM = THUMB_320X240 + "M";
    public static final String THUMB_320X240_LOW = THUMB_320X240 + "L";

    /**
     * These are written as literals rather than concatenations but have the same shape: dx2, then
     * the version, then M or L.
     */
    public static final String DVD_320X462_MEDIUM = "dx2%sM";
    public static final String DVD_320X462_LOW = "dx2%sL";
    public static final String DVD_320X462 = "dx2%s";

    public static final String DVD_460X664_MEDIUM = "dx1%sM";
    public static final String DVD_460X664_LOW = "dx1%sL";
    public static final String DVD_460X664 = "dx1%s";

    public static final String DVD_96X135_MEDIUM = "d5%sM";
    public static final String DVD_96X139 = "d5%s";

    /**
     * Upper-case P1 and P2 are prefixes separate from the lower-case p1 and p2 further down,
     * because case is kept in the formatted file name.
     */
    public static final String PLAYER_640X360_MEDIUM = "P1%sM";
    public static final String PLAYER_640X360_LOW = "P1%sL";
    public static final String PLAYER_640X360 = "P1%s";

    public static final String PLAYER_230X108 = "p2%s";

    public static final String PLAYER_480X270_MEDIUM = "P2%sM";
    public static final String PLAYER_480X270_LOW = "P2%sL";
    public static final String PLAYER_480X270 = "P2%s";

    public static final String FEATURED_300X120_MEDIUM = "f4%sM";
    public static final String FEATURED_300X120_LOW = "f4%sL";
    public static final String FEATURED_300X120_2G = "f4%s_q44";

    public static final String FEATURED_300X120 = "f4%s";

    public static final String FEATURED_480X192 = "f3%s";
    public static final String FEATURED_480X192_MEDIUM = FEATURED_480X192 + "M";

    public static final String FEATURED_600X240 = "f2%s";
    public static final String FEATURED_600X240_MEDIUM = FEATURED_600X240 + "M";
    public static final String FEATURED_600X240_2G = FEATURED_600X240 + "_q44";

    public static final String FEATURED_776X310 = "f1%s";
    public static final String FEATURED_776X310_MEDIUM = FEATURED_776X310 + "M";
    public static final String FEATURED_776X310_LOW = FEATURED_776X310 + "L";

    public static final String PLAYER_1000X563 = "m1%s";
    public static final String PLAYER_1000X563_MEDIUM = PLAYER_1000X563 + "M";
    public static final String PLAYER_1000X563_LOW = PLAYER_1000X563 + "L";

    public static final String PLAYER_640X300_MEDIUM = "p1%sM";
    public static final String PLAYER_640X300_LOW = "p1%sL";
    public static final String PLAYER_640X300_2G = "p1%s_q44";
    public static final String PLAYER_640X300 = "p1%s";

    public static final String PLAYLIST_BANNER_1500X200_MEDIUM = "pb1%sM";
    public static final String PLAYLIST_BANNER_1500X200_LOW = "pb1%sL";
    public static final String PLAYLIST_BANNER_1500X200 = "pb1%s";

    public static final String PLAYLIST_THUMB_230X151_MEDIUM = "pt1%sM";
    public static final String PLAYLIST_THUMB_230X151_LOW = "pt1%sL";
    public static final String PLAYLIST_THUMB_230X151 = "pt1%s";

    /**
     * Genre icon patterns carry a two-letter prefix and have no quality suffix variants.
     */
    public static final String GENRE_ICON_SMALL_DARK = "SD%s";
    public static final String GENRE_ICON_SMALL_LIGHT = "SW%s";
    public static final String GENRE_ICON_MEDIUM_DARK = "MD%s";
    public static final String GENRE_ICON_MEDIUM_LIGHT = "MW%s";
    public static final String GENRE_ICON_LARGE_DARK = "LD%s";
    public static final String GENRE_ICON_LARGE_LIGHT = "LW%s";

    /**
     * Returns an empty string unless the key, pattern and version are all non-null and non-empty.
     * A null folder is replaced with the built-in image host folder, but an empty folder is kept,
     * so the path then starts at the key. Example: key abcd1234, THUMB_160X90_MEDIUM and version 7
     * give the host folder plus ab/cd/abcd1234/t47M.jpg.
     */
    public static String getImageURL(String strUID, String strImageSet, String strImageVersion, String strImageFolder) {
        String strResult = "";

        if (strUID != null && !strUID.isEmpty())
        {
            if (strImageSet != null && !strImageSet.isEmpty())
            {
                if (strImageVersion != null && !strImageVersion.isEmpty())
                {
                    if(strImageFolder == null)
                    {
                        strImageFolder = "http://images.media-host.example/img/";
                    }

                    // The key must have at least four characters because getPathByKey slices its
                    // first two pairs; a shorter key throws StringIndexOutOfBoundsException.
                    String path = getPathByKey(strUID, strImageFolder);

                    // String.format places the version at the %s, so pattern tv1%sL with version 3
                    // yields the file name tv13L.jpg.
                    strResult = path + String.format(strImageSet, strImageVersion) + ".jpg";
                }
            }
        }

        return strResult;
    }

    /**
     * Splits the key into two directory levels of two characters each, followed by a directory
     * named after the whole key, all under the given folder; a null folder becomes the root /.
     */
    private static String getPathByKey(String key, String strImageFolder) {

        if(strImageFolder == null)
        {
            strImageFolder = "/";
        }

        // Example: folder img/ and key abcd1234 give img/ab/cd/abcd1234/. The folder is joined
        // without adding a separator, so it needs its own trailing slash.
        return strImageFolder + key.substring(0, 2) + "/" + key.substring(2, 4) + "/" + key + "/";
    }
}
