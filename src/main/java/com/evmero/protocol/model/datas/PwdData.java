/*
 * Immutable result of a password check or change that carries the status, device number and
 * version strings; toString leaves the password out.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EPwdStatus;

/**
 * 密码验证或修改的结果：状态、设备号、固件版本与测试版本、密码
 */
public class PwdData {
    private final EPwdStatus mStatus;
    private final int deviceNumber;
    private final String deviceVersion;
    private final String deviceTestVersion;
    private final String password;

    public PwdData(EPwdStatus mStatus, int deviceNumber, String deviceVersion, String deviceTestVersion, String password) {
        this.mStatus = mStatus;
        this.deviceNumber = deviceNumber;
        this.deviceVersion = deviceVersion;
        this.deviceTestVersion = deviceTestVersion;
        this.password = password;
    }

    /**
     * The getter keeps the field's m prefix, so it reads getmStatus.
     */
    public EPwdStatus getmStatus() { return mStatus; }
    public int getDeviceNumber() { return deviceNumber; }
    public String getDeviceVersion() { return deviceVersion; }
    public String getDeviceTestVersion() { return deviceTestVersion; }
    public String getPassword() { return password; }

    @Override
    public String toString() {
        // Prints only status, number and both version strings, so the password field never appears
        // in this text.
        return "PwdData{" + mStatus + ", number=" + deviceNumber + ", version=" + deviceVersion + ", test=" + deviceTestVersion + "}";
    }
}
