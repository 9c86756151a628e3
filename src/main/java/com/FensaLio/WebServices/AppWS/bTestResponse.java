/*
 * Carries three strings, echoString, responseCode and responseDesc, between a ksoap2 SoapObject
 * and KvmSerializable form. The parsing constructor fills each field on its own, so a message that
 * lacks one property still sets the others. getProperty and getPropertyInfo share one index order:
 * 0 echoString, 1 responseCode, 2 responseDesc. getPropertyCount reports 3, so a serializer visits
 * exactly those indices.
 */
package com.FensaLio.WebServices.AppWS;

public class bTestResponse implements org.ksoap2.serialization.KvmSerializable {

    public java.lang.String echoString;

    public java.lang.String responseCode;

    public java.lang.String responseDesc;

    public bTestResponse() {
        super();
    }

    /**
     * @param wsdlObject a soap object to parse
     */
    public bTestResponse(org.ksoap2.serialization.SoapObject wsdlObject) {
        super();

        // A null message leaves all three fields null.
        if (wsdlObject == null) {
            return;
        }

        if (wsdlObject.hasProperty("echoString")) {
            java.lang.Object obj = wsdlObject.getProperty("echoString");
            // Matching is on the exact class SoapPrimitive, so a primitive holding the text abc
            // sets echoString to "abc". A plain String is copied directly, and any other type
            // leaves the field unset.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.echoString = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.echoString = j;
            }
        }

        // Uses the same two-branch copy as echoString. When the property is absent, responseCode
        // keeps its null default.
        if (wsdlObject.hasProperty("responseCode")) {
            java.lang.Object obj = wsdlObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.responseCode = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.responseCode = j;
            }
        }

        // Same rule again for responseDesc, which is read last but does not depend on the two
        // earlier properties.
        if (wsdlObject.hasProperty("responseDesc")) {
            java.lang.Object obj = wsdlObject.getProperty("responseDesc");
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
        // Returns the field for indices 0 to 2 in the order the overview lists them, and null for
        // any other index.
        if (propertyIndex == 0) {
            return this.echoString;
        } else if (propertyIndex == 1) {
            return this.responseCode;
        } else if (propertyIndex == 2) {
            return this.responseDesc;
        }
        return null;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
     */
    @Override
    public int getPropertyCount() {
        // If this count changes without matching branches in getProperty and getPropertyInfo, the
        // serializer will ask for indices that return null or leave info empty.
        return 3;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int,
     * java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") java.util.Hashtable properties,
            org.ksoap2.serialization.PropertyInfo info) {

        // Every entry is typed as STRING_CLASS. An index above 2 leaves info as it was passed in.
        if (propertyIndex == 0) {
            info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
            info.name = "echoString";

        } else if (propertyIndex == 1) {
            info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
            info.name = "responseCode";

        } else if (propertyIndex == 2) {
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
