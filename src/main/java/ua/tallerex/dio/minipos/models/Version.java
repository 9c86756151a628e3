/*
 * One entry of the versions reply: a key, its version string and an href.
 */
package ua.tallerex.dio.minipos.models;

public class Version {
    private String key;
    private String version;
    private String href;

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return version;
    }

    public String getHref() {
        return href;
    }
}
