/*
 * Carries a password change: newPassword, password and a nested userSessionDetails object, moved
 * between a ksoap2 SoapObject and the KvmSerializable index protocol. The constructor reads the
 * two strings by name and hands the nested SoapObject to the userSessionDetails constructor.
 * getProperty and getPropertyInfo list newPassword, password and userSessionDetails at indices 0,
 * 1 and 2, and getPropertyCount reports 3 to match.
 */
package com.FensaLio.WebServices.AppWS;

public class bUpdatePasswordRequest implements org.ksoap2.serialization.KvmSerializable {

    public java.lang.String newPassword;

    public java.lang.String password;

    public userSessionDetails userSessionDetails;

    public bUpdatePasswordRequest() {
        super();
    }

    /**
     * @param wsdlObject a soap object to parse
     */
    public bUpdatePasswordRequest(org.ksoap2.serialization.SoapObject wsdlObject) {
        super();

        // A null message leaves all three fields null.
        if (wsdlObject == null) {
            return;
        }

        if (wsdlObject.hasProperty("newPassword")) {
            java.lang.Object obj = wsdlObject.getProperty("newPassword");
            // Exact SoapPrimitive class gives its toString text, and a plain String is copied as
            // is. Other values leave newPassword null.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.newPassword = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.newPassword = j;
            }
        }

        if (wsdlObject.hasProperty("password")) {
            java.lang.Object obj = wsdlObject.getProperty("password");
            // Copied the same way as newPassword, and on its own, so either string can be present
            // without the other.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.password = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.password = j;
            }
        }

        // When present, the property is cast to SoapObject and parsed by the userSessionDetails
        // constructor. When absent, the field stays null.
        if (wsdlObject.hasProperty("userSessionDetails")) {
            org.ksoap2.serialization.SoapObject j = (org.ksoap2.serialization.SoapObject) wsdlObject.getProperty("userSessionDetails");
            this.userSessionDetails = new userSessionDetails(j);
        }
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
     */
    @Override
    public java.lang.Object getProperty(int propertyIndex) {
        // Indices 0 to 2 follow the same order as getPropertyInfo. Every other index returns null.
        if (propertyIndex == 0) {
            return this.newPassword;
        } else if (propertyIndex == 1) {
            return this.password;
        } else if (propertyIndex == 2) {
            return this.userSessionDetails;
        }
        return null;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
     */
    @Override
    public int getPropertyCount() {
        return 3;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int,
     * java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") java.util.Hashtable properties,
            org.ksoap2.serialization.PropertyInfo info) {

        // Indices outside 0 to 2 leave info as passed.
        if (propertyIndex == 0) {
            info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
            info.name = "newPassword";

        } else if (propertyIndex == 1) {
            info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
            info.name = "password";

        } else if (propertyIndex == 2) {
            // The type is the userSessionDetails class itself, not a PropertyInfo constant, which
            // matches the object getProperty returns at index 2.
            info.type = userSessionDetails.class;
            info.name = "userSessionDetails";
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
