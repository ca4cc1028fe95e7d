/*
 * Implements the verification API by sending a login request to the /uc/login endpoint, using
 * either the bizNo from a face check or an account and password. Each method builds a request
 * object with the public key given at construction and runs it through the IZWHttpService from
 * ServiceManager. Work runs on the IO scheduler and callbacks arrive on the Android main thread.
 * The response result is parsed as JSON for onSuccess, and errors reach onFail with the exception
 * message as both code and message.
 */
package com.alibaba.jupiter.extension.provider;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.login.IVerifyAPI;
import com.alibaba.gov.android.api.network.IZWHttpService;
import com.alibaba.gov.android.api.network.response.ZWResponse;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MultiportVerifyAPI implements IVerifyAPI {
    private static final String TAG = "MultiportVerifyAPI";

    /**
     * Passed to both request builders. When it is null or empty, they send plain values with
     * encrypt false.
     */
    private String publicKey;

    private String name;

    private String idCard;

    public MultiportVerifyAPI(String name, String idCard, String publicKey) {
        this.name = name;
        this.idCard = idCard;
        this.publicKey = publicKey;
    }

    @Override
    public void verifyByFace(String bizNo, final IVerifyAPICallback callback) {
        IZWHttpService httpService = (IZWHttpService) ServiceManager.getInstance().getService(IZWHttpService.class.getName());
        // The face request identifies the user by idCard, not by name.
        httpService.execute(new ZWLoginByFaceApi(bizNo, idCard, publicKey))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ZWResponse<?>>() {
                    @Override
                    public void accept(ZWResponse<?> response) throws Exception {
                        // The result is cast to String before parsing. Under RxJava 2, an
                        // exception thrown in this consumer is routed to the error consumer below.
                        JSONObject jsonObject = (JSONObject) JSONObject.parse((String) response.getResult());
                        callback.onSuccess(jsonObject);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        GLog.e(TAG, Log.getStackTraceString(throwable));
                        // The localized message fills both the code and the message arguments, and
                        // the third argument is null.
                        callback.onFail(throwable.getLocalizedMessage(), throwable.getLocalizedMessage(), null);
                    }
                });
    }

    @Override
    public void verifyByAccount(String account, String passWord, final IVerifyAPICallback callback) {
        IZWHttpService httpService = (IZWHttpService) ServiceManager.getInstance().getService(IZWHttpService.class.getName());
        httpService.execute(new ZWLoginByAccountApi(account, passWord, publicKey))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ZWResponse<?>>() {
                    @Override
                    public void accept(ZWResponse<?> response) throws Exception {
                        // Uses String.valueOf instead of a cast, so a result of any type is turned
                        // into text before it is parsed.
                        JSONObject jsonObject = (JSONObject) JSONObject.parse(String.valueOf(response.getResult()));
                        callback.onSuccess(jsonObject);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Uses getMessage instead of getLocalizedMessage, and nothing is logged on
                        // this path.
                        callback.onFail(throwable.getMessage(), throwable.getMessage(), null);
                    }
                });
    }
}
