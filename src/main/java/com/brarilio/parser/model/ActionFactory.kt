/*
 * Turns a JSON request string into a runnable action, or into nothing. It parses the string and
 * reads its "action" name. Names listed in Transport.actionsList are started at once as a
 * background Transport task, and the result is then null. Any other name is capitalized and loaded
 * by reflection from the actionclasses package, must implement IAction and must accept the JSON in
 * its parse. Every failure yields null.
 */
package com.brarilio.parser.model

import com.brarilio.transport.Transport
import com.brarilio.ui.MainActivity
import org.json.simple.JSONObject
import org.json.simple.parser.JSONParser

object ActionFactory {

    private const val PARAMETER_NAME_ACTION   = "action"

    /**
     * A null or empty string yields null without being parsed.
     */
    fun getAction(jsonString: String?, mainActivity: MainActivity): IAction? {
        return if (jsonString.isNullOrEmpty())
            null
        else
            parseJson(jsonString, mainActivity)
    }

    private fun parseJson(jsonString: String, mainActivity: MainActivity): IAction? {
        try {
            val jsonObject = JSONParser().parse(jsonString) as JSONObject
            val actionName = jsonObject[PARAMETER_NAME_ACTION] as String? ?: return null

            // The transport task has already been started with the activity here, so null tells
            // the caller there is nothing left to run.
            if (needToUseTransport(actionName, jsonObject, mainActivity))
                return null

            // Only the first character changes, e.g. "fooBar" becomes class name "FooBar", looked
            // up as com.brarilio.parser.actionclasses.FooBar.
            val className = actionName.capitalize() ?: return null
            // Rejects names containing dots or other non-identifier characters, so the lookup
            // cannot leave the actionclasses package.
            if (!className.isSimpleClassName())
                return null

            // Passing false for initialize means the class's static initializers do not run before
            // the IAction check.
            val actionClass = Class.forName("com.brarilio.parser.actionclasses.$className", false, ActionFactory::class.java.classLoader)
            if (!IAction::class.java.isAssignableFrom(actionClass))
                return null

            val action = actionClass.newInstance() as IAction
            return if (action.parse(jsonObject)) action else null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    private fun needToUseTransport(action: String, jsonObject: JSONObject, mainActivity: MainActivity) =
            Transport.actionsList.contains(action)
                    .also { if (it) Transport(jsonObject).execute(mainActivity) }

    private fun String.isSimpleClassName() =
            Character.isJavaIdentifierStart(this[0]) && all { Character.isJavaIdentifierPart(it) }

    private fun String.capitalize() = if (isNotEmpty() && !this.isBlank()) {
        this[0].uppercaseChar().toString() + substring(1)
    } else null

}
