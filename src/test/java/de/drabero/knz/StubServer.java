package de.drabero.knz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubApi;

/** Starts the stub API once for all tests, and waits on the main looper for the app's answers. */
final class StubServer {

    private static boolean started;

    /** Starts the stub API on the port the app's setting names and refills it from its data file. */
    static void reset() throws Exception {
        if (!started) {
            StubApi.start(StubApi.PORT);
            started = true;
        }
        StubApi.load(StubApi.DATA);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("the screen did not show the stub's answer in time");
    }

    /** Lets answers to requests that the screen may have sent arrive. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
