/*
 * A process-wide singleton that holds the SSO state: the URL config list, the current token, the
 * registered account provider and the pending auth callback. init must run first, because it
 * stores the Context that accountAuth starts activities from. It also fills the config list from
 * local app config or a bundled asset, or from a remote fetch that falls back to local on failure.
 * A URL is intercepted when it starts with a config's urlPrefix and lacks that config's check
 * parameter; ssoLogin then hands it to SSOController. accountAuth stores its callback for
 * getAuthCallback and starts AuthConfirmActivity, whose success and failure broadcasts
 * registerAuthReceiver listens for.
 */
package com.alibaba.jupiter.extension.sso;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.account.IUserManagerService;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.foundation.ApplicationAgent;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.jupiter.extension.sso.auth.AuthConfirmActivity;
import com.alibaba.jupiter.extension.sso.bean.ConfigItem;
import com.alibaba.jupiter.extension.tool.FileUtil;
import com.alibaba.jupiter.extension.tool.UserTools;

import java.util.ArrayList;
import java.util.List;

/**
 * SSO service implementation
 */

public class SSOServiceManager implements ISSOService {
    private static final String TAG = SSOServiceManager.class.getSimpleName();
    /**
     * Performs the remote config fetch and the actual ticket login.
     */
    SSOController mSsoController = new SSOController();
    /**
     * Empty until a config source loads, so shouldIntercept returns false until then; order
     * decides which prefix wins.
     */
    List<ConfigItem> mConfigList = new ArrayList<>();
    /**
     * Set only by init; accountAuth builds and starts its Intent from it.
     */
    Context mContext;
    /**
     * Only the latest accountAuth callback is kept; a second call before the first completes
     * replaces it.
     */
    IAuthCallback mIAuthCallback;
    /**
     * Held in memory only; a non-empty value is what isLogin reports as logged in.
     */
    private String token;
    ISSOAccountProvider ssoAccountProvider;

    private SSOServiceManager() {
    }

