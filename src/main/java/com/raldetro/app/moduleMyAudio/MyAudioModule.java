package com.raldetro.app.moduleMyAudio;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class MyAudioModule extends UZModule {
    public MyAudioModule(UZWebView webview) {
        super(webview);
    }

    /**
     * Empty body: calling showAlert does nothing and never answers the context.
     */
    public void jsmethod_showAlert(final UZModuleContext moduleContext)  {

    }

}
