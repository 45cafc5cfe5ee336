/*
 * Mutable bit set of social-message switches, read and changed by shifting a 1 to each enum's
 * value position.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.ESocailMsg;

/**
 * 社交软件提醒开关：每种消息类型一位（第 value 位），置位为打开
 */
public class FunctionSocailMsgData {
    private int switches;

    public FunctionSocailMsgData(int switches) {
        this.switches = switches;
    }

    public int getSwitches() { return switches; }

    public boolean isOpen(ESocailMsg msg) {
        // Example: switches 0b101 with value 2 gives (5 >> 2) & 1 = 1, so that message type is
        // open.
        return (switches >> msg.getValue() & 1) == 1;
    }

    public void setOpen(ESocailMsg msg, boolean open) {
        // Opening ORs the bit in and closing ANDs with its complement; all other bits stay
        // untouched.
        switches = open ? switches | 1 << msg.getValue() : switches & ~(1 << msg.getValue());
    }
}