    @Override
    public void registerAccountProvider(ISSOAccountProvider ssoAccountProvider) {
        this.ssoAccountProvider = ssoAccountProvider;
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        JSONObject jupiterConfig = (JSONObject) AppConfig.getConfig("Jupiter");
        // Without a Jupiter entry the local path reads the backup file.
        boolean useLocal = null == jupiterConfig || jupiterConfig.getBooleanValue("useLocalSSOConfig");
        GLog.i(TAG, "useLocalSSOConfig = " + useLocal);
        if (useLocal) {
            initConfigFromLocal();
        } else {
            mSsoController.fetchSsoConfig(new ISSOConfigCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // A missing "data" key gives null, which initConfigWithJSONArray ignores
                        // without falling back; only a thrown exception, such as from a null
                        // result, reaches the local fallback.
                        JSONArray jsonArray = result.getJSONArray("data");
                        initConfigWithJSONArray(jsonArray);
                    } catch (Exception e) {
                        GLog.e(TAG, e.getMessage());
                        initConfigFromLocal();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    GLog.e(TAG, "fetchSsoConfig onFailure: " + throwable.getMessage());
                    initConfigFromLocal();
                }
            });
        }
    }

    @Override
    public boolean shouldIntercept(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        ConfigItem matchedConfig = findMatchedConfig(url);
        return shouldIntercept(matchedConfig, url);
    }

    @Override
    public void ssoLogin(String url, String token, ISSOCallback callback) {
        // Rejected only when there is no token and UserTools also reports no login; either one
        // alone lets the call proceed.
        if (TextUtils.isEmpty(token) && !UserTools.isLogin()) {
            callback.onFail(1001, "请登陆后再尝试！");
            return;
        }
        ConfigItem configItem = findMatchedConfig(url);
        if (shouldIntercept(configItem, url)) {
            mSsoController.ssoLogin(url, token, configItem, callback);
        } else {
            // Unmatched URLs, or URLs that already carry the check parameter, are returned
            // unchanged as a success.
            callback.onSuccess(url);
        }
    }

    public IAuthCallback getAuthCallback() {
        return mIAuthCallback;
    }

    public ISSOAccountProvider getSsoAccountProvider() {
        return ssoAccountProvider;
    }

    @Override
    public void accountAuth(String idcard, String name, IAuthCallback callback) {
        // The shorter overload simply passes a null public key.
        accountAuth(idcard, name, null, callback);
    }

    @Override
    public void accountAuth(String idcard, String name, String publicKey, IAuthCallback callback) {
        mIAuthCallback = callback;
        Intent intent = new Intent(mContext, AuthConfirmActivity.class);
        // Mode "2" with identity extras needs both id card and name; if either is empty, mode "1"
        // is sent with no identity extras. The public key may be null.
        if (!TextUtils.isEmpty(idcard) && !TextUtils.isEmpty(name)) {
            intent.putExtra("auth_mode", "2");
            intent.putExtra("auth_idcard", idcard);
            intent.putExtra("auth_name", name);
            intent.putExtra("auth_publickey", publicKey);
        } else {
            intent.putExtra("auth_mode", "1");
        }
        // Starting an activity from a non-Activity context requires a new task.
        if (!(mContext instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
    @Override
    public void accountAuth(String idcard, String name, int accountType, String publicKey, IAuthCallback callback) {
        mIAuthCallback = callback;
        Intent intent = new Intent(mContext, AuthConfirmActivity.class);
        if (!TextUtils.isEmpty(idcard) && !TextUtils.isEmpty(name)) {
            intent.putExtra("auth_mode", "2");
            intent.putExtra("auth_idcard", idcard);
            intent.putExtra("auth_name", name);
            intent.putExtra("auth_publickey", publicKey);
            // Unlike the four-argument overload, this one adds the account type, and only in mode
            // "2".
            intent.putExtra("account_type", accountType);
        } else {
            intent.putExtra("auth_mode", "1");
        }
        if (!(mContext instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean isLogin() {
        // Based only on the stored token, not on UserTools.isLogin, which ssoLogin also checks.
        return !TextUtils.isEmpty(token);
    }

    @Override
    public void logout() {
        // The token is cleared first, so isLogin is false even if cookie removal fails.
        token = null;
        removeCookies(ApplicationAgent.getApplication());
        IUserManagerService userManagerService = (IUserManagerService) ServiceManager.getInstance().getService(IUserManagerService.class.getName());
        if (userManagerService != null) {
            userManagerService.clearUserInfo();
        }
    }

    private void removeCookies(Context context) {
        try {
            // CookieSyncManager is created for older platforms; any Throwable is swallowed so that
            // logout still clears user info.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean shouldIntercept(ConfigItem configItem, String url) {
        // Example: with checkParamKey "ticket", a URL containing "ticket=abc" is not intercepted.
        // The test is a substring match anywhere in the URL, not only on a query key.
        return configItem != null && !url.contains(configItem.checkParamKey + "=");
    }

    private ConfigItem findMatchedConfig(String url) {
        for (ConfigItem item : mConfigList) {
            // The first matching prefix in list order wins, so an earlier, shorter prefix shadows
            // later, longer ones.
            if (url.startsWith(item.urlPrefix)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 从本地应用配置初始化，缺少配置时读取备份文件
     */
    private void initConfigFromLocal() {
        Object config = AppConfig.getConfig("Jupiter");
        if (config == null) {
            initConfigFromBackupFile();
            return;
        }
        // The local source reads the "ssoConfig" array, while the remote and backup sources read
        // "data".
        JSONArray jsonArray = ((JSONObject) config).getJSONArray("ssoConfig");
        if (jsonArray != null) {
            initConfigWithJSONArray(jsonArray);
        } else {
            initConfigFromBackupFile();
        }
    }

    private void initConfigFromBackupFile() {
        GLog.i(TAG, "initConfigFromBackupFile");
        JSONObject jsonObject = FileUtil.loadAssetJsonFile(mContext, "sso_config.json");
        // A missing asset or a missing "data" key leaves the config list as it was.
        if (jsonObject == null || !jsonObject.containsKey("data")) {
            return;
        }
        initConfigWithJSONArray(jsonObject.getJSONArray("data"));
    }

    /**
     * 根据jsonArray初始化配置参数
     */
    private void initConfigWithJSONArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        // Clearing happens only once a non-null array arrives, so a failed load keeps the previous
        // items.
        if (mConfigList.size() != 0) {
            mConfigList.clear();
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ConfigItem configItem = new ConfigItem();
            configItem.urlPrefix = jsonObject.getString("urlPrefix");
            // Each entry must have a params object; a missing one throws here, which on the remote
            // path triggers the local fallback.
            configItem.params = (JSONObject) jsonObject.getJSONObject("params").clone();
            configItem.checkParamKey = jsonObject.getString("checkParamKey");
            mConfigList.add(configItem);
        }
        GLog.i(TAG, "mConfigList = " + mConfigList);
    }

    public void registerAuthReceiver(BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AuthConfirmActivity.ACTION_AUTH_SUCCESS);
        intentFilter.addAction(AuthConfirmActivity.ACTION_AUTH_FAILURE);
        // From Android 13, dynamically registered receivers must declare export status;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApplicationAgent.getApplication().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ApplicationAgent.getApplication().registerReceiver(receiver, intentFilter);
        }
    }

    public void unregisterAuthReceiver(BroadcastReceiver receiver) {
        // Null is ignored; a receiver that was never registered makes unregisterReceiver throw
        // IllegalArgumentException.
        if (receiver != null) {
            ApplicationAgent.getApplication().unregisterReceiver(receiver);
        }
    }

    public static final SSOServiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final SSOServiceManager INSTANCE = new SSOServiceManager();
    }
}
