/*
 * Defines a TLV update entry: a two-byte BCD tag followed by a variable-length BCD value, used as
 * the repeated element of a DataBlock update entry. The static block builds both fields and adds
 * them to a shared template that the public constructor copies. Equality and hashing look only at
 * the tag, so collections treat two updates for the same tag as one entry whatever their values.
 */
package com.belrirex.api.db;

import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.FixedLength;
import com.elrora.sdk.msg.encap.VariableLength;
import com.elrora.sdk.msg.format.FormatBCD;

import java.io.UnsupportedEncodingException;

@SuppressWarnings("WeakerAccess")
public class TlvUpdate extends Message
{
	//-------------------------------------------------------------------------------------------------
	// FIELDS
	//-------------------------------------------------------------------------------------------------

	// Maximum message length
	public static final int MAX_LENGTH = 1024;

	// Template message
	private static TlvUpdate template = new TlvUpdate( MAX_LENGTH );

	//-------------------------------------------------------------------------------------------------
	// DEFINE TEMPLATE INSTRUCTIONS
	//-------------------------------------------------------------------------------------------------

	static
	{
		try
		{
			// TLV Tag field
			SimpleField tlvTagField = new SimpleField
			(
				Field._TLV_TAG,
				new FormatBCD(),
				new FixedLength
				(
					2,
					false,
					(char)0x00,
					true,
					"ISO-8859-1"
				)
			);

			// TLV Value field
			SimpleField tlvValueField = new SimpleField
			(
				Field._TLV_VALUE,
				new FormatBCD(),
				new VariableLength
				(
					MAX_LENGTH,
					2,
					true,
					null
				)
			);

			// The tag is added before the value, so the tag comes first in the template's field
			// list.
			template.addField(tlvTagField);
			template.addField(tlvValueField);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	};

	//-------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------------------------------

	public TlvUpdate()
	{
		super(template);
	}

	private TlvUpdate(int size)
	{
		super(size);
	}

	//-------------------------------------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------------------------------------

	@Override
	public boolean equals(Object other)
	{
		// A reference equal to itself is the only way an update with a null tag compares equal.
		if (this == other)
			return true;

		if ((other instanceof TlvUpdate) == false)
			return false;

		// Both tags are read as Strings, and the value field plays no part, so two updates tagged
		// "1234" with different values are equal.
		String otherTag = (String)((TlvUpdate)other).getField(Field._TLV_TAG);
		String thisTag = (String)this.getField(Field._TLV_TAG);

		return (null != otherTag
			&& null != thisTag
			&& otherTag.equals(thisTag));
	}

	@Override
	public int hashCode()
	{
		// Agrees with equals: equal updates share the same non-null tag and so the same tag hash.
		// With no tag this falls back to Message's hashCode, which only needs to match itself
		// because a tagless update equals only itself.
		String thisTag = (String)this.getField(Field._TLV_TAG);
		return (null != thisTag) ? thisTag.hashCode() : super.hashCode();
	}

	//-------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//-------------------------------------------------------------------------------------------------

	public static class Field
	{
		public static final String _TLV_TAG = "TLV Tag";
		public static final String _TLV_VALUE = "TLV Value";
	}
}
