/*
 * Maps an audio configuration record between a ksoap2 SoapObject and plain public fields. The
 * SoapObject constructor reads each named property from a received message and turns text
 * primitives or already typed values into ints, booleans and strings. The KvmSerializable methods
 * expose the same fields to the serializer by a fixed index from 0 to 20. Most int settings are
 * paired with a boolean Specified flag that records whether a value arrived. getPropertyCount,
 * getProperty and getPropertyInfo must agree on that index order, because ksoap2 walks the indexes
 * and pairs each value with its name and type.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Fields are public and are filled either directly or by the SoapObject constructor. A property
 * absent from the message leaves its field at the Java default: 0, false or null.
 */
public class audioConfigE implements KvmSerializable {
	
	/**
	 * Each int setting from here on is followed by a Specified flag. The constructor sets that
	 * flag to true whenever it reads the int, so a received 0 can be told apart from a missing
	 * value.
	 */
	public int audioSelection;
	public boolean audioSelectionSpecified;
	public String comment;
	public String deviceModel;
	public int rxBufferSize;
	public boolean rxBufferSizeSpecified;
	public int rxForcedWiredHeadset;
	public boolean rxForcedWiredHeadsetSpecified;
	public int rxSampleRate;
	public boolean rxSampleRateSpecified;
	public int rxSamplesPerBit;
	public boolean rxSamplesPerBitSpecified;
	public int txBufferSize;
	public boolean txBufferSizeSpecified;
	public int txByWavEnabled;
	public boolean txByWavEnabledSpecified;
	public int txHeaderBits;
	public boolean txHeaderBitsSpecified;
	public int txSampleRate;
	public boolean txSampleRateSpecified;
	/**
	 * Unlike the int settings, this boolean has no companion Specified flag, so a received false
	 * looks the same as an absent property.
	 */
	public boolean useNewCommsDriver;
	
	/**
	 * Leaves every field at its default, for objects built in code rather than parsed from a
	 * message.
	 */
	public audioConfigE()
	{
		
	}
	
