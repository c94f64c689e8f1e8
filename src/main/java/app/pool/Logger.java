/*
 * Static logging hooks. log, flush and every logWith variant have empty bodies, so calling them
 * has no effect. Of the remaining methods, truncate alone changes its input, shortening messages
 * longer than MAX_MESSAGE_LENGTH, and priority always returns -1.
 */
package app.pool;

import java.util.concurrent.atomic.AtomicInteger;

/** Tracing hooks that are disabled: every call does nothing. */
public final class Logger {
    public static final int MAX_MESSAGE_LENGTH = 127;
    public static final boolean VERBOSE = false;
    public static final AtomicInteger counter = null;

    public static void log(String msg) {
    }

    public static int priority(String msg) {
        return -1;
    }

    public static void logWithArg(String msg, Object arg) {
    }

    /**
     * A null message throws NullPointerException from length().
     */
    public static String truncate(String msg) {
        return msg.length() > MAX_MESSAGE_LENGTH ? msg.substring(0, MAX_MESSAGE_LENGTH - 1) : msg;
    }

    public static void logWithTwoArgs(String msg, Object arg1, Object arg2) {
    }

    public static void logWithThreeArgs(String msg, Object arg1, Object arg2, Object arg3) {
    }

    public static void logWithInt(String msg, int arg) {
    }

    public static void flush() {
    }
}
