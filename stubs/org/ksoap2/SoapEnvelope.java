// Stand-in for ksoap2-android (org.ksoap2.SoapEnvelope), which Maven Central does not serve: the
// SOAP version constants and the body going out (bodyOut) and coming back (bodyIn).
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** The first element of the reply's Body: a SoapObject / SoapPrimitive tree, or a SoapFault. */
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The envelope namespace of this SOAP version. */
    public String env() {
        return version == VER12 ? ENV12 : ENV;
    }
}
