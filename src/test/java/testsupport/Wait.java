package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Polls a condition while worker threads run, running what they post to the main thread. */
public final class Wait {
    /**
     * Clock held still: sleeps for real and runs the main looper's due messages, for at most 20 s;
     * runs them once more when the condition holds.
     */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clock moving: sleeps for real and moves the main looper's clock on 20 ms a step, for at most
     * 25 s of real time and 50 s on the clock.
     */
    public static void untilAsTimePasses(BooleanSupplier condition) {
        for (int i = 0; i < 2500 && !condition.getAsBoolean(); i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }
}
