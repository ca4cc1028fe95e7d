/*
 * Lets a hybrid web page show a native Android alert: jsmethod_showAlert shows the page's "msg"
 * text in a dialog, and pressing the dialog's single button sends {"buttonIndex": 1} back through
 * the same module context.
 */
package com.raldetro.app.moduleMyAudio;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.raldetro.app.zlb.R;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAudioModule extends UZModule {
    public MyAudioModule(UZWebView webview) {
        super(webview);
    }

    /**
     * Shows the page's "msg" in an alert; pressing its button answers the context.
     */
    public void jsmethod_showAlert(final UZModuleContext moduleContext)  {
        new AlertDialog.Builder(getContext())
                .setMessage(moduleContext.optString("msg"))
                .setCancelable(false)
                .setPositiveButton(R.string.my_audio_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("buttonIndex", 1);
                        } catch (JSONException e) {
                            // A fixed key with an int value never makes put fail, so this wrap
                            // only turns the checked exception into an unchecked one.
                            throw new IllegalStateException(e);
                        }
                        moduleContext.success(ret, true);
                    }
                })
                .show();
    }

}
