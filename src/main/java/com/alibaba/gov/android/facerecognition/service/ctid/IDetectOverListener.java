package com.alibaba.gov.android.facerecognition.service.ctid;

import android.graphics.Bitmap;

/**
 * Registered through SilentLivenessActivity.setOnDetectOverListener before that activity is
 * launched.
 */
public interface IDetectOverListener {
    /**
     * 检测结束回调
     *
     * @param code     -1：成功、0：取消、2：权限、其他：失败
     * @param msg      结果信息
     * @param img_best 检测到的人脸图片
     */
    void onDetectResult(int code, String msg, Bitmap img_best);
}
