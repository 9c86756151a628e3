package com.elrora.sdk.msg.format;

import com.elrora.sdk.data.Buffer;
import com.elrora.sdk.msg.FieldData;
import com.elrora.sdk.msg.XFormatFailure;

import java.io.UnsupportedEncodingException;

/**
 * Mirror of FormatBCD: the value holds packed bytes, and the wire carries their ASCII expansion.
 */
public class FormatAsciiHex implements IFormatter
{
	@Override
    public byte[] pack(String value)
	{
    	// Convert the universal encoding (ISO LATIN 1) to a sequence of bytes
    	byte[] data;
		try
		{
			// ISO-8859-1 maps each char 0–255 to one byte of the same value, so the string carries
			// raw bytes.
			data = value.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			// ISO-8859-1 is a charset every Java platform must support, so this is not expected in
			// practice.
			throw new XFormatFailure("Unsupported encoding when formatting field", e);
		}
    	
    	// Expand the BCD into ASCII
		return Buffer.bcdToAscii(data);
	}
	
	@Override
    public String unpack(byte[] data, FieldData field)
	{
		// Compact the ASCII into BCD
		byte[] bcd = Buffer.asciiToBcd(data, field.offset, field.length);
		
		// Convert the data to its character form
		try
		{
			return new String(bcd, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new XFormatFailure("Unsupported encoding when formatting field", e);
		}
	}
	
	@Override
    public String toString(String value)
	{
		byte[] bytes = this.pack(value);

		// Display the data as ASCII
		String 
		s = null;
		try
		{
			s = new String(bytes, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new XFormatFailure("Unsupported encoding when formatting field", e);
		}
		// The value is shown in its expanded form, with the star marker.
		return "*[" + s + "]";
	}
}
