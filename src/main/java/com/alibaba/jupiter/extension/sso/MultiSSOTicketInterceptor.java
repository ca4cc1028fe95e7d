/*
 * Adds an SSO ticket to a URL before it is opened. For URLs on one fixed host whose path has an
 * app id segment, intercept requests a ticket for that app id with the given token. On success the
 * ticketId is put into the query, replacing an existing value or being added first. In the other
 * cases (other host, no app id, unsuccessful response, parse error or request error), a non-null
 * callback receives the URL unchanged.
 */
package com.alibaba.jupiter.extension.sso;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.network.IZWHttpService;
import com.alibaba.gov.android.api.network.response.ZWResponse;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.jupiter.extension.sso.api.SSOTicketApi;

import io.reactivex.functions.Consumer;

import java.util.Set;

public class MultiSSOTicketInterceptor {


    public interface UrlCallback {
        public void onUrl(String url);
    }

    public static void intercept(final String url, String token, final UrlCallback callback) {
        GLog.e("MultiSSOTicketInterceptor", "url: " + url);
        // canUseNewSSOLogin already extracted the app id; it is extracted again here for the
        // request.
        if (canUseNewSSOLogin(url)) {
            String appId = getAppIdFromUrl(url);
            IZWHttpService zwHttpService = (IZWHttpService) ServiceManager.getInstance().getService(IZWHttpService.class.getName());

            // The result reaches the callback through one of the two consumers below, never
            // directly from this method.
            zwHttpService.execute(new SSOTicketApi(appId, token))
                    .subscribe(new Consumer<ZWResponse<?>>() {
                        @Override
                        public void accept(ZWResponse<?> response) throws Exception {
                            //请求成功时的回调
                            try {
                                JSONObject responseResult = JSON.parseObject((String) response.getResult());
                                // A missing "success" field or "data" object throws here, and the
                                // catch below then falls back to the original URL.
                                if (responseResult != null && responseResult.getBoolean("success")) {
                                    String ticketId = responseResult.getJSONObject("data").getString("ticketId");
                                    String destUrl = setOrReplaceTicketId(url, ticketId);
                                    if (callback != null) {
                                        callback.onUrl(destUrl);
                                    }
                                } else if (callback != null) {
                                    callback.onUrl(url);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onUrl(url);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            //异常回调
                            if (callback != null) {
                                callback.onUrl(url);
                            }
                        }
                    });

        } else {
            if (callback != null) {
                callback.onUrl(url);
            }
        }
    }


    /**
     * True only for a non-empty URL whose host equals the fixed host, ignoring case, and that has
     * a non-empty sixth segment.
     */
    public static boolean canUseNewSSOLogin(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (!"mapi.zjzwfw.gov.cn".equalsIgnoreCase(host)) {
            return false;
        }
        return !TextUtils.isEmpty(getAppIdFromUrl(url));
    }

    /**
     * 去掉"://"后按"/"分割，取第6段作为appId
     */
    private static String getAppIdFromUrl(String url) {
        try {
            String temp = url.replaceFirst("://", "");
            String[] arr = temp.split("/");
            if (arr.length < 6) {
                return "";
            }
            return arr[5];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * An empty URL yields "" rather than the URL itself.
     */
    private static String setOrReplaceTicketId(String url, String ticketId){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        Uri uri = Uri.parse(url);
        String oldTicketId = uri.getQueryParameter("ticketId");
        if(!TextUtils.isEmpty(oldTicketId)){//替换
            return setOrReplaceUriParameter(url, "ticketId", ticketId, true);
        }else {//在queryString第一位添加新的ticketId参数
            return setOrReplaceUriParameter(url, "ticketId", ticketId, false);
        }
    }

    /**
     * @param isReplace true-替换新值；false-添加到第一位
     */
    private static String setOrReplaceUriParameter(String url, String key, String newValue, boolean isReplace){
        if(TextUtils.isEmpty(url)){
            return url;
        }
        Uri uri = Uri.parse(url);
        Set<String> paramKeys = uri.getQueryParameterNames();
        // The query is rebuilt from scratch; scheme, host, path and fragment are kept from the
        // parsed URI.
        Uri.Builder uriBuilder = uri.buildUpon().clearQuery();
        if(isReplace){
            for (String paramKey : paramKeys) {
                // Parameters with an empty name are dropped from the rebuilt query.
                if(TextUtils.isEmpty(paramKey)){
                    continue;
                }
                // getQueryParameter returns only the first value, so a repeated key such as
                // "a=1&a=2" comes out as a single "a=1".
                String paramValue = paramKey.equals(key) ? newValue : uri.getQueryParameter(paramKey);
                uriBuilder.appendQueryParameter(paramKey, paramValue);
            }
        }else{
            // Example: "?x=1" with ticket T becomes "?ticketId=T&x=1".
            uriBuilder.appendQueryParameter(key, newValue);
            for (String paramKey : paramKeys) {
                if(TextUtils.isEmpty(paramKey)){
                    continue;
                }
                uriBuilder.appendQueryParameter(paramKey, uri.getQueryParameter(paramKey));
            }
        }
        return uriBuilder.build().toString();
    }
}
