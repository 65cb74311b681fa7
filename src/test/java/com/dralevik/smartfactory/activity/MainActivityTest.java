package com.dralevik.smartfactory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralevik.smartfactory.App;
import com.dralevik.smartfactory.StandIns;
import com.dralevik.smartfactory.sqlite.AppUpdateStatusDao;
import com.dralevik.smartfactory.sqlite.HomeUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "http://127.0.0.1:" + Integer.getInteger("standin.http.port") + "/home2/";

    private MainActivity started() {
        StandIns.http();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startupChecksTheHomeUrlsAndLoadsTheHomePage() {
        MainActivity activity = started();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertTrue(StandIns.await(() -> web.getLastLoadedUrl() != null));
        // both home urls are this server; the check of home url 2 wins when both match
        assertEquals(HOME, web.getLastLoadedUrl());
        Cursor c = HomeUrl.queryHomeUrl();
        assertTrue(c.moveToNext());
        assertEquals(HOME, c.getString(1));
        assertEquals("urlcheck", AppUpdateStatusDao.queryForObject().getAppUrlCheck());
        // the url check set a session cookie; a second start sends it back and still loads the home page
        ShadowWebView again = shadowOf((WebView) started().findViewById(R.id.webView));
        assertTrue(StandIns.await(() -> HOME.equals(again.getLastLoadedUrl())));
    }

    @Test
    public void unknownAppShowsTheErrorPageWhoseRetryReloads() {
        StandIns.http();
        App.getContext().setApp_id(99); // the status server answers 404
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIns.await(() -> activity.findViewById(R.id.online_error_btn_retry) != null));
        assertNotEquals(0, App.getContext().getErrorCode());
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        App.getContext().setApp_id(1); // the server knows the app again: retry runs the start's check
        activity.findViewById(R.id.online_error_btn_retry).performClick();
        assertTrue(StandIns.await(() -> HOME.equals(web.getLastLoadedUrl())));
        assertEquals(null, activity.findViewById(R.id.online_error_btn_retry));

        // a later page that fails to load: retry reloads it and the loaded page hides the error view
        WebView webView = activity.findViewById(R.id.webView);
        web.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
        activity.findViewById(R.id.online_error_btn_retry).performClick();
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onPageFinished(webView, HOME);
        assertEquals(null, activity.findViewById(R.id.online_error_btn_retry));
    }

    @Test
    public void backStepsBackThenCloses_refreshReloads_barOpensScreens() {
        MainActivity activity = started();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        assertTrue(StandIns.await(() -> HOME.equals(web.getLastLoadedUrl())));
        web.performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(HOME);
        shadowOf(Looper.getMainLooper()).idle(); // runs onPageStarted, which keeps the url refresh reloads
        web.performNoPageLoadClientCallbacks();
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(HOME, web.getLastLoadedUrl());

        web.pushEntryToHistory(HOME);
        web.pushEntryToHistory(HOME + "page");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(HOME, webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        int[] buttons = {R.id.btn_tab_bottom_device, R.id.btn_tab_bottom_contact, R.id.btn_tab_bottom_setting};
        String[] screens = {"handset.HandSetActivity", "handset.serverside.HandSetActivity", "factory.ProductionAddActivity"};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(MainActivity.class.getPackage().getName() + "." + screens[i],
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
