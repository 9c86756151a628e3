/*
 * Holds the fields of a payment advice response and converts between a parsed SoapObject and
 * ksoap2's indexed KvmSerializable view. The SoapObject constructor copies ten named child
 * elements into string fields. getPropertyCount, getProperty and getPropertyInfo describe the same
 * ten fields by index for serialization. Those three methods share one index order, so a change to
 * the field list must be made in all of them together.
 */
package com.jalvenix.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Unlike the request, every property here is a string and there are no nested vectors. The last
 * eight fields carry the same names as the request's last eight but sit at indices 2 to 9 instead
 * of 7 to 14.
 */
public class sendPaymentAdviceRes implements KvmSerializable{
	public String responseCode;
	public String responseMessage;
	public String merchantID;
	public String laneID;
	public String referenceID;
	public String alternateID;
	public String localDate;
	public String localTime;
	public String echoData;
	public String securityToken;
	
	public sendPaymentAdviceRes(){}
	
	/**
	 * Looks up each name on its own with hasProperty, so absent elements leave their fields null
	 * and element order in the input does not matter; a null input returns with every field null.
	 */
	public sendPaymentAdviceRes(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("responseCode"))
		{
			Object obj = soapObject.getProperty("responseCode");
			// Accepts only an exact SoapPrimitive, converted with toString, or a String. Any other
			// value, including a SoapPrimitive subclass or a nested SoapObject, leaves the field
			// null rather than failing. The same test repeats for each field below.
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				responseCode = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				responseCode = (String) obj;
			}
		}
		if (soapObject.hasProperty("responseMessage"))
		{
			Object obj = soapObject.getProperty("responseMessage");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				responseMessage = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				responseMessage = (String) obj;
			}
		}
		if (soapObject.hasProperty("merchantID"))
		{
			Object obj = soapObject.getProperty("merchantID");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				merchantID = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				merchantID = (String) obj;
			}
		}
		if (soapObject.hasProperty("laneID"))
		{
			Object obj = soapObject.getProperty("laneID");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				laneID = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				laneID = (String) obj;
			}
		}
		if (soapObject.hasProperty("referenceID"))
		{
			Object obj = soapObject.getProperty("referenceID");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				referenceID = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				referenceID = (String) obj;
			}
		}
		if (soapObject.hasProperty("alternateID"))
		{
			Object obj = soapObject.getProperty("alternateID");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				alternateID = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				alternateID = (String) obj;
			}
		}
		if (soapObject.hasProperty("localDate"))
		{
			Object obj = soapObject.getProperty("localDate");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				localDate = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				localDate = (String) obj;
			}
		}
		if (soapObject.hasProperty("localTime"))
		{
			Object obj = soapObject.getProperty("localTime");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				localTime = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				localTime = (String) obj;
			}
		}
		if (soapObject.hasProperty("echoData"))
		{
			Object obj = soapObject.getProperty("echoData");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				echoData = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				echoData = (String) obj;
			}
		}
		if (soapObject.hasProperty("securityToken"))
		{
			Object obj = soapObject.getProperty("securityToken");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				securityToken = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				securityToken = (String) obj;
			}
		}
	}
	
	@Override
	public Object getProperty(int index) {
		// Indices 0 and 1 are responseCode and responseMessage, and the rest follow field
		// declaration order, matching getPropertyInfo case for case; any index outside 0 to 9
		// returns null.
		switch(index)
		{
		case 0:
			return responseCode;
		case 1:
			return responseMessage;
		case 2:
			return merchantID;
		case 3:
			return laneID;
		case 4:
			return referenceID;
		case 5:
			return alternateID;
		case 6:
			return localDate;
		case 7:
			return localTime;
		case 8:
			return echoData;
		case 9:
			return securityToken;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must stay equal to the number of cases in getProperty and getPropertyInfo, here ten.
		return 10;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Declares every property as STRING_CLASS and sets only type and name; the properties
		// table is ignored, and an out-of-range index leaves info untouched.
		switch(index)
		{
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseCode";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseMessage";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantID";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "laneID";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "referenceID";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "alternateID";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "localDate";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "localTime";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "echoData";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "securityToken";
			break;
		}
	}

	/**
	 * Ignores its arguments, so any attempt to fill a response by index leaves its fields as they
	 * were; values come only from the SoapObject constructor or direct assignment.
	 */
	@Override
	public void setProperty(int index, Object value) {
		// Values are not set by index; this is a no-op.
	}

}
