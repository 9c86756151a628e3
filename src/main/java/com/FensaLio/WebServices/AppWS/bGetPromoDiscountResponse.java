/*
 * Maps a promotion-discount reply between a ksoap2 SoapObject and six public fields, and exposes
 * those same fields to the ksoap2 serializer by index. The SoapObject constructor fills a field
 * only when its property name is present. The value must be either a SoapPrimitive, whose text is
 * parsed, or already the matching Java type; any other value leaves the field at its default.
 * getProperty, getPropertyInfo and getPropertyCount share one fixed index order, 0 to 5, which the
 * serializer walks to read names, types and values.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetPromoDiscountResponse implements KvmSerializable{
	/**
	 * Amount in whole cents as a long. For example, primitive text "1250" parses to 1250, while
	 * text such as "12.50" makes Long.parseLong throw NumberFormatException out of the
	 * constructor.
	 */
	public long amount_cents;
	/**
	 * Read on its own from the reply; the constructor does not set or clear it based on whether
	 * amount_cents was present.
	 */
	public boolean amount_centsSpecified;
	public String claimKey;
	public boolean qualifies;
	public String responseCode;
	public String responseDesc;
	public bGetPromoDiscountResponse(){};
	/**
	 * A null soapObject returns at once, leaving numbers at 0, booleans false and strings null,
	 * the same state as the no-argument constructor.
	 */
	public bGetPromoDiscountResponse(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("amount_cents"))
		{
			Object obj = soapObject.getProperty("amount_cents");
            // The exact-class test matches SoapPrimitive itself only, so a subclass of it falls
            // through to the Number check and, failing that, is ignored.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 amount_cents = Long.parseLong(j.toString());
            }
            else if (obj!= null && obj instanceof Number){

                amount_cents = ((Number) obj).longValue();

            }

		}
		if (soapObject.hasProperty("amount_centsSpecified"))
		{
			Object obj = soapObject.getProperty("amount_centsSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 // Boolean.parseBoolean yields true only for "true" in any letter case, so "TRUE"
                 // gives true while "1" or "yes" give false.
                 amount_centsSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof Boolean){

                amount_centsSpecified = (Boolean) obj;

            }

		}
		if (soapObject.hasProperty("claimKey"))
		{
			Object obj = soapObject.getProperty("claimKey");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 claimKey = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                claimKey = (String) obj;

            }

		}
		if (soapObject.hasProperty("qualifies"))
		{
			Object obj = soapObject.getProperty("qualifies");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 qualifies = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof Boolean){

                qualifies = (Boolean) obj;

            }

		}
		if (soapObject.hasProperty("responseCode"))
		{
			Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 responseCode = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                responseCode = (String) obj;

            }

		}
		if (soapObject.hasProperty("responseDesc"))
		{
			Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 responseDesc = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                responseDesc = (String) obj;

            }

		}
	}
	@Override
	public Object getProperty(int index) {
		// Index order here must match getPropertyInfo. Primitives come back boxed as Long and
		// Boolean, and an index outside 0 to 5 yields null.
		switch(index)
		{
		case 0:
			return amount_cents;
		case 1:
			return amount_centsSpecified;
		case 2:
			return claimKey;
		case 3:
			return qualifies;
		case 4:
			return responseCode;
		case 5:
			return responseDesc;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Tells the serializer to ask for indexes 0 through 5; adding a field means raising this
		// and extending both switches.
		return 6;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// An index outside 0 to 5 leaves info untouched.
		switch(index)
		{
			case 0:
				info.type = Long.class;
				info.name = "amount_cents";
				break;
			case 1:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "amount_centsSpecified";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "claimKey";
				break;
			case 3:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "qualifies";
				break;
			case 4:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "responseCode";
				break;
			case 5:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "responseDesc";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}
	public String getInnerText() {
		return null;
	}
	public void setInnerText(String s)
	{
	}

}
