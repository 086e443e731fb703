package com.lorbeza.nativeengine;

import com.lorbeza.framework.googleplayservices.GoogleClient;
import com.lorbeza.framework.achievement.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: Achievement's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.achievement.Achievement.class)
public class ShadowAchievement extends ShadowAchievementBase {
    @Implementation
    protected GoogleClient getGoogleClient() {
        Engine.record("Achievement", "getGoogleClient", new Object[] {});
        return Engine.googleClient;
    }
}
