/*
 * Drives the server-side hand-set screens end to end under Robolectric, with a real TCP connection
 * to the app. Each test points the shadow Wi-Fi at a new loopback address, creates an
 * AppDeviceService and registers its binder so that every activity binding to that service gets
 * this one instance, then starts HandSetActivity. A DeviceStandIn, or a raw socket from wakeAs,
 * connects to that address on port 5030 and wakes the app; the tests then click rows of the main
 * list and follow the activities those rows start. next builds each started child from its intent,
 * result hands a finished child's result back to its parent, and toast waits for an expected toast
 * text. Every step waits on the app's background threads through await instead of sleeping a fixed
 * time.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import static com.dralevik.smartfactory.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevik.smartfactory.StandIns;
import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.service.AppDeviceService;
import com.dralevik.smartfactory.sqlite.SqliteDbHelper;
import com.dralevik.smartfactory.util.X;
import com.dralevik.stubs.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/** Server-side mode: the app listens on the Wi-Fi address, port 5030; the device stand-in connects and wakes it. */
@RunWith(RobolectricTestRunner.class)
public class HandSetActivityTest {
    // Each test gets a new AppDeviceService whose listener never closes, so each binds its own loopback
    // address, in a subnet of 127/8 drawn per JVM so that builds running side by side do not meet on port 5030.
    private static final String NET = "127." + (1 + new Random().nextInt(254)) + "." + (1 + new Random().nextInt(254)) + ".";
    /**
     * Static, so it keeps counting across the tests of this class: the first test gets last octet
     * 1 and the second gets 2, which keeps each test on its own address.
     */
    private static int host;
    private String ip;
    /**
     * Its id 123456789012 is the value the asserts below expect the screens to show after a wake.
     */
    private final DeviceStandIn device = new DeviceStandIn("123456789012");
    private HandSetActivity hand;
    private AppDeviceService service;

