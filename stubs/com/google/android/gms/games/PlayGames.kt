// Local stand-in for com.google.android.gms:play-services-games-v2, which is not served here.
// Only the members the app calls; the player counts as signed in on this device, and snapshots
// are files under the app's filesDir. Tasks are the real ones from play-services-tasks.
package com.google.android.gms.games

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File

object PlayGames {
    @JvmStatic
    fun getGamesSignInClient(activity: Activity): GamesSignInClient = GamesSignInClient()

    @JvmStatic
    fun getSnapshotsClient(activity: Activity): SnapshotsClient =
        SnapshotsClient(File(activity.filesDir, "snapshots"))
}

/** Answers locally: authenticated on this device, with no account and no network. */
class GamesSignInClient internal constructor() {
    fun isAuthenticated(): Task<AuthenticationResult> = Tasks.forResult(AuthenticationResult(true))

    fun signIn(): Task<AuthenticationResult> = Tasks.forResult(AuthenticationResult(true))
}

class AuthenticationResult(val isAuthenticated: Boolean)
