// Stand-in for ksoap2-android (org.ksoap2.serialization.MarshalFloat), which Maven Central does not
// serve. This envelope writes every number (Float, Double, BigDecimal included) as its decimal
// text, so registering only marks the envelope as having the float marshal.
package org.ksoap2.serialization;

public class MarshalFloat {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping("http://www.w3.org/2001/XMLSchema", "double", Double.class);
    }
}
