/*
 * Defines a one-field message holding a one-byte BCD TLV status, with a MAX_LENGTH of 4. It serves
 * as the repeated element of a DataBlock status entry. The template is populated once in the
 * static block, and every public instance copies it.
 */
package com.belrirex.api.db;

import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.FixedLength;
import com.elrora.sdk.msg.format.FormatBCD;

import java.io.UnsupportedEncodingException;

public class TlvStatus extends Message
{
	//-------------------------------------------------------------------------------------------------
	// FIELDS
	//-------------------------------------------------------------------------------------------------

	// Maximum message length
	public static final int MAX_LENGTH = 4;

	// Template message
	private static TlvStatus template = new TlvStatus( MAX_LENGTH );

	//-------------------------------------------------------------------------------------------------
	// DEFINE TEMPLATE INSTRUCTIONS
	//-------------------------------------------------------------------------------------------------

	static
	{
		// The status field is FixedLength(1), so the status occupies a single byte, encoded in
		// BCD.
		try
		{
			// TLV Status field
			template.addField
			(
				new SimpleField
				(
					TlvStatus.Field._TLV_STATUS,
					new FormatBCD(),
					new FixedLength(1)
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

	public TlvStatus()
	{
		super(template);
	}

	/**
	 * Used only to build the template during static initialization, when template is still null
	 * and cannot be copied.
	 */
	private TlvStatus(int size)
	{
		super(size);
	}

	//-------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//-------------------------------------------------------------------------------------------------

	public static class Field
	{
		public static final String _TLV_STATUS = "TLV Status";
	}
}
