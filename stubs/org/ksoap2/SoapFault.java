// Stand-in for ksoap2-android (org.ksoap2.SoapFault), which Maven Central does not serve: the
// Fault element of a SOAP reply, left in SoapEnvelope.bodyIn by the envelope parser.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;
    public String faultactor;
    public String detail;

    public SoapFault(String faultcode, String faultstring, String faultactor, String detail) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
        this.faultactor = faultactor;
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
