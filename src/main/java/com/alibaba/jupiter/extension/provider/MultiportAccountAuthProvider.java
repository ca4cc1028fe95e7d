/*
 * Handles WebView URL loads in two steps. First it writes token, platform and account-type cookies
 * for the portal domain. Then, for URLs the SSO service claims, it runs account authorisation to
 * get a gsid token and makes an SSO login with that token. The token is stored in the
 * SSOServiceManager singleton, so the cookie written for a later URL carries the token from the
 * last successful authorisation. A successful login posts the redirect URL as a LoadUrlEvent, and
 * failures are only logged.
 */
package com.alibaba.jupiter.extension.provider;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ali.zw.jupiter.message.LoadUrlEvent;
import com.ali.zw.mvp.jupiter.api.provider.IJupiterOverrideUrlProvider;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.foundation.ApplicationAgent;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.jupiter.extension.sso.IAuthCallback;
import com.alibaba.jupiter.extension.sso.ISSOAccountProvider;
import com.alibaba.jupiter.extension.sso.ISSOCallback;
import com.alibaba.jupiter.extension.sso.ISSOService;
import com.alibaba.jupiter.extension.sso.SSOServiceManager;

import org.greenrobot.eventbus.EventBus;

public class MultiportAccountAuthProvider implements IJupiterOverrideUrlProvider {
    private static final String TAG = MultiportAccountAuthProvider.class.getSimpleName();

    // 1 - 个人，2 - 法人，默认为个人
    private int accountType = 1;

    @Override
    public boolean shouldOverrideUrlLoading(String url, Page page) {
        GLog.e(TAG, "MultiportAccountAuthProvider shouldOverrideUrlLoading: " + url);
        final ISSOService ssoService = (ISSOService) ServiceManager.getInstance().getService(ISSOService.class.getName());
        if (ssoService == null) {
            GLog.e(TAG, "ssoService is null");
            return false;
        }

        ISSOAccountProvider ssoAccountProvider = SSOServiceManager.getInstance().getSsoAccountProvider();
        if (ssoAccountProvider != null) {
            // accountType is a field that outlives the call. When no account provider is
            // registered, the last value read is reused, or 1 before any read, for both the cookie
            // and accountAuth.
            accountType = ssoAccountProvider.getAccountType();
        }
        // Cookies are written before the intercept decision, so they are also written for URLs
        // that are not intercepted. syncCookie itself skips hosts outside the portal domain.
        syncCookie(url, SSOServiceManager.getInstance().getToken(), accountType);
        if (ssoService.shouldIntercept(url)) {
            GLog.w(TAG, "ssoService intercept: " + url);
            // These stay null when there is no account provider, and they are passed to
            // accountAuth that way.
            String userName = null;
            String idNumber = null;
            String pubKey = null;
            if (ssoAccountProvider != null) {
                userName = ssoAccountProvider.getUserName();
                idNumber = ssoAccountProvider.getIdCard();
                pubKey = ssoAccountProvider.getPublicKey();
            }
            ssoService.accountAuth(idNumber, userName, accountType, pubKey, new IAuthCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The gsid from the auth result is stored and also passed straight to
                    // ssoLogin. This login therefore uses the newly issued token, not the one
                    // already written into the cookie above.
                    String token = result.getString("gsid");
                    SSOServiceManager.getInstance().setToken(token);
                    GLog.e(TAG, "ssoLogin onSuccess, token received");
                    ssoService.ssoLogin(url, token, new ISSOCallback() {
                        @Override
                        public void onSuccess(String redirectUrl) {
                            GLog.e(TAG, "ssoLogin onSuccess, url = " + redirectUrl);
                            EventBus.getDefault().post(new LoadUrlEvent(page, redirectUrl));
                        }

                        // On failure this only logs and posts no event.
                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            GLog.e(TAG, "ssoLogin onFail, errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    GLog.e(TAG, "accountAuth onFail, errorCode " + errorCode + ", errorMsg = " + errorMsg);
                }
            });
            // True cancels the WebView's own load. The page is reloaded only if both async steps,
            // authorisation and then SSO login, succeed.
            return true;
        }
        return false;
    }

    /**
     * Writes three cookies for url, each scoped to the portal domain with path /: the gsid token,
     * platform h5, and the account type. A null token is concatenated as the text "null".
     */
    private void syncCookie(String url, String token, int accountType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!isCookieDomainHost(url)) {
            return;
        }

        // createInstance must run before CookieSyncManager.getInstance() is used on older Android
        // releases, so it is called on each sync.
        CookieSyncManager.createInstance(ApplicationAgent.getApplication());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "C_zj_gsid=" + token + ";Domain=zjzwfw.gov.cn;Path=/");

        String platform = "C_zj_platform=h5;Domain=zjzwfw.gov.cn;Path=/";
        cookieManager.setCookie(url, platform);

        String accountTypeStr = "";
        // Example: accountType 2 writes legal. A value of 1, or any other value, writes person.
        if (accountType == 2) {
            accountTypeStr = "C_zj_accountType= legal;Domain=zjzwfw.gov.cn;Path=/";
        } else {
            accountTypeStr = "C_zj_accountType= person;Domain=zjzwfw.gov.cn;Path=/";
        }
        cookieManager.setCookie(url, accountTypeStr);

        // From Lollipop (API 21), flush() persists the cookies. Below that, the older sync manager
        // does it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Accepts the domain itself or any subdomain of it. A host that only shares the trailing text
     * without a dot before it fails, and a URL with no host returns false.
     */
    private boolean isCookieDomainHost(String url) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Locale.ROOT keeps lowercasing independent of the device locale, for example the Turkish
        // dotted and dotless i.
        host = host.toLowerCase(java.util.Locale.ROOT);
        return host.equals("zjzwfw.gov.cn") || host.endsWith(".zjzwfw.gov.cn");
    }
}
