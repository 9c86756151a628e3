/*
 * Represents a send-debts request as a ksoap2 KvmSerializable. It pairs a debt collection with the
 * merchant, lane, reference, alternate, date, time, echo and token strings. A received SoapObject
 * is unpacked by element name in the constructor. For sending, the serializer reads the nine
 * values by index through getPropertyCount, getProperty and getPropertyInfo, with index 0 as the
 * debt collection and 1 to 8 as the strings in declaration order.
 */
package com.jalvenix.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class sendDebtsReq implements KvmSerializable {

	/**
	 * Debt collection carried in the request; it is null until assigned or read from a debt child.
	 */
	public VectorDebtType debt;
	public String merchantID;
	public String laneID;
	public String referenceID;
	public String alternateID;
	public String localDate;
	public String localTime;
	public String echoData;
	public String securityToken;

	public sendDebtsReq() {
	}

	/**
	 * Nothing is read when soapObject is null. Otherwise each child that is present is copied, and
	 * a missing child leaves its field null.
	 */
	public sendDebtsReq(SoapObject soapObject) {
		if (soapObject == null) {
			return;
		}
		if (soapObject.hasProperty("debt")) {
			Object property = soapObject.getProperty("debt");
			// The debt child must be a complex SoapObject for this cast to hold; VectorDebtType
			// then reads the items from it.
			SoapObject debtSoapObject = (SoapObject) property;
			debt = new VectorDebtType(debtSoapObject);
		}
		if (soapObject.hasProperty("merchantID")) {
			Object property = soapObject.getProperty("merchantID");
			// Exact-class test: a SoapPrimitive gives its element text through toString, a String
			// is used directly, and any other value is skipped, leaving merchantID null.
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				merchantID = ((SoapPrimitive) property).toString();
			} else if (property != null && property instanceof String) {
				merchantID = ((String) property);
			}
		}
		if (soapObject.hasProperty("laneID")) {
			Object property = soapObject.getProperty("laneID");
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				laneID = ((SoapPrimitive) property).toString();
			} else if (property != null && property instanceof String) {
				laneID = ((String) property);
			}
		}
		if (soapObject.hasProperty("referenceID")) {
			Object property = soapObject.getProperty("referenceID");
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				referenceID = ((SoapPrimitive) property).toString();
			} else if (property != null && property instanceof String) {
				referenceID = ((String) property);
			}
		}
		if (soapObject.hasProperty("alternateID")) {
			Object property = soapObject.getProperty("alternateID");
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				alternateID = ((SoapPrimitive) property).toString();
			} else if (property != null && property instanceof String) {
				alternateID = ((String) property);
			}
		}
		if (soapObject.hasProperty("localDate")) {
			Object property = soapObject.getProperty("localDate");
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				localDate = ((SoapPrimitive) property).toString();
			} else if (property != null && property instanceof String) {
				localDate = ((String) property);
			}
		}
		if (soapObject.hasProperty("localTime")) {
			Object property = soapObject.getProperty("localTime");
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				localTime = ((SoapPrimitive) property).toString();
			} else if (property != null && property instanceof String) {
				localTime = ((String) property);
			}
		}
		if (soapObject.hasProperty("echoData")) {
			Object property = soapObject.getProperty("echoData");
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				echoData = ((SoapPrimitive) property).toString();
			} else if (property != null && property instanceof String) {
				echoData = ((String) property);
			}
		}
		if (soapObject.hasProperty("securityToken")) {
			Object property = soapObject.getProperty("securityToken");
			if (property != null && property.getClass().equals(SoapPrimitive.class)) {
				securityToken = ((SoapPrimitive) property).toString();
			} else if (property != null && property instanceof String) {
				securityToken = ((String) property);
			}
		}
	}

	/**
	 * Position lookup for the serializer; for example, index 3 gives referenceID, matching
	 * getPropertyInfo(3). Out-of-range indexes return null.
	 */
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return debt;
		case 1:
			return merchantID;
		case 2:
			return laneID;
		case 3:
			return referenceID;
		case 4:
			return alternateID;
		case 5:
			return localDate;
		case 6:
			return localTime;
		case 7:
			return echoData;
		case 8:
			return securityToken;
		}
		return null;
	}

	/**
	 * Nine values, so the serializer asks for indexes 0 to 8; this must change together with both
	 * switches.
	 */
	public int getPropertyCount() {
		return 9;
	}

	/**
	 * Names and types each index in the same order as getProperty. Unknown indexes leave info
	 * unchanged, and the properties table is unused.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			// The debt collection is declared as a vector, so it is written as a list rather than
			// as a single string.
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "debt";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantID";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "laneID";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "referenceID";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "alternateID";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "localDate";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "localTime";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "echoData";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "securityToken";
			break;

		}

	}

	/**
	 * Ignores the value for every index; fields change only through the constructor or direct
	 * assignment.
	 */
	public void setProperty(int index, Object value) {

	}

}
