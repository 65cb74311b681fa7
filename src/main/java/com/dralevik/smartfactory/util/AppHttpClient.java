/*
 * Runs Spring RestTemplate GET and POST calls, each on a new thread, and hands the outcome to a
 * DataCallBack through a Handler created on the calling thread. Each call builds its own
 * RestTemplate over a shared request factory chosen by SDK level, with a Jackson JSON converter
 * appended. Success delivers what 0 with the converted body in obj, and any exception delivers
 * what -1 with a null obj. Results arrive only after the method has returned, so callers must act
 * inside the callback.
 */
package com.dralevik.smartfactory.util;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class AppHttpClient {
    private static final String TAG = "RestTemplateManager";
    private static HttpHeaders httpHeaders = new HttpHeaders();

    private static SimpleClientHttpRequestFactory simpleFactory = new SimpleClientHttpRequestFactory();
    private static HttpComponentsClientHttpRequestFactory httpComponentsFactory;

    /**
     * Values are in milliseconds: a 30 s connect timeout and a 15 s read timeout. The static block
     * applies them to both factories.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 15000;

    static {
        simpleFactory.setConnectTimeout(CONNECT_TIMEOUT);
        simpleFactory.setReadTimeout(READ_TIMEOUT);

        httpComponentsFactory = new HttpComponentsClientHttpRequestFactory();
        httpComponentsFactory.setConnectTimeout(CONNECT_TIMEOUT);
        httpComponentsFactory.setReadTimeout(READ_TIMEOUT);
    }

    private static void setHttpHeaders(String
                                               verify){
        httpHeaders.add("verify", verify);
    }

    /**
     * SDK 9 and above get the HttpURLConnection-based simple factory, and older devices get the
     * Apache HttpComponents factory.
     */
    private static ClientHttpRequestFactory getResquestFactory() {
        if (Build.VERSION.SDK_INT >= 9) {
            return simpleFactory;
        } else {
            return httpComponentsFactory;
        }}

    /**
     * The literal 0 resolves to the varargs overload, which receives it as a single URI variable.
     */
    public static <T> void get(String url, final DataCallBack dataCallBack, final Class<T> responseType) {
        get(url, dataCallBack, responseType, 0);
    }

    public static <T> void get(final String url, final DataCallBack dataCallBack,
                               final Class<T> responseType, final Map<String, ?> urlVariables) {
        // The Handler binds to the looper of the thread that calls get, so the callback runs
        // there. Calling get from a thread with no looper throws before any request starts.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (dataCallBack != null)
                    dataCallBack.onDataCallBack(msg);
            }
        };

        new Thread(new Runnable() {
            public void run() {
                try {
                    RestTemplate restTemplate = new RestTemplate(getResquestFactory());
                    // The Jackson converter is added after the defaults on every new RestTemplate,
                    // so JSON responses can be read into responseType.
                    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                    Object object = restTemplate.getForObject(url, responseType, urlVariables);
                    handler.sendMessage(buildMessage(object, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors are printed and turned into a what -1 message. They never propagate
                    // to the caller.
                    handler.sendMessage(buildMessage(null, -1));
                }
            }
        }).start();
    }

    public static <T> void get(final String url, final DataCallBack dataCallBack,
                               final Class<T> responseType, final Object... urlVariables) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (dataCallBack != null)
                    dataCallBack.onDataCallBack(msg);
            }
        };

        new Thread(new Runnable() {
            public void run() {
                try {
                    RestTemplate restTemplate = new RestTemplate(getResquestFactory());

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

    /**
     * As with get, the 0 selects the varargs overload as one URI variable.
     */
    public static <T> void post(final String url, final Object request, final DataCallBack dataCallBack,
                                final Class<T> responseType) {
        post(url, request, dataCallBack, responseType,0);
    }

    public static <T> void post(final String url, final Object request, final DataCallBack dataCallBack,
                                final Class<T> responseType, final Map<String, ?> uriVariables) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (dataCallBack != null)
                    dataCallBack.onDataCallBack(msg);
            }
        };

        new Thread(new Runnable() {
            public void run() {
                try {
                    RestTemplate restTemplate = new RestTemplate(getResquestFactory());
                    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                    // postForObject sends request as the body and converts the response into
                    // responseType. urlVariables fill any placeholders in url.
                    Object object = restTemplate.postForObject(url, request, responseType, uriVariables);
                    handler.sendMessage(buildMessage(object, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(buildMessage(null, -1));
                }
            }
        }).start();
    }

    public static <T> void post(final String url, final Object request, final DataCallBack dataCallBack,
                                final Class<T> responseType, final Object... uriVariables) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (dataCallBack != null)
                    dataCallBack.onDataCallBack(msg);
            }
        };

        new Thread(new Runnable() {
            public void run() {
                try {
                    RestTemplate restTemplate = new RestTemplate(getResquestFactory());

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
     * Each message carries a fixed text under "value" in its bundle. Receivers tell results apart
     * only by what (0 or -1) and obj.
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

    /**
     * Implemented by callers. It is invoked on the Handler's thread with the message built by
     * buildMessage.
     */
    public interface DataCallBack {
        public void onDataCallBack(Message msg);
    }
}
