/*
 * Maps a seven-value SOAP element (email, user_role, mobileNumber, tranId, tranIdSpecified,
 * tranType and a nested userSessionDetails) onto public fields, and exposes them to ksoap2 as a
 * numbered property list. The constructor reads child elements by name, parsing tranId as long and
 * tranIdSpecified as boolean, and builds the nested object with that type's own SoapObject
 * constructor. The index order used by getProperty and getPropertyInfo differs from field order:
 * user_role is index 6, last. Both methods must keep the same mapping.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bSendReceiptRequest implements KvmSerializable{
    
    public bSendReceiptRequest ()
    {
    }

    /**
     * Missing or null elements leave fields at null, 0 or false. A null tree returns an empty
     * object.
     */
    public bSendReceiptRequest (SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("email"))
        {
            Object obj = soapObject.getProperty("email");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.email = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.email = j;
            }
        }
        if (soapObject.hasProperty("user_role"))
        {
            Object obj = soapObject.getProperty("user_role");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.user_role = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.user_role = j;
            }
        }
        if (soapObject.hasProperty("mobileNumber"))
        {
            Object obj = soapObject.getProperty("mobileNumber");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.mobileNumber = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.mobileNumber = j;
            }
        }
        if (soapObject.hasProperty("tranId"))
        {
            Object obj = soapObject.getProperty("tranId");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // Non-numeric or out-of-range text throws NumberFormatException out of the
                // constructor.
                this.tranId = Long.parseLong(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                Number j =(Number) obj;
                this.tranId = j.longValue();
            }
        }
        if (soapObject.hasProperty("tranIdSpecified"))
        {
            Object obj = soapObject.getProperty("tranIdSpecified");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // Only "true", in any letter case, gives true. Any other text gives false.
                this.tranIdSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                Boolean j =(Boolean) obj;
                this.tranIdSpecified = j;
            }
        }
        if (soapObject.hasProperty("tranType"))
        {
            Object obj = soapObject.getProperty("tranType");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.tranType = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.tranType = j;
            }
        }
        // The value is cast straight to SoapObject, so a primitive in this position throws
        // ClassCastException. No null check is made before it is handed to the nested constructor.
        if (soapObject.hasProperty("userSessionDetails"))
        {
            SoapObject j =(SoapObject)soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new com.FensaLio.WebServices.AppWS.userSessionDetails(j);
        }
    }

    public java.lang.String email;
    public java.lang.String user_role;
    public java.lang.String mobileNumber;
    public long tranId;
    public boolean tranIdSpecified;
    public java.lang.String tranType;
    public userSessionDetails userSessionDetails;

    /**
     * Index order is email, mobileNumber, tranId, tranIdSpecified, tranType, userSessionDetails,
     * user_role. For example, index 1 gives mobileNumber, not user_role. tranId comes back as a
     * boxed Long, and an index outside 0 to 6 gives null.
     */
    public Object getProperty(int propertyIndex) {
        switch(propertyIndex)
        {
            case 0:
                return this.email;
            case 1:
                return this.mobileNumber;
            case 2:
                return this.tranId;
            case 3:
                return this.tranIdSpecified;
            case 4:
                return this.tranType;
            case 5:
                return this.userSessionDetails;
            case 6:
                return this.user_role;
        }
        return null;
    }

    /**
     * Must equal the seven indexes handled below, because ksoap2 visits 0 through 6.
     */
    public int getPropertyCount() {
        return 7;
    }

    public void setProperty(int arg0, Object arg1) {
    }

   /**
    * Uses the same index order as getProperty. Index 5 reports the nested type's class so ksoap2
    * can serialize it as a complex element. An unknown index leaves info untouched.
    */
   @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        switch(propertyIndex)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "mobileNumber";
                break;
            case 2:
                info.type = Long.class;
                info.name = "tranId";
                break;
            case 3:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "tranIdSpecified";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranType";
                break;
            case 5:
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "user_role";
                break;
        }
    }
}
