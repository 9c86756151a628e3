package com.zalsavel.android.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.zalsavel.android.core.data.result.Failure

/**
 * Holds a sign-in: opens the sign-in page in the browser, then receives the redirect to the
 * app's redirect URL (its intent filter) and hands it to [TorlatroAuth]. Coming back without the
 * redirect cancels the sign-in.
 */
class OAuthActivity : Activity() {

    private var taskId: String? = null
    private var browserStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskId = savedInstanceState?.getString(EXTRA_TASK_ID) ?: intent.getStringExtra(EXTRA_TASK_ID)
        browserStarted = savedInstanceState?.getBoolean(KEY_BROWSER_STARTED) ?: false
        if (handleRedirect(intent)) return
        val uri = intent.getParcelableExtra<Uri>(EXTRA_URI)
        if (uri == null) {
            finish()
            return
        }
        if (!browserStarted) {
            browserStarted = true
            if (TorlatroAuth.getInstance().webLauncher.launchInBrowser(this, uri, intent.getIntExtra(EXTRA_COLOR, 0)) is Failure) {
                taskId?.let { TorlatroAuth.getInstance().onCanceled(it) }
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleRedirect(intent)
    }

    override fun onResume() {
        super.onResume()
        // Back from the browser without a redirect: the user left the sign-in page.
        if (browserStarted && !isFinishing && hasWindowFocusedOnce) {
            taskId?.let { TorlatroAuth.getInstance().onCanceled(it) }
            finish()
        }
        hasWindowFocusedOnce = browserStarted
    }

    private var hasWindowFocusedOnce = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_TASK_ID, taskId)
        outState.putBoolean(KEY_BROWSER_STARTED, browserStarted)
    }

    private fun handleRedirect(intent: Intent?): Boolean {
        val data = intent?.data ?: return false
        if (intent.action != Intent.ACTION_VIEW) return false
        TorlatroAuth.getInstance().onRedirect(data)
        finish()
        return true
    }

    companion object {
        private const val EXTRA_URI = "OAuthActivity::Uri"
        private const val EXTRA_COLOR = "OAuthActivity::ToolbarColor"
        private const val EXTRA_TASK_ID = "OAuthActivity::TaskId"
        private const val KEY_BROWSER_STARTED = "OAuthActivity::BrowserStarted"

        fun intent(context: Context, uri: Uri, toolbarColor: Int, taskId: String): Intent =
            Intent(context, OAuthActivity::class.java)
                .putExtra(EXTRA_URI, uri)
                .putExtra(EXTRA_COLOR, toolbarColor)
                .putExtra(EXTRA_TASK_ID, taskId)
    }
}
