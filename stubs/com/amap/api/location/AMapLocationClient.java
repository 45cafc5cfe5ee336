package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the AMap location SDK (not served): one fix from the platform LocationManager's last known location,
 * or ERROR_CODE_FAILURE_LOCATION when there is none.
 */
public class AMapLocationClient {
    private final LocationManager manager;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        Location last = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (last == null && manager != null) {
                    last = manager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            last = null;
        }
        AMapLocation result;
        if (last == null) {
            result = new AMapLocation("none");
            result.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        } else {
            result = new AMapLocation(last);
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }

    public void stopLocation() {
    }

    public void onDestroy() {
        listener = null;
    }
}
