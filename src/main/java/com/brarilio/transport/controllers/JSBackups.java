/*
 * Routes a named storage or log action from a transport request to the singleton DatabaseHandler
 * and, for read actions, sends the result back through the transport. The "customExecute" action
 * passes the raw data straight through and returns the handler's text parsed as JSON. Every other
 * action first pulls optional parameters (name, id, onlyID, from/to, quantity) out of the data and
 * creates the named table if the activity does not list it yet. Then a switch runs exactly one
 * handler call.
 */
package com.brarilio.transport.controllers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brarilio.helpers.database.DatabaseHandler;
import com.brarilio.transport.Transport;
import com.brarilio.ui.MainActivity;

import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSBackups {
    /**
     * Holds the single shared instance, created lazily by getInstance.
     */
    private static JSBackups sJSBackups;

    public static JSBackups getInstance() {
        if (sJSBackups == null) {
            sJSBackups = new JSBackups();
        }
        return sJSBackups;
    }

    private JSBackups() {}

    /**
     * Write actions and unrecognised action names send no answer at all. Only the read cases call
     * transport.answer or newAnswer.
     */
    public void runWithAction(String action, Transport transport, JSONObject data, MainActivity activity) {
        DatabaseHandler handler = DatabaseHandler.getInstance();
        if (action.equals("customExecute")) {
            String resp = handler.customExecute(data);
            JSONParser parser = new JSONParser();
            try {
                // The handler returns JSON text, which is parsed here so the transport receives an
                // object rather than a string.
                JSONObject object = (JSONObject) parser.parse(resp);
                transport.answer(object, false);
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                // If the handler's text is not valid JSON, the caller still gets an answer, shaped
                // as {"code": 1, "data": exception text}.
                JSONObject errorAnswer = new JSONObject();
                errorAnswer.put("code", 1);
                errorAnswer.put("data", e.toString());
                transport.answer(errorAnswer, false);
            }
        } else {
            if (data == null)
                data = new JSONObject();
            String name = (String) data.get("name");
            // These defaults apply whenever a key is absent: no range, from and to of 0, onlyID
            // false, and a count of 0.
            Long from = 0L;
            Long to = 0L;
            boolean range = false;
            boolean isOnlyId = false;
            int count = 0;
            JSONObject object = new JSONObject();
            ArrayList<String> tables = activity.getDbTables();
            if (data.containsKey("onlyID")) {
                // The value must be a JSON boolean, because the cast is unchecked.
                isOnlyId = (boolean) data.get("onlyID");
            }
            String id = "";
            if (data.containsKey("id")) {
                if (data.get("id") != null) {
                    // The value must be a JSON integer, which json-simple yields as Long. For
                    // example, 42 becomes "42". An absent or null id stays "".
                    id = String.valueOf((long) data.get("id"));
                }
            }
            // Tables are created only for a non-null name that the activity's cached list lacks.
            // The list is refreshed right after, so a later call does not try to create the same
            // table again.
            if (!tables.contains(name) && name != null) {
                handler.createTable(name);
                activity.updateDbTables();
            }
            // A range applies only when both bounds are present. A lone "from" or "to" is ignored.
            if (data.containsKey("from") && data.containsKey("to")) {
                range = true;
                from = (Long) data.get("from");
                to = (Long) data.get("to");
            }
            if (data.containsKey("quantity")){
                // Going through String.valueOf accepts either a number or numeric text. For
                // example, 10 or "10" both give 10, while "2.5" throws NumberFormatException.
                count = (Integer.parseInt(String.valueOf(data.get("quantity"))));
            }
            switch (action) {
                case "saveToStorage":
                    handler.saveToStorage(name, id, (String) data.get("value"));
                    break;
                case "getFromStorage":
                    object.put("storage", handler.getFromStorage(name, id));
                    transport.answer(object, false);
                    break;
                case "getAllFromStorage":
                    if (range) {
                        object.put("storage", handler.getFromStorage(name, from, to, isOnlyId));
                    } else {
                        object.put("storage", handler.getAllFromStorage(name, isOnlyId));
                    }
                    transport.answer(object, false);
                    break;
                case "deleteFromStorage":
                    handler.deleteFromStorage(name, id);
                    break;
                case "deleteAllFromStorage":
                    if (range) {
                        handler.deleteFromStorage(name, from, to);
                    } else {
                        handler.deleteAllFromStorage(name);
                    }
                    break;
                case "getCountOfStorageAll":
                    if (range) {
                        object.put("storageCount", handler.getCountsFromStorage(name, from, to));
                    } else {
                        object.put("storageCount", handler.getCountsFromStorage(name));
                    }
                    transport.answer(object, false);
                    break;
                case "getGeolocation":
                    object.put("lat", handler.getConfigValue("lat"));
                    object.put("lng", handler.getConfigValue("lng"));
                    transport.answer(object, false);
                    break;
                case "getEventLogs":
                    object.put("LogArray", handler.getAllEventLogs(isOnlyId));
                    transport.answer(object, false);
                    break;
                case "getEventLog":
                    // The single-log reads hand the handler's result to newAnswer as-is, instead
                    // of wrapping it under a key like the list reads do.
                    transport.newAnswer(handler.getEventLog(id), false);
                    break;
                case "getTimingLog":
                    transport.newAnswer(handler.getTimingLog(id), false);
                    break;
                case "getTimingLogs":
                    object.put("LogArray", handler.getAllTimingLogs(isOnlyId));
                    transport.answer(object, false);
                    break;
                case "getLastTimingLogs":
                    // Without a "quantity" key, count stays 0 for these "last N" and "longest N"
                    // queries.
                    object.put("LogArray", handler.getLastNTimingLogs(count));
                    transport.answer(object, false);
                    break;
                case "getLongestTimingLogs":
                    object.put("LogArray", handler.getNLongestTimingLogs(count));
                    transport.answer(object, false);
                    break;
                case "getLastEventLogs":
                    object.put("LogArray", handler.getLastNEventsLogs(count));
                    transport.answer(object, false);
                    break;
            }
        }
    }

}
