/*
 * Resets the app on a clean-database command: execute deletes all database records, logs a cleanDB
 * entry, clears the saved language and logs out of the card reader and payment SDKs.
 */
package com.brarilio.parser.actionclasses

import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.brarilio.helpers.ValuesHelper
import com.brarilio.helpers.database.DatabaseHandler
import com.brarilio.helpers.database.daos.LogsDao
import com.brarilio.parser.model.IAction
import com.brarilio.ui.MainActivity
import com.sumup.merchant.reader.api.SumUpAPI
import org.json.simple.JSONObject

class Clean_db : IAction {

    override fun execute(activity: MainActivity) {
        DatabaseHandler.getInstance().deleteAll()
        LogsDao.getInstance().addLog("cleanDB", "")
        ValuesHelper.setLang("", activity)

        // SumUp logout runs only when logged in; zalsaVel logout is always called.
        if (SumUpAPI.isLoggedIn()) {
            SumUpAPI.logout()
        }
        ZalsaVelSDK.Instance.user.logout()
    }

    /**
     * The command carries no parameters, so any JSON is accepted.
     */
    override fun parse(jsonObject: JSONObject): Boolean {
        return true
    }
}
