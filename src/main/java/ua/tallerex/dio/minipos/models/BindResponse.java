/*
 * Holds one success flag, with a getter only.
 */
package ua.tallerex.dio.minipos.models;

public class BindResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
