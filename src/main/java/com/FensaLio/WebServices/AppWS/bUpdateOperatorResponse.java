/*
 * Reads and exposes a five-field reply: an image_url string, a long user_id with its
 * user_idSpecified flag, and the responseCode and responseDesc strings. The SoapObject constructor
 * converts each named property by its type and leaves a field at its default when that property is
 * absent. The KvmSerializable methods present the same five fields under indices 0 to 4, in that
 * order.
 */
package com.FensaLio.WebServices.AppWS;

public class bUpdateOperatorResponse implements org.ksoap2.serialization.KvmSerializable {

    public java.lang.String image_url;

    /**
     * Declared long, so an id beyond the int range, such as 3000000000, parses without overflow.
     */
    public long user_id;

    public boolean user_idSpecified;

    public java.lang.String responseCode;

    public java.lang.String responseDesc;

    public bUpdateOperatorResponse() {
        super();
    }

    /**
     * @param wsdlObject a soap object to parse
     */
    public bUpdateOperatorResponse(org.ksoap2.serialization.SoapObject wsdlObject) {
        super();

        // A null message leaves the strings null, user_id at 0 and the flag false.
        if (wsdlObject == null) {
            return;
        }

        if (wsdlObject.hasProperty("image_url")) {
            java.lang.Object obj = wsdlObject.getProperty("image_url");
            // Exact SoapPrimitive class gives its toString text, and a plain String is taken
            // directly. Any other type leaves image_url null.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.image_url = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.image_url = j;
            }
        }

        if (wsdlObject.hasProperty("user_id")) {
            java.lang.Object obj = wsdlObject.getProperty("user_id");
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                // The text is parsed with Long.parseLong into the long field, e.g.
                // "1005" gives 1005L. Non-numeric text throws NumberFormatException.
                this.user_id = Long.parseLong(j.toString());

            } else if (obj != null && obj instanceof java.lang.Number) {
                // Unlike the int fields of bUpdateOperatorRequest, any Number is accepted here and
                // narrowed with longValue. An Integer 12 gives 12, and a Double 12.9 is truncated
                // to 12.
                java.lang.Number j = (java.lang.Number) obj;
                this.user_id = j.longValue();
            }
        }

        if (wsdlObject.hasProperty("user_idSpecified")) {
            java.lang.Object obj = wsdlObject.getProperty("user_idSpecified");
            // Boolean.parseBoolean turns the text true, in any letter case, into true and all
            // other text into false.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.user_idSpecified = Boolean.parseBoolean(j.toString());

            } else if (obj != null && obj instanceof java.lang.Boolean) {
                boolean j = (java.lang.Boolean) obj;
                this.user_idSpecified = j;
            }
        }

        if (wsdlObject.hasProperty("responseCode")) {
            java.lang.Object obj = wsdlObject.getProperty("responseCode");
            // Same string copy as image_url. An absent property keeps responseCode null.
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
        // user_id comes back boxed as a Long and the flag as a Boolean. Indices above 4 or below 0
        // return null.
        if (propertyIndex == 0) {
            return this.image_url;
        } else if (propertyIndex == 1) {
            return this.user_id;
        } else if (propertyIndex == 2) {
            return this.user_idSpecified;
        } else if (propertyIndex == 3) {
            return this.responseCode;
        } else if (propertyIndex == 4) {
            return this.responseDesc;
        }
        return null;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
     */
    @Override
    public int getPropertyCount() {
        // Five, matching the five branches each in getProperty and getPropertyInfo.
        return 5;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int,
     * java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") java.util.Hashtable properties,
            org.ksoap2.serialization.PropertyInfo info) {

        if (propertyIndex == 0) {
            info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
            info.name = "image_url";

        } else if (propertyIndex == 1) {
            // Long.class matches the boxed Long that getProperty returns at index 1.
            info.type = Long.class;
            info.name = "user_id";

        } else if (propertyIndex == 2) {
            info.type = org.ksoap2.serialization.PropertyInfo.BOOLEAN_CLASS;
            info.name = "user_idSpecified";

        } else if (propertyIndex == 3) {
            info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
            info.name = "responseCode";

        } else if (propertyIndex == 4) {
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

    public void setInnerText(java.lang.String text) {
    }

    public java.lang.String getInnerText() {
        return null;
    }
}
