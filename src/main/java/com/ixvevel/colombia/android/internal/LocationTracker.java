/*
 * Looks up the device position through Android's LocationManager. getLocation checks which of the
 * network and GPS providers are enabled, subscribes this listener to them and returns the last
 * cached fix, preferring the network one. onLocationChanged then stores a fresh fix in the shared
 * fields and unsubscribes, so every later getLocation call registers again.
 */
package com.ixvevel.colombia.android.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public final class LocationTracker implements LocationListener {
	private final Context context;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	/**
	 * Set to true once getLocation finds either provider enabled and never reset to false, so
	 * hasProvider reports whether any call so far saw a provider.
	 */
	boolean providerEnabled = false;
	/**
	 * Latest fix, written by getLocation from the cached location and by onLocationChanged from
	 * live updates; null until one is found.
	 */
	Location lastLocation = null;
	double latitude;
	double longitude;
	protected LocationManager locationManager;
	/**
	 * Every requestLocationUpdates call passes both limits: at most one update per 60000 ms (one
	 * minute), and only after a move of 1000 metres.
	 */
	private static final long MIN_TIME_MS = 60000;
	private final static long MIN_DISTANCE_METERS = 1000;

	public LocationTracker(Context context) {
		this.context = context;
	}

	/**
	 * Each call registers this listener with the enabled providers. The first fix that arrives
	 * removes it again (stopUpdates).
	 */
	public final Location getLocation() {
		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			networkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!gpsEnabled && !networkEnabled) {
				Log.verbose("[Colombia]-aos:3.1.1e",
						"no provider is enabled to get location.");
			} else {
				providerEnabled = true;
			}
			// lastLocation is not cleared at the start, so a fix kept from an earlier call or
			// update also skips the GPS branch below when network is disabled.
			if (networkEnabled && locationManager != null) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, MIN_TIME_MS,
						MIN_DISTANCE_METERS, this);
				Log.verbose("[Colombia]-aos:3.1.1e", "Network Enabled.");

				lastLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (lastLocation != null) {
					latitude = lastLocation.getLatitude();
					longitude = lastLocation.getLongitude();
				}
			}
			// fall back to GPS only when the network gave no location
			if (gpsEnabled && lastLocation == null) {

				if (locationManager != null) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, MIN_TIME_MS,
							MIN_DISTANCE_METERS, this);
					Log.verbose("[Colombia]-aos:3.1.1e", "GPS Enabled.");

					lastLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (lastLocation != null) {
						latitude = lastLocation.getLatitude();
						longitude = lastLocation.getLongitude();
					}
				}
			}

		} catch (Exception e) {
			// Any exception, such as a SecurityException when location permission is missing, is
			// logged, and the method still returns whatever lastLocation holds.
			Log.error("[Colombia]-aos:3.1.1e", "exception in geolocation tracker", e);
		}

		return lastLocation;
	}

	private void stopUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	private double getLatitude() {
		if (lastLocation != null)
			latitude = lastLocation.getLatitude();
		return latitude;
	}

	private double getLongitude() {
		if (lastLocation != null)
			longitude = lastLocation.getLongitude();
		return longitude;
	}

	public final boolean hasProvider() {
		return providerEnabled;
	}

	@Override
	public final void onLocationChanged(final Location location) {
		// A null fix is ignored; the first non-null one replaces lastLocation and removes this
		// listener from both providers, since removeUpdates drops all of its registrations.
		if (location != null) {
			lastLocation = location;
			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();
			stopUpdates();
		}
	}

	@Override
	public final void onProviderDisabled(final String provider) {
	}

	@Override
	public final void onProviderEnabled(final String provider) {
	}

	@Override
	public final void onStatusChanged(final String provider, final int status,
			final Bundle extras) {
	}
}
