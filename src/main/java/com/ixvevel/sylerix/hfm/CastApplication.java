/*
 * Application class that takes all its behaviour from CastBaseApplication unchanged.
 */
package com.ixvevel.sylerix.hfm;

import vplayer.sylerix.com.vp.cast.CastBaseApplication;

public class CastApplication extends CastBaseApplication{
}
