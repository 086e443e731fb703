package com.lorbeza.nativeengine;

import com.lorbeza.engine.application.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: WebBrowser's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.engine.application.WebBrowser.class)
public class ShadowWebBrowser {
    @Implementation
    protected void onNavigateError(int error_id) {
        Engine.record("WebBrowser", "onNavigateError", new Object[] { error_id });
    }

    @Implementation
    protected void onNavigate(String address) {
        Engine.record("WebBrowser", "onNavigate", new Object[] { address });
    }

    @Implementation
    protected void onClose() {
        Engine.record("WebBrowser", "onClose", new Object[] {});
    }
}
