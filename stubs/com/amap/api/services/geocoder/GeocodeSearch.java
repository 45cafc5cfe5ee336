package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the AMap search SDK (not served): reverse geocoding handed on to the platform Geocoder.
 * Returns null when the platform finds no address.
 */
public class GeocodeSearch {
    private final Geocoder geocoder;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context);
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws IOException {
        List<Address> found = geocoder.getFromLocation(query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
        if (found == null || found.isEmpty() || found.get(0).getMaxAddressLineIndex() < 0) {
            return null;
        }
        return new RegeocodeAddress(found.get(0).getAddressLine(0));
    }
}
