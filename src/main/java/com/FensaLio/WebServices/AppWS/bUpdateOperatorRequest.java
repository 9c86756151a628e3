/*
 * Maps a request of twelve properties between a ksoap2 SoapObject and the KvmSerializable index
 * protocol: three int values, each paired with a boolean Specified flag, five strings and a nested
 * userSessionDetails object. The parsing constructor reads each property by name and converts it
 * by type: ints through Integer.parseInt, flags through Boolean.parseBoolean, strings through
 * toString, and the nested object through the userSessionDetails constructor. getProperty,
 * getPropertyInfo and getPropertyCount share one index order, from 0 for affiliate to 11 for
 * userSessionDetails.
 */
package com.FensaLio.WebServices.AppWS;

public class bUpdateOperatorRequest implements org.ksoap2.serialization.KvmSerializable {

    /**
     * Stays 0 unless the message supplies it. getProperty returns it boxed as an Integer at index
     * 0.
     */
    public int affiliate;

    /**
     * Flag sent at index 1 that defaults to false. The constructor reads it separately from
     * affiliate, so either can be present without the other.
     */
    public boolean affiliateSpecified;

    /**
     * Int sent at index 2, paired with the flag at index 3.
     */
    public int deleteOprerator;

    public boolean deleteOpreratorSpecified;

    public java.lang.String email;

    /**
     * Int sent at index 5, paired with the flag at index 6.
     */
    public int image_set;

    public boolean image_setSpecified;

    public java.lang.String mobileNumber;

    public java.lang.String name;

    public java.lang.String password;

    public java.lang.String surname;

    /**
     * Filled only when the message has a userSessionDetails property. Otherwise it is null, and
     * getProperty returns null at index 11.
     */
    public userSessionDetails userSessionDetails;

    public bUpdateOperatorRequest() {
        super();
    }

    /**
     * @param wsdlObject a soap object to parse
     */
    public bUpdateOperatorRequest(org.ksoap2.serialization.SoapObject wsdlObject) {
        super();

        // A null message leaves the ints at 0, the flags false, and the strings and nested object
        // null.
        if (wsdlObject == null) {
            return;
        }

        if (wsdlObject.hasProperty("affiliate")) {
            java.lang.Object obj = wsdlObject.getProperty("affiliate");
            // A SoapPrimitive with the text 42 becomes 42. Text that is not a decimal int, such as
            // 4.2 or abc, makes Integer.parseInt throw NumberFormatException, which escapes the
            // constructor.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.affiliate = Integer.parseInt(j.toString());

            } else if (obj != null && obj instanceof java.lang.Number) {
                int j = (Integer) obj;
                this.affiliate = j;
            }
        }

