/*
 * Checks that the location row of the production-add screen opens LocationActivity, that this
 * screen shows the fix taken from the standin.location property as longitude and latitude, and
 * that it stops updating once destroyed.
 */
package com.dralevik.smartfactory.activity.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dralevik.smartfactory.StandIns;
import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.activity.factory.ProductionAddActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    @After
    public void tearDown() {
        // Clearing the property keeps the fix from leaking into other tests that run in the same
        // JVM.
        System.clearProperty("standin.location");
    }

    @Test
    public void locationRowOpensThisScreenWhichShowsTheFixUntilClosed() {
        // The property is given as latitude,longitude, and the screen shows longitude first: 经度
        // 116.4, then 纬度 39.9.
        System.setProperty("standin.location", "39.9,116.4");
        ProductionAddActivity add = Robolectric.buildActivity(ProductionAddActivity.class).setup().get();
        add.findViewById(R.id.re_location).performClick();
        Intent started = shadowOf(add).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LocationActivity> screen = Robolectric.buildActivity(LocationActivity.class, started).setup();
        TextView shown = screen.get().findViewById(R.id.tv_location);
        assertTrue(StandIns.await(() -> shown.getText().toString().equals("经度: 116.4\n纬度: 39.9")));

        // After destroy, a new fix and 3 seconds of main-looper time must leave the text
        // unchanged, so no update reaches the destroyed screen.
        screen.pause().stop().destroy();
        System.setProperty("standin.location", "40.0,117.0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("经度: 116.4\n纬度: 39.9", shown.getText().toString());
    }
}
