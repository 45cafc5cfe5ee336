/*
 * Sends the current weather, per-day weather and the weather enable settings to the watch. Every
 * reply is decoded into the same WeatherStatusSetting for an IWeatherStatusDataListener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IWeatherStatusDataListener;
import com.evmero.protocol.model.datas.WeatherData2;
import com.evmero.protocol.model.datas.weather.WeatherData;
import com.evmero.protocol.model.settings.WeatherStatusSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * 天气（"weather_oprateweather_oprate"）。帧：1 当前天气 {命令, 1, 0, 状态, 最低, 最高（有符号, 摄氏）, 城市名长度, 城市名 ≤13 字节}；
 * 4 按天天气（新版协议）每天一帧 {命令, 4, 0, 序号, 天数, 年-2000, 月, 日, 状态, 最低, 最高}；2 读取、3 设置启用状态
 * {命令, 3, 0, 启用, 摄氏}。每帧的应答都是 {命令, 类型, 结果, 启用, 摄氏}。
 */
public class WeatherOperate extends AbstractBleOperate {
    /**
     * Sub-types of the weather command.
     */
    static final int WEATHER = 1, STATUS_READ = 2, STATUS_SET = 3, WEATHER_DAY = 4;

    @Override
    public void setWeatherBase(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, WeatherData d) {
        // The name is cut by bytes; for example, 5 three-byte characters (15 bytes) keep their
        // first 13 bytes.
        byte[] city = d.getCityName().getBytes(StandardCharsets.UTF_8);
        city = Arrays.copyOf(city, Math.min(13, city.length));
        // The length byte tells the watch how many name bytes follow.
        byte[] frame = frame(BleCommandNames.WEATHER_OPRATEWEATHER_OPRATE, WEATHER, 0, d.getWeatherState(), d.getLowTemperature(), d.getHighTemperature(), city.length);
        // The name starts at index 7, right after the length byte.
        System.arraycopy(city, 0, frame, 7, city.length);
        send(frame, mBluetoothClient, mac, response);
    }

    @Override
    public void setWeatherBaseUm(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, List<WeatherData2> days) {
        // One frame per day, with a 1-based index and the total; for example, 3 days send 1, 2 and
        // 3, each with total 3. An empty list sends nothing.
        for (int i = 0; i < days.size(); i++) {
            WeatherData2 d = days.get(i);
            sendFrame(mBluetoothClient, mac, response, BleCommandNames.WEATHER_OPRATEWEATHER_OPRATE, WEATHER_DAY, 0, i + 1, days.size(),
                    d.getYear() - 2000, d.getMonth(), d.getDay(), d.getWeatherState(), d.getLowTemperature(), d.getHighTemperature());
        }
    }

    @Override
    public void readWeatherStatus(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.WEATHER_OPRATEWEATHER_OPRATE, STATUS_READ);
    }

    @Override
    public void setWeatherStatus(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, WeatherStatusSetting s) {
        // Both settings go out as 1 or 0.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.WEATHER_OPRATEWEATHER_OPRATE, STATUS_SET, 0, s.isOpen() ? 1 : 0, s.isCelsius() ? 1 : 0);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // All replies share one layout: byte 3 is enabled and byte 4 is Celsius, each true only
        // when 1.
        if (listener instanceof IWeatherStatusDataListener) {
            ((IWeatherStatusDataListener) listener).onWeatherDataChange(ok(v), new WeatherStatusSetting(u(v, 3) == 1, u(v, 4) == 1));
        }
    }
}
