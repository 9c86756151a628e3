/*
 * Wraps a single string, echoString, as a ksoap2 KvmSerializable object. The SoapObject
 * constructor reads it from a parsed message, and the index methods expose it to a serializer as
 * property 0 of string type.
 */
package com.FensaLio.WebServices.AppWS;

public class bTestRequest implements org.ksoap2.serialization.KvmSerializable {

    public java.lang.String echoString;

    public bTestRequest() {
        super();
    }

    /**
     * @param wsdlObject a soap object to parse
     */
    public bTestRequest(org.ksoap2.serialization.SoapObject wsdlObject) {
        super();

        // With null input the constructor returns early and echoString stays null.
        if (wsdlObject == null) {
            return;
        }

        if (wsdlObject.hasProperty("echoString")) {
            java.lang.Object obj = wsdlObject.getProperty("echoString");
            // A SoapPrimitive, matched by exact class, gives its toString text, and a plain String
            // is taken as it is. Other values, or an absent property, leave echoString null.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.echoString = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.echoString = j;
            }
        }
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
     */
    @Override
    public java.lang.Object getProperty(int propertyIndex) {
        // Only index 0 is defined, which matches the count of 1 from getPropertyCount. Every other
        // index returns null.
        if (propertyIndex == 0) {
            return this.echoString;
        }
        return null;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
     */
    @Override
    public int getPropertyCount() {
        return 1;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int,
     * java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") java.util.Hashtable properties,
            org.ksoap2.serialization.PropertyInfo info) {

        // Indices other than 0 leave info unchanged.
        if (propertyIndex == 0) {
            info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
            info.name = "echoString";
        }
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#setProperty(int,
     * java.lang.Object)
     */
    @Override
    public void setProperty(int propertyIndex, java.lang.Object value) {
    }
}
