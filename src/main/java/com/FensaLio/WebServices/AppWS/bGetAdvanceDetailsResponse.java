/*
 * Holds the reply to an advance-details call as public fields and converts it to and from ksoap2's
 * SoapObject form. The SoapObject constructor looks up each named property in a parsed reply. It
 * parses the text of a SoapPrimitive, or takes a value that is already typed, and skips absent or
 * null properties, so their fields keep Java defaults. To serialize, ksoap2 walks indexes 0 to
 * getPropertyCount()-1, calling getProperty for each value and getPropertyInfo for its name and
 * type. Those three methods must therefore agree on one 18-entry order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Each date string is paired with a boolean *Specified flag, and the constructor reads the two on
 * their own. If only the flag is sent, the flag can be true while its date stays null, and the
 * reverse can happen too.
 */
public class bGetAdvanceDetailsResponse implements KvmSerializable {
    
    /**
     * This is the only field held as a long. At index 0 it is declared with Long.class, while the
     * int amounts below use PropertyInfo.INTEGER_CLASS.
     */
    public long contract_id;
    
    public boolean contract_idSpecified;
    
    public String created_date;
    
    public boolean created_dateSpecified;
    
    public String estimated_last_date;
    
    public boolean estimated_last_dateSpecified;
    
    /**
     * The amount fields given_to_merchant, outstanding, repaid_to_date and total_repayable are
     * ints with no Specified flag. A missing element and a sent 0 both read back as 0.
     */
    public int given_to_merchant;
    
    public String last_updated_date;
    
    public boolean last_updated_dateSpecified;
    
    public int outstanding;
    
    /**
     * The percentage is kept as raw text and never parsed. A value such as "12.5" is stored as is
     * and cannot raise the NumberFormatException that the int fields can.
     */
    public String percentage;
    
    public int repaid_to_date;
    
    public String start_repayment_date;
    
    public boolean start_repayment_dateSpecified;
    
    public String state;
    
    public int total_repayable;
    
    /**
     * responseCode and responseDesc are the status pair that every response class in this package
     * carries. They stay null when the reply leaves them out.
     */
    public String responseCode;
    
    public String responseDesc;
    
    public bGetAdvanceDetailsResponse() {
    }
    
