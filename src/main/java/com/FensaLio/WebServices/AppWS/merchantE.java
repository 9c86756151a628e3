/*
 * Converts a SOAP object describing a merchant into eighteen public fields and hands them back to
 * ksoap2 for serialization. The constructor reads the properties one name at a time and copies a
 * value only when the name is present and the value has a recognised shape, so every missing or
 * unrecognised property leaves the Java default in place. getProperty, getPropertyInfo and
 * getPropertyCount describe the same fields in the same index order, 0 for id through 17 for
 * activationCode. ksoap2 asks for the count and then for the name, type and value at each index,
 * so all three must be edited together.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class merchantE implements KvmSerializable
{
	/**
	 * id is the only numeric field and idSpecified the only boolean; every other field keeps the
	 * text of its element.
	 */
	public long id;
	public boolean idSpecified;
	public String name;
	public String tradingName;
	public String addrLine1;
	public String addrLine2;
	public String addrCity;
	public String addrRegion;
	public String addrCountry;
	public String addrPostalCode;
	public String vatNumber;
	public String caid;
	public String merchantType;
	public String imageUrl;
	public String image;
	public String email;
	public String phone;
	public String activationCode;
	
	/**
	 * The no-argument constructor leaves every field at 0, false or null, so callers can set
	 * fields directly before serialization.
	 */
	public  merchantE() {}

	/**
	 * Each property is read by name on its own, so the order of the blocks does not matter and one
	 * absent property never stops the rest. A response holding only name and email fills those two
	 * fields and leaves id at 0, idSpecified false and every other string null.
	 */
	public  merchantE(SoapObject soapObject) 
	{
	    // A null source yields the same object the no-argument constructor would.
	    if (soapObject == null)
	            return;
	    if (soapObject.hasProperty("id"))
	    {
	    	Object obj = soapObject.getProperty("id");
	    	// The exact-class test sends a SoapPrimitive to text parsing, so "1042" becomes 1042.
	    	// Text that is not a number or lies outside the long range, such as "12a", throws
	    	// NumberFormatException and aborts the constructor, leaving the later fields unread. A
	    	// Number the parser has already unwrapped is converted with longValue, which truncates
	    	// a fraction such as 3.7 to 3.
	    	if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	    		SoapPrimitive primitive =(SoapPrimitive) obj;
	    		id = Long.parseLong(primitive.toString());
	    		}
	    		else if (obj!= null && obj instanceof Number){
	    			id =  ((Number) obj).longValue();
	    		}
	    	} 
	    if (soapObject.hasProperty("idSpecified"))
	    {
	    	Object obj = soapObject.getProperty("idSpecified");
	    	// Boolean.parseBoolean treats only "true", ignoring case, as true, so "True" sets the
	    	// flag while "1" or "yes" leave it false. A Boolean object is unboxed directly.
	    	if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	    		SoapPrimitive primitive =(SoapPrimitive) obj;
	    		idSpecified = Boolean.parseBoolean(primitive.toString());
	    		}
	    		else if (obj!= null && obj instanceof Boolean){
	    			idSpecified = (boolean) obj;
	    	}
	    } 
	    // String properties all follow this pattern: a SoapPrimitive gives its text through
	    // toString and a plain String is taken as is. Any other value, for example a nested
	    // SoapObject, matches neither branch, and the field stays null.
	    if (soapObject.hasProperty("name"))
	    {
	         Object obj = soapObject.getProperty("name");
	         if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	 SoapPrimitive primitive =(SoapPrimitive) obj;
	        	 name = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		 name = (String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("tradingName"))
	    {
	    	Object obj = soapObject.getProperty("tradingName");
	        if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	SoapPrimitive primitive =(SoapPrimitive) obj;
	        	tradingName = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		tradingName = (String) obj;
	        	}
	        } 
	    if (soapObject.hasProperty("addrLine1"))
	    {
	    	Object obj = soapObject.getProperty("addrLine1");
	        if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	SoapPrimitive primitive =(SoapPrimitive) obj;
	        	addrLine1 = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		addrLine1 = (String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("addrLine2"))
	    {
	    	Object obj = soapObject.getProperty("addrLine2");
	        if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	SoapPrimitive primitive =(SoapPrimitive) obj;
	        	addrLine2 = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		addrLine2 = (String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("addrCity"))
	    {
	    	Object obj = soapObject.getProperty("addrCity");
	        if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	SoapPrimitive primitive =(SoapPrimitive) obj;
	        	addrCity = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		addrCity = (String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("addrRegion"))
	    {
	    	Object obj = soapObject.getProperty("addrRegion");
	        if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	SoapPrimitive primitive =(SoapPrimitive) obj;
	        	addrRegion = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		addrRegion = (String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("addrCountry"))
	    {
	    	Object obj = soapObject.getProperty("addrCountry");
	        if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	SoapPrimitive primitive =(SoapPrimitive) obj;
	        	addrCountry = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		addrCountry = (String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("addrPostalCode"))
	    {
	    	 Object obj = soapObject.getProperty("addrPostalCode");
	         if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	 SoapPrimitive primitive =(SoapPrimitive) obj;
	        	 addrPostalCode = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		addrPostalCode = (String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("vatNumber"))
	    {
	    	 Object obj = soapObject.getProperty("vatNumber");
	         if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	 SoapPrimitive primitive =(SoapPrimitive) obj;
	        	 vatNumber = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		vatNumber = (String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("caid"))
	    {
	         Object obj = soapObject.getProperty("caid");
	         if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	 SoapPrimitive primitive =(SoapPrimitive) obj;
	        	 caid = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		caid =(String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("merchantType"))
	    {
	         Object obj = soapObject.getProperty("merchantType");
	         if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	 SoapPrimitive primitive =(SoapPrimitive) obj;
	        	 merchantType = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		merchantType =(String) obj;
	        	}
	    } 
	    // imageUrl and image are read as two separate properties, and neither is derived from the
	    // other.
	    if (soapObject.hasProperty("imageUrl"))
	    {
	         Object obj = soapObject.getProperty("imageUrl");
	         if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	 SoapPrimitive primitive =(SoapPrimitive) obj;
	        	 imageUrl = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		imageUrl =(String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("image"))
	    {
	         Object obj = soapObject.getProperty("image");
	         if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	 SoapPrimitive primitive =(SoapPrimitive) obj;
	        	 image = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		image =(String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("email"))
	    {
	         Object obj = soapObject.getProperty("email");
	         if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	 SoapPrimitive primitive =(SoapPrimitive) obj;
	        	 email = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		email =(String) obj;
	        	}
	    } 
	    if (soapObject.hasProperty("phone"))
	    {
	         Object obj = soapObject.getProperty("phone");
	         if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	 SoapPrimitive primitive =(SoapPrimitive) obj;
	        	 phone = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		phone =(String) obj;
	        	}
	    } 
	    // activationCode is the last property read and the last index, 17, in the serialization
	    // methods. A new field needs its own block here, a case in both switches and a higher
	    // count.
	    if (soapObject.hasProperty("activationCode"))
	    {
	         Object obj = soapObject.getProperty("activationCode");
	         if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
	        	 SoapPrimitive primitive =(SoapPrimitive) obj;
	        	 activationCode = primitive.toString();
	        	}
	        	else if (obj!= null && obj instanceof String){
	        		activationCode =(String) obj;
	        	}
	    } 
	}
	    /**
	     * Returns the field stored at the given index, boxing id to Long and idSpecified to
	     * Boolean. An index outside 0 to 17 falls out of the switch and returns null rather than
	     * throwing.
	     */
	    @Override
	    public Object getProperty(int index)
	    {
	        switch(index){
	        case 0:
	        	return id;
	        case 1:
	        	return idSpecified;
	        case 2:
	            return name;
	        case 3:
	            return tradingName;
	        case 4:
	            return addrLine1;
	        case 5:
	        	return addrLine2;
	        case 6:
	        	return addrCity;
	        case 7:
	            return addrRegion;
	        case 8:
	            return addrCountry;
	        case 9:
	            return addrPostalCode;
	        case 10:
	            return vatNumber;
	        case 11:
	            return caid;
	        case 12:
	            return merchantType;
	        case 13:
	        	return imageUrl;
	        case 14:
	        	return image;
	        case 15:
	            return email;
	        case 16:
	            return phone;
	        case 17:
	            return activationCode;
	        }
	        return null;
	    }

	    /**
	     * This must equal the number of cases in getProperty and getPropertyInfo, which is 18 for
	     * indices 0 through 17. A larger count would make ksoap2 ask for indices that have no
	     * case.
	     */
	    @Override
	    public int getPropertyCount() {
	        return 18;
	    }

	    /**
	     * The rawtypes suppression covers the untyped Hashtable parameter declared by the
	     * KvmSerializable interface; the table is not read here.
	     */
	    @SuppressWarnings("rawtypes")
		@Override
	    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
	        // Only type and name are filled in. Index 0 reports Long.class to match the boxed
	        // value that getProperty returns, index 1 is the boolean flag, and indices 2 to 17 are
	        // declared as strings. An index outside 0 to 17 leaves info as the caller passed it.
	        switch(index){
	           case 0:
	            info.type = Long.class;
	            info.name = "id";
	            break;
	           case 1:
	        	info.type = PropertyInfo.BOOLEAN_CLASS;
	        	info.name = "idSpecified";
	        	break;
	           case 2:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "name";
	            break;
	           case 3:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "tradingName";
	            break;
	           case 4:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "addrLine1";
	            break;
	           case 5:
	        	info.type = PropertyInfo.STRING_CLASS;
	        	info.name = "addrLine2";
	        	break;
	           case 6:
	        	info.type = PropertyInfo.STRING_CLASS;
	        	info.name = "addrCity";
	        	break;
	           case 7:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "addrRegion";
	            break;
	           case 8:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "addrCountry";
	            break;
	           case 9:
		            info.type = PropertyInfo.STRING_CLASS;
		            info.name = "addrPostalCode";
		            break;
	           case 10:
	        	    info.type = PropertyInfo.STRING_CLASS;
	        	    info.name = "vatNumber";
		            break;
	           case 11:
	        	    info.type = PropertyInfo.STRING_CLASS;
	        	    info.name = "caid";
		            break;
	           case 12:
	        	    info.type = PropertyInfo.STRING_CLASS;
	        	    info.name = "merchantType";
		            break;
	           case 13:
	        	   info.type = PropertyInfo.STRING_CLASS;
	        	   info.name = "imageUrl";
	        	   break;
	           case 14:
	        	   info.type = PropertyInfo.STRING_CLASS;
	        	   info.name = "image";
	        	   break;
	           case 15:
		            info.type = PropertyInfo.STRING_CLASS;
		            info.name = "email";
		            break;
	           case 16:
		            info.type = PropertyInfo.STRING_CLASS;
		            info.name = "phone";
		            break;
	           case 17:
		            info.type = PropertyInfo.STRING_CLASS;
		            info.name = "activationCode";
		            break;
	          
	        }
	    }
		@Override
		public void setProperty(int index, Object value) {
			
		}
	 }
