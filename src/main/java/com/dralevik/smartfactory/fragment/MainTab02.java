/*
 * Hosts a WebView tab that shows pages starting from a home URL held by the app context, and swaps
 * a retry error view in ahead of the WebView when loading fails. initView sets up the WebView,
 * hands it to the app context, and gives MainActivity a listener whose goBack, refresh and
 * showHomePage drive navigation from the bottom bar. The WebViewClient serves several script
 * libraries from the app's assets, sends tel: links to the dialer, records the last started URL
 * for refresh, and shows or hides the error view. The mIsErrorPage flag is shared between the
 * client callbacks and the error-view methods so that a page finishing after a failure does not
 * clear the error view. getViewData fetches production types into the list behind the adapter.
 */
package com.dralevik.smartfactory.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dralevik.smartfactory.App;
import com.dralevik.smartfactory.activity.MainActivity;
import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.adapter.ProductionTypeListAdaptor;
import com.dralevik.smartfactory.model.ProductionType;
import com.dralevik.smartfactory.util.AppHttpClient;
import com.dralevik.smartfactory.util.AppUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @ClassName: MainTab02
 */
public class MainTab02 extends Fragment {

    /**
     * Inflated once by initErrorPage and then reused; showErrorPage inserts it at index 0 of the
     * WebView's parent.
     */
    private View mErrorView;

    private ListView listView = null;
    private ProductionTypeListAdaptor adapter = null;

    // 当前页
    private int current_pageno = 0;

    // 显示页
    private int lastItem = 0;

    /**
     * Refilled in place by getViewData, so an adapter holding this same list sees the new items
     * after notifyDataSetChanged.
     */
    private List<ProductionType> production_types = new ArrayList<>();

    WebView webView;
    /**
     * Last URL passed to onPageStarted, redirects included; refresh loads this URL rather than
     * calling reload.
     */
    private String webUrl = "";

