// Stand-in for Google Play Games: achievements and leaderboards recorded per account id in memory;
// their screens are plain Intents for the activity to start.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api API = new Api("Games.API");

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    /** Unlocked achievement ids, steps per achievement and best score per leaderboard, by account id. */
    public static final Map<String, Set<String>> unlocked = new HashMap<>();
    public static final Map<String, Map<String, Integer>> steps = new HashMap<>();
    public static final Map<String, Map<String, Long>> scores = new HashMap<>();

    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account.getId());
    }

    static synchronized void unlock(String account, String id) {
        unlocked.computeIfAbsent(account, k -> new HashSet<>()).add(id);
    }

    static synchronized void increment(String account, String id, int numSteps) {
        steps.computeIfAbsent(account, k -> new HashMap<>()).merge(id, numSteps, Integer::sum);
    }

    /** The account that a client acts for, or null while it is not connected for games. */
    private static String account(GoogleApiClient client) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        return client.hasConnectedApi(API) ? account.getId() : null;
    }

    public static final class AchievementsClient {
        private final String account;

        AchievementsClient(String account) {
            this.account = account;
        }

        public Task<Intent> getAchievementsIntent() {
            // The returned Task has already completed successfully, whereas Play Games resolves
            // the achievements screen intent asynchronously.
            return new Task<>(true, new Intent(ACTION_SHOW_ACHIEVEMENTS));
        }

        public void unlock(String id) {
            // Unlocks and steps stay in the static maps of this process only, whereas Play Games
            // records them on its servers for the account.
            Games.unlock(account, id);
        }

        public void increment(String id, int numSteps) {
            Games.increment(account, id, numSteps);
        }
    }

    /** Calls on a client that is not connected are dropped. */
    public static final class AchievementsApi {
        public void unlock(GoogleApiClient client, String id) {
            String account = account(client);
            if (account != null) Games.unlock(account, id);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            String account = account(client);
            if (account != null) Games.increment(account, id, numSteps);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    }

    public static final class LeaderboardsApi {
        /** Keeps the best score submitted to each leaderboard. */
        public void submitScore(GoogleApiClient client, String id, long score) {
            String account = account(client);
            if (account == null) return;
            synchronized (Games.class) {
                // Math::max keeps the higher score, whereas a real leaderboard can be set to rank
                // lower scores as better.
                scores.computeIfAbsent(account, k -> new HashMap<>()).merge(id, score, Math::max);
            }
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String id) {
            return new Intent(ACTION_SHOW_LEADERBOARDS).putExtra(EXTRA_LEADERBOARD_ID, id);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_LEADERBOARDS);
        }
    }
}
