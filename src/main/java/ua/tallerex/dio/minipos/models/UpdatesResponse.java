/*
 * Holds the service's versions reply: a success flag and the list of available Version entries.
 */
package ua.tallerex.dio.minipos.models;

import java.util.List;

public class UpdatesResponse {
    private boolean success;
    private List<Version> versions;

    public boolean isSuccess() {
        return success;
    }

    public List<Version> getVersions() {
        return versions;
    }
}
