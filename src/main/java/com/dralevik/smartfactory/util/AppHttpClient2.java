/*
 * Runs GET and POST calls, each on a new thread, and sends the result to a Handler supplied by the
 * caller. The varargs get also sends and stores cookies through CookieManagerUtil. For url-check
 * requests it sets App's home url, if none is set yet, to whichever of the status entity's two
 * home urls matches the host and port that answered. Each RestTemplate here is built without a
 * request factory, so AppHttpClient's timeouts do not apply.
 */
package com.dralevik.smartfactory.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dralevik.smartfactory.App;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Thread per request like AppHttpClient, but results go to a Handler supplied by the caller. Success
 * gives what 0 with the body. Any exception gives what -1 with a null obj.
 */
public class AppHttpClient2 {
    /**
     * The 0 resolves to the varargs overload, so this path also goes through the cookie and
     * url-check handling.
     */
    public static <T> void get(String url, final Handler handler, final Class<T> responseType) {
        get(url, handler, responseType, 0);
    }

    public static <T> void get(final String url, final Handler handler,
                               final Class<T> responseType, final Map<String, ?> urlVariables) {
        // The caller's Handler decides which thread handles the result message.
        new Thread(new Runnable() {
            public void run() {
                try {
                    RestTemplate restTemplate = new RestTemplate();

                    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());

                    Object object = restTemplate.getForObject(url, responseType, urlVariables);
                    handler.sendMessage(buildMessage(object, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("dddd", String.valueOf(e.getMessage()));
                    handler.sendMessage(buildMessage(null, -1));
                }

            }
        }).start();
    }

    public static <T> void get(final String url, final Handler handler, final Class<T> responseType, final Object... urlVariables) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpHeaders headers = new HttpHeaders();
                    // When a cookie is stored for this url, it is sent with the request and the
                    // thread first waits 2 seconds.
                    String cookie = CookieManagerUtil.getCookie(url);
                    if (cookie != null) {
                        headers.add("Cookie", cookie);
                        Thread.sleep(2000);
                    }

                    HttpEntity<String> entity = new HttpEntity<String>(headers);

                    RestTemplate restTemplate = new RestTemplate();

                    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                    // exchange is used instead of getForObject because it exposes the response
                    // headers that the cookie step needs.
                    ResponseEntity<T> response = restTemplate.exchange(url, HttpMethod.GET, entity,
                           responseType, urlVariables);

                    // Every Set-Cookie value is stored against this url, so later calls to the
                    // same url send it back.
                    if (response.getHeaders().containsKey("Set-Cookie")) {
                        List<String> values = response.getHeaders().get("Set-Cookie");
                        for(String value:values)
                        {
                            CookieManagerUtil.setCookie(url, value);
                        }
                    }

                    // a successful url check picks whichever configured home url answered first
                    if (url.contains("urlcheck")) {

                        // The class lock serializes concurrent url checks. The first matching
                        // response, seen while the home url is empty, sets it, and later ones find
                        // it non-empty and skip.
                        synchronized (AppHttpClient2.class) {
                            if (App.getContext().getHome_url().length() == 0) {
                                URL oCurrentUrl = new URL(url);
                                URL oHomeUrl1 = new URL(App.getContext().getStatus().getAppHomeUrl());
                                URL oHomeUrl2 = new URL(App.getContext().getStatus().getAppHomeUrl2());

                                if (oCurrentUrl.getHost().contains(oHomeUrl1.getHost()) &&
                                        oCurrentUrl.getPort() == oHomeUrl1.getPort()) {
                                    App.getContext().setHome_url(App.getContext().getStatus().getAppHomeUrl());
                                }

                                // When both home urls match, this check runs second and home url 2
                                // is kept.
                                if (oCurrentUrl.getHost().contains(oHomeUrl2.getHost()) &&
                                        oCurrentUrl.getPort() == oHomeUrl2.getPort()) {
                                    App.getContext().setHome_url(App.getContext().getStatus().getAppHomeUrl2());
                                }
                            }
                        }
                    }
                    // The body is sent only after the cookie and home-url steps. An exception in
                    // either step, such as a malformed home url, gives what -1 even though the
                    // request itself succeeded.
                    handler.sendMessage(buildMessage(response.getBody(), 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("dddd", String.valueOf(e.getMessage()));
                    handler.sendMessage(buildMessage(null, -1));
                }

            }
        }).start();
    }

    /**
     * The 0 selects the varargs post as a single URI variable.
     */
    public static <T> void post(final String url, final Object request, final Handler handler,
                                final Class<T> responseType) {
        post(url, request, handler,  responseType, 0);
    }

    public static <T> void post(final String url, final Object request, final Handler handler,
                                final Class<T> responseType, final Map<String, ?> uriVariables) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    RestTemplate restTemplate = new RestTemplate();

                    restTemplate.getMessageConverters().add(new
                            MappingJacksonHttpMessageConverter());
                    // Posts send no stored cookie and store none from the response.
                    Object object = restTemplate.postForObject(url, request, responseType, uriVariables);
                    handler.sendMessage(buildMessage(object, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(buildMessage(null, -1));
                }

            }
        }).start();
    }

    public static <T> void post(final String url, final Object request, final Handler handler,
                                final Class<T> responseType, final Object... uriVariables) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    RestTemplate restTemplate = new RestTemplate();

                    restTemplate.getMessageConverters().add(new
                            MappingJacksonHttpMessageConverter());
                    Object object = restTemplate.postForObject(url, request, responseType, uriVariables);
                    handler.sendMessage(buildMessage(object, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(buildMessage(null, -1));
                }

            }
        }).start();
    }

    /**
     * Builds the same message layout as AppHttpClient: what 0 or -1, the body or null in obj, and
     * a fixed bundle text.
     */
    private static Message buildMessage(Object o, int statusWhat) {
        Bundle data = new Bundle();
        data.putString("value", "请求结果");
        Message msg = new Message();
        msg.setData(data);
        msg.what = statusWhat;
        msg.obj = o;
        return msg;
    }
}
