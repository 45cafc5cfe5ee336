/*
 * Inspects BLE data. It formats bytes as hex for display, walks raw advertising records as
 * length-type-value structures to find the watch's service UUID or manufacturer data, and checks a
 * discovered GATT profile for firmware-update services to tell update mode and chip type. Both
 * advertising parsers stop at a zero length byte or at the end of the array.
 */
package com.evmero.protocol.util;

import com.evmero.protocol.ble.BleGattConstants;
import com.evmero.protocol.model.enums.ECpuType;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.UUID;

/**
 * 字节显示、广播包解析与 GATT 服务判断
 */
public final class VpBleByteUtil {
    /** 芯片厂商的固件升级服务：Nordic DFU (0xFE59) 与 TI OAD */
    private static final UUID NORDIC_DFU_SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    private static final UUID TI_OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    /** 广播包 AD 类型：128 位服务 UUID（不完整/完整列表）与厂商数据 */
    private static final int AD_UUID128_INCOMPLETE = 0x06;
    private static final int AD_UUID128_COMPLETE = 0x07;
    private static final int AD_MANUFACTURER = 0xFF;

    private VpBleByteUtil() {
    }

    /** 例如 {0xA0, 0x01} 显示为 "A0 01" */
    public static String byte2HexForShow(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Each byte takes two hex digits plus a separating space, so length times 3 covers the
        // whole output.
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // The masked value 0 to 255 prints as two upper-case digits, so the byte -96 shows as
            // A0.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** 只有升级服务、没有主服务时，设备处于 OAD（固件升级）模式 */
    public static boolean isOadModel(BleGattProfile profile) {
        // Update mode needs both conditions: the main service is absent and at least one update
        // service is present. A null profile counts as not in update mode.
        return profile != null && !profile.containsService(BleGattConstants.SERVICE_UUID)
                && (profile.containsService(NORDIC_DFU_SERVICE) || profile.containsService(TI_OAD_SERVICE));
    }

    /** 由升级服务判断芯片：有 TI OAD 服务为 TI，否则为 Nordic */
    public static ECpuType getCpuType(BleGattProfile profile) {
        // A null profile, or one without TI_OAD_SERVICE, is reported as NORIC.
        return profile != null && profile.containsService(TI_OAD_SERVICE) ? ECpuType.TI : ECpuType.NORIC;
    }

    /** 广播包中带有手表主服务 UUID 的是本公司的手表 */
    public static boolean isBeyondVp(byte[] scanRecord) {
        // Each structure is a length byte followed by that many bytes (type, then data), so the
        // next structure starts len + 1 bytes later. For example, 02 01 06 puts the next structure
        // at index 3.
        for (int i = 0; i + 1 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xFF) + 1) {
            int len = scanRecord[i] & 0xFF;
            int type = scanRecord[i + 1] & 0xFF;
            if (type != AD_UUID128_INCOMPLETE && type != AD_UUID128_COMPLETE) {
                continue;
            }
            // The data runs from i + 2 to i + len. Both bounds are checked so that a length byte
            // claiming more than the array holds cannot make the loop read past its end.
            for (int p = i + 2; p + 16 <= i + 1 + len && p + 16 <= scanRecord.length; p += 16) {
                if (uuid128(scanRecord, p).equals(BleGattConstants.SERVICE_UUID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 品牌手表在广播包中带厂商数据 */
    public static boolean isBrandDevice(byte[] scanRecord) {
        for (int i = 0; i + 1 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xFF) + 1) {
            // Only the type byte is tested, so a manufacturer structure counts however short its
            // data.
            if ((scanRecord[i + 1] & 0xFF) == AD_MANUFACTURER) {
                return true;
            }
        }
        return false;
    }

    /** 广播包中的 128 位 UUID 为小端序 */
    private static UUID uuid128(byte[] b, int p) {
        long lsb = 0;
        long msb = 0;
        // Walks each 8-byte half from its last byte down, so the highest-addressed byte becomes
        // the most significant. Bytes p+8 to p+15 form the high half.
        for (int k = 7; k >= 0; k--) {
            lsb = (lsb << 8) | (b[p + k] & 0xFF);
            msb = (msb << 8) | (b[p + 8 + k] & 0xFF);
        }
        return new UUID(msb, lsb);
    }
}
