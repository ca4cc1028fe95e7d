/*
 * Drives an identity-code flow. Each public method builds an RxJava chain that alternates calls on
 * a CtidAuthService, which produces encoded payloads, with posts through ApiClient's service, and
 * subscribes to it at once. The method creates a result object, lets the chain's steps copy each
 * response's code, msg and usually data into it, and returns that same object, so what the caller
 * reads depends on how far the chain has run. setCtidAuthService must be called before any chain
 * reaches a CtidAuthService step, because those steps dereference mCtidAuthService when they run.
 * Every subscription goes into one CompositeDisposable. A chain either ends with an error, or a
 * filter drops a failed response and the chain ends quietly, leaving that response's code and msg
 * in the result.
 */
package com.fenvilin.library.provider.net.api.life;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import cn.anicert.lib_identify.identification.CtidAuthService;
import cn.anicert.lib_identify.identification.IctidAuthService;
import cn.anicert.lib_identify.third.CtidNum;
import cn.anicert.lib_identify.third.Result;

import com.fenvilin.library.app.Pacaya;
import com.fenvilin.library.provider.exception.Preconditions;
import com.fenvilin.library.provider.observer.SimpleObserver;
import com.fenvilin.library.provider.net.api.ApiClient;
import com.fenvilin.library.provider.net.entity.ApplyData;
import com.fenvilin.library.provider.net.entity.BaseResult;
import com.fenvilin.library.provider.net.entity.DataBean;
import com.fenvilin.library.provider.net.entity.QRApplyData;
import com.fenvilin.library.provider.net.entity.QRDownLoadApply;
import com.fenvilin.library.provider.net.entity.QRResultData;
import com.fenvilin.library.provider.net.entity.QrCardCtidData;
import com.fenvilin.library.provider.net.entity.ResultData;
import com.fenvilin.library.provider.net.entity.ResultQRStatu;
import com.fenvilin.library.provider.net.entity.SaveBaseInfo;
import com.fenvilin.library.provider.net.entity.ValidateQRResultData;
import com.fenvilin.library.provider.net.entity.local.LQRApply;
import com.fenvilin.library.provider.net.entity.local.LQRApplyCompound;
import com.fenvilin.library.provider.net.entity.local.LQRCardCtidData;
import com.fenvilin.library.provider.net.entity.local.LQRResult;
import com.fenvilin.library.provider.net.entity.local.LQRdownLoadDataApply;
import com.fenvilin.library.provider.net.entity.local.LSaveBaseInfo;
import com.fenvilin.library.provider.net.entity.local.LUpdateQrData;
import com.fenvilin.library.provider.net.entity.local.LValidateQRApply;
import com.fenvilin.library.provider.net.entity.local.LVerificateQRResult;
import com.fenvilin.library.provider.net.entity.local.wrapper.QRResultWrapper;
import com.fenvilin.library.provider.net.entity.local.wrapper.ResponseWrapper;
import com.fenvilin.library.provider.net.response.BaseHttpResponse;
import com.fenvilin.library.provider.net.response.CodePassStateResponse;
import com.fenvilin.library.utils.Base64Utils;
import com.fenvilin.library.utils.CryptoDateUtils;
import com.fenvilin.library.utils.log.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.Callable;

/**
 * One instance holds one auth service and one disposable container, and all of its requests share
 * both.
 */
public class PacayaRequest {

