/*
 * Immutable music info for the watch; volume is an int stored without clamping, so out-of-range
 * values pass through.
 */
package com.evmero.protocol.model.datas;

/**
 * 同步到手表的音乐信息：曲名、音量（0-100）与是否在播放
 */
public class MusicData {
    private final String musicName;
    private final int volume;
    private final boolean playing;

    public MusicData(String musicName, int volume, boolean playing) {
        this.musicName = musicName;
        this.volume = volume;
        this.playing = playing;
    }

    public String getMusicName() { return musicName; }
    public int getVolume() { return volume; }
    public boolean isPlaying() { return playing; }
}
