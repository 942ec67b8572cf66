package com.garvirel.android.news.tool;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 根据最近一次定位取得当前城市名
 */
public class LocationUtils {

	/**
	 * Blocking; call it off the main thread. Uses only the last known location, since the caller's
	 * thread has no Looper for location updates.
	 * 
	 * @return the city name without a trailing "市" (as in the city list), or "" on failure
	 */
	public static String getCNBylocation(Context context) {
		Location location = getLastKnownLocation(context);
		// A device without a geocoding backend reports isPresent false, and "" is returned.
		if (location == null || !Geocoder.isPresent()) {
			return "";
		}
		try {
			// Chinese locale, so the locality comes back in the form whose "市" suffix is stripped
			// below.
			Geocoder geocoder = new Geocoder(context, Locale.CHINA);
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				String city = addresses.get(0).getLocality();
				if (city != null) {
					if (city.endsWith("市")) {
						// "北京市" becomes "北京"; names without the suffix are returned unchanged.
						city = city.substring(0, city.length() - 1);
					}
					return city;
				}
			}
		} catch (IOException e) {
			// Network failures of the geocoder end here and give "".
			e.printStackTrace();
		}
		return "";
	}

	/** 各个可用定位源中最新的一次位置 */
	private static Location getLastKnownLocation(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		// Enabled providers only; the newest fix wins, whatever its accuracy.
		for (String provider : lm.getProviders(true)) {
			try {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// 没有定位权限
			}
		}
		return best;
	}
}
