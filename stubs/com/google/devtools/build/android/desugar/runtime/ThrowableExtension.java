package com.google.devtools.build.android.desugar.runtime;

/**
 * Replacement for the desugaring runtime's helper: prints the throwable's stack trace.
 */
public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
