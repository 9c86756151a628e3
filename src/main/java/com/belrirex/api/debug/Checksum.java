/*
 * Defines one checksum record: a one-byte binary checksum ID followed by a variable-length BCD
 * checksum code. eMergeDebugResponse repeats this class in its Get Checksums reply, and each
 * instance copies the shared template built in the static block.
 */
package com.belrirex.api.debug;

import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.FixedLength;
import com.elrora.sdk.msg.encap.VariableLength;
import com.elrora.sdk.msg.format.FormatBCD;
import com.elrora.sdk.msg.format.FormatBinaryNumber;

import java.io.UnsupportedEncodingException;

public class Checksum extends Message
{
	//-------------------------------------------------------------------------------------------------
	// FIELDS
	//-------------------------------------------------------------------------------------------------

	// Maximum field length
	public static final int MAX_LENGTH = 512;

	// Template message
	private static Checksum template = new Checksum( MAX_LENGTH );

	//-------------------------------------------------------------------------------------------------
	// DEFINE TEMPLATE INSTRUCTIONS
	//-------------------------------------------------------------------------------------------------

	static
	{
		// The checksum code's VariableLength gets MAX_LENGTH/2, which is 512/2 = 256, plus an
		// explicit ISO-8859-1 charset, while the template message itself is sized at 512.
		try
		{
			// Checksum ID field
			SimpleField idField = new SimpleField
			(
				Field._CHECKSUM_ID,
				new FormatBinaryNumber(1),
				new FixedLength(1)
			);

			// Checksum code field
			SimpleField checksumField = new SimpleField
			(
				Field._CHECKSUM,
				new FormatBCD(),
				new VariableLength
				(
					MAX_LENGTH/2,
					2,
					true,
					"ISO-8859-1"
				)
			);

			// The ID is added before the code, so the template lists the ID first.
			template.addField(idField);
			template.addField(checksumField);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	};

	//-------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------------------------------

	public Checksum()
	{
		super(template);
	}

	/**
	 * Used only to create the template while template is still null.
	 */
	private Checksum(int size)
	{
		super(size);
	}

	//-------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//-------------------------------------------------------------------------------------------------

	public static class Field
	{
		public static final String _CHECKSUM = "Checksum";
		public static final String _CHECKSUM_ID = "Checksum ID";
	}
}