        if (wsdlObject.hasProperty("affiliateSpecified")) {
            java.lang.Object obj = wsdlObject.getProperty("affiliateSpecified");
            // Boolean.parseBoolean gives true only for the text true in any letter case. TRUE
            // gives true, while 1 or yes give false instead of an error.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.affiliateSpecified = Boolean.parseBoolean(j.toString());

            } else if (obj != null && obj instanceof java.lang.Boolean) {
                boolean j = (java.lang.Boolean) obj;
                this.affiliateSpecified = j;
            }
        }

        // Follows the same int path as affiliate, including the NumberFormatException on
        // non-numeric text, and defaults to 0 when the property is absent.
        if (wsdlObject.hasProperty("deleteOprerator")) {
            java.lang.Object obj = wsdlObject.getProperty("deleteOprerator");
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.deleteOprerator = Integer.parseInt(j.toString());

            } else if (obj != null && obj instanceof java.lang.Number) {
                int j = (Integer) obj;
                this.deleteOprerator = j;
            }
        }

        if (wsdlObject.hasProperty("deleteOpreratorSpecified")) {
            java.lang.Object obj = wsdlObject.getProperty("deleteOpreratorSpecified");
            // Parsed like affiliateSpecified, so only true in any case sets the flag.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.deleteOpreratorSpecified = Boolean.parseBoolean(j.toString());

            } else if (obj != null && obj instanceof java.lang.Boolean) {
                boolean j = (java.lang.Boolean) obj;
                this.deleteOpreratorSpecified = j;
            }
        }

        if (wsdlObject.hasProperty("email")) {
            java.lang.Object obj = wsdlObject.getProperty("email");
            // String fields take the primitive's toString text or a raw String. Other types leave
            // them null.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.email = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.email = j;
            }
        }

        if (wsdlObject.hasProperty("image_set")) {
            java.lang.Object obj = wsdlObject.getProperty("image_set");
            // Parsed like affiliate, for example the text 3 gives 3.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.image_set = Integer.parseInt(j.toString());

            } else if (obj != null && obj instanceof java.lang.Number) {
                int j = (Integer) obj;
                this.image_set = j;
            }
        }

        if (wsdlObject.hasProperty("image_setSpecified")) {
            java.lang.Object obj = wsdlObject.getProperty("image_setSpecified");
            // Parsed like the other two flags.
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.image_setSpecified = Boolean.parseBoolean(j.toString());

            } else if (obj != null && obj instanceof java.lang.Boolean) {
                boolean j = (java.lang.Boolean) obj;
                this.image_setSpecified = j;
            }
        }

        if (wsdlObject.hasProperty("mobileNumber")) {
            java.lang.Object obj = wsdlObject.getProperty("mobileNumber");
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.mobileNumber = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.mobileNumber = j;
            }
        }

        if (wsdlObject.hasProperty("name")) {
            java.lang.Object obj = wsdlObject.getProperty("name");
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.name = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.name = j;
            }
        }

        // Copied like the other strings, and sent unchanged at index 9.
        if (wsdlObject.hasProperty("password")) {
            java.lang.Object obj = wsdlObject.getProperty("password");
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.password = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.password = j;
            }
        }

        if (wsdlObject.hasProperty("surname")) {
            java.lang.Object obj = wsdlObject.getProperty("surname");
            if (obj != null && obj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class)) {
                org.ksoap2.serialization.SoapPrimitive j = (org.ksoap2.serialization.SoapPrimitive) obj;
                this.surname = j.toString();

            } else if (obj != null && obj instanceof java.lang.String) {
                java.lang.String j = (java.lang.String) obj;
                this.surname = j;
            }
        }

        // The property is cast straight to SoapObject and handed to the userSessionDetails
        // constructor. That object is built whenever the name is present, and skipped otherwise.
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
        // Primitive fields come back autoboxed: affiliate 7 returns Integer 7, and a flag returns
        // a Boolean. Indices outside 0 to 11 return null.
        if (propertyIndex == 0) {
            return this.affiliate;
        } else if (propertyIndex == 1) {
            return this.affiliateSpecified;
        } else if (propertyIndex == 2) {
            return this.deleteOprerator;
        } else if (propertyIndex == 3) {
            return this.deleteOpreratorSpecified;
        } else if (propertyIndex == 4) {
            return this.email;
        } else if (propertyIndex == 5) {
            return this.image_set;
        } else if (propertyIndex == 6) {
            return this.image_setSpecified;
        } else if (propertyIndex == 7) {
            return this.mobileNumber;
        } else if (propertyIndex == 8) {
            return this.name;
        } else if (propertyIndex == 9) {
            return this.password;
        } else if (propertyIndex == 10) {
            return this.surname;
        } else if (propertyIndex == 11) {
            return this.userSessionDetails;
        }
        return null;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
     */
    @Override
    public int getPropertyCount() {
        // Twelve, matching the twelve branches in getProperty and the twelve named cases in
        // getPropertyInfo.
        return 12;
    }

    /**
     * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int,
     * java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") java.util.Hashtable properties,
            org.ksoap2.serialization.PropertyInfo info) {

        // Each case gives the type for its index: INTEGER_CLASS for the three ints, BOOLEAN_CLASS
        // for the three flags, STRING_CLASS for the five strings, and the userSessionDetails class
        // for index 11. The default case leaves info unchanged.
        switch (propertyIndex) {
            case 0:
                info.type = org.ksoap2.serialization.PropertyInfo.INTEGER_CLASS;
                info.name = "affiliate";
                break;
            case 1:
                info.type = org.ksoap2.serialization.PropertyInfo.BOOLEAN_CLASS;
                info.name = "affiliateSpecified";
                break;
            case 2:
                info.type = org.ksoap2.serialization.PropertyInfo.INTEGER_CLASS;
                info.name = "deleteOprerator";
                break;
            case 3:
                info.type = org.ksoap2.serialization.PropertyInfo.BOOLEAN_CLASS;
                info.name = "deleteOpreratorSpecified";
                break;
            case 4:
                info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            case 5:
                info.type = org.ksoap2.serialization.PropertyInfo.INTEGER_CLASS;
                info.name = "image_set";
                break;
            case 6:
                info.type = org.ksoap2.serialization.PropertyInfo.BOOLEAN_CLASS;
                info.name = "image_setSpecified";
                break;
            case 7:
                info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
                info.name = "mobileNumber";
                break;
            case 8:
                info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
                info.name = "name";
                break;
            case 9:
                info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
                info.name = "password";
                break;
            case 10:
                info.type = org.ksoap2.serialization.PropertyInfo.STRING_CLASS;
                info.name = "surname";
                break;
            case 11:
                // Uses the class itself, not a PropertyInfo constant, which matches the
                // userSessionDetails object that getProperty returns at index 11.
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            default:
                break;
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
