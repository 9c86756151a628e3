/*
 * Holds the fields of a payment advice request and converts them between plain Java fields and
 * ksoap2's indexed KvmSerializable view. The SoapObject constructor copies each named child
 * element into the matching field. It turns simple values into strings and hands the event and
 * tender elements to VectorEventType and VectorTenderType. For output, getPropertyCount,
 * getProperty and getPropertyInfo together describe fifteen properties by index: a serializer asks
 * for the count, then reads each index's value and its name and type. These three methods share
 * one index order, so adding, removing or reordering a field means editing all three in step.
 */
package com.jalvenix.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Every field is public and starts as null, and is filled either by direct assignment or by the
 * SoapObject constructor, never through setProperty. All values except event and tender are kept
 * as text, so an amountPaid of "12.50" is stored and sent as the string "12.50" with no numeric
 * parsing.
 */
public class sendPaymentAdviceReq implements KvmSerializable{
	public String collectorID;
	public String accountNumber;
	public String amountPaid;
	public String receiptNumber;
	/**
	 * Serialized at index 4 with type VECTOR_CLASS, and filled from the event child element by the
	 * SoapObject constructor.
	 */
	public VectorEventType event;
	public String comment;
	public VectorTenderType tender;
	public String merchantID;
	public String laneID;
	public String referenceID;
	public String alternateID;
	public String localDate;
	public String localTime;
	public String echoData;
	public String securityToken;
	
	public sendPaymentAdviceReq(){}
	
	/**
	 * Looks up each of the fifteen names on its own with hasProperty, so a missing element leaves
	 * its field null and the order of elements in the input does not matter.
	 */
	public sendPaymentAdviceReq(SoapObject soapObject)
	{
		// A null input gives an object identical to one from the no-argument constructor, with
		// every field null.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("collectorID"))
		{
			Object obj = soapObject.getProperty("collectorID");
			// The check compares exact classes, so a subclass of SoapPrimitive fails it and, not
			// being a String, leaves the field null. The same happens for a SoapObject value, such
			// as a nested element under a string name. This pattern repeats unchanged for every
			// string field below.
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				collectorID = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				collectorID = (String) obj;
			}
		}
		if (soapObject.hasProperty("accountNumber"))
		{
			Object obj = soapObject.getProperty("accountNumber");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				accountNumber = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				accountNumber = (String) obj;
			}
		}
		if (soapObject.hasProperty("amountPaid"))
		{
			Object obj = soapObject.getProperty("amountPaid");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				amountPaid = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				amountPaid = (String) obj;
			}
		}
		if (soapObject.hasProperty("receiptNumber"))
		{
			Object obj = soapObject.getProperty("receiptNumber");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				receiptNumber = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				receiptNumber = (String) obj;
			}
		}
		if (soapObject.hasProperty("event"))
		{
			// Unlike the string fields, the value is cast to SoapObject without a type check, so a
			// SoapPrimitive or String under the name event throws ClassCastException and aborts
			// construction.
			SoapObject eventObject = (SoapObject) soapObject.getProperty("event");
			event = new VectorEventType(eventObject);
		}
		if (soapObject.hasProperty("comment"))
		{
			Object obj = soapObject.getProperty("comment");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				comment = primitive.toString();
			}
			else if (obj != null && obj instanceof String){
				comment = (String) obj;
			}
		}
		if (soapObject.hasProperty("tender"))
		{
			// Same unchecked cast as for event: a tender value that is not a SoapObject throws
			// ClassCastException.
			SoapObject tenderObject = (SoapObject) soapObject.getProperty("tender");
			tender = new VectorTenderType(tenderObject);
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
		// Index order here must match getPropertyInfo: index 4 returns the VectorEventType and
		// index 6 the VectorTenderType, either of which is null if that element was absent, and
		// every other index returns a String or null.
		switch(index){
		case 0:
			return collectorID;
		case 1:
			return accountNumber;
		case 2:
			return amountPaid;
		case 3:
			return receiptNumber;
		case 4:
			return event;
		case 5:
			return comment;
		case 6:
			return tender;
		case 7:
			return merchantID;
		case 8:
			return laneID;
		case 9:
			return referenceID;
		case 10:
			return alternateID;
		case 11:
			return localDate;
		case 12:
			return localTime;
		case 13:
			return echoData;
		case 14:
			return securityToken;
		}
		// Any index outside 0 to 14, including negatives, falls through to null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases in getProperty and getPropertyInfo; a larger value would
		// make a serializer ask for an index that returns null and gets no name or type set here.
		return 15;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Sets only the type and name of the supplied info; the properties table is not used, and
		// an index outside 0 to 14 leaves info as the caller passed it.
		switch(index)
		{
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "collectorID";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "accountNumber";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "amountPaid";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "receiptNumber";
			break;
		case 4:
			// Event and tender are the only properties declared as vectors; the other thirteen are
			// declared as strings.
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "event";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "comment";
			break;
		case 6:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "tender";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantID";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "laneID";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "referenceID";
			break;
		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "alternateID";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "localDate";
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "localTime";
			break;
		case 13:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "echoData";
			break;
		case 14:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "securityToken";
			break;
		}
	}

	/**
	 * Because both arguments are ignored, filling an instance by index leaves every field
	 * unchanged; data must come through the SoapObject constructor or direct field assignment.
	 */
	@Override
	public void setProperty(int index, Object value) {
		// Values are not set by index; this is a no-op.
	}

}
