// Stand-in for Google Play Games' PlayersClient (the SDK is not served here): answers the player id
// declared for the client's account with Games.declarePlayer.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final String accountKey;

    PlayersClient(String accountKey) {
        this.accountKey = accountKey;
    }

    /** Fails with SIGN_IN_REQUIRED when no player was declared for the account. */
    public Task<String> getCurrentPlayerId() {
        String playerId;
        synchronized (Games.class) {
            playerId = Games.PLAYER_IDS.get(accountKey);
        }
        if (playerId == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                    "no Play Games player for this account")));
        }
        return Tasks.forResult(playerId);
    }
}
