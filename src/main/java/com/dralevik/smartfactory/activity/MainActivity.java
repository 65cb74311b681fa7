package com.dralevik.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.dralevik.smartfactory.App;
import com.dralevik.smartfactory.activity.factory.ProductionAddActivity;
import com.dralevik.smartfactory.activity.handset.HandSetActivity;
import com.dralevik.smartfactory.model.AppStatusEntity;
import com.dralevik.smartfactory.sqlite.AppUpdateStatusDao;
import com.dralevik.smartfactory.sqlite.HomeUrl;
import com.dralevik.smartfactory.util.AppHttpClient2;
import com.dralevik.smartfactory.util.AppUrl;

/**
 * Launcher: hosts MainTab02 (the home page WebView) above a bottom bar. On start it fetches the
 * app status, checks both home urls and then lets MainTab02 show the chosen home page, or its
 * error page when the status or both checks fail.
 */
public class MainActivity extends FragmentActivity {

    public interface OnBtn_Bottom_Catalog_ClickedListener {
        boolean goBack();

        void refresh();

        void showHomePage();
    }

    private OnBtn_Bottom_Catalog_ClickedListener btn_Bottom_Catalog_ClickedListener;

    // url check answers so far: the first success shows the home page, two failures the error page
    private boolean homePageShown = false;
    private int failedChecks = 0;

    public void setBtn_Bottom_Catalog_ClickedListener(OnBtn_Bottom_Catalog_ClickedListener listener) {
        this.btn_Bottom_Catalog_ClickedListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_Bottom_Catalog_ClickedListener.refresh();
            }
        });
        openOnClick(R.id.btn_tab_bottom_device, HandSetActivity.class);
        openOnClick(R.id.btn_tab_bottom_contact, com.dralevik.smartfactory.activity.handset.serverside.HandSetActivity.class);
        openOnClick(R.id.btn_tab_bottom_setting, ProductionAddActivity.class);

        checkHomeUrl();
    }

    /** Fetches the app status, then checks its home urls; MainTab02's retry runs it again after a failed start. */
    public void checkHomeUrl() {
        App.getContext().setErrorCode(0);
        homePageShown = false;
        failedChecks = 0;
        AppHttpClient2.get(AppUrl.AppStatus.urlAppStatus + App.getContext().getApp_id(), statusHandler, AppStatusEntity.class);
    }

    private void openOnClick(int buttonId, final Class<?> activity) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, activity));
            }
        });
    }

    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AppStatusEntity status = (AppStatusEntity) msg.obj;
                App.getContext().setStatus(status);
                AppUpdateStatusDao.insertOrUpdate(status);
                AppHttpClient2.get(status.getAppHomeUrl() + status.getAppUrlCheck(), urlCheckHandler, String.class);
                AppHttpClient2.get(status.getAppHomeUrl2() + status.getAppUrlCheck(), urlCheckHandler, String.class);
            } else {
                App.getContext().setErrorCode(msg.what);
                btn_Bottom_Catalog_ClickedListener.showHomePage();
            }
        }
    };

    private Handler urlCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && !homePageShown) {
                homePageShown = true;
                HomeUrl.insertOrUpdateServerInfo(App.getContext().getHome_url());
                btn_Bottom_Catalog_ClickedListener.showHomePage();
            } else if (msg.what != 0 && ++failedChecks == 2) {
                App.getContext().setErrorCode(msg.what);
                btn_Bottom_Catalog_ClickedListener.showHomePage();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!btn_Bottom_Catalog_ClickedListener.goBack()) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
