package com.dralevik.smartfactory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralevik.stubs.HttpStandIn;

import java.util.function.BooleanSupplier;

/** Test helper: the HTTP stand-in on the port the pom's settings name, started once per JVM. */
public class StandIns {
    private static boolean httpStarted;

    public static synchronized void http() {
        if (!httpStarted) {
            HttpStandIn.start(Integer.getInteger("standin.http.port"));
            httpStarted = true;
        }
    }

    /** Runs the main looper until the condition holds (at most 20 s); returns the condition. */
    public static boolean await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }
}
