/*
 * Formats today's date and measures whole days between two dates, all as yyyy-MM-dd strings. A new
 * strict formatter is built on each call, so no SimpleDateFormat instance is shared between
 * threads.
 */
package com.evmero.protocol.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 日期工具，日期格式为 yyyy-MM-dd
 */
public final class DateUtil {
    private DateUtil() {
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        // Strict parsing rejects a date such as 2023-02-30 instead of rolling it into March, which
        // then counts as unparseable.
        f.setLenient(false);
        return f;
    }

    public static String getCurrentDate() {
        return format().format(new Date());
    }

    /**
     * 从 from 到 to 的天数，to 在 from 之前时为负；任一日期无法解析时为 0
     */
    public static long getDaysBetween(String from, String to) {
        try {
            SimpleDateFormat f = format();
            long ms = f.parse(to).getTime() - f.parse(from).getTime();
            // Rounding absorbs an hour gained or lost across a daylight-saving change in the
            // default zone. For example, 2024-01-01 to 2024-01-03 gives 172800000 ms, which is 2
            // days.
            return Math.round(ms / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
