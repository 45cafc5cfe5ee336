/*
 * Converts UserDateInfo to and from JSON with one shared Gson instance.
 */
package com.evmero.protocol.util;

import com.evmero.protocol.model.datas.UserDateInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

/**
 * 服务器授权信息与本地存储字符串（JSON）之间的转换
 */
final class UserInfoCodec {
    private static final Gson GSON = new Gson();

    private UserInfoCodec() {
    }

    static String serialize(UserDateInfo info) throws IOException {
        return GSON.toJson(info);
    }

    /**
     * 无法解析时返回 null
     */
    static UserDateInfo deserialize(String text) {
        try {
            // Null input also gives null, returned by Gson itself rather than through the catch.
            return GSON.fromJson(text, UserDateInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
