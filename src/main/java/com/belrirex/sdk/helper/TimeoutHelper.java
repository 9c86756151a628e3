/*
 * Gives each TIMEOUT constant a setter and a getter that persist the value through
 * PersistentHelper, keyed by the constant's name. Each getter returns the stored value when it is
 * zero or more, and otherwise its own hard-coded default, because PersistentHelper reports an
 * unset key as -1. Setting 0 therefore yields 0, while setting -5 makes the getter return its
 * default again.
 */
package com.belrirex.sdk.helper;

import android.content.Context;

public class TimeoutHelper {

    /**
     * Constant names are used as preference keys, so renaming one loses any value already saved
     * for it.
     */
    public enum TIMEOUT {
        OPENSESSION,
        SETMAXVOLUME,
        SOAPLOGIN,
        EDGELOGIN,
        SOAPAUTH,
        EDGEAUTH,
        DOCARDTX,
        GENERALSOAPTIMEOUT,
        ATIVATETIMEOUT
    }

    public static void setOpenSessionTimeout(Context ctx, int timeout) {
        PersistentHelper.setTimeout(ctx, TIMEOUT.OPENSESSION, timeout);
    }

    public static int getOpenSessionTimeout(Context ctx) {
        int timeout = PersistentHelper.getTimeout(ctx,TIMEOUT.OPENSESSION);
        // With nothing saved the stored value is -1, which fails this test, so 10000 is returned.
        if (timeout > -1) {
            return timeout;
        }
        //default
        return 10000;
    }


    public static void setEdgeLoginTimeout(Context ctx, int timeout) {
        PersistentHelper.setTimeout(ctx, TIMEOUT.EDGELOGIN, timeout);
    }

    /**
     * Falls back to 60000, the largest default here after getDoCardTimeout's 90000.
     */
    public static int getEdgeLoginTimeout(Context ctx) {
        int timeout = PersistentHelper.getTimeout(ctx,TIMEOUT.EDGELOGIN);
        if (timeout > -1) {
            return timeout;
        }
        //default
        return 60000;
    }

    public static void setSoapLoginTimeout(Context ctx, int timeout) {
        PersistentHelper.setTimeout(ctx, TIMEOUT.SOAPLOGIN, timeout);
    }

    public static int getSoapLoginTimeout(Context ctx) {
        int timeout = PersistentHelper.getTimeout(ctx,TIMEOUT.SOAPLOGIN);
        if (timeout > -1) {
            return timeout;
        }
        //default
        return 15000;
    }


    public static void setSoapAuthTimeout(Context ctx, int timeout) {
        PersistentHelper.setTimeout(ctx, TIMEOUT.SOAPAUTH, timeout);
    }

    /**
     * Shares the 15000 default with getSoapLoginTimeout but keeps a separate key.
     */
    public static int getSoapAuthTimeout(Context ctx) {
        int timeout = PersistentHelper.getTimeout(ctx,TIMEOUT.SOAPAUTH);
        if (timeout > -1) {
            return timeout;
        }
        //default
        return 15000;
    }


    public static void setEdgeAuthTimeout(Context ctx, int timeout) {
        PersistentHelper.setTimeout(ctx, TIMEOUT.EDGEAUTH, timeout);
    }

    public static int getEdgeAuthTimeout(Context ctx) {
        int timeout = PersistentHelper.getTimeout(ctx,TIMEOUT.EDGEAUTH);
        if (timeout > -1) {
            return timeout;
        }
        //default
        return 50000;
    }


    public static void setMaxVolTimeout(Context ctx, int timeout) {
        PersistentHelper.setTimeout(ctx, TIMEOUT.SETMAXVOLUME, timeout);
    }

    /**
     * Falls back to 5000, the smallest default in this class.
     */
    public static int getMaxVolTimeout(Context ctx) {
        int timeout = PersistentHelper.getTimeout(ctx,TIMEOUT.SETMAXVOLUME);
        if (timeout > -1) {
            return timeout;
        }
        //default
        return 5000;
    }


    public static void setDoCardTimeout(Context ctx, int timeout) {
        PersistentHelper.setTimeout(ctx, TIMEOUT.DOCARDTX, timeout);
    }

    /**
     * Falls back to 90000, the largest default in this class.
     */
    public static int getDoCardTimeout(Context ctx) {
        int timeout = PersistentHelper.getTimeout(ctx,TIMEOUT.DOCARDTX);
        if (timeout > -1) {
            return timeout;
        }
        //default
        return 90000;
    }

    public static void setGeneralSoapTimeout(Context ctx, int timeout) {
        PersistentHelper.setTimeout(ctx, TIMEOUT.GENERALSOAPTIMEOUT, timeout);
    }

    /**
     * The 20000 default applies to GENERALSOAPTIMEOUT only; the login and auth SOAP getters keep
     * their own keys and defaults.
     */
    public static int getGeneralSoapTimeout(Context ctx) {
        int timeout = PersistentHelper.getTimeout(ctx,TIMEOUT.GENERALSOAPTIMEOUT);
        if (timeout > -1) {
            return timeout;
        }
        //default
        return 20000;
    }


    public static void setActivateTimeout(Context ctx, int timeout) {
        PersistentHelper.setTimeout(ctx, TIMEOUT.ATIVATETIMEOUT, timeout);
    }

    /**
     * Reads the ATIVATETIMEOUT key, defaulting to 45000.
     */
    public static int getActivateTimeout(Context ctx) {
        int timeout = PersistentHelper.getTimeout(ctx,TIMEOUT.ATIVATETIMEOUT);
        if (timeout > -1) {
            return timeout;
        }
        //default
        return 45000;
    }

}
