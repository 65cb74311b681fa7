/*
 * Checks the older set-device-id screen. A scanned barcode fills the RFID field, and a purpose
 * picked from a three-row list comes back by name. Saving without a name shows an error toast, and
 * saving with one returns name, rfid and purposeid to the caller.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevik.smartfactory.StandIns;
import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.DevicePurposeType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BakSetDeviceIdActivityTest {
    @After
    public void tearDown() {
        // The barcode property is process-wide, so it is cleared for later tests.
        System.clearProperty("standin.barcode");
    }

    @Test
    public void scannedRfidAndPickedPurposeComeBackWithTheName() {
        StandIns.http();
        System.setProperty("standin.barcode", "SN-0042");
        // An empty Intent starts the screen with no extras.
        BakSetDeviceIdActivity activity = Robolectric.buildActivity(BakSetDeviceIdActivity.class, new Intent()).setup().get();
        // Key code 220 triggers the barcode read, which fills et_rfid asynchronously.
        activity.onKeyDown(220, new KeyEvent(KeyEvent.ACTION_DOWN, 220));
        EditText rfid = activity.findViewById(R.id.et_rfid);
        assertTrue(StandIns.await(() -> rfid.getText().toString().equals("SN-0042")));

        activity.findViewById(R.id.re_purpose).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        BakDeviePurposeListActivity purposes = Robolectric.buildActivity(BakDeviePurposeListActivity.class, started).setup().get();
        ListView list = purposes.findViewById(R.id.production_purpose_list);
        // The purpose list loads asynchronously, and its second row is the one picked.
        assertTrue(StandIns.await(() -> list.getCount() == 3));
        DevicePurposeType second = (DevicePurposeType) list.getItemAtPosition(1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        assertEquals(Activity.RESULT_OK, shadowOf(purposes).getResultCode());
        // The picker was built separately, so its OK result is handed back by hand.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(purposes).getResultIntent());
        assertEquals(second.name, ((TextView) activity.findViewById(R.id.tv_purpose)).getText().toString());

        activity.findViewById(R.id.btn_set).performClick();
        assertEquals("传感器名不能为空!!!", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_name)).setText("井口示功仪");
        activity.findViewById(R.id.btn_set).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("井口示功仪", result.getStringExtra("name"));
        assertEquals("SN-0042", result.getStringExtra("rfid"));
        // getIntExtra gives -1 only when purposeid is absent, so a missing extra fails this check.
        assertEquals(second.id, result.getIntExtra("purposeid", -1));
    }
}
