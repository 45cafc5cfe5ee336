/*
 * Validates a firmware file and derives its version, then reports to whichever of two listeners
 * the constructor received. check reads the whole file, verifies the stated length and CRC, and
 * compares the version with the device's current one. A check listener additionally requires a
 * matching device number and a newer version.
 */
package com.evmero.protocol.operate;

import android.content.Context;

import com.evmero.protocol.listener.oad.OnGetOadVersionListener;
import com.evmero.protocol.listener.oad.OnUpdateCheckListener;
import com.evmero.protocol.model.settings.OadSetting;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * 固件文件的版本与校验。文件头11字节：设备号(2)、版本(3字节，显示为 xx.xx.xx)、固件长度(4)、固件CRC16(2)，其后为固件。
 * 取版本只要文件可用；升级检查还要求设备号一致、版本比设备当前的新。
 */
public class CheckOadVersion {
    public static final int FILE_NOT_FOUND = 1, FILE_BROKEN = 2, DEVICE_NOT_MATCH = 3, NOT_NEWER = 4;
    private static final int HEAD = 11;
    private final Context context;
    private final OadSetting setting;
    private OnGetOadVersionListener versionListener;
    private OnUpdateCheckListener checkListener;

    public CheckOadVersion(Context context, OadSetting setting, OnGetOadVersionListener listener) {
        this.context = context;
        this.setting = setting;
        this.versionListener = listener;
    }

    public CheckOadVersion(Context context, OadSetting setting, OnUpdateCheckListener listener) {
        this.context = context;
        this.setting = setting;
        this.checkListener = listener;
    }

    public void check() {
        byte[] b = read();
        // The length test runs first so that bytes 5 to 10 are only read from a file at least as
        // long as the header. An unreadable file gives FILE_NOT_FOUND.
        int code = b == null ? FILE_NOT_FOUND : b.length < HEAD || Frames.u32(b, 5) != b.length - HEAD
                || Frames.crc16(b, HEAD, b.length - HEAD) != Frames.u16(b, 9) ? FILE_BROKEN : 0;
        // Each byte prints as at least two decimal digits, so bytes 1, 2 and 15 give "01.02.15".
        String version = code == 0 ? String.format(Locale.ROOT, "%02d.%02d.%02d", b[2] & 0xFF, b[3] & 0xFF, b[4] & 0xFF) : null;
        boolean newer = code == 0 && compare(version, setting.getDeviceVersion()) > 0;
        if (versionListener != null) {
            if (code == 0) {
                versionListener.onGetOadVersion(version, newer);
            } else {
                versionListener.onGetOadVersionFail(code);
            }
            return;
        }
        // The device number is compared only after validation and before the version, so a file
        // for another device reports DEVICE_NOT_MATCH even if it is older.
        if (code == 0 && Frames.u16(b, 0) != setting.getDeviceNumber()) {
            code = DEVICE_NOT_MATCH;
        } else if (code == 0 && !newer) {
            code = NOT_NEWER;
        }
        if (code == 0) {
            checkListener.onCheckSuccess(version);
        } else {
            checkListener.onCheckFail(code);
        }
    }

    private byte[] read() {
        File file = new File(setting.getFilePath());
        // Relative paths are resolved under the app's private files directory.
        if (!file.isAbsolute()) {
            file = new File(context.getFilesDir(), setting.getFilePath());
        }
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] b = new byte[(int) f.length()];
            f.readFully(b);
            return b;
        } catch (IOException e) {
            return null;
        }
    }

    /** 逐段比较点分版本号 */
    static int compare(String a, String b) {
        // Missing parts count as 0. A null device version becomes an empty string whose single
        // part also parses as 0, so "1.2" equals "1.2.0".
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        // This returns the difference of the first unequal part, not just its sign: "01.02.15"
        // against "1.2.9" gives 15 - 9 = 6.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