    /**
     * On null input the constructor returns at once, leaving every field at its default (0, false
     * or null), the same state the no-argument constructor gives. Each property is matched by its
     * exact element name, so an element whose name differs is ignored without error.
     */
    public bGetAdvanceDetailsResponse(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("contract_id")) {
            java.lang.Object obj = soapObject.getProperty("contract_id");
            if (obj != null) {
                // This is an exact class match rather than instanceof. A subclass of SoapPrimitive
                // would miss this branch, and since it is not a Number it would be skipped too,
                // leaving the field at 0.
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    // Parsing is strict. Text such as "12.5", "" or anything outside the long range
                    // throws NumberFormatException and aborts the whole constructor, leaving the
                    // later fields unread.
                    this.contract_id = Long.parseLong(primitive.toString());
                }
                else if (obj instanceof Number){
                    // A value that is already a Number is narrowed with longValue, which drops any
                    // fraction, so a Double 12.9 becomes 12.
                    this.contract_id = ((Number)obj).longValue();
                }
            }
        }
        if (soapObject.hasProperty("contract_idSpecified")) {
            java.lang.Object obj = soapObject.getProperty("contract_idSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    // Boolean.parseBoolean returns true only for "true" in any letter case. "1",
                    // "yes" and empty text all give false rather than throwing, so a bad flag
                    // fails quietly.
                    this.contract_idSpecified = Boolean.parseBoolean(primitive.toString());
                }
                else if (obj instanceof Boolean){
                    this.contract_idSpecified = (Boolean)obj;
                }
            }
        }
        if (soapObject.hasProperty("created_date")) {
            java.lang.Object obj = soapObject.getProperty("created_date");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    // The primitive's text is stored unchanged. No date parsing or format check
                    // happens here, so any string, empty ones included, reaches the field.
                    this.created_date = primitive.toString();
                }
                else if (obj instanceof String){
                    this.created_date = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("created_dateSpecified")) {
            java.lang.Object obj = soapObject.getProperty("created_dateSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.created_dateSpecified = Boolean.parseBoolean(primitive.toString());
                }
                else if (obj instanceof Boolean){
                    this.created_dateSpecified = (Boolean)obj;
                }
            }
        }
        if (soapObject.hasProperty("estimated_last_date")) {
            java.lang.Object obj = soapObject.getProperty("estimated_last_date");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.estimated_last_date = primitive.toString();
                }
                else if (obj instanceof String){
                    this.estimated_last_date = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("estimated_last_dateSpecified")) {
            java.lang.Object obj = soapObject.getProperty("estimated_last_dateSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.estimated_last_dateSpecified = Boolean.parseBoolean(primitive.toString());
                }
                else if (obj instanceof Boolean){
                    this.estimated_last_dateSpecified = (Boolean)obj;
                }
            }
        }
        if (soapObject.hasProperty("given_to_merchant")) {
            java.lang.Object obj = soapObject.getProperty("given_to_merchant");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    // Int parsing fails loudly, unlike the booleans. "2500" gives 2500, but
                    // "2500.00", "" or anything above 2147483647 throws NumberFormatException, and
                    // no field after this one is read.
                    this.given_to_merchant = Integer.parseInt(primitive.toString());
                }
                else if (obj instanceof Number){
                    // intValue keeps only the low 32 bits. A Long of 3000000000 arriving here
                    // becomes -1294967296, with no error raised.
                    this.given_to_merchant = ((Number)obj).intValue();
                }
            }
        }
        if (soapObject.hasProperty("last_updated_date")) {
            java.lang.Object obj = soapObject.getProperty("last_updated_date");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.last_updated_date = primitive.toString();
                }
                else if (obj instanceof String){
                    this.last_updated_date = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("last_updated_dateSpecified")) {
            java.lang.Object obj = soapObject.getProperty("last_updated_dateSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.last_updated_dateSpecified = Boolean.parseBoolean(primitive.toString());
                }
                else if (obj instanceof Boolean){
                    this.last_updated_dateSpecified = (Boolean)obj;
                }
            }
        }
        if (soapObject.hasProperty("outstanding")) {
            java.lang.Object obj = soapObject.getProperty("outstanding");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.outstanding = Integer.parseInt(primitive.toString());
                }
                else if (obj instanceof Number){
                    this.outstanding = ((Number)obj).intValue();
                }
            }
        }
        if (soapObject.hasProperty("percentage")) {
            java.lang.Object obj = soapObject.getProperty("percentage");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.percentage = primitive.toString();
                }
                else if (obj instanceof String){
                    this.percentage = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("repaid_to_date")) {
            java.lang.Object obj = soapObject.getProperty("repaid_to_date");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.repaid_to_date = Integer.parseInt(primitive.toString());
                }
                else if (obj instanceof Number){
                    this.repaid_to_date = ((Number)obj).intValue();
                }
            }
        }
        if (soapObject.hasProperty("start_repayment_date")) {
            java.lang.Object obj = soapObject.getProperty("start_repayment_date");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.start_repayment_date = primitive.toString();
                }
                else if (obj instanceof String){
                    this.start_repayment_date = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("start_repayment_dateSpecified")) {
            java.lang.Object obj = soapObject.getProperty("start_repayment_dateSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.start_repayment_dateSpecified = Boolean.parseBoolean(primitive.toString());
                }
                else if (obj instanceof Boolean){
                    this.start_repayment_dateSpecified = (Boolean)obj;
                }
            }
        }
        // The state is stored as free text, and no set of allowed values is checked here.
        if (soapObject.hasProperty("state")) {
            java.lang.Object obj = soapObject.getProperty("state");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.state = primitive.toString();
                }
                else if (obj instanceof String){
                    this.state = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("total_repayable")) {
            java.lang.Object obj = soapObject.getProperty("total_repayable");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.total_repayable = Integer.parseInt(primitive.toString());
                }
                else if (obj instanceof Number){
                    this.total_repayable = ((Number)obj).intValue();
                }
            }
        }
        // The status fields are read last. A parse failure in any numeric field above leaves
        // responseCode and responseDesc null as well, even when the reply carried them.
        if (soapObject.hasProperty("responseCode")) {
            java.lang.Object obj = soapObject.getProperty("responseCode");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.responseCode = primitive.toString();
                }
                else if (obj instanceof String){
                    this.responseCode = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            java.lang.Object obj = soapObject.getProperty("responseDesc");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.responseDesc = primitive.toString();
                }
                else if (obj instanceof String){
                    this.responseDesc = (String)obj;
                }
            }
        }
    }
    
    /**
     * Primitive fields are returned boxed: long becomes Long, int becomes Integer and boolean
     * becomes Boolean. For example, an outstanding of 1500 comes back from index 9 as Integer
     * 1500. The index order must match getPropertyInfo, or a value would be written under another
     * element's name.
     */
    public java.lang.Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            return this.contract_id;
        }
        if (propertyIndex == 1) {
            return this.contract_idSpecified;
        }
        if (propertyIndex == 2) {
            return this.created_date;
        }
        if (propertyIndex == 3) {
            return this.created_dateSpecified;
        }
        if (propertyIndex == 4) {
            return this.estimated_last_date;
        }
        if (propertyIndex == 5) {
            return this.estimated_last_dateSpecified;
        }
        if (propertyIndex == 6) {
            return this.given_to_merchant;
        }
        if (propertyIndex == 7) {
            return this.last_updated_date;
        }
        if (propertyIndex == 8) {
            return this.last_updated_dateSpecified;
        }
        if (propertyIndex == 9) {
            return this.outstanding;
        }
        if (propertyIndex == 10) {
            return this.percentage;
        }
        if (propertyIndex == 11) {
            return this.repaid_to_date;
        }
        if (propertyIndex == 12) {
            return this.start_repayment_date;
        }
        if (propertyIndex == 13) {
            return this.start_repayment_dateSpecified;
        }
        if (propertyIndex == 14) {
            return this.state;
        }
        if (propertyIndex == 15) {
            return this.total_repayable;
        }
        if (propertyIndex == 16) {
            return this.responseCode;
        }
        if (propertyIndex == 17) {
            return this.responseDesc;
        }
        // Every index outside 0..17, negatives included, ends here with null.
        return null;
    }
    
    /**
     * This count sets the range of indexes ksoap2 walks when serializing. A new field needs this
     * number raised and matching branches added at the same index in both getProperty and
     * getPropertyInfo.
     */
    public int getPropertyCount() {
        return 18;
    }
    
    /**
     * Fills in the name and type for one index by writing into the supplied info object. An index
     * outside 0..17 matches no branch and leaves info as it was passed in.
     */
    public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info) {
        if (propertyIndex == 0) {
            // Long.class is used here instead of a PropertyInfo constant so that the 64-bit
            // contract_id is described as a long.
            info.type = Long.class;
            info.name = "contract_id";
        }
        else if (propertyIndex == 1) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "contract_idSpecified";
        }
        else if (propertyIndex == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "created_date";
        }
        else if (propertyIndex == 3) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "created_dateSpecified";
        }
        else if (propertyIndex == 4) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "estimated_last_date";
        }
        else if (propertyIndex == 5) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "estimated_last_dateSpecified";
        }
        else if (propertyIndex == 6) {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "given_to_merchant";
        }
        else if (propertyIndex == 7) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "last_updated_date";
        }
        else if (propertyIndex == 8) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "last_updated_dateSpecified";
        }
        else if (propertyIndex == 9) {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "outstanding";
        }
        else if (propertyIndex == 10) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "percentage";
        }
        else if (propertyIndex == 11) {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "repaid_to_date";
        }
        else if (propertyIndex == 12) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "start_repayment_date";
        }
        else if (propertyIndex == 13) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "start_repayment_dateSpecified";
        }
        else if (propertyIndex == 14) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "state";
        }
        else if (propertyIndex == 15) {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "total_repayable";
        }
        else if (propertyIndex == 16) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseCode";
        }
        else if (propertyIndex == 17) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
        }
    }
    
    public void setProperty(int propertyIndex, java.lang.Object value) {
    }

    public String getInnerText() {
        return null; 
    }

    public void setInnerText(String s) {         
    }    
}
