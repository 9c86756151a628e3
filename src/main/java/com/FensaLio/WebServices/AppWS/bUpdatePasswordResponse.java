/*
 * Holds a two-string reply, responseCode and responseDesc, filled from a ksoap2 SoapObject by its
 * constructor and exposed to a serializer through the KvmSerializable methods. Both fields share
 * one fixed index order, 0 then 1, across getProperty and getPropertyInfo, and getPropertyCount
 * reports 2.
 */
package com.FensaLio.WebServices.AppWS;

public class bUpdatePasswordResponse implements org.ksoap2.serialization.KvmSerializable {

    public java.lang.String responseCode;

    public java.lang.String responseDesc;

    public bUpdatePasswordResponse() {
        super();
    }

    /**
     * @param wsdlObject a soap object to parse
     */
    public bUpdatePasswordResponse(org.ksoap2.serialization.SoapObject wsdlObject) {
        super();

        // A null SoapObject ends the constructor early, with both fields still null.
        if (wsdlObject == null) {
            return;
        }

        if (wsdlObject.hasProperty("responseCode")) {
            java.lang.Object obj = wsdlObject.getProperty("responseCode");
            // An exact SoapPrimitive yields its toString text, and a plain String is copied
            // directly. A missing property or any other type leaves responseCode null.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.responseCode = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.responseCode = j;
            }
        }

        if (wsdlObject.hasProperty("responseDesc")) {
            java.lang.Object obj = wsdlObject.getProperty("responseDesc");
            // Same rule for responseDesc, read independently of responseCode.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.responseDesc = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.responseDesc = j;
            }
        }
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
     */
    @Override
    public java.lang.Object getProperty(int propertyIndex) {
        // Index 0 returns responseCode and 1 returns responseDesc. Any other index returns null.
        if (propertyIndex == 0) {
            return this.responseCode;
        } else if (propertyIndex == 1) {
            return this.responseDesc;
        }
        return null;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
     */
    @Override
    public int getPropertyCount() {
        // Must stay equal to the number of indices handled below, here 0 and 1.
        return 2;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int,
     * java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") java.util.Hashtable properties,
            org.ksoap2.serialization.PropertyInfo info) {

        // Both entries use STRING_CLASS. Other indices leave info untouched.
        if (propertyIndex == 0) {
            info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
            info.name = "responseCode";

        } else if (propertyIndex == 1) {
            info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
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
