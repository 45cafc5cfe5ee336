/*
 * Writes preferences through VpSpSaveUtil and reads HRV support through a FeatureSupportChecker
 * built on the matching VpSpGetUtil. The outcome is checked first against the device number alone
 * and then against a serialized UserDateInfo saved under a device number.
 */
package com.evmero.protocol.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evmero.protocol.model.datas.UserDateInfo;
import com.evmero.protocol.shareprence.VpSpGetUtil;
import com.evmero.protocol.shareprence.VpSpSaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** The authorization rule behind HRV, SpO2 and ECG: a stored server record decides until it expires, else the local device list. */
@RunWith(RobolectricTestRunner.class)
public class FeatureSupportCheckerTest {
    @Test
    public void serverRecordDecidesUntilExpiryElseLocalList() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        VpSpSaveUtil save = VpSpSaveUtil.getVpSpVariInstance(ctx);
        FeatureSupportChecker checker = new FeatureSupportChecker(VpSpGetUtil.getVpSpVariInstance(ctx), ctx);
        // The flag is set once for the whole test, so later outcomes change only with the device
        // number and the stored record.
        save.saveBoolean(VpSpSaveUtil.SUPPORT_HRV, true);

        // With no record stored, device 323 is supported and 999 is not.
        save.saveString(VpSpSaveUtil.DEVICE_NUMBER, "323");
        assertTrue(checker.isHrvSupported(false));
        save.saveString(VpSpSaveUtil.DEVICE_NUMBER, "999");
        assertFalse(checker.isHrvSupported(false));

        UserDateInfo info = new UserDateInfo();
        info.setHrvType("1");
        info.setExpireDate(LocalDate.now().plusDays(1).toString());
        // A record for 999 with hrvType "1" that expires tomorrow turns support on.
        save.saveUpdateInfo("999", UserInfoCodec.serialize(info));
        assertTrue(checker.isHrvSupported(false));
        // Expiring today already gives false, so the expiry day itself no longer grants support.
        info.setExpireDate(LocalDate.now().toString());
        save.saveUpdateInfo("999", UserInfoCodec.serialize(info));
        assertFalse(checker.isHrvSupported(false));

        // An unexpired record with hrvType "0" denies support to 323, even though 323 passes on
        // the device number alone.
        info.setHrvType("0");
        info.setExpireDate(LocalDate.now().plusDays(30).toString());
        save.saveUpdateInfo("323", UserInfoCodec.serialize(info));
        save.saveString(VpSpSaveUtil.DEVICE_NUMBER, "323");
        assertFalse(checker.isHrvSupported(false));
    }
}
