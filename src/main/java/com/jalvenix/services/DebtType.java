/*
 * Represents one debt record for ksoap2 SOAP serialization: merchant, lane and collector
 * identifiers, debtor details and three amounts. The SoapObject constructor fills the fields from
 * a response, reading seven as text and parsing three as long integers. The KvmSerializable
 * methods expose the same ten values in a fixed index order for writing out.
 */
package com.jalvenix.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class DebtType implements KvmSerializable {
    public String merchantID;
    public String laneID;
    public String collectorID;
    public String debtorName;
    public String debtorAddress;
    public String debtorAccountNumber;
    public String debtorContactNumber;
    /**
     * Boxed, so an amount missing from the response stays null rather than 0.
     */
    public Long amountDue;
    public Long instalmentAmount;
    public Long arrearsAmount;
    
	public DebtType(){}
	
	/**
	 * A null argument leaves every field null. Each property is read only if present; a
	 * SoapPrimitive or a plain String is used, and any other value type leaves the field null.
	 */
	public DebtType (SoapObject soapObject) {		
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("merchantID"))
		{
			Object obj = soapObject.getProperty("merchantID");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				merchantID = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				merchantID = (String) obj;
			}
		}
		if (soapObject.hasProperty("laneID"))
		{
			Object obj = soapObject.getProperty("laneID");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				laneID = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				laneID = (String) obj;
			}
		}
		if (soapObject.hasProperty("collectorID"))
		{
			Object obj = soapObject.getProperty("collectorID");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				collectorID = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				collectorID = (String) obj;
			}
		}
		if (soapObject.hasProperty("debtorName"))
		{
			Object obj = soapObject.getProperty("debtorName");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				debtorName = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				debtorName = (String) obj;
			}
		}
		if (soapObject.hasProperty("debtorAddress"))
		{
			Object obj = soapObject.getProperty("debtorAddress");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				debtorAddress = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				debtorAddress = (String) obj;
			}
		}
		if (soapObject.hasProperty("debtorAccountNumber"))
		{
			Object obj = soapObject.getProperty("debtorAccountNumber");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				debtorAccountNumber = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				debtorAccountNumber = (String) obj;
			}
		}
		if (soapObject.hasProperty("debtorContactNumber"))
		{
			Object obj = soapObject.getProperty("debtorContactNumber");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				debtorContactNumber = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				debtorContactNumber = (String) obj;
			}
		}
		// Amounts are parsed with Long.valueOf. "1500" gives 1500, while "15.00", an empty string
		// or a number beyond the long range throws NumberFormatException out of the constructor,
		// so no object is built.
		if (soapObject.hasProperty("amountDue"))
		{
			Object obj = soapObject.getProperty("amountDue");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				amountDue= Long.valueOf(j.toString());
			}
			else if (obj!= null && obj instanceof String){
				amountDue = Long.valueOf((String) obj);
			}
		}
		// Same parsing and failure rules as amountDue.
		if (soapObject.hasProperty("instalmentAmount"))
		{
			Object obj = soapObject.getProperty("instalmentAmount");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				instalmentAmount= Long.valueOf(j.toString());
			}
			else if (obj!= null && obj instanceof String){
				instalmentAmount = Long.valueOf((String) obj);
			}
		}
		// Same parsing and failure rules as amountDue.
		if (soapObject.hasProperty("arrearsAmount"))
		{
			Object obj = soapObject.getProperty("arrearsAmount");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				arrearsAmount= Long.valueOf(j.toString());
			}
			else if (obj!= null && obj instanceof String){
				arrearsAmount = Long.valueOf((String) obj);
			}
		}
	}
	@Override
	public Object getProperty(int propertyIndex) {
		// Indexes 0 to 9 set the write order and must match getPropertyInfo and the count of 10.
		// Indexes 7 to 9 return the Long objects, or null when unset.
		switch(propertyIndex){
		case 0:
			return merchantID;
		case 1:
			return laneID;
		case 2:
			return collectorID;
		case 3:
			return debtorName;
		case 4:
			return debtorAddress;
		case 5:
			return debtorAccountNumber;
		case 6:
			return debtorContactNumber;
		case 7:
			return amountDue;
		case 8:
			return instalmentAmount;
		case 9:
			return arrearsAmount;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 10;
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
		// Every index, including the three amounts, is declared as a string type; the names match
		// the keys the constructor reads.
		switch(propertyIndex){
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantID";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "laneID";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "collectorID";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "debtorName";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "debtorAddress";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "debtorAccountNumber";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "debtorContactNumber";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "amountDue";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "instalmentAmount";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "arrearsAmount";
			break;
		default:
			break;}
	}
	@Override
	public void setProperty(int propertyIndex, Object propertyValue) {
	}
 
}
