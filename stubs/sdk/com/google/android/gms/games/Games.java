// Stand-in for Google Play Games' Games entry point (the SDK is not served here): hands out the
// achievements and players clients of a signed-in account. The game's achievements and the player
// behind each account are declared by the test; each account's progress is kept in memory.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class Games {

    /** An achievement as configured for the game. */
    static final class Definition {
        final String id;
        final String name;
        final String description;
        final int type;
        final int totalSteps;
        final boolean hidden;

        Definition(String id, String name, String description, int type, int totalSteps, boolean hidden) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.type = type;
            this.totalSteps = totalSteps;
            this.hidden = hidden;
        }
    }

    /** One account's progress on one achievement. */
    static final class Progress {
        int steps;
        boolean unlocked;
    }

    // All state below is guarded by Games.class.
    static final Map<String, Definition> ACHIEVEMENTS = new LinkedHashMap<>();
    static final Map<String, String> PLAYER_IDS = new HashMap<>();
    static final Map<String, Map<String, Progress>> PROGRESS = new HashMap<>();

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(accountKey(account));
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(accountKey(account));
    }

    /**
     * Declares an achievement of the game, listed by load in declaration order. type is
     * Achievement.TYPE_STANDARD or TYPE_INCREMENTAL; totalSteps only counts for incremental ones.
     * A hidden achievement reports STATE_HIDDEN until it is unlocked.
     */
    public static synchronized void declareAchievement(String id, String name, String description, int type,
                                                       int totalSteps, boolean hidden) {
        Objects.requireNonNull(id, "id");
        if (type == com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL && totalSteps < 1) {
            throw new IllegalArgumentException("an incremental achievement needs at least one step");
        }
        ACHIEVEMENTS.put(id, new Definition(id, name, description, type, totalSteps, hidden));
    }

    /** Declares the Play Games player id behind a signed-in account. */
    public static synchronized void declarePlayer(GoogleSignInAccount account, String playerId) {
        PLAYER_IDS.put(accountKey(account), playerId);
    }

    /** Forgets all declared achievements, players and progress. */
    public static synchronized void reset() {
        ACHIEVEMENTS.clear();
        PLAYER_IDS.clear();
        PROGRESS.clear();
    }

    /** Accounts are told apart by their Google id, or by their e-mail when they carry no id. */
    static String accountKey(GoogleSignInAccount account) {
        Objects.requireNonNull(account, "account");
        return account.getId() != null ? account.getId() : account.getEmail();
    }
}
