/*
 * Immutable sport-mode reply: the operation code decides how to read the other fields, which are a
 * success flag, a running flag, the sport type and a record checksum.
 */
package com.evmero.protocol.model.datas;

/**
 * 运动模式：operate 1 开启、2 读取状态、3 结束、4 运动记录变化，运行中与运动类型，crc 为设备运动记录的校验值
 */
public class SportModelStateData {
    /**
     * Codes outside 1-4 are stored as given; nothing here validates them.
     */
    private final int operate;
    private final boolean success;
    private final boolean running;
    private final int sportType;
    private final int crc;

    public SportModelStateData(int operate, boolean success, boolean running, int sportType, int crc) {
        this.operate = operate;
        this.success = success;
        this.running = running;
        this.sportType = sportType;
        this.crc = crc;
    }

    public int getOperate() { return operate; }
    public boolean isSuccess() { return success; }
    public boolean isRunning() { return running; }
    public int getSportType() { return sportType; }
    public int getCrc() { return crc; }
}
