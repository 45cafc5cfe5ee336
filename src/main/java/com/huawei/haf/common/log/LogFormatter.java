/*
 * Joins log params into one string, reusing up to three StringBuilders across threads to cut
 * allocations. A builder is taken from the pool under its lock, filled outside the lock, then
 * returned only if it stayed small and the pool has room.
 */
package com.huawei.haf.common.log;

import java.util.ArrayDeque;

/**
 * 日志格式化，组装log需要的字串，主要用于线程复用StringBuilder，减少日志造成的GC及延时.
 *
 * @see HafLog
 */
public final class LogFormatter {
    /**
     * 队列大小, 最多复用多少个StringBuilder
     */
    private final static int POOL_SIZE = 3;

    /**
     * 闲置支持，队列
     */
    public final ArrayDeque<StringBuilder> pool = new ArrayDeque<>(POOL_SIZE);

    /**
     * 每个StringBuilder的初始容量
     */
    private final static int INIT_LENGTH = 256;

    /**
     * 如果StringBuilder超过该容量，不再重用.
     */
    private final static int MAX_LENGTH = INIT_LENGTH;

    public final String format(Object[] params) {
        if (params == null || params.length == 0) {
            return "";
        } else if (params.length == 1) {
            return String.valueOf(params[0]);
        }
        StringBuilder sb = null;
        synchronized (pool) {
            sb = pool.pollLast();
        }
        if (sb == null) {
            sb = new StringBuilder(INIT_LENGTH);
        } else {
            sb.delete(0, sb.length());
        }
        for (Object obj : params) {
            sb.append(obj);
        }
        String result = sb.toString();

        // MAX_LENGTH equals INIT_LENGTH, so a builder is kept only if it never grew: a
        // 300-character message expands it past 256 and it is discarded.
        if (sb.capacity() <= MAX_LENGTH) {
            synchronized (pool) {
                if (pool.size() < POOL_SIZE) {
                    pool.addLast(sb);
                }
            }
        }
        return result;
    }
}
