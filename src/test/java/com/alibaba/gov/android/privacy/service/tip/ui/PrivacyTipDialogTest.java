/*
 * Shows PrivacyTipDialog through a FragmentActivity's fragment manager and records the answers in
 * calls. The tests check the dialog text and its single policy link, the window height on short
 * and tall screens, and which button dismisses it. The main looper is idled after each show or
 * click so fragment transactions and dismissals take effect before the assertions.
 */
package com.alibaba.gov.android.privacy.service.tip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.gov.android.api.privacy.IPrivacyCallback;
import com.alibaba.gov.android.api.privacy.IPrivacyService;
import com.alibaba.gov.android.api.router.IRouterService;
import com.alibaba.gov.android.external.library.privacy.R;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTipDialogTest {

    private final List<String> calls = new ArrayList<>();
    private PrivacyTipDialog dialog;

    private final IPrivacyCallback callback = new IPrivacyCallback() {
        // Records whether the dialog was still showing when onAgree ran; "agree, showing true"
        // proves the callback comes before dismissal.
        @Override public void onAgree() { calls.add("agree, showing " + dialog.getDialog().isShowing()); }
        @Override public void onDisagree() { calls.add("disagree"); }
    };

    /**
     * Converts dp to pixels with rounding to nearest; for example, 460 at xhdpi density 2.0 gives
     * 920.5 before truncation, so 920.
     */
    private static int dp(int dp) {
        return (int) (dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Idling commits the show transaction, and the first fragment in the manager is taken to be
     * the dialog.
     */
    private Dialog shown(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (PrivacyTipDialog) activity.getSupportFragmentManager().getFragments().get(0);
        return dialog.getDialog();
    }

    /**
     * After agreeing, the last record must show the callback ran while visible, and getDialog
     * returning null confirms the dialog was then dismissed.
     */
    private void agree(Dialog window) {
        window.findViewById(R.id.gov_privacy_tv_dialog_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("agree, showing true", calls.get(calls.size() - 1));
        assertNull(dialog.getDialog());
    }

    @Test
    public void dialogLinksThePolicyThroughTheRouterAndWaitsForAgreement() {
        // A 480dp-tall screen gives a 460dp window. The second test gives 480dp on a 1000dp-tall
        // screen, so the height depends on the screen.
        RuntimeEnvironment.setQualifiers("w360dp-h480dp-xhdpi");
        List<String> routed = new ArrayList<>();
        // The router lambda records each URI instead of navigating, so the link click can be
        // checked.
        ServiceManager.getInstance().registerService(IRouterService.class.getName(), (IRouterService) (context, uri) -> routed.add(uri));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrivacyTipDialog.getInstance().show(activity.getSupportFragmentManager(), "tip", callback);
        Dialog window = shown(activity);

        TextView content = window.findViewById(R.id.gov_privacy_tv_dialog_content);
        Spanned text = (Spanned) content.getText();
        String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        // The opening sentence inserts the app's label twice; among the ClickableSpans, only the
        // bracketed policy title is one.
        assertTrue(text.toString().startsWith("感谢您对" + name + "一直以来的信任！我们依据最新的监管要求更新了" + name + "《隐私政策》，"));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Clicking the span sends the fixed policy address through IRouterService, using the
        // context and URI passed to it.
        links[0].onClick(content);
        assertEquals(List.of("http://127.0.0.1:18765/privacy.html"), routed);

        assertEquals(dp(460), window.getWindow().getAttributes().height);

        // Quitting reports onDisagree but leaves the dialog showing, so the user can still agree
        // afterwards.
        window.findViewById(R.id.gov_privacy_tv_dialog_quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("disagree"), calls);
        assertTrue(window.isShowing());
        agree(window);
    }

    @Test
    public void privacyServiceShowsTheDialogAt480dpOnATallScreen() {
        RuntimeEnvironment.setQualifiers("w400dp-h1000dp");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IPrivacyService service = (IPrivacyService) ServiceManager.getInstance().getService(IPrivacyService.class.getName());
        // Going through the registered IPrivacyService shows the same dialog class as calling it
        // directly.
        service.showPrivacyTipDialog(activity, callback);
        Dialog window = shown(activity);
        assertEquals(dp(480), window.getWindow().getAttributes().height);
        agree(window);
    }
}
