/*
 * Builds a receipt from a SOAP object by passing each of its four child elements (merchant, user,
 * transaction and tender) to the SoapObject constructor of the matching type. An absent child
 * stays null, and a present child must be a SoapObject or the cast throws ClassCastException. The
 * serialization methods report the four nested objects at indices 0 to 3, with each object's own
 * class as its type.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class receiptDetailRecord implements KvmSerializable
{
	public merchantE merchant;
	public userE user;
	public trxDetailRecord transaction;
	public tenderDetail tender;
	
	public receiptDetailRecord(){}
	
	public receiptDetailRecord(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		
		// Each child is built on its own, so a receipt without a user still gets its merchant,
		// transaction and tender.
		if (soapObject.hasProperty("merchant"))
		{
			SoapObject child = (SoapObject)soapObject.getProperty("merchant") ;
			merchant = new merchantE(child);
		}
		if (soapObject.hasProperty("user"))
		{
			SoapObject child = (SoapObject)soapObject.getProperty("user") ;
			user = new userE(child);
		}
		if (soapObject.hasProperty("transaction"))
		{
			SoapObject child = (SoapObject)soapObject.getProperty("transaction") ;
			transaction = new trxDetailRecord(child);
		}
		if (soapObject.hasProperty("tender"))
		{
			SoapObject child = (SoapObject)soapObject.getProperty("tender") ;
			tender = new tenderDetail(child);
		}
		
	}
	@Override
	public Object getProperty(int index) {
		switch(index){
		case 0:
			return merchant;
		case 1:
			return user;
		case 2:
			return transaction;
		case 3:
			return tender;
		}	
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0:
			info.type = merchantE.class;
			info.name = "merchant";
			break;
		case 1:
			info.type = userE.class;
			info.name = "user";
			break;
		case 2:
			info.type = trxDetailRecord.class;
			info.name = "transaction";
			break;
		case 3:
			info.type = tenderDetail.class;
			info.name = "tender";
			break;
		}	
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}

}
