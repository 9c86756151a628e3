package com.elrora.sdk.msg;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A map type to hold all the fields a message contains.
 */
public class FieldValues extends ConcurrentHashMap<String, Object> {
    /**
     * ConcurrentHashMap rejects null keys and values; callers remove keys instead.
     */
    private static final long serialVersionUID = 6477521630637033766L;
}
