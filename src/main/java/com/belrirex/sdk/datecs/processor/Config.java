/*
 * Holds shared constants: three fixed key index numbers and three integer arrays that the names
 * mark as tag lists for online requests; nothing here reads them.
 */
package com.belrirex.sdk.datecs.processor;

public class Config {

    public static final int PIN_KEY_INDEX = 0;
    public static final int DATA_DES_KEY_INDEX = 2;
    public static final int DATA_KEY_INDEX = 3;

    /**
     * Unlike the key indexes, these arrays are static but not final, so the reference or any
     * element can be changed at run time and every reader sees that change.
     */
    public static int[] ONLINE_REQUEST_TAGS_PLAIN_BASIC = {
            154, 156, 40737, 24407, 40757, 24404, 90, 24403
    };

    public static int[] ONLINE_REQUEST_TAGS_BASIC = {
            40707, 40742, 130, 90, 24372, 40758, 40730, 149, 40706, 24362, 154,
            156, 40759, 40720, 87, 86, 24368, 155, 40743, 40761, 24360, 40780, 40757, 24352, 193, 194, 40710, 40737,
            40732, 40711, 40713, 40755, 40756, 40717, 40718, 40719, 40722, 24407, 80, 195
    };

    public static int[] ONLINE_REQUEST_TAGS = {
            24362, 24372, 130, 149, 154, 156, 40706, 40707, 40720, 40737, 40730,
            40742, 40743, 40758, 40759, 40761, 87, 24352, 40735, 40711, 142, 40717, 40718, 40719, 145, 40755, 40756
    };

}
