// Stand-in for Google Play Games' Achievement (the SDK is not served here): one achievement of a
// loaded AchievementBuffer.
package com.google.android.gms.games.achievement;

public interface Achievement {

    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    String getAchievementId();

    String getName();

    String getDescription();

    int getType();

    int getState();

    /** Only for incremental achievements; others throw IllegalStateException. */
    int getCurrentSteps();

    /** Only for incremental achievements; others throw IllegalStateException. */
    int getTotalSteps();
}
