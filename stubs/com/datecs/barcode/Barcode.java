// Stand-in for the Datecs SDK's com.datecs.barcode.Barcode (vendor SDK, not served): a scanned barcode.
package com.datecs.barcode;

public class Barcode {
    private final String type, data;

    public Barcode(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getTypeString() { return type; }
    public String getDataString() { return data; }
}
