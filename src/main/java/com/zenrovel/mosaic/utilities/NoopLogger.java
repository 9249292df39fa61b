package com.zenrovel.mosaic.utilities;

/**
 * A logger that discards every message.
 */
public final class NoopLogger {
    public static final NoopLogger INSTANCE = new NoopLogger();

    private NoopLogger() {
    }

    /**
     * The body is empty, so every call returns at once and nothing is written.
     */
    public static void log(final String msg) {}
}
