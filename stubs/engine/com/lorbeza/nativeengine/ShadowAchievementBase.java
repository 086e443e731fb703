package com.lorbeza.nativeengine;

import com.lorbeza.framework.achievement.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: AchievementBase's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.achievement.AchievementBase.class)
public class ShadowAchievementBase {
    @Implementation
    protected void onAuthentificationComplete(boolean _success, String _message) {
        Engine.record("AchievementBase", "onAuthentificationComplete", new Object[] { _success, _message });
    }

    @Implementation
    protected void onAchievementLoaded(boolean _success, String _achievements) {
        Engine.record("AchievementBase", "onAchievementLoaded", new Object[] { _success, _achievements });
    }

    @Implementation
    protected void onAchievementUpdated(String _achievementKey, boolean _success) {
        Engine.record("AchievementBase", "onAchievementUpdated", new Object[] { _achievementKey, _success });
    }
}
