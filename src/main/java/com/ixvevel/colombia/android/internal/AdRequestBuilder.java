/*
 * Builds an ad-request URL by chaining calls that each add one query parameter through
 * UrlBuilder.appendParam. startUrl must be called first because it creates the buffer; buildUrl
 * then returns the text. Parameters appear in the order of the calls, and calling a method twice
 * adds its key twice. Most with methods skip a null or empty value so that key is left out, while
 * withDeviceTime and withVersion always append.
 */
package com.ixvevel.colombia.android.internal;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.ixvevel.colombia.android.internal.Utils.AdIdUtils;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;
import com.ixvevel.colombia.android.service.AdSize;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AdRequestBuilder extends UrlBuilder {

    public AdRequestBuilder() {
        super();
    }

    /**
     * The url and adUnitId are joined with no separator, and the next parameter gets "?". A second
     * call drops everything appended before.
     */
    public final AdRequestBuilder startUrl(final String url, final String adUnitId) {
        init(url, adUnitId);
        return this;
    }

    private AdRequestBuilder addAdUnitId(final String adUnitId) {
        if (adUnitId != null) {
            appendParam("adUnitId", adUnitId);
        }
        return this;
    }

    private AdRequestBuilder addImprId(final String imprId) {
        if (imprId != null) {
            appendParam("imprId", imprId);
        }
        return this;
    }

    /**
     * Adds adUnitId as a query parameter as well, after whatever startUrl put in the path; an
     * empty or null value is skipped.
     */
    public final AdRequestBuilder withAdUnitId(final String adUnitId) {
        if (!StringUtils.isEmpty(adUnitId)) {
            appendParam("adUnitId", adUnitId);
        }
        return this;
    }

    private AdRequestBuilder addExclusions(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("exc", val);
        }
        return this;
    }

    private AdRequestBuilder addPageView(final Boolean b) {
        if (b) {
            appendParam("pv", "1");
        }
        return this;
    }

    /**
     * With val null or empty, the audience list starts as "all". Sponsored audiences are appended
     * after a comma only when the sponsored flag is set and the stored timestamp is still fresh.
     * For example, a null val with the flag off gives auds=all.
     */
    public final AdRequestBuilder withAudiences(final String val) {
        long storedTimestamp = 0L;
        String audiences = val;
        if (StringUtils.isEmpty(audiences)) {
            audiences = "all";
        }
        // sponsored
        SdkConstants.getInstance();
        if (!StringUtils.isEmpty(SdkConstants.getSponsoredAudiences())) {
            Context context = ColombiaConfig.getAppContext();
            if (context != null) {
                // When there is no context, storedTimestamp stays 0 and is then treated like a
                // missing timestamp below.
                storedTimestamp = context.getSharedPreferences("com.ixvevel.colombia.android.sponsoredPref", 0)
                        .getLong("sponsoredTimestamp", 0L);
            } else {
                Log.debug("[Colombia]-aos:3.1.1e", "Failed to get preferences..App context NULL");
            }
            Long sponsoredTimestamp = storedTimestamp;
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. A missing timestamp reads as 0, so the
            // sponsored prefs are cleared once uptime passes a day. A timestamp above the uptime
            // was stored before a reboot and is cleared too. Clearing means no sponsored
            // audiences are added on this call.
            if (sponsoredTimestamp != null && (sponsoredTimestamp > SystemClock.uptimeMillis()
                    || SystemClock.uptimeMillis() - sponsoredTimestamp > 24 * 60 * 60 * 1000)) {
                PreferenceStorage.clearPreferences(ColombiaConfig.getAppContext(), "com.ixvevel.colombia.android.sponsoredPref");
            } else if (PreferenceStorage.getBoolean(ColombiaConfig.getAppContext(), "com.ixvevel.colombia.android.sponsoredPref",
                    "sponsored")) {
                SdkConstants.getInstance();
                audiences = audiences + "," + SdkConstants.getSponsoredAudiences();
            }
        }
        appendParam("auds", audiences);
        return this;
    }

    private AdRequestBuilder addGeoId(final Integer val) {
        if (val != null) {
            appendParam("geoId", val.toString());
        }
        return this;
    }

    /**
     * Ten to the fourth power, which is 10000, so coordinates are rounded to four decimal places.
     * For example, 12.345678 becomes 123456.78, rounds to 123457, and is divided back to 12.3457.
     */
    private double coordinatePrecision = Math.pow(10, 4);

    public final AdRequestBuilder withLocation(final Location l) {
        if (l != null) {
            appendParam("loc", String.valueOf((Math.round(l.getLatitude() * coordinatePrecision) / coordinatePrecision))
                    + "," + String.valueOf((Math.round(l.getLongitude() * coordinatePrecision) / coordinatePrecision)));
        }
        return this;
    }

    public final AdRequestBuilder withCarrier(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("carrier", val);
        }
        return this;
    }

    public final AdRequestBuilder withNet(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("net", val);
        }
        return this;
    }

    public final AdRequestBuilder withDensity(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("density", val);
        }
        return this;
    }

    /**
     * A non-empty aaid also adds lite from the SDK lite mode. Otherwise it calls
     * AdIdUtils.fetchAdId and appends nothing, so this request goes out without aaid.
     */
    public final AdRequestBuilder withAaid(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("aaid", val);
            appendParam("lite", String.valueOf(getLite()));
        } else {
            AdIdUtils.fetchAdId(ColombiaConfig.getAppContext());
        }
        return this;
    }

    private static int getLite() {
        return SdkConstants.getInstance().getLiteMode();
    }



    public final AdRequestBuilder withAppId(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("appid", val);
        }
        return this;
    }

    public final AdRequestBuilder withAppVer(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("appver", val);
        }
        return this;
    }

    public final AdRequestBuilder withOs(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("os", val);
        }
        return this;
    }

    public final AdRequestBuilder withClientId(final Integer clientId) {
        if (clientId != null) {
            appendParam("clientId", String.valueOf(clientId));
        }
        return this;
    }

    public final AdRequestBuilder withDevMake(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("devmk", val);
        }
        return this;
    }

    public final AdRequestBuilder withDevModel(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("devmd", val);
        }
        return this;
    }

    public final AdRequestBuilder withOrientation(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("orient", val);
        }
        return this;
    }

    /**
     * Width and height are always appended together; a zero dimension is still sent, because "0"
     * is not empty.
     */
    public final AdRequestBuilder withSize(final AdSize val) {
        if (val != null) {
            appendParam("w", Integer.toString(val.width));
            appendParam("h", Integer.toString(val.height));
        }
        return this;
    }

    public final AdRequestBuilder withTimezone(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("devtz", val);
        }
        return this;
    }

    public final AdRequestBuilder withDeviceTime() {
        // Wall-clock epoch milliseconds, unlike the uptime clock used for the sponsored timestamp.
        appendParam("devtime",  System.currentTimeMillis()+"");
        return this;
    }
    public final AdRequestBuilder withLanguage(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("lang", val);
        }
        return this;
    }

    public final AdRequestBuilder withAge(final Date val) {
        if (val != null) {
            // A no-argument SimpleDateFormat uses the default locale's pattern, so the text of age
            // depends on the device locale.
            appendParam("age", new SimpleDateFormat().format(val));
        }
        return this;
    }

    public final AdRequestBuilder withGender(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("gender", val);
        }
        return this;
    }

    public final AdRequestBuilder withRequestTime(final Integer val) {
        if (val != null) {
            appendParam("_t", val.toString());
        }
        return this;
    }

    /**
     * Returns the buffer as it stands; it throws if startUrl was never called, since the buffer is
     * then null.
     */
    public final String buildUrl() {
        return build();
    }

    public final AdRequestBuilder withSdkVersion(final String val) {
        if (!StringUtils.isEmpty(val)) {
            appendParam("sdkver", val);
        }
        return this;
    }

    /**
     * Always sends _v=0; isNative does not change the value.
     */
    public final AdRequestBuilder withVersion(boolean isNative) {
        appendParam("_v", "0");
        return this;
    }

}
