/*
 * Reads a paged history reply out of a SoapObject and exposes it to ksoap2 through indexed
 * properties. The constructor copies the page index and the response code and text. It then scans
 * every child and collects each one that holds a tranAmount into trxRecords as a trxHistoryRecord.
 * getProperty, getPropertyInfo and getPropertyCount describe four properties in one shared order,
 * which puts trxRecords at index 1 even though it is parsed last.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetTrxHistoryResponse implements KvmSerializable {
    
    public int currentPageIndex;
    
    public String responseCode;
    
    public String responseDesc;
    
    public VectortrxHistoryRecord trxRecords;
    
    public bGetTrxHistoryResponse() {
    }
    
    /**
     * With a null argument every field stays unset and trxRecords stays null; otherwise trxRecords
     * is always a list, which is empty when no child holds a tranAmount.
     */
    public bGetTrxHistoryResponse(SoapObject soapObject) {
        if (soapObject == null) {
            return;
        }
        if (soapObject.hasProperty("currentPageIndex")) {
            Object obj = soapObject.getProperty("currentPageIndex");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("currentPageIndex");
                    currentPageIndex = Integer.parseInt(primitive.toString());
                }
                else if (obj instanceof Number){
                    currentPageIndex = (Integer)obj;
                }
            }
        }
        if (soapObject.hasProperty("responseCode")) {
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("responseCode");
                    responseCode = primitive.toString();
                }
                else if (obj instanceof String){
                    responseCode = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("responseDesc");
                    responseDesc = primitive.toString();
                }
                else if (obj instanceof String){
                    responseDesc = (String)obj;
                }
            }
        }
        // Every child object carrying a "tranAmount" is taken as a history record
        VectortrxHistoryRecord obj_array = new VectortrxHistoryRecord();
        int count = soapObject.getPropertyCount();
        // Walks the properties by position, so records keep their order in the reply; scalar
        // children such as responseCode are not SoapObjects and are skipped, as are nested objects
        // without tranAmount.
        for (int i = 0;i < count;i++){
            if (soapObject.getProperty (i) instanceof SoapObject){
                
                SoapObject child = (SoapObject)soapObject.getProperty(i);
                if (child.hasProperty("tranAmount")){
                    trxHistoryRecord historyRecord = new trxHistoryRecord(child);
                    obj_array.add(historyRecord);
                }
            }
        }
        trxRecords = obj_array;
    }
    
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return currentPageIndex;
            case 1:
                return trxRecords;
            case 2:
                return responseCode;
            case 3:
                return responseDesc;
        }
        return null;
    }
    
    public int getPropertyCount() {
        return 4;
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "currentPageIndex";
                break;
            case 1:
                // Described with PropertyInfo.VECTOR_CLASS under the name trxRecords; no type for
                // the list's items is set here.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "trxRecords";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
            default:break;
        }
    }
    
    /**
     * Does nothing; fields are filled only through the SoapObject constructor or by direct
     * assignment.
     */
    public void setProperty(int index, Object value) {
    }
}
