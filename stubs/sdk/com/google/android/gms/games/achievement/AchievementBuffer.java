// Stand-in for Google Play Games' AchievementBuffer (the SDK is not served here): the achievements a
// load returned, readable until the buffer is closed.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {

    private final List<Achievement> achievements;
    private boolean closed;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return closed ? 0 : achievements.size();
    }

    public Achievement get(int position) {
        if (closed) {
            throw new IllegalStateException("buffer is closed");
        }
        return achievements.get(position);
    }

    public void close() {
        closed = true;
    }
}
