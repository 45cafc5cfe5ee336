/*
 * Scans for a watch in OAD mode, matching either its own address or the address one higher, which
 * nextAddress computes. The anonymous SearchResponse keeps a found flag, so the first match stops
 * the scan and is reported once. The stop or cancel callback reports not-found only when nothing
 * matched. The client comes from the shared VPOperateManager instance, and the scan starts only
 * when find is called.
 */
package com.evmero.protocol.operate;

import android.content.Context;

import com.evmero.protocol.VPOperateManager;
import com.evmero.protocol.listener.oad.OnFindOadDeviceListener;
import com.evmero.protocol.model.settings.OadSetting;
import com.evmero.protocol.util.VpBleByteUtil;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.Locale;

/**
 * 扫描处于OAD模式的设备：广播中没有手表主服务，地址与设备相同或为设备地址加1（升级引导程序的地址）。
 * 找到即停止扫描并回调；扫描结束仍未找到则回调未找到。
 */
public class FindOadDevice {
    static final int SCAN_MILLIS = 10000;
    private final OadSetting setting;
    private final OnFindOadDeviceListener listener;
    private final BluetoothClient client;

    public FindOadDevice(Context context, OadSetting setting, OnFindOadDeviceListener listener) {
        this.setting = setting;
        this.listener = listener;
        this.client = VPOperateManager.getMangerInstance(context).getBluetoothClient();
    }

    public void find() {
        // Both sides of the comparison are upper-cased, so matching does not depend on the letter
        // case in the setting or in scan results.
        final String address = setting.getDeviceAddress().toUpperCase(Locale.ROOT);
        final String bootAddress = nextAddress(address);
        client.search(new SearchRequest.Builder().searchBluetoothLeDevice(SCAN_MILLIS, 1).build(), new SearchResponse() {
            private boolean found;

            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                String mac = device.getAddress() == null ? "" : device.getAddress().toUpperCase(Locale.ROOT);
                // A null address becomes an empty string, so equals works without a null check.
                // Results without a scan record are skipped, and isBeyondVp must return false for
                // a match.
                if (!found && (mac.equals(address) || mac.equals(bootAddress))
                        && device.scanRecord != null && !VpBleByteUtil.isBeyondVp(device.scanRecord)) {
                    // found is set before stopSearch, so a stop callback triggered from here
                    // cannot also report not-found.
                    found = true;
                    client.stopSearch();
                    listener.findOadModelDevice(device);
                }
            }

            @Override
            public void onSearchStopped() {
                if (!found) {
                    listener.notFindOadModelDevice();
                }
            }

            @Override
            public void onSearchCanceled() {
                // A cancelled scan is treated like a finished one: it reports not-found unless a
                // device already matched.
                onSearchStopped();
            }
        });
    }

    /** AA:BB:CC:DD:EE:FF 加1 */
    static String nextAddress(String mac) {
        // The colons are removed and the 48-bit value is incremented. Masking to 48 bits wraps
        // FF:FF:FF:FF:FF:FF to all zeros, and %012X keeps leading zeros; for example,
        // AA:BB:CC:DD:EE:FF becomes AA:BB:CC:DD:EF:00.
        long value = Long.parseLong(mac.replace(":", ""), 16) + 1;
        String hex = String.format(Locale.ROOT, "%012X", value & 0xFFFFFFFFFFFFL);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            sb.append(i == 0 ? "" : ":").append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