    /**
     * Set by showErrorPage and cleared by hideErrorPage and the retry click; onPageFinished reads
     * it so a load that failed and then finished keeps the error view.
     */
    boolean mIsErrorPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_production_type_list, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
        if (webView != null) {
            App.getContext().setWebView(webView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(mWebViewClient);
            webSettings.setSupportZoom(false);
            webSettings.setDomStorageEnabled(true);
            // Cached copies are used whenever present, even when expired, and the network is used
            // only when nothing is cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // Fixed at 100% so the system font size setting does not scale page text.
            webSettings.setTextZoom(100);

            // The cast requires the host activity to be MainActivity; any other host throws
            // ClassCastException.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setBtn_Bottom_Catalog_ClickedListener(new MainActivity.OnBtn_Bottom_Catalog_ClickedListener() {

                @Override
                public boolean goBack() {
                    // Returns true only when it actually stepped back, so the caller handles back
                    // itself otherwise. Example: history home then detail; on detail it goes back
                    // and returns true, on home it returns false even though history exists.
                    boolean can_be_back = false;
                    if (webView.canGoBack()) {
                        String current_url = webView.getUrl();
                        String home_url = App.getContext().getHome_url();
                        if (!current_url.equals(home_url)) {//不是主页，则可以返回
                            webView.goBack();
                            can_be_back = true;
                        }
                    }

                    return can_be_back;
                }

                @Override
                public void refresh() {
                    // Loads webUrl, the last URL that started loading, so a refresh after a
                    // redirect reloads the redirect target.
                    webView.loadUrl(webUrl);
                }

                @Override
                public void showHomePage() {
                    // A nonzero error code on the app context means the start-up URL check failed,
                    // so the error view is shown instead of loading the home page.
                    if (App.getContext().getErrorCode() == 0) {
                        String home_url = App.getContext().getHome_url();//home页之前不是错误页
                        hideErrorPage();
                        webView.loadUrl(home_url);
                    } else {
                        showErrorPage();;
                    }
                }
            });
        }


    }

    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Null makes the WebView fetch the resource from the network; it is replaced only when
            // an asset matches.
            WebResourceResponse response = null;
            // Below Honeycomb nothing is intercepted and null is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                response = super.shouldInterceptRequest(view, url);

                // Substring match on the whole URL, checked in turn; a later match overwrites an
                // earlier response, and an IOException from the asset leaves the previous response
                // in place.
                if (url.contains("echarts.min.js")) {
                    try {
                        // Serves the asset file of the same name as UTF-8 JavaScript instead of
                        // downloading it.
                        response = new WebResourceResponse("application/JavaScript", "UTF-8", getActivity().getAssets().open("echarts.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (url.contains("jquery-1.8.3.min.js")) {
                    try {
                        response = new WebResourceResponse("application/JavaScript", "UTF-8", getActivity().getAssets().open("jquery-1.8.3.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (url.contains("jquery.min.js")) {
                    try {
                        response = new WebResourceResponse("application/JavaScript", "UTF-8", getActivity().getAssets().open("jquery.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (url.contains("jquery1.10.2.js")) {
                    try {
                        response = new WebResourceResponse("application/JavaScript", "UTF-8", getActivity().getAssets().open("jquery1.10.2.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
            // every other URL loads in this same WebView, and returning true marks each URL as
            // handled here.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the page with the certificate error from loading, which then goes
            // through the normal error path.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback form reports errors loading the main page; each one swaps in the
            // error view.
            showErrorPage();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished also fires after a failed load, so the flag keeps the error view up
            // in that case.
            if (!mIsErrorPage)
                hideErrorPage();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webUrl = url;
            super.onPageStarted(view, url, favicon);
        }
    };

    private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        }
    };

    /**
     * 获取主页面数据
     */
    protected void getViewData() {
        // Passed as the extra argument of the request.
        int parentid = 0;
        AppHttpClient.get(AppUrl.Production.URL_PRODUCTIONS_TYPES_SUBTYPE, new AppHttpClient.DataCallBack() {
            @Override
            public void onDataCallBack(Message msg) {
                // what 0 means success, with msg.obj holding the ProductionType array decoded by
                // AppHttpClient from the given class; any other code shows a failure toast.
                switch (msg.what) {
                    case 0:
                        production_types.clear();
                        // Clears before adding, so an empty array leaves the list empty instead of
                        // keeping old items.
                        production_types.addAll(Arrays.asList((ProductionType[]) msg.obj));
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        Toast.makeText(getActivity(), "服务器访问失败!", Toast.LENGTH_LONG).show();
                }
            }
        }, ProductionType[].class, parentid);
    }

    final class WDScriptInterface {

        @JavascriptInterface
        public void Call(String callnum) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callnum));
            startActivity(intent);
        }
    }

    protected void showErrorPage() {
        // Requires the WebView's parent to be a LinearLayout with the WebView as its last child.
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        initErrorPage();
        // Removing all children before the last one drops any earlier error view, which must have
        // no parent before addView. Example: children [error, WebView] become [WebView] and then
        // [error, WebView] again.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Added at index 0 with MATCH_PARENT in both directions while the WebView stays attached,
        // so retry can reload the same WebView.
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    protected void hideErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        mIsErrorPage = false;
        // Leaves only the WebView under the parent.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
    }

    /**
     * 初始化网页加载失败时显示的错误页，点击重试按钮重新加载
     */
    protected void initErrorPage() {
        // Only the first call inflates and wires the view; later calls reuse it.
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.activity_error, null);
            RelativeLayout reload = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            reload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reloads the current page; the error view goes once it loads. After a failed
                    // start nothing was loaded, so the start's url check runs again.
                    mIsErrorPage = false;
                    if (App.getContext().getErrorCode() != 0)
                        ((MainActivity) getActivity()).checkHomeUrl();
                    else
                        webView.reload();
                }
            });
            // Passing null still marks the view clickable, so touches on the error view are
            // consumed instead of reaching views beneath it.
            mErrorView.setOnClickListener(null);
        }
    }
}
