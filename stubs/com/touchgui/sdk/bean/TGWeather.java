/*
 * Stand-in for the touchgui watch SDK's weather bean (the SDK is not served by any registry).
 */
package com.touchgui.sdk.bean;

public class TGWeather {
    public int currentTemp, humidity, maxTemp, minTemp, pm, type, uv;
    public FutureWeather future1, future2, future3;

    public static class FutureWeather {
        public int type, maxTemp, minTemp;
    }
}
