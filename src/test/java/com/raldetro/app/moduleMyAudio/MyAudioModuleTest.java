/*
 * Calls MyAudioModule's showAlert on a Robolectric activity and collects each script answer
 * through a lambda given as the context's callback. It checks that the dialog shows the msg
 * parameter and that no answer arrives before the positive button is pressed. It then expects
 * exactly one answer, with buttonIndex 1.
 */
package com.raldetro.app.moduleMyAudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAudioModuleTest {

    @Test
    public void showAlertShowsMsgAndAnswersWhenButtonPressed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<JSONObject> answers = new ArrayList<>();
        // The context carries the parameters JSON and a callback that receives each result. The
        // delete flag is ignored here.
        UZModuleContext context = new UZModuleContext(new JSONObject().put("msg", "录音已保存"),
                (ret, delete) -> answers.add(ret));

        new MyAudioModule(new UZWebView(activity)).jsmethod_showAlert(context);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("录音已保存", shadowOf(alert).getMessage().toString());
        // Showing the dialog alone must not answer the script.
        assertTrue(answers.isEmpty());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers a button click through a main-thread handler, so the main looper is
        // idled before the answers are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals(1, answers.get(0).getInt("buttonIndex"));
    }
}
