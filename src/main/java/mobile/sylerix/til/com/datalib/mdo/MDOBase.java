/*
 * Empty superclass that ColombiaAdClip, InHouseAd and ListingClip extend; it adds no fields or
 * methods.
 */
package mobile.sylerix.til.com.datalib.mdo;

public class MDOBase {

}
