package com.dralevik.smartfactory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralevik.smartfactory.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The start command (README, "Starting the app"), not a test (its name keeps it out of the default
 * test run): starts the app under Robolectric through the manifest's launcher (App, then the
 * launcher activity), lets its startup run and writes what the screen shows to
 * BUILD_DIR/start-screen.txt (BUILD_DIR: the build.dir property, default target).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        StandIns.await(() -> shadowOf(webView).getLastLoadedUrl() != null
                || activity.findViewById(R.id.online_error_btn_retry) != null);

        StringBuilder screen = new StringBuilder(launcher.getName() + " (home url \"" + app.getHome_url()
                + "\", error code " + app.getErrorCode() + ") shows:\n");
        describe(activity.getWindow().getDecorView(), screen);
        Path out = Paths.get(System.getProperty("build.dir", "target"), "start-screen.txt");
        Files.writeString(out, screen);
    }

    /** Texts of the visible views and the url the WebView loaded, in layout order. */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            out.append("  WebView: ").append(url == null ? "(nothing loaded)" : "loaded " + url).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
