/*
 * Holds the string keys and values used in the JSON exchanged with device drivers: device
 * descriptors, connection settings, action inputs, answers, errors and print options. Nested
 * interfaces group the constants, and every field is implicitly public static final. Matching
 * against these values is an exact, case-sensitive string comparison, so changing a value breaks
 * any data written with the old one.
 */
package com.brarilio.transport;

public interface TransportDevice {
    //DEVICE
    String NAME = "name";
    String DEVICE_LIST = "devices";
    String TCP = "TCP:";
    /**
     * Same key as ICommunication.CONNECTION_TYPE, so either constant reads the same field.
     */
    String CONNECTION_TYPE = "connectionType";
    String AUTH = "auth";
    String TYPE = "type";
    String MANUFACTURER = "manufacturer";
    String CLASS = "deviceClass";

    interface IError {
        String ERROR_DETAILED = "error_detailed";
        String ERROR_CODE = "error_code";
        String LOG = "log";
        String ERROR_TEXT = "error_text";
        String ERROR_SLUG = "error_slug";
        /**
         * These are integer codes, separate from the string keys above: success is 0 and the
         * default code is 1.
         */
        int ERROR_CODE_SUCCESS = 0;
        int ERROR_CODE_DEFAULT = 1;
        String CANCEL = "cancel";

        interface Slugs {
            String MAY_DUPLICATE = "may_duplicate";
        }
    }

    interface Name {
        /**
         * The value contains Cyrillic letters, so the source must be compiled as UTF-8 for it to
         * match.
         */
        String MINI_FP = "МИНИ-ФП";
        String VIS = "VIS";
        String INGENICO = "Ingenico";
    }

    interface Class {
        String EPSON = "epson";
        String STAR = "star";
        String SAM4S = "sam4s";
        String BIXOLON = "bixolon";
        String ESCPOS = "escpos";
        String NATIVE_FISCAL_PRINTER = "nativeFiscalPrinter";
        String MINI_POS = "miniPos";
        String VIS_SCALES = "visScales";
        String PBOX = "posterbox";
        String INGENICO_UA = "ingenicoUa";
        String POS_TECHNOLOGY = "PT";
        String VERIFONE = "verifone";
        String IKHOKHA = "iKhokha";
        String SUMUP = "sumUp";
        String ZALSAVEL = "zalsaVel";
    }

    interface Type {
        String PRINTER = "printer";
        String FISCAL_PRINTER = "fiscalPrinter";
        String PAY_TERMINAL = "payTerminal";
        String PLATFORM = "platform";
        String SCALES = "scales";
    }

    interface Manufacturer {
        String MARIA = "maria";
        String POSNET = "posnet";
        String UNISYSTEM = "unisystem";
    }

    interface ConnectionType {
        String USB = "usb";
        /**
         * Unlike the other values, it starts with a capital letter, and matches are
         * case-sensitive.
         */
        String BLUETOOTH = "Bluetooth";
        String LAN = "lan";
    }

    interface ICommunication {
        String IP = "ip";
        String PORT = "port";
        String CONNECTION_TYPE = "connectionType";
        String FLAG_IS_SLOW = "isSlow";
        String ID = "id";
    }

    //ACTION
    interface IActionInfo {
        String DEVICE = "device";
        String SUM = "sum";
        String LOGIN = "login";
        String PASSWORD = "password";
        String REQUEST_RECEIPT = "shouldRequestReceipt";
        String PRINT_RECEIPT = "printReceipt";
        String RRN = "rrn";
        String AUTH_CODE = "authCode";
        String TRANSACTION_ID = "transactionId";
        String MERCHANT_ID = "merchantId";
        /**
         * Maps to the key id, the same string as ICommunication.ID.
         */
        String MACADDRESS = "id";
        String TOKEN = "token";
    }

    interface IAnswer {
        String MERCHANT_RECEIPT = "merchantReceipt";
        String CUSTOMER_RECEIPT = "customerReceipt";
        String CARD_TYPE = "cardType";
        String SUCCESS = "success";
        String TERMINAL_ID = "terminalId";
        String PAN = "pan";
        /**
         * Receipt text in answers uses the key text, the same string as IPrinter.TEXT.
         */
        String RECEIPT = "text";
        String PROGRESS = "processing";
        String TRANSACTION_ID = "transId";
        String SIGN_VERIFY = "signVerify";
        String OPERATION_TYPE = "operationType";
        String PAYMENT_SYSTEM_NAME = "paymentSystemName";
        String DATA = "data";
        String IIN = "iin";
        /**
         * An integer code rather than a JSON key, unlike the other members here.
         */
        int CANCEL_CALLBACK = 9999;
    }

    interface IListener {
        String FILTER = "Controller Action";
        String REQUEST_CODE = "code";
        String DATA = "data";
    }

    interface IPrinter {
        String TEXT = "text";
        String OPEN_CASHBOX = "openCashbox";
        String USE_BELL = "useBell";
    }
}
