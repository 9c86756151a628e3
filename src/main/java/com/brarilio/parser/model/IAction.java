/*
 * Action contract: parse fills it from JSON, then execute runs it.
 */
package com.brarilio.parser.model;

import com.brarilio.ui.MainActivity;

import org.json.simple.JSONObject;

public interface IAction {
    boolean parse(JSONObject actionJSON);
    void execute(MainActivity mainActivity);
}
