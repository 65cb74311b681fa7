/*
 * Tests the older calibrate-times-displacement screen with AppDeviceService. One test connects a
 * device to the service's listener and runs a calibration until the completion toast appears. The
 * other leaves the service unbound. It checks that the screen ignores the calibrate button, and
 * that destroying it releases its binding and stops its progress thread.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.dralevik.smartfactory.StandIns;
import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.service.AppDeviceService;
import com.dralevik.stubs.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.UncheckedIOException;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class BakIndicatorDiagramSensorCalibrateTimesDisplacementActivityTest {
    @Test
    public void calibratesAgainstTheWokenDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.201")); // its own address: listeners never close
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Only create() is run, and this instance is what the screen built later binds to.
        AppDeviceService service = Robolectric.buildService(AppDeviceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppDeviceService.class), service.onBind(null));
        DeviceStandIn device = new DeviceStandIn("123456789012");
        // Retries up to 51 times, 100 ms apart, because the listener on port 5030 may not be open
        // yet; the last failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                device.connect("127.0.0.201", 5030);
                break;
            } catch (UncheckedIOException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
        ActivityController<BakIndicatorDiagramSensorCalibrateTimesDisplacementActivity> screen =
                Robolectric.buildActivity(BakIndicatorDiagramSensorCalibrateTimesDisplacementActivity.class);
        try {
            // The screen is built only after the service has a current receiver for the connected
            // device.
            assertTrue(StandIns.await(() -> service.getDeviceWakeService().getCurrentReceiver() != null));
            BakIndicatorDiagramSensorCalibrateTimesDisplacementActivity cal = screen.setup().get();
            // Runs pending main-looper work, such as delivering the service connection, before the
            // button is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            cal.findViewById(R.id.btn_start_calibrate).performClick();
            assertTrue(StandIns.await(() -> "标定完成!!!".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Runs whether or not the asserts pass, so the screen and the device connection do not
            // outlive the test.
            screen.pause().stop().destroy();
            device.close();
        }
    }

    @Test
    public void unboundScreenIgnoresCalibrateAndDestroyReleasesItsBindingAndThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AppDeviceService.class));
        ActivityController<BakIndicatorDiagramSensorCalibrateTimesDisplacementActivity> screen =
                Robolectric.buildActivity(BakIndicatorDiagramSensorCalibrateTimesDisplacementActivity.class).setup();
        BakIndicatorDiagramSensorCalibrateTimesDisplacementActivity cal = screen.get();
        cal.findViewById(R.id.btn_start_calibrate).performClick(); // no service yet: nothing happens
        // mybut should hide myprobarA; the await waits for that.
        cal.findViewById(R.id.mybut).performClick();
        assertTrue(StandIns.await(() -> cal.findViewById(R.id.myprobarA).getVisibility() == View.GONE));
        // Thread.interrupted also clears the flag, so a leftover interrupt cannot carry into later
        // tests.
        assertFalse(Thread.interrupted()); // the bars' STOP left the main thread uninterrupted
        View circle = cal.findViewById(R.id.progressbar);
        screen.pause().stop().destroy();
        // Destroy must unbind the one connection the screen made.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        Thread.sleep(200);
        // Reads the progress view's private field twice, 300 ms apart; an equal value shows
        // nothing advances it after destroy.
        int progress = ReflectionHelpers.getField(circle, "progress");
        Thread.sleep(300);
        assertEquals(progress, (int) ReflectionHelpers.getField(circle, "progress")); // its thread has ended
    }
}
