package com.elrora.sdk.msg.format;

import com.elrora.sdk.data.Buffer;
import com.elrora.sdk.msg.FieldData;
import com.elrora.sdk.msg.XFormatFailure;

import java.io.UnsupportedEncodingException;

/**
 * The value is held as ASCII digits and sent compacted as BCD.
 */
public class FormatBCD implements IFormatter
{
	@Override
	public byte[] pack(String value)
	{
    	// Convert the universal encoding (ISO LATIN 1) to a sequence of bytes
    	byte[] data;
		try
		{
			data = value.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new XFormatFailure("Unsupported encoding when formatting field", e);
		}
    	
		return Buffer.asciiToBcd(data);
	}
	
	@Override
    public String unpack(byte[] data, FieldData field)
	{
		// Expand BCD into ASCII
		byte[] ascii = Buffer.bcdToAscii(data, field.offset, field.length);
		
		// Convert the data to its character form
		try
		{
			// ASCII bytes map one to one onto chars, so the digits come back unchanged.
			return new String(ascii, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new XFormatFailure("Unsupported encoding when formatting field", e);
		}
	}
	
	/**
	 * The stored value is already readable, so it is shown as is.
	 */
	@Override
    public String toString(String value)
	{
		// Display the data with single quotes
		return "'" + value + "'";
	}
}
