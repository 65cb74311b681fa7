/*
 * Exercises the handset screen and the device screens it opens against a DeviceStandIn server on a
 * local port. AppConnnectionService is built by Robolectric and bound through the shadowed
 * application. online() points the app at that port and connects, row() taps a list row by its
 * tv_item_id text, and next() builds the screen the handset started and keeps its intent in
 * started. Set screens finish with a result that resultToast hands back to the handset, which
 * reports through a toast. rowToast covers rows that answer only with a toast. Further tests cover
 * polling screens releasing the service, screens used before any binding, and the set-id screen's
 * type and reply checks.
 */
package com.dralevik.smartfactory.activity.handset;

import static com.dralevik.smartfactory.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevik.smartfactory.App;
import com.dralevik.smartfactory.StandIns;
import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.service.AppConnnectionService;
import com.dralevik.smartfactory.sqlite.SqliteDbHelper;
import com.dralevik.stubs.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HandSetActivityTest {
    /**
     * The device id the server answers with; online() expects the handset to show it.
     */
    private final DeviceStandIn server = new DeviceStandIn("123456789012");
    private int port;
    private final App app = App.getContext();
    private AppConnnectionService service;
    private HandSetActivity hand;
    /**
     * Intent of the screen the handset started most recently. next() sets it, and resultToast
     * needs it to route a result back.
     */
    private Intent started;

    @Before
    public void setUp() {
        // listen(0) picks a free port, so each run gets its own port.
        port = server.listen(0);
        service = Robolectric.setupService(AppConnnectionService.class);
        // Makes the app's bindService calls for AppConnnectionService receive this instance's
        // binder, so the tests inspect the same connection the screens use.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppConnnectionService.class), service.onBind(null));
        hand = Robolectric.buildActivity(HandSetActivity.class).setup().get();
        // The await's result is not asserted here; it only waits until the button offers to go
        // online.
        await(() -> "上线".equals(text(hand, R.id.btn_refresh)));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void onlineWakeOfflineConnectionLossAndNoServer() {
        // Before online() changes it, the port is the one loaded when the app starts.
        assertEquals(9002, App.getContext().getServer_port()); // server_info loaded when the app starts
        online();
        hand.findViewById(R.id.btn_refresh).performClick();
        assertTrue(await(() -> "APP已下线".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("设备号", text(hand, R.id.tv_device_id));
        assertEquals("设备类型:", text(hand, R.id.tv_device_type));
        assertEquals("上线", text(hand, R.id.btn_refresh));

        online();
        // Closing the server while online must return the screen to its offline state without any
        // button press.
        server.close();
        assertTrue(await(() -> "上线".equals(text(hand, R.id.btn_refresh))));
        assertEquals("设备号", text(hand, R.id.tv_device_id));
        assertEquals("设备类型:", text(hand, R.id.tv_device_type));

        // With the server closed, trying to go online fails with a connection-error toast.
        hand.findViewById(R.id.btn_refresh).performClick();
        assertTrue(await(() -> "连接异常!!!".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void deviceCommands() {
        online();
        row("device_info");
        Activity info = next(DeviceDetailInfoActivity.class);
        assertEquals("123456789012", text(info, R.id.tv_device_id));
        assertEquals("127.0.0.1:" + port, text(info, R.id.tv_device_ip));

        // HTTP is prepared before the set-id screen opens, because its get-id button must produce
        // a 12-character id.
        StandIns.http();
        row("set_device_id");
        Activity setId = next(DeviceSetIdActivity.class);
        assertEquals("示功图传感器", text(setId, R.id.tv_purpose));
        setId.findViewById(R.id.btn_getid).performClick();
        assertTrue(await(() -> text(setId, R.id.tv_newid).length() == 12));
        String newId = text(setId, R.id.tv_newid);
        setId.findViewById(R.id.btn_set).performClick();
        resultToast(setId, "设置完成");
        assertEquals(newId, text(hand, R.id.tv_device_id));
        // The new id must reach both the handset's label and the server's stored id.
        assertEquals(newId, server.deviceId());
        row("device_info");
        assertEquals(newId, text(next(DeviceDetailInfoActivity.class), R.id.tv_device_id));

        rowToast("app_school", "App校时成功");
        rowToast("reset_device", "恢复出厂设置成功");
        rowToast("restart_device", "设备重启成功");
    }

    @Test
    public void sensorRows() {
        online();
        // This row opens no screen, because the next next() call expects the parameter screen.
        row("sensor_indicator_diagram");
        row("set_indicator_diagram_sensor_parameter");
        Activity set = next(IndicatorDiagramSensorSetParameterActivity.class);
        set.findViewById(R.id.re_sensor_max_cycle).performClick();
        Intent pick = shadowOf(set).getNextStartedActivity();
        assertEquals(IndicatorDiagramSensorMaxCycleListActivity.class.getName(), pick.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(IndicatorDiagramSensorMaxCycleListActivity.class, pick).setup().get();
        // The max-cycle picker is built separately, so its result intent is passed back to the set
        // screen by hand.
        click((ListView) list.findViewById(R.id.list_view), "30");
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        ((TextView) set.findViewById(R.id.et_sensor_work_freq)).setText("2");
        ((TextView) set.findViewById(R.id.et_min_load_difference)).setText("2.5");
        set.findViewById(R.id.btn_set).performClick();
        resultToast(set, "设置完成");
        row("get_indicator_diagram_sensor_parameter");
        Activity params = next(IndicatorDiagramSensorParameterActivity.class);
        // The read-back screen shows exactly what the set screen sent: frequency 2, cycle 30 and
        // load difference 2.5.
        assertEquals("2", text(params, R.id.tv_sensor_work_freq));
        assertEquals("30", text(params, R.id.tv_snesor_max_cycle));
        assertEquals("2.5", text(params, R.id.tv_min_load_difference));

        rowToast("clear_indicator_diagram_sensor", "清空成功");
        rowToast("sleep_indicator_diagram_sensor", "睡眠成功");
        rowToast("stop_indicator_diagram_sensor", "停止成功");
        // All four calibration rows answer with the same toast text, which is why rowToast counts
        // toasts rather than only comparing text.
        for (String r : new String[] {"calibrate_displacement_0m", "calibrate_displacement_4m", "calibrate_load_0kn", "calibrate_load_100kn"})
            rowToast(r, "标定成功");

        row("start_calibrate_times_displacement");
        Activity cal = next(IndicatorDiagramSensorCalibrateTimesDisplacementActivity.class);
        cal.findViewById(R.id.btn_start_calibrate).performClick();
        assertTrue(await(() -> "标定完成!!!".equals(text(cal, R.id.tv_calibrate_progress))));
        row("start_test_indicator_diagram");
        Activity test = next(IndicatorDiagramSensorTestIndicatorDiagramActivity.class);
        test.findViewById(R.id.btn_start_calibrate).performClick();
        assertTrue(await(() -> "测试完成!!!".equals(text(test, R.id.tv_calibrate_progress))));
        rowToast("stop_calibrate_or_test", "停止成功");

        row("get_indicator_diagram_sensor_status");
        Activity status = next(IndicatorDiagramSensorStatusInfoActivity.class);
        String pulses = text(status, R.id.tv_displacement_pulse_num);
        // The status screen keeps polling, so the pulse count read first must change later.
        assertTrue(await(() -> !pulses.equals(text(status, R.id.tv_displacement_pulse_num))));
    }

    @Test
    public void meterRows() {
        online();
        row("sensor_electric_parameter");
        row("electric_parameter_set_variable_ratio_coefficient");
        Activity ratio = next(ElectricParameterSetVariableRatioCoefficientActivity.class);
        // All six ratio fields get 1.15; the run-parameter screen later shows this value for phase
        // A voltage.
        fill(ratio, "1.15", R.id.et_a_voltage_variable_ratio_coefficient, R.id.et_b_voltage_variable_ratio_coefficient,
                R.id.et_c_voltage_variable_ratio_coefficient, R.id.et_a_current_variable_ratio_coefficient,
                R.id.et_b_current_variable_ratio_coefficient, R.id.et_c_current_variable_ratio_coefficient);
        resultToast(ratio, "设置完成");
        row("electric_parameter_set_correction_coefficient");
        Activity corr = next(ElectricParameterSetCorrectionCoefficientActivity.class);
        fill(corr, "1.2", R.id.et_a_voltage_correction_coefficient, R.id.et_b_voltage_correction_coefficient,
                R.id.et_c_voltage_correction_coefficient, R.id.et_a_current_correction_coefficient,
                R.id.et_b_current_correction_coefficient, R.id.et_c_current_correction_coefficient);
        resultToast(corr, "设置完成");

        row("electric_parameter_run_parameter");
        Activity run = next(ElectricParameterRunParameterActivity.class);
        assertEquals("9600bps", text(run, R.id.tv_baudrate));
        assertEquals("1.15", text(run, R.id.tv_a_voltage_variable_ratio_coefficient));
        assertEquals("1.2", text(run, R.id.tv_c_current_correction_coefficient));
        row("electric_parameter_default_run_parameter");
        Activity def = next(ElectricParameterDefaultRunParameterActivity.class);
        // The default parameters stay at 1.0 even after both sets.
        assertEquals("1.0", text(def, R.id.tv_a_voltage_variable_ratio_coefficient));
        assertEquals("1.0", text(def, R.id.tv_c_current_correction_coefficient));

        row("electric_parameter_three_phase_voltage_and_current");
        Activity three = next(ElectricParameterThreePhaseVoltageAndCurrentInfoActivity.class);
        String ua = text(three, R.id.tv_a_voltage);
        assertTrue(await(() -> !ua.equals(text(three, R.id.tv_a_voltage))));
    }

    @Test
    public void screensReleaseTheServiceAndStopPollingWhenDestroyed() {
        online();
        for (Class<? extends Activity> c : java.util.List.of(IndicatorDiagramSensorStatusInfoActivity.class,
                ElectricParameterThreePhaseVoltageAndCurrentInfoActivity.class, HandSetActivity.class)) {
            // Number of bound connections before this screen, compared after destroy to show the
            // screen has unbound.
            int bound = shadowOf(app).getBoundServiceConnections().size();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(c).setup();
            // The two status screens must turn on looped sending once bound; HandSetActivity is
            // not expected to.
            assertTrue(await(() -> c == HandSetActivity.class || service.getAppConnnection().isLoopsend()));
            screen.destroy(); // e.g. re-created on rotation, not closed through back()
            // Destroying a screen without back() must still stop looped sending and release the
            // binding.
            assertFalse(service.getAppConnnection().isLoopsend());
            assertEquals(c.getName(), bound, shadowOf(app).getBoundServiceConnections().size());
        }
    }

    @Test
    public void buttonsAndBackBeforeTheServiceIsBound() {
        // With the service unbindable, the screens run with no connection. Their clicks and
        // back(null) must not throw, and back must still finish the screen.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AppConnnectionService.class));
        IndicatorDiagramSensorTestIndicatorDiagramActivity test =
                Robolectric.buildActivity(IndicatorDiagramSensorTestIndicatorDiagramActivity.class).setup().get();
        test.findViewById(R.id.btn_start_calibrate).performClick();
        test.back(null);
        assertTrue(test.isFinishing());
        ElectricParameterThreePhaseVoltageAndCurrentInfoActivity three =
                Robolectric.buildActivity(ElectricParameterThreePhaseVoltageAndCurrentInfoActivity.class).setup().get();
        three.back(null);
        assertTrue(three.isFinishing());
    }

    @Test
    public void setIdScreenWithAHighTypeByteNoTypeOrAFailedReply() {
        // Adds a sensor type with id 153 for the lookup below.
        new SqliteDbHelper(app).getWritableDatabase().execSQL("insert into sensor_types(id, name, year_no,month_no,max_no,"
                + "show_status,del_status) values(153,'压力传感器',0,0,0,1,0)");
        // Read as hexadecimal, the extra 0099 is 153, which is above a signed byte's 127. It must
        // still resolve to the inserted name.
        Intent typed = new Intent(app, DeviceSetIdActivity.class).putExtra("sensorTypeId", "0099");
        assertEquals("压力传感器", text(Robolectric.buildActivity(DeviceSetIdActivity.class, typed).setup().get(), R.id.tv_purpose));

        DeviceSetIdActivity setId = Robolectric.buildActivity(DeviceSetIdActivity.class).setup().get();
        // Without a sensorTypeId extra, asking for an id fails the type check at once, so the
        // toast is read without waiting.
        setId.findViewById(R.id.btn_getid).performClick();
        assertEquals("类型号错误!!!", ShadowToast.getTextOfLatestToast());
        ((TextView) setId.findViewById(R.id.tv_newid)).setText("获取失败，请重新获取!"); // what a reply not 12 long shows
        // With the failure text as the new id, set must keep the screen open and ask for an id
        // first.
        setId.findViewById(R.id.btn_set).performClick();
        assertFalse(setId.isFinishing());
        assertEquals("先从服务器获取新设备号!!!", ShadowToast.getTextOfLatestToast());
    }

    private void online() {
        // Points the app at this test's server port before connecting.
        App.getContext().setServer_port(port);
        hand.findViewById(R.id.btn_refresh).performClick();
        assertTrue(await(() -> "APP已上线".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("下线", text(hand, R.id.btn_refresh));
        // The device id arrives after the online toast, so it is awaited separately.
        assertTrue(await(() -> server.deviceId().equals(text(hand, R.id.tv_device_id))));
        assertEquals("示功图传感器", text(hand, R.id.tv_device_type));
    }

    private void row(String id) {
        click((ListView) hand.findViewById(R.id.list_view), id);
    }

    private static void click(ListView lv, String id) {
        // Matches on the tv_item_id text of each adapter view and passes the position as the item
        // id; a missing row fails the test.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (id.equals(((TextView) v.findViewById(R.id.tv_item_id)).getText().toString())) {
                lv.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    private void rowToast(String id, String toast) {
        // Counting toasts first lets the await detect a new toast even when its text equals the
        // previous one.
        int n = ShadowToast.shownToastCount();
        row(id);
        assertTrue(await(() -> ShadowToast.shownToastCount() > n));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Hands the finished set screen's result back to HandSetActivity and waits for its toast. */
    private void resultToast(Activity set, String toast) {
        int n = ShadowToast.shownToastCount();
        // The set screen must already be finishing, which means its set button produced a result.
        assertTrue(set.isFinishing());
        shadowOf(hand).receiveResult(started, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertTrue(await(() -> ShadowToast.shownToastCount() > n));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void fill(Activity a, String value, int... ids) {
        // Puts the same value into every listed field, then presses set.
        for (int id : ids) ((TextView) a.findViewById(id)).setText(value);
        a.findViewById(R.id.btn_set).performClick();
    }

    private <T extends Activity> T next(Class<T> cls) {
        // The handset may start the screen only after a reply, so the start intent is awaited
        // before it is taken.
        assertTrue(await(() -> shadowOf(hand).peekNextStartedActivity() != null));
        started = shadowOf(hand).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
