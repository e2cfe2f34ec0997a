package com.teldenor.common.biz.utils;

import com.teldenor.common.biz.enumerate.IdGenBizCode;

/**
 * Generates ids from the clock: milliseconds since 2019-01-01 UTC shifted left 12 bits, plus a
 * sequence within the millisecond. Ids only grow, so they stay unique across calls and restarts,
 * and remain below 2^53 (safe as JSON numbers) for decades.
 */
public class IdGenUtil {

    /**
     * Changing this epoch would break the ordering with ids already issued.
     */
    private static final long EPOCH = 1546300800000L;
    private static final int SEQUENCE_BITS = 12;
    /**
     * 4095: at most 4096 ids per millisecond.
     */
    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    private static final IdGenUtil INSTANCE = new IdGenUtil();

    private long lastTime = -1L;
    private long sequence = 0L;

    private IdGenUtil() {
    }

    public static IdGenUtil getInstance() {
        return INSTANCE;
    }

    public synchronized long getRandomId() {
        // A clock that steps back keeps using the last millisecond, so ids never repeat.
        long now = Math.max(System.currentTimeMillis(), lastTime);
        if (now == lastTime) {
            // The sequence wraps to 0 after 4095 ids in the same millisecond.
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // Spins until the clock passes the used-up millisecond, so a wrapped sequence
                // never repeats an id. After a clock step back it waits until the clock catches
                // up.
                while (now <= lastTime) {
                    now = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTime = now;
        // Example: 1000 ms after EPOCH with sequence 3 gives 1000 × 4096 + 3 = 4096003.
        return ((now - EPOCH) << SEQUENCE_BITS) | sequence;
    }

    /**
     * Business code: the code's prefix followed by a new id, e.g. "GD7531234567890123".
     */
    public String getBizId(IdGenBizCode bizCode) {
        return bizCode.getCode() + getRandomId();
    }
}
