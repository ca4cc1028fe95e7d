/*
 * Splash screen base class that subclasses finish by naming the next page. requestData looks for
 * splash settings in three places in turn: the dynamic resource service, the "splashPage" app
 * config, then a network request. updateView shows an image with a visible countdown, or runs a
 * hidden 1-second countdown when there is no image. The end of the countdown, the skip label and a
 * tap on an image with a link all leave the screen, and mCanGoNextPage makes sure goToNextPage
 * runs at most once until the next onResume. onStop cancels the timer and onResume redraws from
 * the stored mSplashInfo, which restarts the countdown at full length.
 */
package com.alibaba.gov.android.welcome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.R;
import com.alibaba.gov.android.api.dynamicres.Coordinate;
import com.alibaba.gov.android.api.dynamicres.IDynamicResourceService;
import com.alibaba.gov.android.api.network.IZWHttpService;
import com.alibaba.gov.android.api.network.response.ZWResponse;
import com.alibaba.gov.android.api.picLoader.IPictureLoaderService;
import com.alibaba.gov.android.api.router.IRouterService;
import com.alibaba.gov.android.api.task.ITaskDispatchService;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.foundation.base.activity.BaseActivity;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.gov.android.welcome.api.SplashInfoApi;
import com.alibaba.gov.android.welcome.data.SplashInfo;
import com.alibaba.gov.android.welcome.service.SplashServiceImplHelper;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页面，Activity需要继承
 */
public abstract class WelcomeActivity extends BaseActivity {

    private static final String TAG = WelcomeActivity.class.getName();
    /**
     * Timer tick period in milliseconds; the label shows whole seconds.
     */
    private int mCountDownInterval = 1000;
    /**
     * Gate for nextPage: reset to true in onResume, cleared before goToNextPage runs and when a
     * tap on the image leaves through the router.
     */
    private boolean mCanGoNextPage = true;

    private TextView mCountDownTv;
    private ImageView mPictureIv;
    private CountDownTimer mCountDownTimer;
    /**
     * Link opened when the image is tapped; set only when the splash has an image.
     */
    private String mActionUrl;
    /**
     * Current splash settings, kept so onResume can redraw and the event params can report the id
     * and URL; null until a source provides them.
     */
    private SplashInfo mSplashInfo;