    @Before
    public void setUp() throws IOException {
        // The pre-increment makes the first address NET + "1", never NET + "0".
        ip = NET + ++host;
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The app listens on the address from the Wi-Fi connection info, so this shadow value
        // decides where port 5030 is bound.
        shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        service = Robolectric.buildService(AppDeviceService.class).create().get();
        // Without this registration, the activities' bindService calls would not reach the
        // instance that these tests inspect through service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppDeviceService.class), service.onBind(null));
        // setup() runs create, start and resume, so the list rows and the service binding exist
        // before the test body runs.
        hand = Robolectric.buildActivity(HandSetActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // A test that never woke the app still calls close, and a test that already closed the
        // device closes it again here.
        device.close();
    }

    /** Connects as soon as the app's listener thread has bound its socket. */
    private static <T> T retry(Callable<T> connect) throws Exception {
        // The loop has no bound of its own; it ends only by returning a value or by rethrowing at
        // the fiftieth retry.
        for (int i = 0; ; i++) {
            try {
                return connect.call();
            } catch (IOException | UncheckedIOException e) {
                // There are 51 attempts in all, with 100 ms between them, so the listener thread
                // has about 5 seconds to bind before the last failure is thrown.
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    private void wake() throws Exception {
        retry(() -> {
            device.connect(ip, 5030);
            return null;
        });
        // The wake is handled on the service's thread, so the id only shows up some time after
        // connect returns.
        assertTrue(await(() -> device.deviceId().equals(text(hand, R.id.tv_device_id))));
        assertEquals("示功图传感器", text(hand, R.id.tv_device_type));
    }

    @Test
    public void wakeRefreshAndDeviceCommands() throws Exception {
        // Before any wake, the id field shows the no-connection text.
        assertEquals("无连接", text(hand, R.id.tv_device_id));
        wake();
        ((TextView) hand.findViewById(R.id.tv_device_id)).setText("");
        hand.findViewById(R.id.btn_refresh).performClick();
        assertEquals("123456789012", text(hand, R.id.tv_device_id));

        row("device_info");
        Activity info = next(hand, DeviceDetailInfoActivity.class);
        assertEquals("123456789012", text(info, R.id.tv_device_id));
        assertEquals("0001", text(info, R.id.tv_device_type_id));
        assertEquals("256", text(info, R.id.tv_hardware_version)); // 01 00
        assertEquals("513", text(info, R.id.tv_firmware_version)); // 02 01
        assertTrue(text(info, R.id.tv_device_ip).matches("127(\\.\\d+){3}:\\d+")); // the device's end

        row("app_school");
        toast("App校时成功");

        StandIns.http();
        row("set_device_id");
        Activity setId = next(hand, DeviceSetIdActivity.class);
        assertEquals("示功图传感器", text(setId, R.id.tv_purpose));
        setId.findViewById(R.id.btn_getid).performClick();
        // The new id arrives asynchronously, and a reply of any other length shows a failure text
        // instead.
        assertTrue(await(() -> text(setId, R.id.tv_newid).length() == 12));
        String newId = text(setId, R.id.tv_newid);
        setId.findViewById(R.id.btn_setid).performClick();
        // The id screen must have finished itself before its result is handed back to hand.
        result(hand, setId);
        toast("设置完成");
        assertEquals(newId, text(hand, R.id.tv_device_id));
        assertEquals(newId, device.deviceId());
        row("device_info"); // the next frame carries the new id in its header
        assertEquals(newId, text(next(hand, DeviceDetailInfoActivity.class), R.id.tv_device_id));

        row("reset_device");
        toast("恢复出厂设置成功");
        row("restart_device");
        toast("设备重启成功");

        device.close();
        // Closing the device is noticed only after some delay, so refresh is clicked on every poll
        // until the field falls back to 无连接.
        assertTrue(await(() -> {
            hand.findViewById(R.id.btn_refresh).performClick();
            return text(hand, R.id.tv_device_id).equals("无连接");
        }));
        row("device_info");
        // With no device connected, the row only shows a toast and starts no activity.
        toast("无设备连接，先唤醒设备!");
    }

    @Test
    public void sensorParametersRowsAndStatusPolling() throws Exception {
        wake();
        row("sensor_indicator_diagram");
        row("set_indicator_diagram_sensor_parameter");
        Activity set = next(hand, IndicatorDiagramSensorSetParameterActivity.class);
        // With the work frequency empty, the set button only shows a toast and leaves the screen
        // open, so nothing is sent.
        set.findViewById(R.id.btn_set).performClick();
        toast("工作频率不能为空!!!");
        assertFalse(set.isFinishing());
        ((TextView) set.findViewById(R.id.et_sensor_work_freq)).setText("2");
        set.findViewById(R.id.re_sensor_max_cycle).performClick();
        Activity cycles = next(set, IndicatorDiagramSensorMaxCycleListActivity.class);
        // The row ids of the cycle list are the cycle values themselves, so "300" picks 300
        // seconds.
        click((ListView) cycles.findViewById(R.id.list_view), "300");
        result(set, cycles);
        // The chosen value is shown with the 秒 suffix here, but is read back plainly as 300 from
        // the parameter screen below.
        assertEquals("300秒", text(set, R.id.tv_sensor_max_cycle));
        ((TextView) set.findViewById(R.id.et_min_load_difference)).setText("12.5");
        set.findViewById(R.id.btn_set).performClick();
        result(hand, set);
        toast("设置完成");
        row("get_indicator_diagram_sensor_parameter");
        Activity params = next(hand, IndicatorDiagramSensorParameterActivity.class);
        assertEquals("2", text(params, R.id.tv_sensor_work_freq));
        assertEquals("300", text(params, R.id.tv_snesor_max_cycle));
        assertEquals("12.5", text(params, R.id.tv_min_load_difference));

        String[][] rows = {{"clear_indicator_diagram_sensor", "清空成功"}, {"sleep_indicator_diagram_sensor", "睡眠成功"},
                {"stop_indicator_diagram_sensor", "停止成功"}, {"calibrate_displacement_0m", "标定成功"},
                {"calibrate_displacement_4m", "标定成功"}, {"calibrate_load_0kn", "标定成功"},
                {"calibrate_load_100kn", "标定成功"}, {"stop_calibrate_or_test", "停止成功"}};
        // Each row sends one device command and is checked only by its success toast; the
        // calibrations all share the same toast text.
        for (String[] r : rows) {
            row(r[0]);
            toast(r[1]);
        }

        row("get_indicator_diagram_sensor_status");
        Activity status = next(hand, IndicatorDiagramSensorStatusInfoActivity.class);
        String first = text(status, R.id.tv_sensor_time);
        // The status screen shows the device time as yyyy-MM-dd HH:mm:ss, for example 2020-01-02
        // 03:04:05.
        assertTrue(first.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(await(() -> !text(status, R.id.tv_sensor_time).equals(first))); // polled again
        // The back arrow finishes the status screen; destroyedPollingScreensStopPolling checks
        // that polling then stops.
        status.findViewById(R.id.iv_back).performClick();
        assertTrue(status.isFinishing());
    }

    @Test
    public void calibrateAndTestFlowsAndStop() throws Exception {
        wake();
        row("sensor_indicator_diagram");
        row("start_calibrate_times_displacement");
        Activity cal = next(hand, IndicatorDiagramSensorCalibrateTimesDisplacementActivity.class);
        cal.findViewById(R.id.btn_start_calibrate).performClick();
        // The calibration passes through the recording-displacement text before it reaches the
        // completion text, and both are awaited in order.
        assertTrue(await(() -> text(cal, R.id.tv_calibrate_progress).equals("正在记录位移...")));
        assertTrue(await(() -> text(cal, R.id.tv_calibrate_progress).equals("标定完成!!!")));

        row("start_test_indicator_diagram");
        Activity test = next(hand, IndicatorDiagramSensorTestIndicatorDiagramActivity.class);
        test.findViewById(R.id.btn_start_calibrate).performClick();
        assertTrue(await(() -> text(test, R.id.tv_calibrate_progress).equals("正在记录载荷...")));
        // A finished test run ends with this toast instead of a progress text.
        toast("测试完成!!!");

        // A second start is stopped while the screen is still fetching the measured cycle, and the
        // progress field then shows the stop result.
        test.findViewById(R.id.btn_start_calibrate).performClick();
        assertTrue(await(() -> text(test, R.id.tv_calibrate_progress).equals("正在获取实测周期...")));
        test.findViewById(R.id.btn_stop_calibrate).performClick();
        assertTrue(await(() -> text(test, R.id.tv_calibrate_progress).equals("停止成功!!!")));
    }

    @Test
    public void meterSetCoefficientsRunParametersAndPolling() throws Exception {
        wake();
        row("sensor_electric_parameter");
        row("electric_parameter_set_variable_ratio_coefficient");
        Activity ratio = next(hand, ElectricParameterSetVariableRatioCoefficientActivity.class);
        int[] ratios = {R.id.et_a_voltage_variable_ratio_coefficient, R.id.et_b_voltage_variable_ratio_coefficient,
                R.id.et_c_voltage_variable_ratio_coefficient, R.id.et_a_current_variable_ratio_coefficient,
                R.id.et_b_current_variable_ratio_coefficient, R.id.et_c_current_variable_ratio_coefficient};
        String[] values = {"1.15", "0.29", "99.99", "2", "10.5", "1"}; // 1.15 and 0.29 would lose an LSB to (int)(v*100)
        // Only the first five fields are filled, which leaves the C-phase current ratio empty so
        // that the first press must be refused.
        for (int i = 0; i < 5; i++) {
            ((TextView) ratio.findViewById(ratios[i])).setText(values[i]);
        }
        ratio.findViewById(R.id.btn_set).performClick();
        toast("C相电流变比系数不能为空!!!");
        assertFalse(ratio.isFinishing()); // so nothing is sent
        ((TextView) ratio.findViewById(ratios[5])).setText(values[5]);
        ratio.findViewById(R.id.btn_set).performClick();
        result(hand, ratio);
        toast("设置完成");

        row("electric_parameter_set_correction_coefficient");
        Activity corr = next(hand, ElectricParameterSetCorrectionCoefficientActivity.class);
        int[] corrs = {R.id.et_a_voltage_correction_coefficient, R.id.et_b_voltage_correction_coefficient,
                R.id.et_c_voltage_correction_coefficient, R.id.et_a_current_correction_coefficient,
                R.id.et_b_current_correction_coefficient, R.id.et_c_current_correction_coefficient};
        for (int i = 0; i < 6; i++) {
            ((TextView) corr.findViewById(corrs[i])).setText("1." + i);
        }
        corr.findViewById(R.id.btn_set).performClick();
        result(hand, corr);
        toast("设置完成");

        row("electric_parameter_run_parameter");
        Activity run = next(hand, ElectricParameterRunParameterActivity.class);
        assertEquals("9600bps", text(run, R.id.tv_baudrate));
        // Integers typed in come back with one decimal, so "2" shows as "2.0", and the correction
        // fields set to "1." + i read back as 1.0 through 1.5.
        assertEquals("1.15 0.29 99.99 2.0 10.5 1.0 1.0 1.1 1.2 1.3 1.4 1.5", texts(run, R.id.tv_a_voltage_variable_ratio_coefficient,
                R.id.tv_b_voltage_variable_ratio_coefficient, R.id.tv_c_voltage_variable_ratio_coefficient,
                R.id.tv_a_current_variable_ratio_coefficient, R.id.tv_b_current_variable_ratio_coefficient,
                R.id.tv_c_current_variable_ratio_coefficient, R.id.tv_a_voltage_correction_coefficient,
                R.id.tv_b_voltage_correction_coefficient, R.id.tv_c_voltage_correction_coefficient,
                R.id.tv_a_current_correction_coefficient, R.id.tv_b_current_correction_coefficient,
                R.id.tv_c_current_correction_coefficient));
        // the correction screen given that record shows the correction fields (not the ratio ones)
        Activity prefilled = Robolectric.buildActivity(ElectricParameterSetCorrectionCoefficientActivity.class, run.getIntent()).setup().get();
        assertEquals("1.0 1.1 1.2 1.3 1.4 1.5", texts(prefilled, corrs));

        row("electric_parameter_default_run_parameter");
        Activity def = next(hand, ElectricParameterDefaultRunParameterActivity.class);
        // The default record shows 9600bps and 1.0 for the first and last coefficients.
        assertEquals("9600bps 1.0 1.0", texts(def, R.id.tv_baudrate, R.id.tv_a_voltage_variable_ratio_coefficient,
                R.id.tv_c_current_correction_coefficient));

        row("electric_parameter_three_phase_voltage_and_current");
        Activity phases = next(hand, ElectricParameterThreePhaseVoltageAndCurrentInfoActivity.class);
        String first = texts(phases, R.id.tv_a_voltage, R.id.tv_a_current, R.id.tv_power_factor);
        // The phase screen keeps polling, so a later reply changes at least one of these three
        // values.
        assertTrue(await(() -> !texts(phases, R.id.tv_a_voltage, R.id.tv_a_current, R.id.tv_power_factor).equals(first)));
        // The frequency stays at 50 across the polls, so an exact match is checked here.
        assertEquals("50", text(phases, R.id.tv_frequency));
        // The back arrow must finish the screen, the same as on the status screen.
        phases.findViewById(R.id.iv_back).performClick();
        assertTrue(phases.isFinishing());
    }

    @Test
    public void unknownDeviceTypeClosesTheConnection() throws Exception {
        // Type 0003 has no row in sensor_types: the app shows 无此类型 and closes the socket, so a
        // read hits end of stream and returns -1.
        Socket s = wakeAs(3);
        assertTrue(await(() -> "无此类型".equals(text(hand, R.id.tv_device_type))));
        assertEquals(-1, s.getInputStream().read());
    }

    @Test
    public void typeCodesFrom80UpAndUnconvertibleTypes() throws Exception {
        // Row 128 is type 0x80, the first type code whose low byte is negative as a Java byte.
        new SqliteDbHelper(hand).getWritableDatabase().execSQL("insert into sensor_types(id, name) values(128, '八十')");
        wakeAs(0x80);
        assertTrue(await(() -> "八十".equals(text(hand, R.id.tv_device_type))));
        // A newly created hand-set screen shows the same name, so the name comes from the
        // service's current device and not from the earlier screen's views.
        assertEquals("八十", text(Robolectric.buildActivity(HandSetActivity.class).setup().get(), R.id.tv_device_type));
        // The id screen also resolves the four-character type id "0080" to the same name.
        Activity setId = Robolectric.buildActivity(DeviceSetIdActivity.class, new Intent().putExtra("sensorTypeId", "0080")).setup().get();
        assertEquals("八十", text(setId, R.id.tv_purpose));
        ((TextView) setId.findViewById(R.id.tv_newid)).setText("获取失败，请重新获取!"); // what a reply of another length shows
        setId.findViewById(R.id.btn_setid).performClick();
        // A failure text that is not a 12-character id must not be sent, so the screen stays open.
        assertFalse(setId.isFinishing());

        wakeAs(0x0A); // "000a" converts to no bytes
        toast("类型错误!!!");
        ActivityController<HandSetActivity> reopened = Robolectric.buildActivity(HandSetActivity.class).setup();
        // The reopened screen shows the same toast when it starts, so the bad type stays with the
        // current device.
        toast("类型错误!!!");
        reopened.destroy(); // a later wake must not reach its closed database
        // After a wake as type 1, the service's current receiver holds that frame's header, whose
        // byte 5 is the low type byte.
        wakeAs(1);
        assertTrue(await(() -> service.getDeviceWakeService().getCurrentReceiver().getUserDataInfo().getUserDataHead()[5] == 1));
        // Sleeping and then idling the main looper runs any work the last wake posted to the main
        // thread while this test is still going.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void destroyedPollingScreensStopPolling() throws Exception {
        wake();
        for (Class<? extends Activity> c : List.of(IndicatorDiagramSensorStatusInfoActivity.class,
                ElectricParameterThreePhaseVoltageAndCurrentInfoActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(c).setup();
            // Opening a polling screen turns the service's loop on, and destroying that screen
            // must turn it off again before the next class is tried.
            assertTrue(service.isLoopsend());
            screen.destroy();
            assertFalse(service.isLoopsend());
        }
        // Each of the two destroyed screens unbinds its own service connection, which gives 2.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void calibrateAndTestButtonsBeforeTheServiceBindsDoNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Marking the service unbindable means that these screens never get a connection, so their
        // buttons run without a service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AppDeviceService.class));
        for (Class<? extends Activity> c : List.of(IndicatorDiagramSensorTestIndicatorDiagramActivity.class,
                IndicatorDiagramSensorCalibrateTimesDisplacementActivity.class)) {
            // The test passes when neither button throws.
            Activity a = Robolectric.buildActivity(c).setup().get();
            a.findViewById(R.id.btn_start_calibrate).performClick();
            a.findViewById(R.id.btn_stop_calibrate).performClick();
        }
    }

    /** Wakes the app over a socket of the test's own, as device 123456789012 of type 00 lo; returns it after the ack. */
    private Socket wakeAs(int lo) throws Exception {
        // Bytes 0 to 11 are the header, holding type bytes 00 and lo and the BCD id 123456789012;
        // bytes 12 to 16 are 1, 0, length 2, message type 1 and command 2; the last two bytes are
        // the CRC.
        byte[] wake = {0x30, 1, 0, 1, 0, (byte) lo, 0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x12, 1, 0, 2, 1, 2, 0, 0};
        // The CRC covers the first 17 bytes and is stored high byte first: a CRC of 0x1A2B gives
        // wake[17] = 0x1A and wake[18] = 0x2B.
        int crc = X.crc16_ccitt(wake, 17);
        wake[17] = (byte) (crc >> 8);
        wake[18] = (byte) crc;
        Socket s = retry(() -> new Socket(ip, 5030));
        // With a 10-second timeout, a missing ack fails readFully instead of hanging the test.
        s.setSoTimeout(10000);
        s.getOutputStream().write(wake);
        byte[] ack = new byte[19];
        new DataInputStream(s.getInputStream()).readFully(ack);
        // The ack answers command 2 with the reply bit set, 0x82, in byte 16.
        assertEquals((byte) 0x82, ack[16]);
        return s;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // The values are joined with single spaces and no leading space, so three fields give
            // "a b c".
            b.append(b.length() == 0 ? "" : " ").append(text(a, id));
        }
        return b.toString();
    }

    private void row(String id) {
        click((ListView) hand.findViewById(R.id.list_view), id);
    }

    /** Clicks the row whose hidden tv_item_id is id. */
    private static void click(ListView list, String id) {
        // The toast is reset first, so that a later toast check sees only toasts raised by this
        // click.
        ShadowToast.reset();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built anew from the adapter with no view to reuse, so the hidden id
            // can be read even for rows that are not on screen.
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.tv_item_id)).getText().toString().equals(id)) {
                list.performItemClick(v, i, i);
                return;
            }
        }
        // Failing on a missing id points at a wrong row name instead of a wrong toast further on.
        throw new AssertionError("no row " + id);
    }

    private static void toast(String text) {
        // The expected text is the failure message, and the reset after it stops this toast from
        // satisfying the next check.
        assertTrue(text, await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    /** Creates the screen that from started, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // Rows may start their activity from a background reply, so the test waits until a started
        // intent is queued.
        assertTrue(await(() -> shadowOf(from).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the intent from the queue, so a second call to next waits
        // for a new start.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        // The child is built from the started intent, so it sees the extras the parent put into
        // it.
        return Robolectric.buildActivity(c, started).setup().get();
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void result(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent stands in as the request intent, and the code and data are taken
        // from what the child set before finishing.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
