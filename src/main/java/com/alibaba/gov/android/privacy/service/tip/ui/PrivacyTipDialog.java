/*
 * Shows a privacy-policy dialog whose text is HTML carrying the app name and a policy link read
 * from the "privacy" config. The dialog is sized to fit the screen. Every HTML link is replaced by
 * a blue ClickableSpan that opens the URL through IRouterService. The quit and agree buttons
 * report to an IPrivacyCallback, which must be passed in through show(fragmentManager, tag,
 * callback) before the views are built.
 */
package com.alibaba.gov.android.privacy.service.tip.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.privacy.IPrivacyCallback;
import com.alibaba.gov.android.api.router.IRouterService;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.external.library.privacy.R;
import com.alibaba.gov.android.foundation.base.fragment.BaseDialogFragment;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.foundation.utils.PackageInfoUtil;
import com.alibaba.gov.android.foundation.utils.ScreenUtil;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

public class PrivacyTipDialog extends BaseDialogFragment {

    private final static String TAG = PrivacyTipDialog.class.getName();

    /**
     * Target dialog height in dp, converted with dp2px wherever it is used.
     */
    private int mHeight = 480;

    private ScrollViewWithMaxHeight mScrollView;

    private TextView mQuitTv;

    private TextView mAgreeTv;

    private TextView mDialogContentTv;

    /**
     * Set only by the three-argument show; the click listeners call it directly.
     */
    private IPrivacyCallback mPrivacyCallback;

    @Override
    protected int getDialogLayoutRes() {
        return R.layout.gov_privacy_tip_dialog_layout;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        mQuitTv = rootView.findViewById(R.id.gov_privacy_tv_dialog_quit);
        mAgreeTv = rootView.findViewById(R.id.gov_privacy_tv_dialog_agree);

        mDialogContentTv = rootView.findViewById(R.id.gov_privacy_tv_dialog_content);
        // Html.fromHtml turns each anchor into a URLSpan, which getClickableHtml then swaps for
        // router-backed spans.
        mDialogContentTv.setText(getClickableHtml(Html.fromHtml(getContent())));
        mDialogContentTv.setLinksClickable(true);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpans; without it the
        // links would not respond.
        mDialogContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        mScrollView = rootView.findViewById(R.id.gov_privacy_scrollview);
        // The scroll area is capped 200 dp below the dialog height. With mHeight at 480, that is
        // the pixel size of 480 dp minus that of 200 dp.
        mScrollView.setMaxHeight(ScreenUtil.dp2px(mHeight) - ScreenUtil.dp2px(200));

    }

    @Override
    protected void setListeners() {
        mQuitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit does not dismiss the dialog; the callback decides what happens next.
                mPrivacyCallback.onDisagree();
            }
        });

        mAgreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivacyCallback.onAgree();
                dismiss();
            }
        });
    }

    /**
     * Stores the callback before showing, so the listeners set up during view creation find it.
     */
    public void show(FragmentManager fragmentManager, String tag, IPrivacyCallback privacyCallback) {
        mPrivacyCallback = privacyCallback;
        show(fragmentManager, tag);
    }

    /**
     * Returns a new dialog on each call, not a shared one.
     */
    public static PrivacyTipDialog getInstance() {
        return new PrivacyTipDialog();
    }

    @Override
    protected int getWindowHeight() {
        // Returns the smaller of 480 dp and the screen height minus 20 dp. Example at a density of
        // 3: 1440 px is wanted, but a 1280 px screen gives 1280 − 60 = 1220 px.
        int maxHeight = ScreenUtil.getRealScreenHeight() - ScreenUtil.dp2px(20);

        int dialogHeight = ScreenUtil.dp2px(mHeight);

        return dialogHeight <= maxHeight ? dialogHeight : maxHeight;
    }

    private String getContent() {
        String appName = PackageInfoUtil.getAppName();

        String privacyUrl = "";
        try {
            // A missing config, a value that is not a JSONObject, or a lookup failure is logged,
            // and privacyUrl stays as the empty string.
            privacyUrl = ((JSONObject) AppConfig.getConfig("privacy")).getString("privacyUrl");
        } catch (Exception e) {
            GLog.e(TAG, e.getLocalizedMessage(), e);
        }

        return "感谢您对" + appName + "一直以来的信任！我们依据最新的监管要求更新了" + appName + "<a href=" + privacyUrl + ">《隐私政策》<a>，特向您说明如下：" +
                " 我们承诺会采取业界先进的安全措施保拒您的信息安全。在您使用本应用时,我们会向您申请或获取相机、定位、相册、麦克风、通知等权限,需要获取设备信息、日志信息用于安全风控和信息服务等基本功能。";
    }


    /**
     * Copies the spans into a builder so they can be edited, then rewrites every URLSpan in place.
     */
    private CharSequence getClickableHtml(Spanned spannable) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannable);

        URLSpan[] spans = spannableStringBuilder.getSpans(0, spannable.length(), URLSpan.class);

        for (final URLSpan urlSpan : spans) {

            setLinkClickable(spannableStringBuilder, urlSpan);
        }
        return spannableStringBuilder;
    }

    /**
     * 对 SpannableStringBuilder 从 SpannableString 转换而来的对象，添加点击和样式
     *
     * @param urlSpan              原来的 class
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        // The span keeps the start, end and flags of the link it replaces. Clicks go to
        // IRouterService with the original URL; if no router is registered, nothing happens.
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                String url = urlSpan.getURL();

                IRouterService iRouterService = (IRouterService) ServiceManager.getInstance().getService(IRouterService.class.getName());
                if (null != iRouterService) {
                    iRouterService.goToUri(getActivity(), url);
                }
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);

        ForegroundColorSpan useColoredSpan =
                new ForegroundColorSpan(Color.parseColor("#0000FF"));
        //设置蓝色
        clickableHtmlBuilder.setSpan(useColoredSpan, start, end, flags);
        // Removing the URLSpan leaves the router span as the only click target on that text.
        clickableHtmlBuilder.removeSpan(urlSpan);
    }
}