    @Override
    protected boolean needFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.skeleton_activity_welcome_layout;
    }

    @Override
    protected void findViews() {
        mCountDownTv = findViewById(R.id.gov_splash_tv_count_down);
        mPictureIv = findViewById(R.id.gov_splash_iv_picture);
    }

    @Override
    protected void requestData() {
        // A later source is tried only when the earlier one returns false. The network request
        // answers asynchronously and draws the view itself.
        if (!checkDynamicResForSplash()) {
            if (!configWithMobilePortal()) {
                loadSplashInfo();
            }
        }
    }

    /**
     * Only parses and stores the settings and does not draw them; they show when updateView next
     * runs, as in onResume. An empty value or a parse error returns false, so the network request
     * follows.
     */
    private boolean configWithMobilePortal() {
        try {
            String splashPageStr = AppConfig.getString("splashPage");
            if (!TextUtils.isEmpty(splashPageStr)) {
                mSplashInfo = JSONObject.parseObject(splashPageStr, SplashInfo.class);
                return true;
            }
        } catch (Exception ex) {
            GLog.e(TAG, ex.getLocalizedMessage(), ex);
        }
        return false;
    }

    /**
     * Asks for the resource at this app's "splashScreen" coordinate. A missing service, null data,
     * a null parse result or any exception returns false; only a parsed SplashInfo is drawn at
     * once and returns true.
     */
    private boolean checkDynamicResForSplash() {
        try {
            final IDynamicResourceService dynamicResourceService = (IDynamicResourceService) ServiceManager.getInstance().getService(IDynamicResourceService.class.getName());
            if (null == dynamicResourceService) {
                return false;
            }
            Coordinate coordinate = new Coordinate();
            coordinate.appId = AppConfig.getString("appId");
            coordinate.moduleId = "splashScreen";
            coordinate.pageId = "epgov://splashScreen";
            JSONObject data = dynamicResourceService.getDynamicResource(coordinate);
            if (null != data) {
                String dynamicConfig = data.getString("splash_screen");
                mSplashInfo = JSONObject.parseObject(dynamicConfig, SplashInfo.class);
                if (null != mSplashInfo) {
                    updateView(mSplashInfo);
                    return true;
                }
            }
        } catch (Exception ex) {
            GLog.e(TAG, ex.getLocalizedMessage(), ex);
        }
        return false;
    }

    private void loadSplashInfo() {
        IZWHttpService httpService = (IZWHttpService) ServiceManager.getInstance().getService(IZWHttpService.class.getName());
        // With no HTTP service nothing is drawn and no timer starts at this point.
        if (null == httpService) return;
        httpService.execute(new SplashInfoApi()).subscribe(new Consumer<ZWResponse<?>>() {
            @Override
            public void accept(ZWResponse<?> response) throws Exception {
                if (null != response) {
                    try {
                        // Expects the result text to be a JSON object with a boolean "success" and
                        // a "data" object. A missing "success" throws on unboxing and goes to
                        // errorProcess. A refusal (success false) or an answer without data goes on
                        // like a failed request.
                        JSONObject remoteResult = JSONObject.parseObject(response.getResult().toString());
                        boolean success = remoteResult.getBoolean("success");
                        if (success && null != remoteResult.get("data")) {
                            mSplashInfo = JSONObject.parseObject(remoteResult.getString("data"), SplashInfo.class);
                            updateView(mSplashInfo);
                        } else {
                            errorProcess();
                        }
                    } catch (Exception ex) {
                        GLog.e(TAG, ex.getLocalizedMessage(), ex);
                        errorProcess();
                    }
                } else {
                    errorProcess();
                }
                // The show event is sent after mSplashInfo is set. In the error consumer below it
                // is sent before errorProcess, so its params are null when no earlier source set
                // mSplashInfo.
                SplashServiceImplHelper.show(getEventParams());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                SplashServiceImplHelper.show(getEventParams());
                errorProcess();
            }
        });
    }

    private void errorProcess() {
        // An empty SplashInfo has no img, so updateView takes the hidden 1-second countdown. It is
        // kept, so onResume restarts the countdown that onStop cancelled.
        mSplashInfo = new SplashInfo();
        updateView(mSplashInfo);
    }

    private void updateView(SplashInfo splashInfo) {
        if (null == splashInfo) return;
        // A new countdown replaces a running one (the dynamic splash is drawn in requestData and
        // again in onResume), so onStop cancels the only timer.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
        // With an image the countdown lasts times seconds, or 3 when times is 0: times 5 gives
        // 5000 ms and a label starting at 5.
        if (!TextUtils.isEmpty(splashInfo.img)) {
            loadImg(splashInfo.img);
            mActionUrl = splashInfo.url;
            startCountDown(0 == splashInfo.times ? 3000 : splashInfo.times * 1000);
        } else {
            startCountDownInvisible(1000);
        }
    }

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        // When the system marks this launch as bringing an existing task to the front, this splash
        // instance closes at once and does not show again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    private void loadImg(String url) {
        IPictureLoaderService picLoader = (IPictureLoaderService) ServiceManager.getInstance().getService(IPictureLoaderService.class.getName());
        if (null != picLoader) {
            // With no picture loader the image stays empty, but the countdown started by
            // updateView still runs.
            picLoader.load(this, url).into(mPictureIv);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the gate and redraws, which starts a fresh full-length countdown; if mSplashInfo
        // is still null, updateView returns and no timer runs.
        mCanGoNextPage = true;
        updateView(mSplashInfo);
    }

    @Override
    protected void onStop() {
        // Cancelling keeps a stopped screen from reaching onFinish and navigating in the
        // background.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
        super.onStop();
    }

    /**
     * Subclasses open the next screen here; it is reached only through nextPage, so it runs once
     * per gate opening.
     */
    protected abstract void goToNextPage();

    @Override
    protected void setListeners() {
        mCountDownTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown label acts as the skip button: the skip is reported, then the
                // gated move to the next page runs.
                SplashServiceImplHelper.skipSplashPageEvent(getEventParams());
                nextPage();
            }
        });

        mPictureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashServiceImplHelper.onPageClicked(getEventParams());
                // The click is reported even when it leads nowhere: with no router or an empty
                // link, the screen stays and the countdown continues.
                IRouterService routerService = (IRouterService) ServiceManager.getInstance().getService(IRouterService.class.getName());
                if (null == routerService) return;
                if (!TextUtils.isEmpty(mActionUrl)) {
                    ITaskDispatchService taskDispatchService = (ITaskDispatchService) ServiceManager.getInstance().getService(ITaskDispatchService.class.getName());
                    if (null != taskDispatchService) {
                        // The next startup task is started before routing, because this path
                        // bypasses goToNextPage.
                        taskDispatchService.startNextTask();
                    }
                    routerService.goToUri(WelcomeActivity.this, mActionUrl);
                    // Closing the gate keeps a timer that fires before the finish takes effect
                    // from also calling goToNextPage.
                    mCanGoNextPage = false;
                    finish();
                }
            }
        });
    }

    private void startCountDown(int millis) {
        final String text = getResources().getString(R.string.skeleton_splash_count_down);
        mCountDownTv.setVisibility(View.VISIBLE);
        // The label shows whole seconds, and integer division truncates, so 2999 ms remaining
        // shows 2.
        mCountDownTv.setText(String.format(text, millis / 1000));
        mCountDownTimer = new CountDownTimer(millis, mCountDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCountDownTv.setText(String.format(text, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                nextPage();
            }
        };
        mCountDownTimer.start();
        // Each new timer is passed to the hook, including the hidden one.
        onCountDownStart(mCountDownTimer);
    }

    private void startCountDownInvisible(int millis) {
        mCountDownTv.setVisibility(View.GONE);
        mCountDownTimer = new CountDownTimer(millis, mCountDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                GLog.i("welcome ： " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                nextPage();
            }
        };
        mCountDownTimer.start();
        onCountDownStart(mCountDownTimer);
    }

    /**
     * Empty by default; subclasses may override it to hold or act on the current timer.
     */
    protected void onCountDownStart(CountDownTimer countDownTimer) {

    }

    /**
     * Called by both timers and the skip label; only the first call after the gate opens reaches
     * goToNextPage.
     */
    private void nextPage() {
        if (mCanGoNextPage) {
            mCanGoNextPage = false;
            goToNextPage();
        }
    }

    private Map<String, Object> getEventParams() {
        // With no splash settings the events get null params instead of an empty map.
        if (null == mSplashInfo) return null;
        Map<String, Object> params = new HashMap<>();
        params.put("id", mSplashInfo.id);
        // A missing link is sent as "" so the "url" entry is never null.
        params.put("url", TextUtils.isEmpty(mSplashInfo.url) ? "" : mSplashInfo.url);
        return params;
    }

}
