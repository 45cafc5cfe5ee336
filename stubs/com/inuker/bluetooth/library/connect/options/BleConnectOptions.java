/* Stand-in for the Bluetooth library com.inuker.bluetooth.library (not served by any registry): see BluetoothClient. */
package com.inuker.bluetooth.library.connect.options;

/**
 * Unlike the library's BleConnectOptions, which has getters for the retry counts and timeouts,
 * this stub offers no getters, so the values it is built with can be read back only through
 * toString.
 */
public class BleConnectOptions {
    private final int connectRetry;
    private final int connectTimeout;
    private final int serviceDiscoverRetry;
    private final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder b) {
        connectRetry = b.connectRetry;
        connectTimeout = b.connectTimeout;
        serviceDiscoverRetry = b.serviceDiscoverRetry;
        serviceDiscoverTimeout = b.serviceDiscoverTimeout;
    }

    @Override
    public String toString() {
        return "BleConnectOptions{retry=" + connectRetry + ", timeout=" + connectTimeout + ", discoverRetry="
                + serviceDiscoverRetry + ", discoverTimeout=" + serviceDiscoverTimeout + "}";
    }

    public static class Builder {
        private int connectRetry;
        private int connectTimeout;
        private int serviceDiscoverRetry;
        private int serviceDiscoverTimeout;

        public Builder setConnectRetry(int retry) {
            connectRetry = retry;
            return this;
        }

        public Builder setConnectTimeout(int timeoutMs) {
            connectTimeout = timeoutMs;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            serviceDiscoverRetry = retry;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeoutMs) {
            serviceDiscoverTimeout = timeoutMs;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
