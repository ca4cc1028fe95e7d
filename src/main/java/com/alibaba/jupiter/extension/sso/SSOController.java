/*
 * Both calls run an API through the IZWHttpService from the service bus and parse the String
 * result as JSON. A true success flag leads to the success method; a refusal or a transport error
 * leads to the failure method. fetchSsoConfig passes on the whole answer, while ssoLogin builds
 * the redirect URL from the returned ticket.
 */
package com.alibaba.jupiter.extension.sso;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.network.IZWHttpService;
import com.alibaba.gov.android.api.network.response.ZWResponse;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.jupiter.extension.sso.api.SSOConfigApi;
import com.alibaba.jupiter.extension.sso.api.SSOServerApi;
import com.alibaba.jupiter.extension.sso.bean.ConfigItem;
import com.alibaba.jupiter.extension.tool.UserTools;

import io.reactivex.functions.Consumer;

/**
 * Talks to the SSO server: the SSO rules, and the ticket for a URL.
 */
public class SSOController {

    /**
     * Code passed to a callback's onFail when the request itself fails.
     */
    public static final int CODE_NETWORK_ERROR = -1;

    /**
     * The whole parsed answer, data included, goes to onSuccess. A refusal becomes an
     * IllegalStateException carrying the server's msg.
     */
    public void fetchSsoConfig(final ISSOConfigCallback callback) {
        httpService().execute(new SSOConfigApi()).subscribe(new Consumer<ZWResponse<?>>() {
            @Override
            public void accept(ZWResponse<?> response) throws Exception {
                JSONObject result = JSON.parseObject((String) response.getResult());
                // getBooleanValue reads a missing success field as false, so such an answer counts
                // as a refusal.
                if (result.getBooleanValue("success")) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(new IllegalStateException("SSO config refused: " + result.getString("msg")));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                callback.onFailure(throwable);
            }
        });
    }

    /**
     * Without a token the signed-in user's is sent. The ticket goes into the URL under the item's
     * checkParamKey; a refusal carries the server's code (1001 not logged in, 1002 not authorised,
     * 1003 login expired).
     */
    public void ssoLogin(final String url, String token, final ConfigItem configItem, final ISSOCallback callback) {
        // A null or empty token falls back to the signed-in user's token, which is itself null
        // when nobody is signed in.
        String loginToken = TextUtils.isEmpty(token) ? UserTools.getToken() : token;
        // The rule's params are forwarded to the server unchanged.
        JSONObject body = new JSONObject().fluentPut("url", url).fluentPut("token", loginToken).fluentPut("params", configItem.params);
        httpService().execute(new SSOServerApi("/sso/login", body)).subscribe(new Consumer<ZWResponse<?>>() {
            @Override
            public void accept(ZWResponse<?> response) throws Exception {
                JSONObject result = JSON.parseObject((String) response.getResult());
                if (result.getBooleanValue("success")) {
                    String ticket = result.getJSONObject("data").getString("ticket");
                    // Example: a URL ending in ?x=1 with checkParamKey "ticket" and ticket T
                    // becomes …?x=1&ticket=T, with T encoded.
                    callback.onSuccess(Uri.parse(url).buildUpon().appendQueryParameter(configItem.checkParamKey, ticket).build().toString());
                } else {
                    callback.onFail(result.getIntValue("code"), result.getString("msg"));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A transport error has no server code, so CODE_NETWORK_ERROR is passed together
                // with the throwable's message.
                callback.onFail(CODE_NETWORK_ERROR, throwable.getMessage());
            }
        });
    }

    /**
     * The HTTP service is looked up again on every call.
     */
    private static IZWHttpService httpService() {
        return (IZWHttpService) ServiceManager.getInstance().getService(IZWHttpService.class.getName());
    }
}
