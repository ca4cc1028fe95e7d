/*
 * The intent's auth_mode decides what is shown and sent: mode "2" shows and sends the person's
 * name and masked ID number, while any other mode uses the signed-in account's token. Confirm
 * posts to /sso/auth through SSOServerApi. Cancel, Back and any failure end in onFail, and success
 * ends in onSuccess. Both tell the auth callback held by SSOServiceManager when one is set,
 * broadcast the result within this package, and finish the activity.
 */
package com.alibaba.jupiter.extension.sso.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.network.IZWHttpService;
import com.alibaba.gov.android.api.network.response.ZWResponse;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.jupiter.extension.R;
import com.alibaba.jupiter.extension.sso.IAuthCallback;
import com.alibaba.jupiter.extension.sso.SSOController;
import com.alibaba.jupiter.extension.sso.SSOServiceManager;
import com.alibaba.jupiter.extension.sso.api.SSOServerApi;
import com.alibaba.jupiter.extension.tool.UserTools;

import io.reactivex.functions.Consumer;

/**
 * Asks the user to confirm the account authorisation, sends it, and reports the answer to the
 * SSO service's auth callback and as an in-app broadcast; then closes.
 */
public class AuthConfirmActivity extends Activity {

    public static final String ACTION_AUTH_SUCCESS = "ACTION_AUTH_SUCCESS";
    public static final String ACTION_AUTH_FAILURE = "ACTION_AUTH_FAILURE";
    /**
     * Cancellation by the user is reported with this code, the server's code for not authorised.
     */
    private static final int CODE_NOT_AUTHORISED = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jupiter_auth_confirm_layout);
        Intent intent = getIntent();
        TextView accountTv = findViewById(R.id.jupiter_auth_tv_account);
        if ("2".equals(intent.getStringExtra("auth_mode"))) {
            String idCard = intent.getStringExtra("auth_idcard");
            accountTv.setText(getString(R.string.jupiter_auth_person, intent.getStringExtra("auth_name"),
                    idCard.replaceAll("(?<=.{3}).(?=.{4})", "*")));
        } else {
            accountTv.setText(R.string.jupiter_auth_signed_in_account);
        }
        findViewById(R.id.jupiter_auth_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from sending another request while the
                // first is pending.
                v.setEnabled(false);
                requestAuth();
            }
        });
        findViewById(R.id.jupiter_auth_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling is reported as a refusal, with a local message instead of a server
                // one.
                onFail(CODE_NOT_AUTHORISED, getString(R.string.jupiter_auth_cancelled));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is handled like Cancel, so the caller receives an answer instead of the screen
        // simply closing.
        onFail(CODE_NOT_AUTHORISED, getString(R.string.jupiter_auth_cancelled));
    }

    private void requestAuth() {
        Intent intent = getIntent();
        JSONObject body = new JSONObject();
        // The mode is sent as received. Only "2" selects the ID-number branch; any other value, or
        // none, sends the token.
        body.put("mode", intent.getStringExtra("auth_mode"));
        if ("2".equals(intent.getStringExtra("auth_mode"))) {
            body.put("idcard", intent.getStringExtra("auth_idcard"));
            body.put("name", intent.getStringExtra("auth_name"));
            body.put("publicKey", intent.getStringExtra("auth_publickey"));
            // Without the extra the account type is 1, the person type.
            body.put("accountType", intent.getIntExtra("account_type", 1));
        } else {
            // The token is null when nobody is signed in.
            body.put("token", UserTools.getToken());
        }
        IZWHttpService httpService = (IZWHttpService) ServiceManager.getInstance().getService(IZWHttpService.class.getName());
        httpService.execute(new SSOServerApi("/sso/auth", body)).subscribe(new Consumer<ZWResponse<?>>() {
            @Override
            public void accept(ZWResponse<?> response) throws Exception {
                JSONObject result = JSON.parseObject((String) response.getResult());
                if (result.getBooleanValue("success")) {
                    onSuccess(result.getJSONObject("data"));
                } else {
                    // A server refusal passes on its own code and msg.
                    onFail(result.getIntValue("code"), result.getString("msg"));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onFail(SSOController.CODE_NETWORK_ERROR, throwable.getMessage());
            }
        });
    }

    private void onSuccess(JSONObject data) {
        IAuthCallback callback = SSOServiceManager.getInstance().getAuthCallback();
        if (null != callback) {
            callback.onSuccess(data);
        }
        // setPackage limits the broadcast to receivers in this app. gsid and userid are copied
        // from the answer's data.
        sendBroadcast(new Intent(ACTION_AUTH_SUCCESS).setPackage(getPackageName())
                .putExtra("gsid", data.getString("gsid")).putExtra("userid", data.getString("userid")));
        // Finishing comes after both reports, so the callback and the broadcast go out before the
        // screen closes.
        finish();
    }

    private void onFail(int code, String msg) {
        IAuthCallback callback = SSOServiceManager.getInstance().getAuthCallback();
        if (null != callback) {
            callback.onFail(code, msg);
        }
        sendBroadcast(new Intent(ACTION_AUTH_FAILURE).setPackage(getPackageName())
                .putExtra("code", code).putExtra("msg", msg));
        finish();
    }
}
