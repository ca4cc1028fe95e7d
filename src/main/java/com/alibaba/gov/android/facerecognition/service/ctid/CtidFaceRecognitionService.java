/*
 * Runs face capture and server-backed face verification on top of a liveness-detection activity,
 * after asking the platform permission service for camera and storage access. Recognition first
 * posts the caller's identity fields to an init endpoint to get a bizNo. It then either sends
 * previously stored face data straight to the result endpoint, or launches SilentLivenessActivity,
 * compresses the returned frame to Base64 JPEG and posts that with the bizNo. Results reach the
 * caller's callback as string maps keyed failCode/failMessage, resultCode/message or bizNo. A
 * listener is registered through the activity's static setter before each launch, and the instance
 * flag mSkipFaceRecognition carries the skip decision from verification to the caching step after
 * a pass.
 */
package com.alibaba.gov.android.facerecognition.service.ctid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.facerecognation.callback.IEPFaceCaptureCallback;
import com.alibaba.gov.android.api.facerecognation.callback.IEPFaceDetectCallback;
import com.alibaba.gov.android.api.facerecognation.callback.IEPFaceRecognitionCallback;
import com.alibaba.gov.android.api.facerecognation.service.base.IEPFaceRecognitionService;
import com.alibaba.gov.android.api.network.IZWHttpService;
import com.alibaba.gov.android.api.network.response.ZWResponse;
import com.alibaba.gov.android.api.privacy.IPermissionCallback;
import com.alibaba.gov.android.api.privacy.IPermissionService;
import com.alibaba.gov.android.facerecognition.service.ctid.com.sensetime.liveness.silent.SilentLivenessActivity;
import com.alibaba.gov.android.facerecognition.util.SkipFaceRecognitionHelper;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.foundation.utils.ToastUtil;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class CtidFaceRecognitionService implements IEPFaceRecognitionService {

    private static final String TAG = "CtidFaceRecognitionService";
    /**
     * Set on each verification by verifyInternal and read by checkIfNeedCacheFaceData once the
     * server accepts the face. True means the face data sent came from SkipFaceRecognitionHelper
     * rather than a fresh capture, so it is not cached again.
     */
    private boolean mSkipFaceRecognition;

    @Override
    public void faceCapture(Context context,
            Map<String, Object> param, IEPFaceCaptureCallback faceCaptureCallback) {
        // The context is cast to Activity because the liveness screen is started with
        // startActivityForResult, so a non-Activity context throws ClassCastException here.
        Activity activity = (Activity) context;
        faceCaptureWithPermissionRequest(activity, param, faceCaptureCallback);
    }

    @Override
    public void faceDetect(Context context,
            Map<String, Object> param, IEPFaceDetectCallback faceDetectCallback) {
        throw new RuntimeException("ctid detect not impl");
    }

    @Override
    public void faceRecognition(Context context,
            Map<String, Object> param, IEPFaceRecognitionCallback callback) {
        // Same Activity cast as faceCapture, for the same reason: the recognition flow also ends
        // in startActivityForResult.
        Activity activity = (Activity) context;
        faceRecognitionWithPermissionRequest(activity, param, callback);
    }

    private void faceCaptureWithPermissionRequest(Activity activity,  Map<String, Object> param,
            IEPFaceCaptureCallback faceCaptureCallback) {
        // The permission service is looked up by interface name on each call. If none is
        // registered, the request is dropped and the capture callback never fires.
        IPermissionService permissionService = (IPermissionService) ServiceManager.getInstance()
                .getService(IPermissionService.class.getName());
        if (permissionService != null) {
            permissionService.requestPermissions(activity, new String[] {
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new IPermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            // Only the grant path starts the capture; rationale or rejection shows
                            // a toast and leaves the callback uncalled.
                            faceCapture(activity, faceCaptureCallback);
                        }

                        @Override
                        public void shouldShowRational(String permission) {
                            ToastUtil.showToast("请先打开相机及存储权限");
                        }

                        @Override
                        public void onPermissionReject(String permission) {
                            ToastUtil.showToast("请先打开相机及存储权限");
                        }
                    });
        }
    }

    private void faceRecognitionWithPermissionRequest(Activity activity, Map<String, Object> param,
            IEPFaceRecognitionCallback faceRecognitionCallback) {
        IPermissionService permissionService = (IPermissionService) ServiceManager.getInstance()
                .getService(IPermissionService.class.getName());
        if (permissionService != null) {
            permissionService.requestPermissions(activity, new String[] {
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new IPermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            // Once both permissions are granted the flow continues with the init
                            // request; denial ends with a toast only.
                            init(activity, param, faceRecognitionCallback);
                        }

                        @Override
                        public void shouldShowRational(String permission) {
                            ToastUtil.showToast("请先打开相机及存储权限");
                        }

                        @Override
                        public void onPermissionReject(String permission) {
                            ToastUtil.showToast("请先打开相机及存储权限");
                        }
                    });
        }
    }

    /**
     * 请求服务端获取bizNo等参数
     */
    private void init(Activity activity, Map<String, Object> initParam,
            IEPFaceRecognitionCallback callback) {
        IZWHttpService httpService = (IZWHttpService) ServiceManager.getInstance()
                .getService(IZWHttpService.class.getName());
        // Renames the caller's keys to the server's field names, e.g. IDCard becomes certNo and
        // IDCardType becomes certType. Keys the caller omitted are stored with null values.
        Map<String, Object> param = new HashMap<>();
        param.put("certNo", initParam.get("IDCard"));
        param.put("name", initParam.get("name"));
        param.put("certType", initParam.get("IDCardType"));
        param.put("bizKey", initParam.get("bizKey"));
        param.put("token", initParam.get("token"));
        Object publicKey = initParam.get("publicKey");
        // A supplied publicKey is forwarded together with encrypt=true; without one, neither field
        // is put in the map.
        if (publicKey != null) {
            param.put("publicKey", publicKey);
            param.put("encrypt", true);
        }
        // If no HTTP service is registered, nothing is sent and the callback is never invoked.
        if (httpService != null) {
            httpService.execute(new CtidRecognitionApi(param))
                    .subscribe(new Consumer<ZWResponse<?>>() {
                        @Override
                        public void accept(ZWResponse<?> zwResponse) throws Exception {
                            Map<String, String> failResult = new HashMap<>();
                            // Any exception in this block, including a missing success or data
                            // field or an error thrown while starting verification, is reported as
                            // failCode -1 with the exception's message.
                            try {
                                JSONObject responseObject = (JSONObject) JSONObject
                                        .parse(zwResponse.getResult().toString());
                                // getBoolean returns a Boolean, so a response without success
                                // throws on unboxing and lands in the catch below.
                                boolean success = responseObject.getBoolean("success");
                                if (success) {
                                    JSONObject data = responseObject.getJSONObject("data");
                                    String bizNo = data.getString("bizNo");
                                    verifyInternal(activity, bizNo, initParam, callback);
                                } else {
                                    // A server-reported failure passes the server's errorMsg and
                                    // errorCode through unchanged.
                                    failResult.put("failMessage", responseObject.getString("errorMsg"));
                                    failResult.put("failCode", responseObject.getString("errorCode"));
                                    callback.onFail(failResult);
                                }
                            } catch (Exception e) {
                                failResult.put("failMessage", e.getLocalizedMessage());
                                failResult.put("failCode", "-1");
                                callback.onFail(failResult);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Transport errors don't pass on the throwable's details; the caller
                            // gets a fixed message and failCode -1.
                            if (callback != null) {
                                Map<String, String> result = new HashMap<>();
                                result.put("failMessage", "认证失败~");
                                result.put("failCode", "-1");
                                callback.onFail(result);
                            }
                        }
                    });
        }
    }

    /**
     * 开始认证
     */
    private void verifyInternal(Activity activity, String bizNo, Map<String, Object> initParam,
            IEPFaceRecognitionCallback callback) {
        // forceFace defaults to false. A non-Boolean value makes the cast throw, which is logged
        // and leaves the default in place.
        boolean forceFace = false;
        try {
            if (initParam.get("forceFace") != null) {
                forceFace = (Boolean) initParam.get("forceFace");
            }
        } catch (Exception e) {
            GLog.e(TAG, e.getLocalizedMessage(), e);
        }
        // Stored face data is used only when the caller didn't force a fresh face and
        // SkipFaceRecognitionHelper allows skipping, e.g. forceFace=true always launches the
        // liveness screen.
        mSkipFaceRecognition = !forceFace  && SkipFaceRecognitionHelper.skipFaceRecognition();
        if (mSkipFaceRecognition) {
            notifyAuthResult(bizNo, SkipFaceRecognitionHelper.getFaceRecognitionData(), initParam, callback);
        } else {
            // The listener is registered before the activity starts so the detection result has a
            // receiver. Request code 0 isn't read anywhere in this class.
            initListener(activity, bizNo, initParam, callback);
            activity.startActivityForResult(new Intent(activity, SilentLivenessActivity.class), 0);
        }
    }


    /**
     * Maps the liveness codes documented on IDetectOverListener to caller results. Code -1 sends
     * the compressed frame to the server, 2 re-requests permissions and relaunches, 0 becomes
     * onCancel with resultCode -2, and any other code becomes onFail with failCode -1. Unlike
     * faceCapture, the result is handled on whatever thread the activity reports on.
     */
    private void initListener(Activity activity, String bizNo, Map<String, Object> initParam, IEPFaceRecognitionCallback callback) {
        SilentLivenessActivity.setOnDetectOverListener(new IDetectOverListener() {
            @Override
            public void onDetectResult(int code, String msg, Bitmap bitmap) {
                if (code == -1) {
                    String faceData = compressBitmapToTargetSize(bitmap);
                    notifyAuthResult(bizNo, faceData, initParam, callback);
                } else {
                    if (code == 2) {
                        // requestPermission registers no listener of its own, so a relaunched
                        // detection reports back to the listener set here unless another flow has
                        // replaced it.
                        requestPermission(activity);
                    } else {
                        // Without a callback, cancel and failure codes are dropped silently.
                        if (callback != null) {
                            Map<String, String> result = new HashMap<>();
                            if (code == 0) {
                                result.put("resultCode", "-2");
                                result.put("message", "认证取消~");
                                callback.onCancel(result);
                            } else {
                                result.put("failCode", "-1");
                                result.put("failMessage", "认证失败~");
                                callback.onFail(result);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 通知服务端人脸识别是否通过
     */
    private void notifyAuthResult(String bizNo, String faceData, Map<String, Object> initParam, IEPFaceRecognitionCallback callback) {
        IZWHttpService httpService = (IZWHttpService) ServiceManager.getInstance()
                .getService(IZWHttpService.class.getName());
        if (httpService != null) {
            // Both the fresh-capture and the skipped path end here. The account fields go into the
            // body, and CtidNotifyAuthResultApi also reads them from this map for its headers.
            Map<String, Object> param = new HashMap<>();
            param.put("faceData", faceData);
            param.put("bizNo", bizNo);
            param.put("guc-accountType", initParam.get("guc-accountType"));
            param.put("guc-accountSource", initParam.get("guc-accountSource"));
            httpService.execute(new CtidNotifyAuthResultApi(param)).subscribe(new Consumer<ZWResponse<?>>() {
                @Override
                public void accept(ZWResponse<?> zwResponse) throws Exception {
                    // The response is parsed only when a callback exists to receive the outcome.
                    if (callback != null) {
                        JSONObject responseObject = JSONObject.parseObject(zwResponse.getResult().toString());
                        boolean success = responseObject.getBoolean("success");
                        JSONObject data = responseObject.getJSONObject("data");
                        // Success needs both success and data.pass to be true, e.g. success=true
                        // with pass=false still reports the retry failure. A missing data object
                        // throws here.
                        if (success && data.getBoolean("pass")) {
                            // Only a face the server has passed is offered to the cache.
                            checkIfNeedCacheFaceData(faceData);
                            Map<String, String> result = new HashMap<>();
                            result.put("bizNo", bizNo);
                            callback.onSuccess(result);
                        } else {
                            Map<String, String> result = new HashMap<>();
                            result.put("failMessage", "认证失败，请重试~");
                            result.put("failCode", "-1");
                            callback.onFail(result);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (callback != null) {
                        Map<String, String> result = new HashMap<>();
                        result.put("failMessage", "认证失败，请重试~");
                        result.put("failCode", "-1");
                        callback.onFail(result);
                    }
                }
            });
        }
    }

    private void faceCapture(Activity activity, IEPFaceCaptureCallback callback) {
        // Nothing is launched when the callback is null. The result map is created once per
        // capture and shared with relaunches triggered by code 2, so a later success or failure
        // writes into the same map.
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            SilentLivenessActivity.setOnDetectOverListener(new IDetectOverListener() {
                @Override
                public void onDetectResult(final int code, final String msg, final Bitmap bitmap) {
                    // Posting to the main looper hands the result to the caller on the main
                    // thread, whatever thread the activity reports from.
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (code == 2) {
                                        requestPermission(activity);
                                    } else {
                                        if (code == -1) {
                                            // Success returns both the raw Bitmap and its
                                            // compressed Base64 JPEG. Other codes pass the raw int
                                            // code and the message as failCode and failMessage.
                                            result.put("bitmap", bitmap);
                                            result.put("bitmapBase64Str",
                                                    compressBitmapToTargetSize(bitmap));
                                            callback.onSuccess(result);
                                        } else {
                                            result.put("failCode", code);
                                            result.put("failMessage", msg);
                                            callback.onFail(result);
                                        }
                                    }
                                }
                            });
                }
            });
            activity.startActivityForResult(new Intent(activity, SilentLivenessActivity.class), 0);
        }
    }

    /**
     * Encodes the bitmap as JPEG and lowers the quality until the output is at most 25 KB in whole
     * kilobytes, then returns it as single-line Base64 (NO_WRAP). Returns null if anything throws,
     * for example on a null bitmap.
     */
    private String compressBitmapToTargetSize(Bitmap bitmap) {
        int quality = 100;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // Sizes are compared in whole kilobytes, so up to 26,623 bytes still counts as 25. The
            // first pass re-encodes at 100, then 90, 80 and so on down to 10. After 10 the quality
            // becomes 0 and is raised to 5, and the check below then stops the loop, keeping the
            // quality-10 output even if it is still over 25 KB.
            while (stream.toByteArray().length / 1024 > 25) {
                if (quality <= 5) {
                    break;
                }

                Log.d("_zj", "压缩前的大小：" + stream.toByteArray().length / 1024);
                // reset discards the previous encoding so the stream holds a single JPEG after
                // each pass.
                stream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                Log.d("_zj", "按" + quality + "压缩后的大小：" + stream.toByteArray().length / 1024);

                quality = quality - 10;
                if (quality <= 0) {
                    quality = 5;
                }
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the last
            // encoding.
            stream.flush();
            stream.close();
            byte[] byteArray = stream.toByteArray();
            return Base64.encodeToString(byteArray, Base64.NO_WRAP);
        } catch (Exception e) {
            GLog.e(TAG, e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Used when the liveness screen reports code 2. On grant it relaunches the screen without
     * registering a listener, relying on the one already set; denial only shows a toast.
     */
    private void requestPermission(Activity activity) {
        IPermissionService permissionService = (IPermissionService) ServiceManager.getInstance().getService(IPermissionService.class.getName());
        if (permissionService != null) {
            permissionService.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new IPermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    activity.startActivityForResult(new Intent(activity, SilentLivenessActivity.class), 0);
                }

                @Override
                public void shouldShowRational(String permission) {
                    ToastUtil.showToast("请先打开相机及存储权限");
                }

                @Override
                public void onPermissionReject(String permission) {
                    ToastUtil.showToast("请先打开相机及存储权限");
                }
            });
        }
    }

    @Override
    public void stop() {


    }

    /**
     * 缓存人脸识别结果
     */
    private void checkIfNeedCacheFaceData(String faceData) {
        // Caching is off unless the helper asks for it.
        if (!SkipFaceRecognitionHelper.needCacheFaceRecognitionData()) {
            return;
        }
        // 本身就是跳过了人脸识别, 所以不需缓存
        if (mSkipFaceRecognition) {
            return;
        }
        // Reached only after the server has passed the face, so only accepted data is stored.
        SkipFaceRecognitionHelper.saveLastFaceRecognitionData(faceData);
    }
}
