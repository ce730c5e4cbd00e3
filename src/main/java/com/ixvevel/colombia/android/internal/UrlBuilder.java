/*
 * Builds a URL in a StringBuilder: init starts it with url plus adUnitId, and each appendParam
 * adds key=value, using "?" before the first parameter and "&" before each later one.
 */
package com.ixvevel.colombia.android.internal;

import android.net.Uri;

import com.ixvevel.colombia.android.internal.Utils.StringUtils;

abstract class UrlBuilder 
{
  StringBuilder buffer;
  boolean first;
  
  public UrlBuilder() {}
  

  protected final void init(final String url, final String adUnitId) {
    buffer = new StringBuilder(url + adUnitId);
    first = true;
  }

  protected final String build() {
    return buffer.toString();
  }

  protected final void appendParam(final String key, final String value) {
    if (value != null && !StringUtils.isEmpty(value)) {
      buffer.append(nextSeparator());
      buffer.append(key);
      buffer.append("=");
      // Only the value is percent-encoded by Uri.encode; the key is appended as given.
      buffer.append(Uri.encode(value));
    }
  }

  private String nextSeparator() {
    String prefix;

    if (first) {
      first = false;
      prefix = "?";
    } else {
      prefix = "&";
    }

    return prefix;
  }

}
