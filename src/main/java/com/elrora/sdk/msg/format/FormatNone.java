package com.elrora.sdk.msg.format;

import com.elrora.sdk.data.Buffer;
import com.elrora.sdk.msg.FieldData;
import com.elrora.sdk.msg.XFormatFailure;

import java.io.UnsupportedEncodingException;

/** This formatter is similar to the fixed formatter, except it applies to
 *  variable data.  In this case, the data is copied as is to the message,
 *  and read as is from the message.
 */
public class FormatNone implements IFormatter
{
	@Override
    public byte[] pack(String value)
	{
		try
		{
			// Bytes are copied through as is: each char 0–255 becomes one byte of the same value.
			return value.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new XFormatFailure("Unsupported encoding when converting to byte stream", e);
		}
	}
	
	@Override
    public String unpack(byte[] data, FieldData field)
	{
		try
		{
			// Reads exactly field.length bytes from field.offset, each becoming one char.
			return new String(data, field.offset, field.length, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new XFormatFailure("Unsupported encoding when converting from byte stream", e);
		}
	}
	
	@Override
    public String toString(String value)
	{
		try
		{
			// The stored bytes are shown expanded through bcdToAscii inside B[...], since they are
			// raw data.
			byte[] bytes = Buffer.bcdToAscii(value.getBytes("ISO-8859-1"));
			return "B[" + new String(bytes, "ISO-8859-1") + "]";
		}
		catch (UnsupportedEncodingException e)
		{
			throw new XFormatFailure("Unsupported encoding when formatting field", e);
		}
	}
}
