/*
 * Offers static hooks for remote-log events keyed by type strings such as the EventType constants,
 * with set and add calls for info and data and a commit per type. As shown, each hook returns
 * without any effect.
 */
package com.belrirex.sdk.remote_debug;

import java.util.concurrent.ConcurrentHashMap;

public class RemoteLogger {
    static boolean enable = false;
    static ConcurrentHashMap<String, RLLogEvent> event_map;

    public static void touch(){

    }

    public static class EventType {
        public static final String __MSERR = "MSERR bug";
        public static final String __ADAPTER_CMD = "Adapter cmd";
    }

    private static String convertToHex(byte[] buffer) {
        String result = "";
        return result;
    }

    public static void setInfo(String type, String name, String value){
    }
    public static void addInfo(String type, String name, String value){
    }

    public static void setData(String type, byte[] buffer, String direction){
    }
    public static void addData(String type, byte[] buffer, String direction){
    }

    public static void commit(String type){
    }
}
