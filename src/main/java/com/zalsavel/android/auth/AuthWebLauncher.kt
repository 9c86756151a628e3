package com.zalsavel.android.auth

import android.app.Activity
import android.net.Uri
import com.zalsavel.android.core.data.result.Result

/** Opens the sign-in pages. */
interface AuthWebLauncher {
    /** Starts [OAuthActivity], which opens [uri] and waits for the redirect of task [taskId]. */
    fun launchContainerActivity(activity: Activity, uri: Uri, taskId: String, toolbarColor: Int)

    /** Opens [uri] in a custom tab, or the browser; true when a custom tab was used. */
    fun launchInBrowser(activity: Activity, uri: Uri, toolbarColor: Int): Result<Boolean, Throwable>

    /** Warms the browser up for the given pages. */
    fun prepare(vararg uris: Uri)
}
