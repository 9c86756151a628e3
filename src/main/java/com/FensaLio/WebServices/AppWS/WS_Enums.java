/*
 * Two enums pair constant names with integer codes, and each fromString maps an exact,
 * case-sensitive name back to its constant. For example, fromString("Soap12") returns Soap12,
 * whose getCode gives 2, while "soap12" or any unknown text gives null.
 */
package com.FensaLio.WebServices.AppWS;

public class WS_Enums {

    public enum CurrencyType
    {
        ZAR(0);

        private int code;

        CurrencyType(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return this.code;
        }

        /**
         * Calls equals on value, so value must not be null; any text other than exactly ZAR
         * returns null.
         */
        public static CurrencyType fromString(String value)
        {
            if (value.equals("ZAR"))
                return ZAR;
            return null;

        }

    }




    public enum SoapProtocolVersion
    {
        Default(0),
        Soap11(1),
        Soap12(2);

        private int code;

        SoapProtocolVersion(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return this.code;
        }

        public static SoapProtocolVersion fromString(String value)
        {
            if (value.equals("Default"))
                return Default;
            if (value.equals("Soap11"))
                return Soap11;
            if (value.equals("Soap12"))
                return Soap12;
            return null;

        }

    }




}