    /**
     * Null until setCtidAuthService runs. Chain steps read this field when they execute rather
     * than capturing it, so a replacement affects steps that have not run yet.
     */
    private CtidAuthService mCtidAuthService;
    /**
     * Collects the Disposable of every chain started here. It is created once and never
     * reassigned.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Skips null or already-disposed handles, so the container only receives subscriptions that
     * are still live when they are added.
     */
    private void attachDisposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            compositeDisposable.add(disposable);
        }
    }


    /**
     * 下载ctid信息,网证码由调用方传入
     */
    @Deprecated
    public QrCardCtidData downloadCtidInfo(final String authIdCard, final String authName, final String idCardValidStart, final String idCardValidEnd, final String netVoucherCode) {
        // organizeId and appId are read when this method is called, while the app key is read
        // again inside the steps as they run.
        String organizeId = Pacaya.getInstant().getOrganizeId();
        String appId = Pacaya.getInstant().getAppId();
        Pacaya.getInstant().getAppKey();

        // Returned to the caller as is. The steps below fill its code, msg and data as responses
        // arrive, and after any failure it keeps whatever was written last.
        final QrCardCtidData result = new QrCardCtidData();
        // defer holds back the app-key check and the download-apply post until subscription, so a
        // null key fails the chain instead of throwing from this method.
        Observable.defer(new Callable<ObservableSource<QRDownLoadApply>>() {
                    @Override
                    public ObservableSource<QRDownLoadApply> call() throws Exception {
                        Preconditions.checkNotNull(Pacaya.getInstant().getAppKey(), "appk must no  null");
                        LQRdownLoadDataApply lqRdownLoadDataApply = new LQRdownLoadDataApply("0X10", Pacaya.getInstant().getAppKey());
                        return ApiClient.getInstance().getService().postDownloadApply(lqRdownLoadDataApply);
                    }
                }).map(new Function<QRDownLoadApply, QRDownLoadApply>() {
                    @Override
                    public QRDownLoadApply apply(QRDownLoadApply qrDownLoadApply) throws Exception {
                        // The apply response's code and msg are copied before the filter, so a
                        // failed apply still reports its reason in the result.
                        result.setMsg(qrDownLoadApply.getMsg());
                        result.setCode(qrDownLoadApply.getCode());
                        return qrDownLoadApply;
                    }
                }).filter(new Predicate<QRDownLoadApply>() {
                    @Override
                    public boolean test(QRDownLoadApply qrDownLoadApply) throws Exception {
                        // A failing apply response is dropped, not raised. The chain then
                        // completes with no further requests, and the result holds the apply
                        // step's code and msg with no data.
                        return qrDownLoadApply != null && qrDownLoadApply.checkSuccess();
                    }
                })
                .map(new Function<QRDownLoadApply, LQRCardCtidData>() {
                    @Override
                    public LQRCardCtidData apply(QRDownLoadApply qrDownLoadApply) throws Exception {
                        // The argument checks only run after the download-apply request has
                        // succeeded. A null argument therefore still costs that request, and then
                        // fails the chain through Preconditions.
                        Preconditions.checkNotNull(authIdCard, "authIdCard must not be null");
                        Preconditions.checkNotNull(authName, "authName must not be null");
                        Preconditions.checkNotNull(idCardValidStart, "idCardValidStart must not be null");
                        Preconditions.checkNotNull(idCardValidEnd, "idCardValidEnd must not be null");
                        Preconditions.checkNotNull(netVoucherCode, "netVoucherCode must not be null");

                        LQRCardCtidData cardCtidData = new LQRCardCtidData();
                        // The four identity fields go through CryptoDateUtils.encryptWithAppKey,
                        // while the voucher code and app key are set as given.
                        cardCtidData.setAuthIdCard(CryptoDateUtils.encryptWithAppKey(authIdCard));
                        cardCtidData.setAuthName(CryptoDateUtils.encryptWithAppKey(authName));
                        cardCtidData.setIdCardValidStart(CryptoDateUtils.encryptWithAppKey(idCardValidStart));
                        cardCtidData.setIdCardValidEnd(CryptoDateUtils.encryptWithAppKey(idCardValidEnd));
                        cardCtidData.setNetVoucherCode(netVoucherCode);
                        cardCtidData.setAppKey(Pacaya.getInstant().getAppKey());

                        // The apply response's data supplies both the business serial and the
                        // random number that getAuthIDCardData is called with below.
                        DataBean dataBean = qrDownLoadApply.getData();
                        //业务流水号
                        cardCtidData.setBusinessSerial(dataBean.getBusinessSerialNumber());

                        IctidAuthService.IdCardData idCardData = new IctidAuthService.IdCardData(3, null, new byte[0], organizeId, appId);
                        Result<String> authIdCardResult = mCtidAuthService.
                                getAuthIDCardData(dataBean.getRandomNumber(), idCardData);
                        // A null Result becomes an empty string. A non-null Result with a null
                        // value passes that null on.
                        cardCtidData.setIdcardAuthData(authIdCardResult == null ? "" : authIdCardResult.value);
                        return cardCtidData;
                    }
                })
                .flatMap(new Function<LQRCardCtidData, ObservableSource<QrCardCtidData>>() {
                    @Override
                    public ObservableSource<QrCardCtidData> apply(LQRCardCtidData lqrCardCtidData) throws Exception {
                        // Second network call. Its response replaces the result's code, msg and
                        // data through copyCardResult.
                        return ApiClient.getInstance().getService().postCardCtid(lqrCardCtidData);
                    }
                }).subscribe(new SimpleObserver<QrCardCtidData>() {
            @Override
            public void onNext(QrCardCtidData qrCardCtidData) {
                copyCardResult(qrCardCtidData);
            }

            public void copyCardResult(QrCardCtidData qrCardCtidData) {
                result.setData(qrCardCtidData.getData());
                result.setCode(qrCardCtidData.getCode());
                result.setMsg(qrCardCtidData.getMsg());
            }

            // Every subscribe in this class overrides onSubscribed the same way, so each chain can
            // be disposed through getCompositeDisposable.
            @Override
            protected void onSubscribed(Disposable d) {
                attachDisposable(d);
            }
        });
        // Returned right after subscribe. If ApiClient's calls complete on another thread, the
        // fields may still be at their defaults when first read.
        return result;
    }

    /**
     * Verifies without a photo: photoData and authApplyRetainData are passed as null. For example,
     * checkAuthType(s, 2, r, c) reaches the mode-2 photo check with null, throws
     * IllegalArgumentException inside the chain, and leaves the result unfilled.
     */
    public ValidateQRResultData checkAuthType(final String bizSerialNum, final Integer authMode, String randomNumber, final String ctidInfo) {
        return checkAuthType(bizSerialNum, authMode, null, null, randomNumber, ctidInfo);
    }

    /**
     * 创建需要验证的二维码
     */
    public ValidateQRResultData checkAuthType(final String bizSerialNum, final Integer authMode, String photoData, String authApplyRetainData, final String randomNumber, final String ctidInfo) {

        final ValidateQRResultData result = new ValidateQRResultData();

        // Read at call time and passed in, so the verify chain uses these values even if the
        // Pacaya settings change before it runs.
        String organizeId = Pacaya.getInstant().getOrganizeId();
        String appId = Pacaya.getInstant().getAppId();
        String appKey = Pacaya.getInstant().getAppKey();
        // A fresh one-slot array receives the auth code for modes 1 and 3. Nothing here reads it
        // afterwards, so that code is only sent inside the verify request and is not returned.
        checkAuthTypeObservable(appKey, bizSerialNum, authMode, photoData, authApplyRetainData, randomNumber, appId, organizeId, ctidInfo, new String[1]).subscribe(new SimpleObserver<ValidateQRResultData>() {
            @Override
            protected void onSubscribed(Disposable d) {
                attachDisposable(d);
            }

            @Override
            public void onNext(ValidateQRResultData validateQRResultData) {
                // The result is only written here. When the chain errors, it therefore keeps its
                // initial state.
                copyValidateResult(validateQRResultData);
            }

            public void copyValidateResult(ValidateQRResultData validateQRResultData) {
                result.setData(validateQRResultData.getData());
                result.setCode(validateQRResultData.getCode());
                result.setMsg(validateQRResultData.getMsg());
            }
        });

        return result;
    }

    /**
     * 创建二维码,根据authType 创建
     *
     * @param netVoucherCode the caller's own holder; authMode 1 or 3 writes the auth code into it
     */
    private Observable<ValidateQRResultData> checkAuthTypeObservable(final String appKey, final String bizSerialNum, final Integer authMode, final String photoData, final String authApplyRetainData, final String randomNumber, final String appId, final String organizeId, final String ctidInfo, final String[] netVoucherCode) {

        // Observable.just rejects null in RxJava 2. A null appKey therefore throws from this
        // method when the chain is built, before the null check inside map can see it.
        return Observable.just(appKey)
                .map(new Function<String, LVerificateQRResult>() {
                    @Override
                    public LVerificateQRResult apply(String key) throws Exception {
                        // 检查业务端传递的参数
                        Preconditions.checkNotNull(appKey, "appKey Must not be null or empty");
                        // These checks run inside map, so a null argument fails the chain through
                        // its error path instead of throwing to the caller.
                        Preconditions.checkNotNull(bizSerialNum, "bizSerialNum Must not be null or empty");
                        Preconditions.checkNotNull(randomNumber, "randomNumber Must not be null or empty");
                        Preconditions.checkNotNull(appId, "appId Must not be null or empty");
                        Preconditions.checkNotNull(organizeId, "originId Must not be null or empty");
                        Preconditions.checkNotNull(ctidInfo, "ctidInfo Must not be null or empty");


                        // getAuthQRCodeData is called with randomNumber and this data, and its
                        // value becomes the request's idcardAuthData.
                        IctidAuthService.QRCodeData qrCodeData = new IctidAuthService.QRCodeData(ctidInfo, organizeId, appId);

                        // 获取二维码数据
                        Result<String> authQRCodeResult = mCtidAuthService.getAuthQRCodeData(randomNumber, qrCodeData);

                        // The request carries ctidInfo unchanged as qrCode. authApplyRetainData
                        // may be null, which is what the short checkAuthType overload passes.
                        LVerificateQRResult lVerificateQRResult = new LVerificateQRResult();
                        lVerificateQRResult.setIdcardAuthData(authQRCodeResult.value);
                        lVerificateQRResult.setAppKey(appKey);
                        lVerificateQRResult.setQrCode(ctidInfo);
                        lVerificateQRResult.setAuthApplyRetainData(authApplyRetainData);
                        //判断验证方式是否有解码
                        if (authMode == 1 || authMode == 3) {
                            //            	  获取临时网证码
                            int screenOrientationMode = Pacaya.getInstant().getAppScreenOrientationMode();

                            // Unboxing authMode in the mode test throws NullPointerException for a
                            // null mode, failing the chain. The auth code is computed from the
                            // same randomNumber plus the app's screen orientation mode.
                            Result<String> authCodeResult = mCtidAuthService.getAuthCodeData(randomNumber, screenOrientationMode);

                            // The code and msg are only logged. The value is used whatever the
                            // code is.
                            LogUtils.print("authCodeData-- ", authCodeResult.value + " -- code ---" + authCodeResult.code + "--msg---" + authCodeResult.msg);
                            //            	  临时网正码赋值
                            lVerificateQRResult.setAuthCode(authCodeResult.value);
                            //初始化临时网证码
                            netVoucherCode[0] = authCodeResult.value;
                        }

                        // Mode 3 passes both tests, so it needs an auth code and a non-empty
                        // photo. Mode 1 only fetches the code, mode 2 only needs the photo, and
                        // other values do neither.
                        if (authMode == 2 || authMode == 3) {
                            // Modes 2 and 3 need a photo: null or empty photoData fails the chain.
                            // The check never runs for modes 1 or other values.
                            if (TextUtils.isEmpty(photoData)) {
                                throw new IllegalArgumentException("photoData must not be null or empty");
                            }
                            lVerificateQRResult.setPhotoData(photoData);
                        }
                        // photoData is set here for every mode, so modes 1 and others send
                        // whatever was passed, null included.
                        lVerificateQRResult.setPhotoData(photoData);
                        lVerificateQRResult.setAuthMode(authMode);
                        lVerificateQRResult.setBizSerialNum(bizSerialNum);
                        return lVerificateQRResult;
                    }
                })
                .flatMap(new Function<LVerificateQRResult, ObservableSource<ValidateQRResultData>>() {
                    @Override
                    public ObservableSource<ValidateQRResultData> apply(LVerificateQRResult lVerificateQRResult) throws Exception {
                        LogUtils.print("info ---- >", lVerificateQRResult.toString());
                        // The verify post is the chain's only network call. Its response is what
                        // subscribers of the returned Observable receive.
                        return ApiClient.getInstance().getService().postVerify(lVerificateQRResult);
                    }
                });
    }

    /**
     * 扫码补码
     */
    public QRApplyData atchCodeWithQRCode(int type, String qrCode) {
        // Ends up mirroring the validate response's data, code and msg once that response arrives.
        final QRApplyData result = new QRApplyData();
        String appId = Pacaya.getInstant().getAppId();
        String appKey = Pacaya.getInstant().getAppKey();
        // qrCode only has to pass autoCode's null check and is not part of any request. type goes
        // into the LValidateQRApply body, while the auth-service apply data is built with type 1
        // whatever type is.
        autoCode(Pacaya.getInstant().getOrganizeId(), appId, appKey, type, qrCode).subscribe(new SimpleObserver<QRApplyData>() {
            @Override
            protected void onSubscribed(Disposable d) {
                attachDisposable(d);
            }

            @Override
            public void onNext(QRApplyData qrApplyData) {
                copyApplyResult(qrApplyData);
            }

            public void copyApplyResult(QRApplyData qrApplyData) {
                result.setData(qrApplyData.getData());
                result.setCode(qrApplyData.getCode());
                result.setMsg(qrApplyData.getMsg());

            }
        });
        return result;
    }


    /**
     * ctidInfo is Base64-decoded with DEFAULT flags first. Malformed input makes Base64.decode throw
     * IllegalArgumentException directly to the caller, since no Rx chain is involved here.
     */
    public Result<CtidNum> requestCtidNum(String ctidInfo) {
        // Uses the static CtidAuthService.getCtidNum, so it works before setCtidAuthService has
        // been called.
        return CtidAuthService.getCtidNum(Base64.decode(ctidInfo, Base64.DEFAULT));
    }

    /**
     * 主要ctid提供码绑定
     *
     * @param ctidInfo
     * @return
     */
    public QRResultData createAssignCodeWithCTID(String ctidInfo) {
        // The wrapper carries the returned QRResultData together with the base64 QR image that
        // later steps reuse as qrData.
        final QRResultWrapper qrResultWrapper = new QRResultWrapper(new QRResultData());
        // This request's auth code, filled by its verify step.
        final String[] netVoucherCode = new String[1];
        // Read once and captured by the steps, so the same values feed autoCode, the verify step
        // and the QR update. generateCode reads its own copies.
        String organizeId = Pacaya.getInstant().getOrganizeId();
        String appKey = Pacaya.getInstant().getAppKey();
        String appId = Pacaya.getInstant().getAppId();

        // generateCode already copies its responses' code and msg into the wrapper. If the apply
        // response fails, generateCode's filter ends the chain empty and none of the steps below
        // run.
        generateCode(ctidInfo,  qrResultWrapper)
                .flatMap(new Function<QRResultData, ObservableSource<SaveBaseInfo>>() {
                    @Override
                    public ObservableSource<SaveBaseInfo> apply(QRResultData qrResultData) throws Exception {
                        // Every stage records its response's code and msg first, so after a
                        // failure they name the step that failed. For example, a failing save
                        // response leaves the save's code and msg in the result.
                        updateResult(qrResultWrapper, qrResultData);
                        if (qrResultData.checkSuccess()) {
                            //更新数据
                            ResultData data = qrResultData.getData();
                            //更新结果
                            qrResultWrapper.getResult().setData(data);
                            // Base64Utils.analyzeBitmap turns the returned width and image stream
                            // into a base64 string. The same string is saved, then verified as
                            // ctidInfo, and finally sent in the QR update.
                            String base64Img = Base64Utils.analyzeBitmap(data.getWidth(), data.getImgStream(), 500);
                            qrResultWrapper.setQrData(base64Img);
                            return saveBaseInfo(ctidInfo, base64Img);
                        } else {
                            // The failing code and msg were already copied by updateResult. The
                            // error skips every later step.
                            return Observable.error(new IllegalArgumentException("code:" + qrResultData.getCode() + " msg:" + qrResultData.getMsg()));
                        }
                    }
                })
                .flatMap(new Function<SaveBaseInfo, ObservableSource<QRApplyData>>() {
                    @Override
                    public ObservableSource<QRApplyData> apply(SaveBaseInfo baseResult) throws Exception {
                        updateResult(qrResultWrapper, baseResult);
                        if (baseResult.checkSuccess()) {
                            // Type 1 with an empty qrCode. The empty string passes autoCode's
                            // non-null check and is never sent.
                            // A failed apply step drops the QR data, as the other failures do.
                            return autoCode(organizeId, appId, appKey, 1, "").doOnError(new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    qrResultWrapper.getResult().setData(null);
                                    qrResultWrapper.setQrData(null);
                                }
                            });
                        } else {
                            // Only data is cleared on a failed save, so qrData keeps the image
                            // while the result reports the save's failing code.
                            qrResultWrapper.getResult().setData(null);
                            return Observable.error(new IllegalArgumentException("code:" + baseResult.getCode() + " msg :" + baseResult.getMsg()));
                        }
                    }
                })
                .flatMap(new Function<QRApplyData, ObservableSource<ValidateQRResultData>>() {
                    @Override
                    public ObservableSource<ValidateQRResultData> apply(QRApplyData qrApplyData) throws Exception {
                        updateResult(qrResultWrapper, qrApplyData);
                        if (qrApplyData.checkSuccess()) {
                            LogUtils.print("qrResultDataVM:", qrResultWrapper.getQrData());
                            ApplyData data = qrApplyData.getData();
                            // authMode 1 makes the verify step fetch the auth code and store it in
                            // netVoucherCode, which the next step sends with the QR update. The
                            // base64 QR image goes in as ctidInfo, and "" as photo data is never
                            // checked for mode 1.
                            return checkAuthTypeObservable(appKey, data.getBizSerialNum(), 1, "", "", data.getRandNum(), appId, organizeId, qrResultWrapper.getQrData(), netVoucherCode);
                        } else {
                            // A failed validate-apply response clears both data and qrData before
                            // ending the chain.
                            qrResultWrapper.getResult().setData(null);
                            qrResultWrapper.setQrData(null);
                            return Observable.error(new IllegalArgumentException("code:" + qrApplyData.getCode() + " msg" + qrApplyData.getMsg()));
                        }
                    }
                })
                .flatMap(new Function<ValidateQRResultData, ObservableSource<BaseHttpResponse>>() {
                    @Override
                    public ObservableSource<BaseHttpResponse> apply(ValidateQRResultData validateQRResultData) throws Exception {

                        updateResult(qrResultWrapper, validateQRResultData);


                        // On a failed verify only data is cleared below, so qrData keeps the
                        // image.
                        if (validateQRResultData.checkSuccess()) {
                            // netVoucherCode is only filled by the verify step above, so this
                            // step must stay after it.
                            qrResultWrapper.getResult().setNetVoucherCode(netVoucherCode[0]);
                            LUpdateQrData request = new LUpdateQrData(qrResultWrapper.getQrData(), netVoucherCode[0], appKey);

                            // The nested flatMap records the update response's code and msg. A
                            // failed update is turned into an error, and the voucher code set just
                            // above is reset to an empty string.
                            return ApiClient.getInstance().getService().postUpdateQr(request).flatMap(new Function<BaseHttpResponse, ObservableSource<BaseHttpResponse>>() {
                                @Override
                                public ObservableSource<BaseHttpResponse> apply(BaseHttpResponse response) throws Exception {
                                    updateResult(qrResultWrapper, response);
                                    if (!response.checkSuccess()) {
                                        qrResultWrapper.getResult().setData(null);
                                        qrResultWrapper.getResult().setNetVoucherCode("");
                                        return Observable.error(new IllegalArgumentException("code:" + response.getCode() + " msg" + response.getMsg()));
                                    }
                                    return Observable.just(response);
                                }
                            });
                        } else {
                            //验证失败 清除数据
                            qrResultWrapper.getResult().setData(null);
                            return Observable.error(new IllegalArgumentException("code :" + validateQRResultData.getCode() + " msg:" + validateQRResultData.getMsg()));
                        }

                    }
                })
                .subscribe(new SimpleObserver<BaseHttpResponse>() {
                    @Override
                    protected void onSubscribed(Disposable d) {
                        attachDisposable(d);
                    }

                    @Override
                    public void onNext(BaseHttpResponse data) {
                        // handleResponse does nothing, so the outcome is only visible through the
                        // returned result object.
                        handleResponse(data);

                    }

                    public void handleResponse(BaseHttpResponse data) {

                    }
                });
        // Returned straight after subscribe, in the same way as the other entry points.
        return qrResultWrapper.getResult();
    }

    /**
     * Creates the service on the given Activity, replacing one made on an earlier Activity.
     */
    void setCtidAuthService(final Activity activity) {
        Preconditions.checkNotNull(activity);
        // A chain already in flight uses whichever instance is current when each of its steps
        // runs.
        mCtidAuthService = new CtidAuthService(activity);
    }

    /**
     * Same shape as the apply step in generateCode, but with apply type 1. A service result with a
     * null value or a nonzero code fails the chain with its code and msg, without any request.
     */
    private Observable<QRApplyData> autoCode(final String organizeId, final String appId, final String appKey, final int type, final String qrCode) {
        // defer holds the null checks and the getApplyData call until subscription, so their
        // failures go down the chain's error path.
        return Observable.defer(new Callable<ObservableSource<Result<String>>>() {
            @Override
            public ObservableSource<Result<String>> call() throws Exception {
                Preconditions.checkNotNull(organizeId, "organizeId must not null");
                Preconditions.checkNotNull(appKey, "appk must not null");
                Preconditions.checkNotNull(appId, "appId must not null");
                Preconditions.checkNotNull(qrCode, "qrCode must not null");
                IctidAuthService.ApplyData applyData = new IctidAuthService.ApplyData(1, organizeId, appId);

                return Observable.just(mCtidAuthService.getApplyData(applyData));
            }
        })
                .filter(new Predicate<Result<String>>() {
                    @Override
                    public boolean test(Result<String> stringResult) throws Exception {
                        // Throwing turns a null value or a nonzero code into an error. The only
                        // other outcome is true, so this filter never drops an item.
                        if (stringResult.value == null || stringResult.code != 0) {
                            throw new IllegalArgumentException("code:" + stringResult.code + " msg:" + stringResult.msg);
                        }
                        return true;
                    }
                })
                .map(new Function<Result<String>, String>() {
                    @Override
                    public String apply(Result<String> stringResult) throws Exception {
                        return stringResult.value;
                    }
                })
                .flatMap(new Function<String, ObservableSource<QRApplyData>>() {
                    @Override
                    public ObservableSource<QRApplyData> apply(String applyData) throws Exception {
                        // type passes through to the request body, while qrCode is used nowhere
                        // past the null check.
                        LValidateQRApply lValidateQRApply = new LValidateQRApply(appKey, applyData, type);
                        return ApiClient.getInstance().getService().postValidateQr(lValidateQRApply);
                    }
                });

    }


    /**
     * Package-private access to the shared container, through which all chains started by this
     * instance can be disposed together.
     */
    CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /**
     * 身份信息注册
     */
    public Observable<SaveBaseInfo> saveBaseInfo(final String ctidInfo, final String qrData) {
        // defer checks both arguments and reads the app key at subscription, so a null argument
        // fails the chain instead of throwing from this method.
        return Observable.defer(new Callable<ObservableSource<LSaveBaseInfo>>() {
            @Override
            public ObservableSource<LSaveBaseInfo> call() throws Exception {
                Preconditions.checkNotNull(ctidInfo, "citInfo must not null");
                Preconditions.checkNotNull(qrData, "qrData must not null");
                LSaveBaseInfo lSaveBaseInfo = new LSaveBaseInfo(Pacaya.getInstant().getAppKey(), ctidInfo, qrData);

                LogUtils.print("lSaveBaseInfo", lSaveBaseInfo.toString());
                return Observable.just(lSaveBaseInfo);
            }
        }).flatMap(new Function<LSaveBaseInfo, ObservableSource<SaveBaseInfo>>() {
            @Override
            public ObservableSource<SaveBaseInfo> apply(LSaveBaseInfo lSaveBaseInfo) throws Exception {
                // The save response is passed on unchanged. Each caller decides what a failed
                // SaveBaseInfo means for its own result.
                return ApiClient.getInstance().getService().postSaveBaseInfo(lSaveBaseInfo);
            }
        });
    }


    /**
     * 主要ctid提供码绑定
     *
     * @param ctidInfo
     * @return
     */
    public QRResultData createAuthAssignCodeWithCTID(String ctidInfo) {

        // Passed to generateCode as its holder, so the apply and result responses' code and msg
        // land in it before the save step.
        final QRResultData result = new QRResultData();
        generateCode(ctidInfo, result).flatMap(new Function<QRResultData, ObservableSource<SaveBaseInfo>>() {
            @Override
            public ObservableSource<SaveBaseInfo> apply(QRResultData qrResultData) throws Exception {
                if (qrResultData.checkSuccess()) {
                    result.setData(qrResultData.getData());
                    //更新数据
                    final ResultData data = qrResultData.getData();
                    // The image string is sent with the save request but is not stored in this
                    // result.
                    final String base64Img = Base64Utils.analyzeBitmap(data.getWidth(), data.getImgStream(), 500);
                    return saveBaseInfo(ctidInfo, base64Img);
                } else {
                    return Observable.error(new IllegalArgumentException("code" + qrResultData.getCode() + " msg" + qrResultData.getMsg()));
                }
            }
        }).map(new Function<SaveBaseInfo, QRResultData>() {
            @Override
            public QRResultData apply(SaveBaseInfo saveBaseInfo) throws Exception {
                // A failed save is not turned into an error. It records its code and msg, clears
                // the data, and the result is still emitted.
                updateResult(result, saveBaseInfo);

                if (!saveBaseInfo.checkSuccess()) {
                    result.setData(null);
                }
                return result;
            }
        }).subscribe(new SimpleObserver<QRResultData>() {
            @Override
            public void onNext(QRResultData data) {
                // handleResult does nothing. The returned object is the only output.
                handleResult(data);
            }

            public void handleResult(QRResultData data) {

            }

            @Override
            protected void onSubscribed(Disposable d) {
                attachDisposable(d);
            }
        });
        return result;

    }

    /**
     * 申请二维码
     *
     * @param ctidInfo ctidDataInfo
     */
    private Observable<QRResultData> generateCode(final String ctidInfo,  final Object holder) {


        // These values are read when generateCode is called rather than at subscription, so a
        // change made in between is not seen by the chain.
        final String appKey = Pacaya.getInstant().getAppKey();
        final String appId = Pacaya.getInstant().getAppId();
        final String organizeId = Pacaya.getInstant().getOrganizeId();

        return Observable.defer(new Callable<ObservableSource<Result<String>>>() {
            @Override
            public ObservableSource<Result<String>> call() throws Exception {
                // The checks run inside defer, so a null argument fails the chain without any
                // auth-service or network call.
                Preconditions.checkNotNull(organizeId, "organizeId must not be null");
                Preconditions.checkNotNull(ctidInfo, "ctidInfo must not be null");
                Preconditions.checkNotNull(appKey, "appKey must not be null");
                Preconditions.checkNotNull(appId, "appId must not be null");

                // The apply data is requested with type 0, where autoCode uses 1.
                IctidAuthService.ApplyData applyData = new IctidAuthService.ApplyData(0, organizeId, appId);
                return Observable.just(mCtidAuthService.getApplyData(applyData));
            }
        }).map(new Function<Result<String>, String>() {
            @Override
            public String apply(Result<String> result) throws Exception {
                // A failed apply step ends the chain with its code and msg before any request.
                if (result.value == null || result.code != 0) {
                    // A failed apply step throws with its code and msg, before any request is
                    // sent.
                    throw new IllegalArgumentException("code:" + result.code + " msg:" + result.msg);
                }
                return result.value;
            }
        }).flatMap(new Function<String, ObservableSource<QRApplyData>>() {
            @Override
            public ObservableSource<QRApplyData> apply(String applyData) throws Exception {
                // First network call: the service's apply data and the app key go to postQrApply.
                LQRApply lapply = new LQRApply(applyData, appKey);
                return ApiClient.getInstance().getService().postQrApply(lapply);
            }
        })
                .map(new Function<QRApplyData, QRApplyData>() {
                    @Override
                    public QRApplyData apply(QRApplyData qrApplyData) throws Exception {
                        // Copied into the holder before the filter, so a rejected apply response
                        // still leaves its code and msg behind.
                        updateResult(holder, qrApplyData);
                        return qrApplyData;
                    }
                })
                .filter(new Predicate<QRApplyData>() {
                    @Override
                    public boolean test(QRApplyData qrApplyData) throws Exception {
                        // Null data counts as failure as well. Anything dropped here ends the
                        // chain with no error and no further requests.
                        return qrApplyData != null && qrApplyData.checkSuccess() && qrApplyData.getData() != null;
                    }
                })
                .map(new Function<QRApplyData, LQRApplyCompound>() {
                    @Override
                    public LQRApplyCompound apply(QRApplyData qrApplyData) throws Exception {

                        // ctidInfo is only decoded here, after postQrApply has been sent.
                        // Malformed Base64 therefore fails the chain with IllegalArgumentException
                        // after that request.
                        byte[] ctidBytes = Base64.decode(ctidInfo, Base64.DEFAULT);
                        ApplyData applyData = qrApplyData.getData();
                        String applyNumber = applyData.getRandNum();
                        IctidAuthService.ReqCodeData reqCodeData = new IctidAuthService.ReqCodeData(ctidBytes, organizeId, appId);
                        // getReqQRCodeData takes the apply response's random number and the
                        // decoded ctid bytes. Only the value of its result is used, and its code
                        // is not checked.
                        Result<String> qrCodeResult = mCtidAuthService.getReqQRCodeData(applyNumber, reqCodeData);


                        // Pairs that value with the business serial from the same apply response,
                        // which postQrResult needs together.
                        final LQRApplyCompound lqrApplyCompound = new LQRApplyCompound(qrCodeResult.value, applyData.getBizSerialNum());
                        LogUtils.print("LQRApplyCompound", qrCodeResult.value + " :BizSerialNum : " + applyData.getBizSerialNum());
                        return lqrApplyCompound;
                    }
                })
                .flatMap(new Function<LQRApplyCompound, ObservableSource<QRResultData>>() {
                    @Override
                    public ObservableSource<QRResultData> apply(LQRApplyCompound lqrApplyCompound) throws Exception {
                        LQRResult lqrResult = new LQRResult(appKey, lqrApplyCompound.getCheckData(), lqrApplyCompound.getBizSerialNum());
                        return ApiClient.getInstance().getService().postQrResult(lqrResult);
                    }
                })
                .map(new Function<QRResultData, QRResultData>() {
                    @Override
                    public QRResultData apply(QRResultData qrResultData) throws Exception {
                        // The result response's code and msg overwrite the apply step's in the
                        // holder. The response is passed on whether or not it succeeded, and
                        // callers check checkSuccess themselves.
                        updateResult(holder, qrResultData);
                        return qrResultData;
                    }
                });
    }


    /**
     * 更新二维码
     *
     * @param ctidInfo      ctidDataInfo
     */
    public QRResultData updateQRData(final String ctidInfo,  final String netVoucherCode) {
        // Serves as the holder for generateCode and is also what the caller gets back.
        final QRResultData result = new QRResultData();
        generateCode(ctidInfo, result).flatMap(new Function<QRResultData, ObservableSource<SaveBaseInfo>>() {
            @Override
            public ObservableSource<SaveBaseInfo> apply(QRResultData qrResultData) throws Exception {
                updateResult(result, qrResultData);
                if (!qrResultData.checkSuccess()) {
                    // The code and msg were just recorded, so the result keeps the failing
                    // generate response's values.
                    return Observable.error(new IllegalArgumentException("code：" + qrResultData.getCode() + " msg" + qrResultData.getMsg()));
                }
                result.setData(qrResultData.getData());
                final ResultData data = qrResultData.getData();
                final String base64Img = Base64Utils.analyzeBitmap(data.getWidth(), data.getImgStream(), 500);
                // The image stays in the result until the update response arrives, because the
                // update request reads it back from there.
                result.setQrData(base64Img);


                return saveBaseInfo(ctidInfo, base64Img);
            }
        }).flatMap(new Function<SaveBaseInfo, ObservableSource<BaseHttpResponse>>() {
            @Override
            public ObservableSource<BaseHttpResponse> apply(SaveBaseInfo saveBaseInfo) throws Exception {
                updateResult(result, saveBaseInfo);
                if (!saveBaseInfo.checkSuccess()) {
                    // A failed save clears both data and the stored image before ending the chain.
                    result.setData(null);
                    result.setQrData(null);
                    return Observable.error(new IllegalArgumentException("code：" + saveBaseInfo.getCode() + " msg" + saveBaseInfo.getMsg()));
                }
                // This app key is read when the step runs, whereas generateCode read its keys at
                // call time.
                String appKey = Pacaya.getInstant().getAppKey();
                // netVoucherCode comes from the caller without a null check and goes straight into
                // the update request.
                LUpdateQrData lUpdateQrData = new LUpdateQrData(result.getQrData(), netVoucherCode, appKey);
                return ApiClient.getInstance().getService().postUpdateQr(lUpdateQrData);
            }
        }).filter(new Predicate<BaseHttpResponse>() {
            @Override
            public boolean test(BaseHttpResponse baseHttpResponse) throws Exception {
                // Runs for every update response. Its code and msg are recorded, and qrData is
                // reset to an empty string whether the update succeeded or failed.
                updateResult(result, baseHttpResponse);
                result.setQrData("");
                if (!baseHttpResponse.checkSuccess()) {
                    result.setData(null);
                }
                // Only a successful update reaches onNext. A failed update ends the chain quietly
                // with data cleared.
                return baseHttpResponse.checkSuccess();
            }
        }).subscribe(new SimpleObserver<BaseHttpResponse>() {
            @Override
            public void onNext(BaseHttpResponse qrUpdateResultData) {
                onUpdateResponse(qrUpdateResultData);
            }

            public void onUpdateResponse(BaseHttpResponse qrUpdateResultData) {

            }

            @Override
            protected void onSubscribed(Disposable d) {
                attachDisposable(d);
            }
        });
        return result;
    }

    /**
     * Resolves where code and msg should be written: a ResponseWrapper's inner response, the
     * object itself if it is a BaseHttpResponse, and null for anything else, including a null
     * holder.
     */
    private BaseHttpResponse providerBaseHttpResponse(final Object object) {
        BaseHttpResponse baseHttpResponse = null;

        if (object instanceof ResponseWrapper) {
            baseHttpResponse = ((ResponseWrapper) object).getResponse();
        } else if (object instanceof BaseHttpResponse) {
            baseHttpResponse = (BaseHttpResponse) object;
        }
        return baseHttpResponse;
    }


    /**
     * Copies only code and msg, never data. For a holder that providerBaseHttpResponse cannot
     * resolve, the call does nothing.
     */
    private void updateResult(Object holder, BaseHttpResponse response) {
        BaseHttpResponse baseHttpResponse = providerBaseHttpResponse(holder);
        if (baseHttpResponse != null) {
            baseHttpResponse.setCode(response.getCode());
            baseHttpResponse.setMsg(response.getMsg());
        }
    }

    /**
     * 拓展接口
     */
    public QrCardCtidData downloadCtidInfoV2(final String authIdCard, final String authName, final String idCardValidStart, final String idCardValidEnd) {
        // Follows the same flow as downloadCtidInfo, except that the voucher code comes from the
        // auth service rather than the caller, and the final post goes to postCardCtidV2.
        String organizeId = Pacaya.getInstant().getOrganizeId();
        String appId = Pacaya.getInstant().getAppId();
        Pacaya.getInstant().getAppKey();

        final QrCardCtidData result = new QrCardCtidData();
        Observable.defer(new Callable<ObservableSource<QRDownLoadApply>>() {
                    @Override
                    public ObservableSource<QRDownLoadApply> call() throws Exception {
                        Preconditions.checkNotNull(Pacaya.getInstant().getAppKey(), "appk must no  null");
                        LQRdownLoadDataApply lqRdownLoadDataApply = new LQRdownLoadDataApply("0X10", Pacaya.getInstant().getAppKey());
                        return ApiClient.getInstance().getService().postDownloadApply(lqRdownLoadDataApply);
                    }
                }).map(new Function<QRDownLoadApply, QRDownLoadApply>() {
                    @Override
                    public QRDownLoadApply apply(QRDownLoadApply qrDownLoadApply) throws Exception {
                        result.setMsg(qrDownLoadApply.getMsg());
                        result.setCode(qrDownLoadApply.getCode());
                        return qrDownLoadApply;
                    }
                }).filter(new Predicate<QRDownLoadApply>() {
                    @Override
                    public boolean test(QRDownLoadApply qrDownLoadApply) throws Exception {
                        // As in downloadCtidInfo, a failed apply response ends the chain without
                        // an error, leaving its code and msg in the result.
                        return qrDownLoadApply != null && qrDownLoadApply.checkSuccess();
                    }
                })
                .map(new Function<QRDownLoadApply, LQRCardCtidData>() {
                    @Override
                    public LQRCardCtidData apply(QRDownLoadApply qrDownLoadApply) throws Exception {
                        // Only four arguments are checked, since the voucher code is produced
                        // inside this step.
                        Preconditions.checkNotNull(authIdCard, "authIdCard must not be null");
                        Preconditions.checkNotNull(authName, "authName must not be null");
                        Preconditions.checkNotNull(idCardValidStart, "idCardValidStart must not be null");
                        Preconditions.checkNotNull(idCardValidEnd, "idCardValidEnd must not be null");

                        DataBean dataBean = qrDownLoadApply.getData();
                        // The same random number from the apply response feeds both
                        // getAuthCodeData and getAuthIDCardData below.
                        String randomNumber = dataBean.getRandomNumber();
                        int appScreenOrientationMode = Pacaya.getInstant().getAppScreenOrientationMode();
                        // The auth code also depends on the app's screen orientation mode. Its
                        // code is only logged, and its value becomes the voucher code whatever
                        // that code is.
                        Result<String> authCodeData = mCtidAuthService.getAuthCodeData(randomNumber, appScreenOrientationMode);
                        LogUtils.print("randomNumber==", randomNumber + "==authCodeData ==" + authCodeData.code + " ==value ==" + authCodeData.value);

                        LQRCardCtidData cardCtidData = new LQRCardCtidData();
                        cardCtidData.setAuthIdCard(CryptoDateUtils.encryptWithAppKey(authIdCard));
                        cardCtidData.setAuthName(CryptoDateUtils.encryptWithAppKey(authName));
                        cardCtidData.setIdCardValidStart(CryptoDateUtils.encryptWithAppKey(idCardValidStart));
                        cardCtidData.setIdCardValidEnd(CryptoDateUtils.encryptWithAppKey(idCardValidEnd));


                        cardCtidData.setNetVoucherCode(authCodeData.value);
                        cardCtidData.setAppKey(Pacaya.getInstant().getAppKey());

                        //业务流水号
                        cardCtidData.setBusinessSerial(dataBean.getBusinessSerialNumber());

                        IctidAuthService.IdCardData idCardData = new IctidAuthService.IdCardData(3, null, new byte[0], organizeId, appId);
                        //获取混淆数据
                        Result<String> authIdCardResult = mCtidAuthService.
                                getAuthIDCardData(dataBean.getRandomNumber(), idCardData);
                        // A null Result becomes an empty string. A Result with a null value passes
                        // that null on.
                        cardCtidData.setIdcardAuthData(authIdCardResult == null ? "" : authIdCardResult.value);
                        return cardCtidData;
                    }
                })
                .flatMap(new Function<LQRCardCtidData, ObservableSource<QrCardCtidData>>() {
                    @Override
                    public ObservableSource<QrCardCtidData> apply(LQRCardCtidData lqrCardCtidData) throws Exception {
                        // Its response replaces the result's data, code and msg through
                        // copyCardResult.
                        return ApiClient.getInstance().getService().postCardCtidV2(lqrCardCtidData);
                    }
                }).subscribe(new SimpleObserver<QrCardCtidData>() {
            @Override
            protected void onSubscribed(Disposable d) {
                attachDisposable(d);
            }

            @Override
            public void onNext(QrCardCtidData qrCardCtidData) {
                copyCardResult(qrCardCtidData);
            }

            public void copyCardResult(QrCardCtidData qrCardCtidData) {
                result.setData(qrCardCtidData.getData());
                result.setCode(qrCardCtidData.getCode());
                result.setMsg(qrCardCtidData.getMsg());
            }
        });
        return result;
    }




    /**
     * 获取二维码码
     *
     * @return 是否过码
     */
    public BaseResult<Boolean> requestCodePassState(String qrCode) {

        // Starts as false, so the caller reads false until a response says otherwise, and also
        // after any error.
        final BaseResult<Boolean> result = new BaseResult<Boolean>();
        result.setValue(false);
        ResultQRStatu codePassState = new ResultQRStatu(qrCode);
        // There is no auth-service step, so this works without setCtidAuthService.
        ApiClient.getInstance().getService().postQrStatus(codePassState).map(new Function<CodePassStateResponse, Boolean>() {
            @Override
            public Boolean apply(CodePassStateResponse codePassStateResponse) throws Exception {
                result.setCode(codePassStateResponse.getCode());
                result.setMsg(codePassStateResponse.getMsg());
                // True only when data exists and its flag is set. For example, a response with
                // null data yields false while its code and msg are still copied.
                return codePassStateResponse.getData() != null && codePassStateResponse.getData().getQrcodeAuthFlag();
            }
        }).subscribe(new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                applyPassState(aBoolean);
            }

            public void applyPassState(Boolean aBoolean) {
                // The only place the value changes. An error leaves it at the initial false.
                result.setValue(aBoolean);

            }

            @Override
            protected void onSubscribed(Disposable d) {
                attachDisposable(d);

            }
        });

        return result;
    }


    public String getPacayaVersionName() {
        // A fixed string in the source. Nothing in this class reads it.
        return "1.0.3";
    }
}
