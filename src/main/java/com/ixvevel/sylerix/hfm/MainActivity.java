/*
 * Activity that gets its creation and UI wholly from MainUIActivity; onCreate only calls super.
 */
package com.ixvevel.sylerix.hfm;

import android.os.Bundle;

import mobile.boxtv.til.com.uilib.MainUIActivity;

public class MainActivity extends MainUIActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

    }
}
