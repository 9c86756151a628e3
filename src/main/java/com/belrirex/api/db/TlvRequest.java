/*
 * Defines a single-field message holding a two-byte BCD TLV tag, with a MAX_LENGTH of 8. It serves
 * as the repeated element of a DataBlock request entry. A static template receives the tag field
 * once, and both public constructors copy it; the String constructor then fills in the tag.
 */
package com.belrirex.api.db;

import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.FixedLength;
import com.elrora.sdk.msg.format.FormatBCD;

import java.io.UnsupportedEncodingException;

public class TlvRequest extends Message
{
	//-------------------------------------------------------------------------------------------------
	// FIELDS
	//-------------------------------------------------------------------------------------------------

	// Maximum message length
	public static final int MAX_LENGTH = 8;

	// Template message
	private static TlvRequest template = new TlvRequest( MAX_LENGTH );

	//-------------------------------------------------------------------------------------------------
	// DEFINE TEMPLATE INSTRUCTIONS
	//-------------------------------------------------------------------------------------------------

	static
	{
		// The tag's FixedLength gets an explicit ISO-8859-1 charset, the same arguments TlvUpdate
		// uses for its tag field.
		try
		{
			// TLV Tag field
			template.addField
			(
				new SimpleField
				(
					TlvRequest.Field._TLV_TAG,
					new FormatBCD(),
					new FixedLength
						(
							2,
							false,
							(char)0x00,
							true,
							"ISO-8859-1"
						)
				)
			);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	};

	//-------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------------------------------

	public TlvRequest()
	{
		super(template);
	}

	/**
	 * Sets the tag after copying the template, so the _TLV_TAG field already exists in the copy
	 * when setField runs.
	 */
	public TlvRequest(String tlvTag)
	{
		super(template);
		this.setField( TlvRequest.Field._TLV_TAG, tlvTag );
	}

	/**
	 * Builds the empty template during static initialization, while template is still null.
	 */
	private TlvRequest(int size)
	{
		super(size);
	}

	//-------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//-------------------------------------------------------------------------------------------------

	public static class Field
	{
		public static final String _TLV_TAG = "TLV Tag";
	}
}
