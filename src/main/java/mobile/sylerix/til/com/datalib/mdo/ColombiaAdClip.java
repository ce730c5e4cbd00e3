/*
 * Serializable holder that pairs an ad Item with its ItemResponse, a color value and an isAdDVD
 * flag; every field is public and starts as null, 0 or false.
 */
package mobile.sylerix.til.com.datalib.mdo;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;

import java.io.Serializable;

public class ColombiaAdClip extends MDOBase implements Serializable
{
    private static final long serialVersionUID = 3653018431617176743L;
    
    public Item         item         = null;
    public int          color        = 0;
    public ItemResponse itemResponse = null;
    public boolean      isAdDVD      = false;
}
