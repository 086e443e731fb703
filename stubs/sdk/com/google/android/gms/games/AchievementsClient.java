// Stand-in for Google Play Games' AchievementsClient (the SDK is not served here): reads and changes
// the client's account progress on the achievements declared with Games.declareAchievement.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each account's achievement progress in memory, in the Games.PROGRESS map keyed by the
 * account key the client was made with, and checks every change against Games.ACHIEVEMENTS under
 * the Games.class lock; results come back as already finished tasks, and load takes snapshots, so
 * a later change does not alter a buffer that was already returned.
 */
public class AchievementsClient {

    /** Action of the intent that opens the achievements screen. */
    private static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    private static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    private static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    private final String accountKey;

    AchievementsClient(String accountKey) {
        this.accountKey = accountKey;
    }

    /**
     * Raises an incremental achievement to at least numSteps, capped at its total; steps never go
     * down. The result is true when this call unlocked the achievement.
     */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        if (numSteps < 0) {
            return Tasks.forException(new IllegalArgumentException("numSteps must not be negative"));
        }
        synchronized (Games.class) {
            Games.Definition definition = Games.ACHIEVEMENTS.get(id);
            if (definition == null) {
                return failure(STATUS_ACHIEVEMENT_UNKNOWN, "unknown achievement " + id);
            }
            if (definition.type != Achievement.TYPE_INCREMENTAL) {
                return failure(STATUS_ACHIEVEMENT_NOT_INCREMENTAL, "achievement " + id + " is not incremental");
            }
            Games.Progress progress = progress(id);
            progress.steps = Math.min(Math.max(progress.steps, numSteps), definition.totalSteps);
            boolean newlyUnlocked = !progress.unlocked && progress.steps >= definition.totalSteps;
            if (newlyUnlocked) {
                progress.unlocked = true;
            }
            return Tasks.forResult(newlyUnlocked);
        }
    }

    /** Unlocks an achievement; an incremental one gets all its steps. */
    public Task<Void> unlockImmediate(String id) {
        synchronized (Games.class) {
            Games.Definition definition = Games.ACHIEVEMENTS.get(id);
            if (definition == null) {
                return failure(STATUS_ACHIEVEMENT_UNKNOWN, "unknown achievement " + id);
            }
            Games.Progress progress = progress(id);
            progress.unlocked = true;
            if (definition.type == Achievement.TYPE_INCREMENTAL) {
                progress.steps = definition.totalSteps;
            }
            return Tasks.forResult(null);
        }
    }

    /** Lists every declared achievement with the account's progress as of this call. */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        // forceReload is ignored in this stub, which always reads the in-memory progress, unlike
        // Play Games, where false may be answered from the local cache.
        List<Achievement> snapshots = new ArrayList<>();
        synchronized (Games.class) {
            for (Games.Definition definition : Games.ACHIEVEMENTS.values()) {
                Games.Progress progress = progress(definition.id);
                int state = progress.unlocked ? Achievement.STATE_UNLOCKED
                        : definition.hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED;
                snapshots.add(new Snapshot(definition, progress.steps, state));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(snapshots)));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    private Games.Progress progress(String id) {
        Map<String, Games.Progress> account = Games.PROGRESS.computeIfAbsent(accountKey, k -> new HashMap<>());
        return account.computeIfAbsent(id, k -> new Games.Progress());
    }

    private static <T> Task<T> failure(int statusCode, String message) {
        return Tasks.forException(new ApiException(new Status(statusCode, message)));
    }

    /** An achievement as it stood when it was loaded. */
    private static final class Snapshot implements Achievement {
        private final Games.Definition definition;
        private final int steps;
        private final int state;

        Snapshot(Games.Definition definition, int steps, int state) {
            this.definition = definition;
            this.steps = steps;
            this.state = state;
        }

        @Override
        public String getAchievementId() {
            return definition.id;
        }

        @Override
        public String getName() {
            return definition.name;
        }

        @Override
        public String getDescription() {
            return definition.description;
        }

        @Override
        public int getType() {
            return definition.type;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public int getCurrentSteps() {
            requireIncremental();
            return steps;
        }

        @Override
        public int getTotalSteps() {
            requireIncremental();
            return definition.totalSteps;
        }

        private void requireIncremental() {
            if (definition.type != TYPE_INCREMENTAL) {
                throw new IllegalStateException("achievement " + definition.id + " is not incremental");
            }
        }
    }
}
