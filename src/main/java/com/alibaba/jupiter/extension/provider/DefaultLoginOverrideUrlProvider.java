/*
 * Intercepts WebView loads of URLs that the SSO service claims and tries an SSO login. Depending
 * on the failure code it falls back to native login, to account authorisation, or to reloading the
 * original URL. Results never come back through the return value: a page to load is posted later
 * as a LoadUrlEvent on the default EventBus, and some failures post a JupiterEvent with code 10010
 * and an empty payload. The SSO and login services are looked up from ServiceManager on each call.
 */
package com.alibaba.jupiter.extension.provider;

import android.util.Log;

import com.ali.zw.jupiter.message.JupiterEvent;
import com.ali.zw.jupiter.message.LoadUrlEvent;
import com.ali.zw.mvp.jupiter.api.provider.IJupiterOverrideUrlProvider;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.account.UserInfo;
import com.alibaba.gov.android.api.login.ILoginCallback;
import com.alibaba.gov.android.api.login.ILoginService;
import com.alibaba.gov.android.foundation.ApplicationAgent;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.jupiter.extension.sso.IAuthCallback;
import com.alibaba.jupiter.extension.sso.ISSOCallback;
import com.alibaba.jupiter.extension.sso.ISSOService;

import org.greenrobot.eventbus.EventBus;

public class DefaultLoginOverrideUrlProvider implements IJupiterOverrideUrlProvider {
    private static final String TAG = "DefaultLogin";

    @Override
    public boolean shouldOverrideUrlLoading(String url, Page page) {
        // Looked up on every call. A null service means nothing is intercepted, and the false
        // result lets the WebView load the URL itself.
        ISSOService ssoService = (ISSOService) ServiceManager.getInstance().getService(ISSOService.class.getName());
        Log.e(TAG, "拦截前，url：" + url);
        if (ssoService != null) {
            // Only URLs the SSO service claims are handled here. Every other URL gets false, so
            // normal navigation goes on.
            if (ssoService.shouldIntercept(url)) {
                Log.e(TAG, "命中拦截，url：" + url);
                // The token argument is null here. MultiportAccountAuthProvider instead passes the
                // gsid it gets from accountAuth.
                ssoService.ssoLogin(url, null, new ISSOCallback() {
                    @Override
                    public void onSuccess(String redirectUrl) {
                        Log.e(TAG, "ssoLogin成功，url：" + url + "\n redirectUrl:" + redirectUrl);
                        // The page is reloaded with the redirect URL the SSO service returned, not
                        // the original url. The event carries the page so the subscriber loads it
                        // in the right place.
                        EventBus.getDefault().post(new LoadUrlEvent(page, redirectUrl));
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        Log.e(TAG, "ssoLogin失败，url：" + url);
                        // Example: code 1001 or 1003 runs native login and then reloads url. Code
                        // 1002 runs authorisation and reloads url if it succeeds. Any other code
                        // reloads the original url at once.
                        switch (errorCode) {
                            case 1001:
                            case 1003:
                                // 未登录需要登录
                                startLogin(url, page);
                                break;
                            // Uses the short accountAuth overload, with null for both identity
                            // arguments and no account type or public key.
                            case 1002:
                                // 未授权，先授权再加载
                                ssoService.accountAuth(null, null, new IAuthCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        Log.e(TAG, "授权成功，加载url：" + url);
                                        EventBus.getDefault().post(new LoadUrlEvent(page, url));
                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorMsg) {
                                        Log.e(TAG, "授权失败，关闭：");
                                        // Only an authorisation failure with code 1002 posts the
                                        // 10010 JupiterEvent. Other codes are logged and nothing
                                        // is posted.
                                        if (errorCode == 1002) {
                                            EventBus.getDefault().post(new JupiterEvent(10010, ""));
                                        }
                                    }
                                });
                                break;
                            default:
                                GLog.e(TAG, "SSO登录失败，将会加载H5登录授权页。");
                                Log.e(TAG, "未知错误，加载 url：" + url);
                                EventBus.getDefault().post(new LoadUrlEvent(page, url));
                                break;
                        }
                    }
                });
                // True cancels the WebView's own navigation right away. What gets loaded is
                // decided later by the async callbacks above.
                return true;
            }
        }
        return false;
    }

    /**
     * Logs in with the application context. On success it reloads the same url in the same page,
     * and on any error it posts the 10010 JupiterEvent. If no login service is registered, nothing
     * is posted at all.
     */
    private void startLogin(final String url, final Page page) {
        ILoginService loginService = (ILoginService) ServiceManager.getInstance().getService(ILoginService.class.getName());
        if (loginService != null) {
            loginService.login(ApplicationAgent.getApplication(), new ILoginCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    EventBus.getDefault().post(new LoadUrlEvent(page, url));
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    EventBus.getDefault().post(new JupiterEvent(10010, ""));
                }
            });
        }
    }
}
