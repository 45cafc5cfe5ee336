/*
 * Immutable firmware update request naming the device by address and number, with its current
 * version string and the file path. The path is stored exactly as given and is not resolved
 * against any directory here.
 */
package com.evmero.protocol.model.settings;

/**
 * 固件升级：设备地址、设备号、设备当前版本与固件文件路径（相对路径在应用files目录下）
 */
public class OadSetting {
    private final String deviceAddress;
    private final int deviceNumber;
    private final String deviceVersion;
    private final String filePath;

    public OadSetting(String deviceAddress, int deviceNumber, String deviceVersion, String filePath) {
        this.deviceAddress = deviceAddress;
        this.deviceNumber = deviceNumber;
        this.deviceVersion = deviceVersion;
        this.filePath = filePath;
    }

    public String getDeviceAddress() { return deviceAddress; }
    public int getDeviceNumber() { return deviceNumber; }
    public String getDeviceVersion() { return deviceVersion; }
    public String getFilePath() { return filePath; }
}
