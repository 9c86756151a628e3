/*
 * Reveals the Intercom launcher and in-app messages that Apploaded hides after registering the
 * user; the command takes no parameters.
 */
package com.brarilio.parser.actionclasses

import com.brarilio.parser.model.IAction
import com.brarilio.ui.MainActivity
import io.intercom.android.sdk.Intercom
import org.json.simple.JSONObject

class ShowIntercom : IAction {
    override fun execute(activity: MainActivity) {
        // Any exception from the Intercom client is printed and swallowed, so the command never
        // fails.
        try {
            Intercom.client().run {
                setLauncherVisibility(Intercom.Visibility.VISIBLE)
                setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun parse(jsonObject: JSONObject): Boolean {
        return true
    }
}
