/*
 * Defines a one-field message carrying a BCD TLV value of variable length, with MAX_LENGTH (1024)
 * as the VariableLength limit argument. It serves as the repeated element of a DataBlock return
 * entry. The static block adds the field to the template, and the public constructor copies that
 * template.
 */
package com.belrirex.api.db;

import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.VariableLength;
import com.elrora.sdk.msg.format.FormatBCD;

public class TlvReturn extends Message
{
	//-------------------------------------------------------------------------------------------------
	// FIELDS
	//-------------------------------------------------------------------------------------------------

	// Maximum message length
	public static final int MAX_LENGTH = 1024;

	// Template message
	private static TlvReturn template = new TlvReturn( MAX_LENGTH );

	//-------------------------------------------------------------------------------------------------
	// DEFINE TEMPLATE INSTRUCTIONS
	//-------------------------------------------------------------------------------------------------

	static
	{
		//---------------------------------------------------------

		// TLV Value field
		template.addField(
			new SimpleField(
				TlvReturn.Field._TLV_VALUE,
				new FormatBCD(),
				new VariableLength(
					MAX_LENGTH,
					2,
					true,
					null
				)
			)
		);
	};

	//-------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------------------------------

	public TlvReturn()
	{
		super(template);
	}

	/**
	 * Used only to build the template while template is still null. Unlike the sibling templates,
	 * the static block here has no try, because a static initializer cannot throw a checked
	 * exception, so the constructors it calls declare none.
	 */
	private TlvReturn(int size)
	{
		super(size);
	}

	//-------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//-------------------------------------------------------------------------------------------------

	public static class Field
	{
		public static final String _TLV_VALUE = "TLV Value";
	}
}
