package com.dalvetix.salonapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper, where feed answers arrive, until a condition holds (10 s at most).
 */
public class Await
{
    public static void until(Callable<Boolean> condition) throws Exception
    {
        // The deadline is 10000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks posted to the main looper, including delivered feed answers.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The condition is checked before the deadline, so a last pass that succeeds still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets network threads post their answers.
            Thread.sleep(20);
        }
    }
}
