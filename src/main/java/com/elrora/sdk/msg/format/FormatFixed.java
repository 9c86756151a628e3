package com.elrora.sdk.msg.format;

import com.elrora.sdk.data.Buffer;
import com.elrora.sdk.msg.FieldData;
import com.elrora.sdk.msg.XFormatFailure;

import java.io.UnsupportedEncodingException;

public class FormatFixed implements IFormatter
{
	/**
	 * pack returns this same array, so changing the result changes the pattern.
	 */
	protected byte[] fixed_data;
	
	public FormatFixed(byte[] data)
	{
		this.fixed_data = data;
	}
	
	/** Returns the fixed data.
	 */
	@Override
    public byte[] pack(String value)
	{
		// The value is ignored.
		return this.fixed_data;
	}
	
	@Override
    public String unpack(byte[] data, FieldData field)
	{
		// Check that the data in the message matches the fixed data
		for (int i = 0; i < this.fixed_data.length; i++)
			if (this.fixed_data[i] != data[field.offset + i])
				throw new XFormatFailure("Data received does not match expected pattern");
		
		// A fixed field carries no value, so null follows a successful match.
		return null;
	}
	
	/**
	 * The value is ignored; the fixed bytes are shown expanded to ASCII.
	 */
	@Override
    public String toString(String value)
	{
		// Display the data as ascii, prefixed by a star
		byte[] buffer = Buffer.bcdToAscii(this.fixed_data);
		
		String 
		s = null;
		try
		{
			s = new String(buffer, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new XFormatFailure("Unsupported encoding when formatting field", e);
		}
		return "*[" + s + "]";
	}
}
