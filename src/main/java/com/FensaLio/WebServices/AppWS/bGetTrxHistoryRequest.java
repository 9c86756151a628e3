/*
 * Carries the parameters of a paged history request as a ksoap2 object. A caller can fill the
 * fields directly, or they can be read back from a SoapObject, and the KvmSerializable methods
 * expose them to the serializer by index. getPropertyCount gives 8, and getProperty and
 * getPropertyInfo use the same index-to-field order, so index i always pairs a value with its
 * element name and type. The serializer writes the elements in that index order.
 * userSessionDetails is nested as its own object, and the other seven are plain strings, booleans
 * and ints.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetTrxHistoryRequest implements KvmSerializable {
    
    public String beginDate;
    
    /**
     * Sent as its own boolean element at index 1; nothing in this class links it to beginDate, so
     * each of the two is set separately.
     */
    public boolean beginDateSpecified;
    
    public String endDate;
    
    public boolean endDateSpecified;
    
    /**
     * Stays 0 when not assigned or when absent from a parsed object; neither paging value is
     * range-checked here.
     */
    public int pageIndex;
    
    public int pageSize;
    
    public String pageType;
    
    public userSessionDetails userSessionDetails;
    
    public bGetTrxHistoryRequest() {
    }
    
    /**
     * Copies each known element into its field. Absent or null elements leave the field at its
     * Java default (null, false or 0), and a null soapObject leaves every field at its default.
     * Each scalar is taken either from a SoapPrimitive's text or, when it is already a typed
     * object, by a cast.
     */
    public bGetTrxHistoryRequest(SoapObject soapObject) {
        if (soapObject == null) {
            return;
        }
        if (soapObject.hasProperty("beginDate")) {
            Object obj = soapObject.getProperty("beginDate");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("beginDate");
                    beginDate = primitive.toString();
                }
                else if (obj instanceof String){
                    beginDate = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("beginDateSpecified")) {
            Object obj = soapObject.getProperty("beginDateSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("beginDateSpecified");
                    // Boolean.parseBoolean gives true only for text equal to "true" ignoring case,
                    // so "1" or any other text gives false.
                    beginDateSpecified = Boolean.parseBoolean(primitive.toString());
                }
                else if (obj instanceof Boolean){
                    beginDateSpecified = (Boolean)obj;
                }
            }
        }
        if (soapObject.hasProperty("endDate")) {
            Object obj = soapObject.getProperty("endDate");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("endDate");
                    endDate = primitive.toString();
                }
                else if(obj instanceof String){
                    endDate = (String) obj;
                }
            }
        }
        if (soapObject.hasProperty("endDateSpecified")) {
            Object obj = soapObject.getProperty("endDateSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("endDateSpecified");
                    endDateSpecified = Boolean.parseBoolean(primitive.toString());
                }
                else if (obj instanceof Boolean){
                    endDateSpecified = (Boolean)obj;
                }
            }
        }
        if (soapObject.hasProperty("pageIndex")) {
            Object obj = soapObject.getProperty("pageIndex");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("pageIndex");
                    // Text such as "3" parses to 3; empty or non-numeric text makes
                    // Integer.parseInt throw NumberFormatException, which escapes the constructor.
                    pageIndex = Integer.parseInt(primitive.toString());
                }
                else if (obj instanceof Number){
                    pageIndex = (Integer)obj;
                }
            }
        }
        if (soapObject.hasProperty("pageSize")) {
            Object obj = soapObject.getProperty("pageSize");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("pageSize");
                    pageSize = Integer.parseInt(primitive.toString());
                }
                else if (obj instanceof Number){
                    pageSize = (Integer)obj;
                }
            }
        }
        if (soapObject.hasProperty("pageType")) {
            Object obj = soapObject.getProperty("pageType");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("pageType");
                    pageType = primitive.toString();
                }
                else if (obj instanceof String){
                    pageType = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("userSessionDetails")) {
            // The value is cast straight to SoapObject, so a present element parsed as anything
            // else throws ClassCastException here, unlike the scalar fields, which are
            // type-checked first.
            SoapObject child = (SoapObject)soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails(child);
        }
    }
    
    /**
     * Returns the field for indexes 0 to 7 with primitives boxed, and null for any other index;
     * the order must stay in step with getPropertyInfo, since both are called with the same index.
     */
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return beginDate;
            case 1:
                return beginDateSpecified;
            case 2:
                return endDate;
            case 3:
                return endDateSpecified;
            case 4:
                return pageIndex;
            case 5:
                return pageSize;
            case 6:
                return pageType;
            case 7:
                return userSessionDetails;
        }
        return null;
    }
    
    /**
     * Must equal the number of cases in getProperty and getPropertyInfo, because the serializer
     * walks indexes from 0 up to this count.
     */
    public int getPropertyCount() {
        return 8;
    }
    
    /**
     * Sets the element name and type for the given index and leaves info unchanged for an index
     * outside 0 to 7; the properties table is not touched.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "beginDate";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "beginDateSpecified";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "endDate";
                break;
            case 3:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "endDateSpecified";
                break;
            case 4:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "pageIndex";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "pageSize";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "pageType";
                break;
            case 7:
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            default:break;
        }
    }
    
    /**
     * Does nothing, so values passed in by index are dropped; fields change only by direct
     * assignment or through the SoapObject constructor.
     */
    public void setProperty(int index, Object value) {
    }
}
