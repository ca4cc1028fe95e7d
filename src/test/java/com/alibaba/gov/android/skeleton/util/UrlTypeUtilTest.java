/*
 * Checks how the two URL helpers split URLs. isTesseract is true only when the query has
 * _tesseract_=true, and isH5 is its opposite for every non-null URL, whatever the scheme. Valid
 * URLs produce no log under "UrlTypeUtil".
 */
package com.alibaba.gov.android.skeleton.util;

import static com.alibaba.gov.android.skeleton.util.UrlTypeUtil.isH5;
import static com.alibaba.gov.android.skeleton.util.UrlTypeUtil.isTesseract;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UrlTypeUtilTest {

    @Test
    public void tesseractParameterDecidesBetweenTesseractAndH5() {
        String tesseract = "https://zw.example/app?id=1&_tesseract_=true";
        assertTrue(isTesseract(tesseract));
        assertFalse(isH5(tesseract));
        assertTrue(isH5("http://zw.example/page"));
        assertFalse(isTesseract("https://zw.example/page"));
        assertFalse(isTesseract("https://zw.example/page?_tesseract_=false"));
        assertTrue(isH5("https://zw.example/page?_tesseract_=false"));
        assertEquals(0, ShadowLog.getLogsForTag("UrlTypeUtil").size());

        // Null is the exception to the opposite rule: both helpers return false, and each null
        // call logs once, taking the count from 0 to 2.
        assertFalse(isTesseract(null));
        assertFalse(isH5(null));
        assertEquals(2, ShadowLog.getLogsForTag("UrlTypeUtil").size());
    }
}
