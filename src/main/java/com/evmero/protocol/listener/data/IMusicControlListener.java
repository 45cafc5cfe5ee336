/*
 * Not an IListener. Nine callbacks with no arguments cover track and playback commands, volume up
 * and down, and success or failure of a music operation.
 */
package com.evmero.protocol.listener.data;

/**
 * 手表的音乐控制
 */
public interface IMusicControlListener {
    void nextMusic();
    void oprateMusicFail();
    void oprateMusicSuccess();
    void pauseAndPlayMusic();
    void pauseMusic();
    void playMusic();
    void previousMusic();
    void voiceDown();
    void voiceUp();
}
