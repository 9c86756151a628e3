package com.brarilio.parser.actionclasses

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.brarilio.parser.model.IAction
import com.brarilio.ui.MainActivity
import org.json.simple.JSONObject

/**
 * Класс реализующий действие для вызова системной клавиатуры
 */
class Show_keyboard : IAction {

    override fun execute(activity: MainActivity) {
        val webView = activity.webViewMain
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            // SHOW_IMPLICIT asks for the keyboard without forcing it; restartInput then restarts
            // the input connection with the WebView.
            showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT)
            restartInput(webView)
        }
    }

    /**
     * Функция параметров для действия. Т.к. их нет, возращаем true
     *
     * @param jsonObject Параметры для действия
     * @return true
     */
    override fun parse(jsonObject: JSONObject): Boolean {
        return true
    }
}
