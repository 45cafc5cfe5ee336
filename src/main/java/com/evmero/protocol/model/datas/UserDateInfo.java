/*
 * Mutable bean for device authorization info, filled field by field through setters; each
 * authorization flag is a String, so checking one means comparing text with "1", and toString
 * prints all eight fields.
 */
package com.evmero.protocol.model.datas;

/**
 * 服务器返回的设备授权信息：上传日期、授权到期日与各功能的授权状态（"1" 为授权）
 */
public class UserDateInfo {
    /**
     * The getter and setter keep the field's spelling, getDeviceNubmer and setDeviceNubmer.
     */
    private int deviceNubmer;
    private String updateDate;
    /**
     * Dates are plain strings; no format and no order between updateDate and expireDate is
     * enforced.
     */
    private String expireDate;
    /**
     * Flags stay null until set, so "1".equals(flag) gives false rather than a
     * NullPointerException when a flag was never filled.
     */
    private String basicType;
    private String oxygenType;
    private String hrvType;
    private String femaleType;
    private String ecgDisearseType;

    public int getDeviceNubmer() {
        return deviceNubmer;
    }

    public void setDeviceNubmer(int deviceNubmer) {
        this.deviceNubmer = deviceNubmer;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getBasicType() {
        return basicType;
    }

    public void setBasicType(String basicType) {
        this.basicType = basicType;
    }

    public String getOxygenType() {
        return oxygenType;
    }

    public void setOxygenType(String oxygenType) {
        this.oxygenType = oxygenType;
    }

    public String getHrvType() {
        return hrvType;
    }

    public void setHrvType(String hrvType) {
        this.hrvType = hrvType;
    }

    public String getFemaleType() {
        return femaleType;
    }

    public void setFemaleType(String femaleType) {
        this.femaleType = femaleType;
    }

    public String getEcgDisearseType() {
        return ecgDisearseType;
    }

    public void setEcgDisearseType(String ecgDisearseType) {
        this.ecgDisearseType = ecgDisearseType;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, because string concatenation converts them that way.
        return "UserDateInfo{deviceNubmer=" + deviceNubmer + ", updateDate=" + updateDate + ", expireDate=" + expireDate
                + ", basicType=" + basicType + ", oxygenType=" + oxygenType + ", hrvType=" + hrvType
                + ", femaleType=" + femaleType + ", ecgDisearseType=" + ecgDisearseType + "}";
    }
}