	/**
	 * A null argument yields the same all-default object as the no-argument constructor. Each
	 * property is looked up by its wire name, and only a present, non-null value of a recognised
	 * kind is copied. Any other value is skipped without error.
	 */
	public audioConfigE(SoapObject soapObject) {
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("audioSelection"))
        {
			Object obj = soapObject.getProperty("audioSelection");
			// An exact SoapPrimitive class match means the value arrived as text and must be
			// parsed. For example, the text "3" becomes 3 and sets audioSelectionSpecified to
			// true. Text that is not a number makes Integer.parseInt throw NumberFormatException
			// out of the constructor.
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("audioSelection");
				this.audioSelection = Integer.parseInt(j.toString());
				this.audioSelectionSpecified = true;
			}
			else if (obj!= null && obj instanceof Number){
				this.audioSelection = ((Integer) obj).intValue();
				this.audioSelectionSpecified = true;
			}
        }
		// This block runs after the value block, so an explicit audioSelectionSpecified in the
		// message overrides the true set above. For example, a value of 5 with a flag of "false"
		// ends with audioSelection 5 and audioSelectionSpecified false. Swapping the two blocks
		// would change that result.
		if (soapObject.hasProperty("audioSelectionSpecified"))
        {
			Object obj = soapObject.getProperty("audioSelectionSpecified");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("audioSelectionSpecified");
				// Boolean.parseBoolean gives true only for "true" in any letter case. Any other
				// text, including "1" or "yes", gives false.
				this.audioSelectionSpecified = Boolean.parseBoolean(j.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				this.audioSelectionSpecified = ((Boolean) obj).booleanValue();
			}
        }
		if (soapObject.hasProperty("comment"))
        {
			Object obj = soapObject.getProperty("comment");
			// Strings need no parsing, so the primitive's text is taken as it stands.
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("comment");
				this.comment = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				this.comment = (String) obj;
			}
		}
		if (soapObject.hasProperty("deviceModel"))
        {
			Object obj = soapObject.getProperty("deviceModel");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("deviceModel");
				this.deviceModel = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				this.deviceModel = (String) obj;
			}
		}
		// The receive settings repeat the audioSelection pattern: read the int, mark its flag
		// true, then let a following Specified property override that mark.
		if (soapObject.hasProperty("rxBufferSize"))
        {
			Object obj = soapObject.getProperty("rxBufferSize");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("rxBufferSize");
				this.rxBufferSize = Integer.parseInt(j.toString());
				this.rxBufferSizeSpecified = true;
			}
			else if (obj!= null && obj instanceof Number){
				this.rxBufferSize = ((Integer) obj).intValue();
				this.rxBufferSizeSpecified = true;
			}
        }
		// If the message carries rxBufferSizeSpecified without rxBufferSize, the flag can end true
		// while rxBufferSize stays 0.
		if (soapObject.hasProperty("rxBufferSizeSpecified"))
        {
			Object obj = soapObject.getProperty("rxBufferSizeSpecified");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("rxBufferSizeSpecified");
				this.rxBufferSizeSpecified = Boolean.parseBoolean(j.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				this.rxBufferSizeSpecified = ((Boolean) obj).booleanValue();
			}
        }
		if (soapObject.hasProperty("rxForcedWiredHeadset"))
        {
			Object obj = soapObject.getProperty("rxForcedWiredHeadset");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("rxForcedWiredHeadset");
				this.rxForcedWiredHeadset = Integer.parseInt(j.toString());
				this.rxForcedWiredHeadsetSpecified = true;
			}
			else if (obj!= null && obj instanceof Number){
				this.rxForcedWiredHeadset = ((Integer) obj).intValue();
				this.rxForcedWiredHeadsetSpecified = true;
			}
        }
		if (soapObject.hasProperty("rxForcedWiredHeadsetSpecified"))
        {
			Object obj = soapObject.getProperty("rxForcedWiredHeadsetSpecified");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("rxForcedWiredHeadsetSpecified");
				this.rxForcedWiredHeadsetSpecified = Boolean.parseBoolean(j.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				this.rxForcedWiredHeadsetSpecified = ((Boolean) obj).booleanValue();
			}
        }
		if (soapObject.hasProperty("rxSampleRate"))
        {
			Object obj = soapObject.getProperty("rxSampleRate");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("rxSampleRate");
				this.rxSampleRate = Integer.parseInt(j.toString());
				this.rxSampleRateSpecified = true;
			}
			else if (obj!= null && obj instanceof Number){
				this.rxSampleRate = ((Integer) obj).intValue();
				this.rxSampleRateSpecified = true;
			}
        }
		if (soapObject.hasProperty("rxSampleRateSpecified"))
        {
			Object obj = soapObject.getProperty("rxSampleRateSpecified");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("rxSampleRateSpecified");
				this.rxSampleRateSpecified = Boolean.parseBoolean(j.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				this.rxSampleRateSpecified = ((Boolean) obj).booleanValue();
			}
        }
		if (soapObject.hasProperty("rxSamplesPerBit"))
        {
			Object obj = soapObject.getProperty("rxSamplesPerBit");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("rxSamplesPerBit");
				this.rxSamplesPerBit = Integer.parseInt(j.toString());
				this.rxSamplesPerBitSpecified = true;
			}
			else if (obj!= null && obj instanceof Number){
				this.rxSamplesPerBit = ((Integer) obj).intValue();
				this.rxSamplesPerBitSpecified = true;
			}
        }
		if (soapObject.hasProperty("rxSamplesPerBitSpecified"))
        {
			Object obj = soapObject.getProperty("rxSamplesPerBitSpecified");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("rxSamplesPerBitSpecified");
				this.rxSamplesPerBitSpecified = Boolean.parseBoolean(j.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				this.rxSamplesPerBitSpecified = ((Boolean) obj).booleanValue();
			}
        }
		// The transmit settings follow the same value-then-flag order as the receive settings, and
		// each int is again parsed with Integer.parseInt.
		if (soapObject.hasProperty("txBufferSize"))
        {
			Object obj = soapObject.getProperty("txBufferSize");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("txBufferSize");
				this.txBufferSize = Integer.parseInt(j.toString());
				this.txBufferSizeSpecified = true;
			}
			else if (obj!= null && obj instanceof Number){
				this.txBufferSize = ((Integer) obj).intValue();
				this.txBufferSizeSpecified = true;
			}
        }
		if (soapObject.hasProperty("txBufferSizeSpecified"))
        {
			Object obj = soapObject.getProperty("txBufferSizeSpecified");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("txBufferSizeSpecified");
				this.txBufferSizeSpecified = Boolean.parseBoolean(j.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				this.txBufferSizeSpecified = ((Boolean) obj).booleanValue();
			}
        }
		if (soapObject.hasProperty("txByWavEnabled"))
        {
			Object obj = soapObject.getProperty("txByWavEnabled");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("txByWavEnabled");
				this.txByWavEnabled = Integer.parseInt(j.toString());
				this.txByWavEnabledSpecified = true;
			}
			else if (obj!= null && obj instanceof Number){
				this.txByWavEnabled = ((Integer) obj).intValue();
				this.txByWavEnabledSpecified = true;
			}
        }
		if (soapObject.hasProperty("txByWavEnabledSpecified"))
        {
			Object obj = soapObject.getProperty("txByWavEnabledSpecified");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("txByWavEnabledSpecified");
				this.txByWavEnabledSpecified = Boolean.parseBoolean(j.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				this.txByWavEnabledSpecified = ((Boolean) obj).booleanValue();
			}
        }
		if (soapObject.hasProperty("txHeaderBits"))
        {
			Object obj = soapObject.getProperty("txHeaderBits");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("txHeaderBits");
				this.txHeaderBits = Integer.parseInt(j.toString());
				this.txHeaderBitsSpecified = true;
			}
			else if (obj!= null && obj instanceof Number){
				this.txHeaderBits = ((Integer) obj).intValue();
				this.txHeaderBitsSpecified = true;
			}
        }
		if (soapObject.hasProperty("txHeaderBitsSpecified"))
        {
			Object obj = soapObject.getProperty("txHeaderBitsSpecified");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("txHeaderBitsSpecified");
				this.txHeaderBitsSpecified = Boolean.parseBoolean(j.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				this.txHeaderBitsSpecified = ((Boolean) obj).booleanValue();
			}
        }
		if (soapObject.hasProperty("txSampleRate"))
        {
			Object obj = soapObject.getProperty("txSampleRate");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("txSampleRate");
				this.txSampleRate = Integer.parseInt(j.toString());
				this.txSampleRateSpecified = true;
			}
			else if (obj!= null && obj instanceof Number){
				this.txSampleRate = ((Integer) obj).intValue();
				this.txSampleRateSpecified = true;
			}
        }
		if (soapObject.hasProperty("txSampleRateSpecified"))
        {
			Object obj = soapObject.getProperty("txSampleRateSpecified");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("txSampleRateSpecified");
				this.txSampleRateSpecified = Boolean.parseBoolean(j.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				this.txSampleRateSpecified = ((Boolean) obj).booleanValue();
			}
        }
		// Parsed like the Specified flags, but there is no flag of its own to update when a value
		// is found.
		if (soapObject.hasProperty("useNewCommsDriver"))
        {
			Object obj = soapObject.getProperty("useNewCommsDriver");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("useNewCommsDriver");
				this.useNewCommsDriver = Boolean.parseBoolean(j.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				this.useNewCommsDriver = ((Boolean) obj).booleanValue();
			}
        }
		
	}
	
	/**
	 * No inner text is kept here: the getter always returns null and the setter ignores its
	 * argument.
	 */
	public String getInnerText() {
		return null;
	}

	public void setInnerText(String innerText) {
		
		
	}
	
	@Override
	public int getPropertyCount() {
		// Must equal the number of indexes handled by getProperty and getPropertyInfo, which is 0
		// through 20. A field added to those switches but not counted here would never be written.
		return 21;
	}

	@Override
	public Object getProperty(int index) {
		// Returns each field boxed by autoboxing, in the same order as getPropertyInfo. For
		// example, index 4 yields rxBufferSize as an Integer and index 5 yields its flag as a
		// Boolean. An index outside 0 to 20 returns null.
		switch(index)
		{
			case 0:
				return this.audioSelection;
			case 1:
				return this.audioSelectionSpecified;
			case 2:
				return this.comment;
			case 3:
				return this.deviceModel;
			case 4:
				return this.rxBufferSize;
			case 5:
				return this.rxBufferSizeSpecified;
			case 6:
				return this.rxForcedWiredHeadset;
			case 7:
				return this.rxForcedWiredHeadsetSpecified;
			case 8:
				return this.rxSampleRate;
			case 9:
				return this.rxSampleRateSpecified;
			case 10:
				return this.rxSamplesPerBit;
			case 11:
				return this.rxSamplesPerBitSpecified;
			case 12:
				return this.txBufferSize;
			case 13:
				return this.txBufferSizeSpecified;
			case 14:
				return this.txByWavEnabled;
			case 15:
				return this.txByWavEnabledSpecified;
			case 16:
				return this.txHeaderBits;
			case 17:
				return this.txHeaderBitsSpecified;
			case 18:
				return this.txSampleRate;
			case 19:
				return this.txSampleRateSpecified;
			case 20:
				return this.useNewCommsDriver;
		}
		return null;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Fills in the wire name and type for an index. The names match the keys the SoapObject
		// constructor reads, so a written object can be parsed back by that constructor. An
		// out-of-range index leaves info untouched.
		switch(index)
		{
			case 0:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "audioSelection";
				break;
			case 1:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "audioSelectionSpecified";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "comment";
				break;
			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "deviceModel";
				break;
			// From index 4 to 19 the entries alternate between an int setting and its boolean
			// Specified flag, keeping each pair adjacent.
			case 4:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "rxBufferSize";
				break;
			case 5:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "rxBufferSizeSpecified";
				break;
			case 6:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "rxForcedWiredHeadset";
				break;
			case 7:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "rxForcedWiredHeadsetSpecified";
				break;
			case 8:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "rxSampleRate";
				break;
			case 9:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "rxSampleRateSpecified";
				break;
			case 10:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "rxSamplesPerBit";
				break;
			case 11:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "rxSamplesPerBitSpecified";
				break;
			case 12:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "txBufferSize";
				break;
			case 13:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "txBufferSizeSpecified";
				break;
			case 14:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "txByWavEnabled";
				break;
			case 15:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "txByWavEnabledSpecified";
				break;
			case 16:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "txHeaderBits";
				break;
			case 17:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "txHeaderBitsSpecified";
				break;
			case 18:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "txSampleRate";
				break;
			case 19:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "txSampleRateSpecified";
				break;
			case 20:
				// Index 20 is the only boolean that is not a Specified flag, and it has no pair
				// after it.
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "useNewCommsDriver";
				break;
			default:break;
		}
		
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}

}
