/*
 * Declares the storage contract the app needs from a database layer. It covers listing and
 * creating tables, a string key-value config, and per-table records saved as strings and addressed
 * by id or by a Long start/end range. It also covers ipay entries, fiscal records, event and
 * timing logs, and raw SQL execution. Storage reads return json-simple JSONObject and JSONArray,
 * while fiscal input and log reads use Gson JsonObject and JsonArray, so callers handling both
 * must convert between the two libraries. How ids, ranges and ordering are interpreted is left to
 * the implementation.
 */
package com.brarilio.helpers.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nullable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public interface IDatabaseHandler {
    ArrayList<String> getAllTables();

    // tables
    boolean tableExists(String tableName);
    void createTable(String tableName);

    // config
    String getConfigValue(String key);
    void setConfigValue(String key, String value);
    HashMap<String, String> getConfig();
    void deleteConfig();
    void deleteConfigByKey(String key);

    // storage
    long getCountsFromStorage(String tableName);
    long getCountsFromStorage(String tableName, Long start, Long end);
    JSONObject getFromStorage(String tableName, String id);
    /**
     * The boolean picks the reading order; the count, range-delete and range-read overloads take
     * the same pair of boxed Long bounds.
     */
    JSONArray getFromStorage(String tableName, Long start, Long end, boolean reverse);
    JSONArray getAllFromStorage(String tableName, boolean isReversed);
    void saveToStorage(String tableName, String id, String data);
    void deleteFromStorage(String tableName, String id);
    void deleteFromStorage(String tableName, Long start, Long end);
    void deleteAllFromStorage(String tableName);

    // ipay
    void addIpay(String key, String data);
    void deleteIpay();
    ArrayList<String> getIpay();

    // fiscal
    void addFiscal(JsonObject data);

    // actions
    void addEventLog(String toolVersion, String systemName, @Nullable String systemVersion,
                     String deviceType, String deviceManufacturer,
                     @Nullable String app, String action, String result, @Nullable String error);

    /**
     * isDesc is a boxed Boolean, unlike the primitive reverse flags used by the storage reads.
     */
    JsonArray getAllEventLogs(Boolean isDesc);
    JsonArray getLastNEventsLogs(int limit);
    JsonObject getLastEventLog();
    JsonObject getEventLog(String id);

    // timing
    void addTimingLog(String toolVersion, String systemName, @Nullable String systemVersion);
    /**
     * Timing logs mirror the event log reads: all, the last N, the last one, or one by id.
     */
    JsonArray getAllTimingLogs(Boolean isDesc);
    JsonArray getLastNTimingLogs(int limit);
    JsonObject getLastTimingLog();
    JsonObject getTimingLog(String id);

    // exec
    void execSql(String sql);
    void deleteAll();
}
