/*
 * Holds user-facing error message texts as public static strings, named for reader, server,
 * firmware, login and card failures. Callers read the fields directly, and no method here chooses
 * among them. Several fields reuse the generic reader message in cant_connect, so many distinct
 * failures show the same text.
 */
package com.belrirex.sdk.helper;

public class ErrorHelper {
    /**
     * Fields are not final, so any code can replace a message at run time. A replacement only
     * shows in reads made afterwards, not in fields already copied from it.
     */
    public  static String cant_connect = "Card Reader error, try again or contact support";

    public static String err_serv = "This transaction was declined - please check expiry date & card type. NB we do not process Diners or Amex cards";

    public static String err_bat_low = "Your card reader battery is low! Give it some juice";

    public static String err_28_firmware_bat_low = "Your card reader battery is low! Please charge before performing update";

    public static String err_firmware_mobile_bat = "Your phone battery is low! Give it some juice";

    /**
     * Same wording as cant_connect but a separate literal, so reassigning cant_connect never
     * changes this field.
     */
    public  static String err_firmware_generic = "Card Reader error, try again or contact support";

    /**
     * Copies the value cant_connect holds when the class initialises. Later reassigning
     * cant_connect leaves this field and the other aliases unchanged.
     */
    public static String err_conn_timeout = cant_connect;
    public  static String err_conn_session_closed = cant_connect;

    public  static String err_edge_not_linked = "This card reader is not linked to your account. Check your login details";

    public  static String err_edge_decomissioned = "This card reader has been disabled. Please call support on 0800 000 000";

    public static String err_edge_unkown_device = "Oops, connection with your card reader was lost - please try again. If unsuccessful call support on 0800 000 000";

    public static String err_edge_26_pin_timeout = "You've taken too long. Please try again";

    public static String err_auth_generic = cant_connect;

    public static String err_edge_0E_auth_failed = cant_connect;

    public static String err_wsdl_conn_timeout = "You've lost connectivity - please check your data or wifi connection";

    public static String err_edge_10_icc_err = "Sorry we couldn't read this card please check that it isn't damaged & try again";

    /**
     * Same text as err_edge_10_icc_err, so both failures read alike to the user.
     */
    public static String err_edge_13_mag_err = "Sorry we couldn't read this card please check that it isn't damaged & try again";

    public static String err_edge_14_icc_req = "Please insert this card instead of swiping it";

    public static String err_edge_16_icc_removed = "Card removed! Please restart transaction";

    public static String err_edge_18_icc_corrupt = cant_connect;

    public static String err_edge_19_icc_notaccepted = "Not Accepted";

    public static String err_edge_05_cancelled = cant_connect;

    public static String err_edge_05_cancelled_amex_block = "Card appears to be blocked";

    public static String err_edge_1B_pin_wrong = "Incorrect PIN";

    public static String err_edge_1D_pin_cancelled = "PIN entry cancelled";

    public static String err_edge_1E_pin_retry_ex = "";

    public static String err_edge_2A_security_tamper = "Card reader error! Please urgently call support on 0800 000 000";

    public static String err_login = "That username/password combination is invalid";

    /**
     * Same text as err_edge_26_pin_timeout.
     */
    public static String err_edge_04_timeout = "You've taken too long. Please try again";

    public static String err_signin_email = "Sorry the email provided is already registered on our system, use sign-in option not sign-up!";

    public static String err_32_firmware_seq_no = cant_connect;

    /**
     * Same text as err_edge_19_icc_notaccepted.
     */
    public static String err_edge_11_candidate_list_empty = "Not Accepted";

    public static String generic_error = cant_connect;

    /**
     * Unlike generic_error, this is its own literal rather than an alias of cant_connect.
     */
    public static String generic_error_new = "Transaction error, try again or contact support";

    public static String err_edge_29_app_selection = "Please select card application type";

    public static String err_edge_27_declined = "Declined";
}
