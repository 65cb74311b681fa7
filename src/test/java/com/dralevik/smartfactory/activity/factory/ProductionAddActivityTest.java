/*
 * Drives the production-record entry screen under Robolectric. Location, tag and barcode input
 * come from system properties, and Wi-Fi state comes from shadowed system services. setUp sets
 * these inputs before it builds the screen. The tests then read the screen's TextViews and the
 * latest toast, using StandIns.await wherever the work finishes off the test thread. The type
 * picker and the photo cropper are separate activities, so the tests hand their results back with
 * receiveResult. Together the tests cover a full save and its duplicate, the order of save's
 * checks, the photo flow, and per-screen location updates.
 */
package com.dralevik.smartfactory.activity.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevik.smartfactory.StandIns;
import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.ProductionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProductionAddActivityTest {
    private ProductionAddActivity activity;

    @Before
    public void setUp() {
        StandIns.http();
        // The screen later shows these three values as G|<digits>|7|116.4|39.9, so the third value
        // comes right after the digits and longitude comes before latitude.
        System.setProperty("standin.location", "39.9,116.4,7");
        // This is set before the activity is built, so the screen's first read sees a connected
        // network named Plant-AP.
        ssid("Plant-AP");
        activity = Robolectric.buildActivity(ProductionAddActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so clearing them stops one test's location, tags or
        // barcode from leaking into the next test.
        System.clearProperty("standin.location");
        System.clearProperty("standin.uhf.tags");
        System.clearProperty("standin.barcode");
    }

    /**
     * With null, installs a WifiInfo whose getSSID returns null; otherwise installs a shadow
     * WifiInfo carrying the name. In both cases the Wi-Fi network is reported as connected, so
     * passing null changes only the SSID and not the connection state.
     */
    private static void ssid(String ssid) {
        Context c = RuntimeEnvironment.getApplication();
        // a handset of the app's time reports no SSID (null) when it is not on Wi-Fi
        WifiInfo info = ssid != null ? ShadowWifiInfo.newInstance() : new WifiInfo() {
            public String getSSID() {
                return null;
            }
        };
        if (ssid != null) shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void key(int code) {
        // Calls onKeyDown directly with a down event; no key-up event is ever sent.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private boolean toast(String text) {
        // Polls until the most recent toast has exactly this text; a matching toast followed by a
        // different one does not count.
        return StandIns.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void save() {
        activity.findViewById(R.id.btn_save).performClick();
    }

    /** Picks the row named name in the type list (as a tap does). */
    private static void tap(ListView list, String name) {
        // The list fills asynchronously, so it must hold rows before the name is searched; a name
        // that is not listed fails the test.
        assertTrue(StandIns.await(() -> list.getCount() > 0));
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((ProductionType) list.getItemAtPosition(i)).name)) {
                // Passes a row view taken from the adapter, so the item-click listener receives a
                // real row and the adapter's item id for that position.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void addsARecordWithScannedRfidWifiLocationAndPickedType() {
        // A fresh tag value on each run lets the first save create a new record, while the second
        // save of the same record is refused as a duplicate.
        String epc = "E" + System.nanoTime();
        // There are three readings: 1111 once and the fresh value twice. The screen is expected to
        // show the fresh value.
        System.setProperty("standin.uhf.tags", "1111:T1," + epc + ":T2," + epc + ":T2");
        assertTrue(StandIns.await(() -> text(R.id.tv_location).matches("G\\|\\d+\\|7\\|116.4\\|39.9")));
        // Key code 221 starts the tag read, and tv_rfid then fills asynchronously.
        key(221);
        assertTrue(StandIns.await(() -> text(R.id.tv_rfid).equals(epc)));
        assertEquals("Plant-AP", text(R.id.tv_ssid));

        activity.findViewById(R.id.re_type).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        ProductionTypeListActivity types = Robolectric.buildActivity(ProductionTypeListActivity.class, started).setup().get();
        ListView list = types.findViewById(R.id.production_type_list);
        // Tapping the parent type reloads the same list with two rows, the second being the child
        // type picked next. Picking the child finishes the picker.
        tap(list, "抽油机");
        assertTrue(StandIns.await(() -> list.getCount() == 2
                && "塔架式抽油机".equals(((ProductionType) list.getItemAtPosition(1)).name)));
        tap(list, "塔架式抽油机");
        assertTrue(StandIns.await(types::isFinishing));
        // The picker was built on its own, so its result is delivered to the entry screen by hand,
        // using the intent that started it.
        shadowOf(activity).receiveResult(started, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("塔架式抽油机", text(R.id.tv_type));

        ((EditText) activity.findViewById(R.id.et_name)).setText("1号抽油机");
        save();
        assertTrue(toast("提交成功!"));
        save();
        assertTrue(toast("数据已存在!"));
    }

    @Test
    public void saveChecksNameRfidSsidLocationTypeInThisOrder() {
        System.clearProperty("standin.location");
        // With no location value, a second of main-looper time leaves the location empty for the
        // location check further down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save();
        assertTrue(toast("名称未填写!"));
        ((EditText) activity.findViewById(R.id.et_name)).setText("电机");
        save();
        assertTrue(toast("没有RFID信息!"));
        System.setProperty("standin.barcode", "6901234567892");
        ssid(null);
        // Key code 220 reads the barcode, which fills tv_rfid the same way a tag does.
        key(220);
        assertTrue(StandIns.await(() -> text(R.id.tv_rfid).equals("6901234567892")));
        save();
        assertTrue(toast("没有网络连接!"));
        ssid("Plant-AP");
        key(92);
        // Wi-Fi is named again, so this save gets past the network check and stops at location,
        // which is still empty.
        save();
        assertTrue(toast("没有位置信息!"));
        // Two values without the third are enough: after a second of looper time, save moves on to
        // the type check.
        System.setProperty("standin.location", "39.9,116.4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save();
        assertTrue(toast("请选择类目!"));
    }

    @Test
    public void pickedAndCroppedPhotoIsShownAndTheFolderUploaded() throws Exception {
        activity.findViewById(R.id.re_avatar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.tv_content2).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The gallery result is a content URI, and the screen answers it by starting a crop
        // intent.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Nothing performs the crop, so the test writes an 8x8 PNG to the crop's output path
        // itself.
        File image = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_avatar)).getDrawable());
        assertTrue(toast("操作成功"));
        // The upload is checked by looking for the image's file name in the folder named by
        // standin.http.uploads.
        assertTrue(new File(System.getProperty("standin.http.uploads"), image.getName()).isFile());
        image.delete();

        // a crop result that arrives when the folder is gone uploads nothing, and the screen stays
        for (File f : image.getParentFile().listFiles()) f.delete();
        image.getParentFile().delete();
        // Reset so that the await below sees only a toast raised by the second crop result.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(StandIns.await(() -> ShadowToast.getTextOfLatestToast() != null));
    }

    @Test
    public void eachScreenShowsItsOwnLocationAndAClosedOneStopsLocating() {
        // A second screen is built and then taken through the full pause, stop, destroy sequence.
        ActivityController<ProductionAddActivity> second = Robolectric.buildActivity(ProductionAddActivity.class).setup();
        TextView secondLocation = second.get().findViewById(R.id.tv_location);
        second.pause().stop().destroy();
        ((TextView) activity.findViewById(R.id.tv_location)).setText("");
        // Both location labels are now empty; after a second of looper time, only the live screen
        // writes a G| location back.
        secondLocation.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(R.id.tv_location).startsWith("G|"));
        assertEquals("", secondLocation.getText().toString());
    }
}
