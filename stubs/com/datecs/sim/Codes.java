// Stand-in protocol codes shared by the Datecs SDK stand-ins and the device stand-ins (our own, not the
// vendor's).
package com.datecs.sim;

public interface Codes {
    // pinpad commands
    int IDENT = 1, HW_INFO = 2, SET_DATE = 3, ENABLE_EVENTS = 4, LED = 5, BARCODE = 6, EMV_INIT = 7,
            EMV_INFO = 8, EMV_DEINIT = 9, UI_DRAW = 10, UI_KEYBOARD = 11, EMV_SELECT_APP = 12,
            EMV_TAGS_ENCRYPTED = 13, EMV_TAGS_PLAIN = 14, EMV_CANCEL = 15, DUKPT_KEY = 16, PIN_ONLINE = 17,
            CRYPT_3DES = 18, EMV_ONLINE_RESULT = 19, EMV_START = 20, LOAD_CONTACT_CONFIG = 21,
            LOAD_CONTACTLESS_CONFIG = 22, LOAD_CONTACT_CAPK = 23, LOAD_CONTACTLESS_CAPK = 24,
            UPDATE_FIRMWARE = 25, RESTART = 26, PRN_INIT = 27, PRN_TEXT = 28;
    // pinpad events
    int EV_UI = 1, EV_FINISH = 2, EV_APP_SELECTION = 3, EV_DCC = 4, EV_ONLINE = 5, EV_PIN = 6, EV_BARCODE = 7;
    // printer commands (channel 1 or raw)
    int PRN_INFO = 1, PRN_RESET = 2, PRN_PRINT_TEXT = 3, PRN_IMAGE = 4, PRN_FEED = 5, PRN_FLUSH = 6;
    // EMSR commands (channel 15)
    int MSR_INFO = 1, MSR_KEY_INFO = 2, MSR_LOAD_KEY = 3, MSR_ENCRYPTION = 4, MSR_ENABLE = 5, MSR_CLOSE = 6;
    // RC663 commands (channel 13)
    int RF_ENABLE = 1, RF_CLOSE = 2;
    // answer codes
    int OK = 0, ERR_STATE = 1, ERR_ARGUMENT = 2, ERR_UNKNOWN = 3;
}
