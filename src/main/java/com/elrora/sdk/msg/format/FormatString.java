/*
 * Converts field strings to and from bytes in the character set named at construction.
 */
package com.elrora.sdk.msg.format;

import com.elrora.sdk.msg.FieldData;
import com.elrora.sdk.msg.XFormatFailure;

import java.io.UnsupportedEncodingException;

public class FormatString implements IFormatter
{
	private String _encoding;
	
	
	/**
	 * An unknown charset name is not checked here; it shows up later as an XFormatFailure from
	 * pack or unpack.
	 */
	public FormatString(String encoding) {
		_encoding = encoding;
	}

    @Override
    public byte[] pack(String value) {
        try {
            return value.getBytes(_encoding);
        }
        catch (UnsupportedEncodingException e) {
            throw new XFormatFailure("Unsupported encoding when converting to byte stream", e);
        }
    }
    
    @Override
    public String toString(String value) {
        return "'" + value + "'";
    }

    @Override
	public String unpack(byte[] data, FieldData field)
	{
		// A zero-length field unpacks to null rather than an empty string.
		if (field.length == 0) {
			return null;
		}
		try
		{
			// Decodes only field.length bytes, starting at field.offset.
			return new String(data, field.offset, field.length, _encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new XFormatFailure("Unsupported encoding when converting from byte stream", e);
		}
	}
}
