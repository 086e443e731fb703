package com.lorbeza.nativeengine;

import com.lorbeza.framework.facebook.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: FacebookWrapper's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.facebook.FacebookWrapper.class)
public class ShadowFacebookWrapper {
    @Implementation
    protected void onFacebookAuthorizeComplete(String a_parameters, String a_causedBy) {
        Engine.record("FacebookWrapper", "onFacebookAuthorizeComplete", new Object[] { a_parameters, a_causedBy });
    }

    @Implementation
    protected void onFacebookRequestComplete(int a_requestId, String a_parameters) {
        Engine.record("FacebookWrapper", "onFacebookRequestComplete", new Object[] { a_requestId, a_parameters });
    }

    @Implementation
    protected void onFacebookNewPermissionComplete(int a_requestId, String[] a_permissions) {
        Engine.record("FacebookWrapper", "onFacebookNewPermissionComplete", new Object[] { a_requestId, a_permissions });
    }

    @Implementation
    protected String getFacebookVersion() {
        Engine.record("FacebookWrapper", "getFacebookVersion", new Object[] {});
        return Engine.FACEBOOK_GRAPH_VERSION;
    }
}
