/*
 * Describes the layout of a data block as a message template: a one-byte BCD block ID followed by
 * one of five sub-layouts, chosen through a ConditionalField keyed by the ID strings "01" to "05".
 * Four of the sub-layouts are a single RepeatingField of TlvRequest, TlvReturn, TlvUpdate or
 * TlvStatus entries, and the fifth is a fixed CAPK record. The static block fills the shared
 * template once, at class initialization. Each public DataBlock copies that template, so every
 * instance starts with the same field definitions.
 */
package com.belrirex.api.db;

import com.elrora.sdk.msg.ConditionalField;
import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.RepeatingField;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.FixedLength;
import com.elrora.sdk.msg.encap.VariableLength;
import com.elrora.sdk.msg.format.FormatBCD;
import com.elrora.sdk.msg.format.FormatBinaryNumber;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

public class DataBlock extends Message
{
	//-------------------------------------------------------------------------------------------------
	// FIELDS
	//-------------------------------------------------------------------------------------------------

	// Maximum field length
	public static final int MAX_LENGTH = 2048;

	// Template message
	private static DataBlock template = new DataBlock( MAX_LENGTH );

	//-------------------------------------------------------------------------------------------------
	// DEFINE TEMPLATE INSTRUCTIONS
	//-------------------------------------------------------------------------------------------------

	static
	{
		// An UnsupportedEncodingException from any constructor in this block is printed and
		// swallowed, and class initialization still completes. The template gets its only field in
		// the last step, so a failure anywhere before that leaves the template empty.
		try
		{
			//---------------------------------------------------------

			// TLV Request Data message
			Message tlvRequestMsg = new Message(MAX_LENGTH);
			// The four TLV messages differ only in the field name and element class passed to
			// RepeatingField, and each is sized at MAX_LENGTH (2048).
			tlvRequestMsg.addField
			(
				new RepeatingField
				(
					DataBlock.Field._TLV_REQUEST_DATA,
					1,
					new FormatBinaryNumber(1),
					255,
					TlvRequest.class,
					MAX_LENGTH
				)
			);

			// TLV Return Data message
			Message tlvReturnMsg = new Message(MAX_LENGTH);
			tlvReturnMsg.addField
			(
				new RepeatingField
				(
					DataBlock.Field._TLV_RETURN_DATA,
					1,
					new FormatBinaryNumber(1),
					255,
					TlvReturn.class,
					MAX_LENGTH
				)
			);

			// TLV Update Data message
			Message tlvUpdateMsg = new Message(MAX_LENGTH);
			tlvUpdateMsg.addField
			(
				new RepeatingField
				(
					DataBlock.Field._TLV_UPDATE_DATA,
					1,
					new FormatBinaryNumber(1),
					255,
					TlvUpdate.class,
					MAX_LENGTH
				)
			);

			// TLV Status Data message
			Message tlvStatusMsg = new Message(MAX_LENGTH);
			tlvStatusMsg.addField
			(
				new RepeatingField
				(
					DataBlock.Field._TLV_STATUS_DATA,
					1,
					new FormatBinaryNumber(1),
					255,
					TlvStatus.class,
					MAX_LENGTH
				)
			);

			// CAPK Data message
			Message capkMsg = new Message(MAX_LENGTH);
			// RID is five fixed BCD bytes, index and checksum are one-byte binary numbers, and
			// modulus and exponent are variable-length BCD fields whose VariableLength gets 1024
			// as its first argument.
			SimpleField ridField = new SimpleField
			(
				DataBlock.Field._RID,
				new FormatBCD(),
				new FixedLength(5)
			);
			SimpleField capkIndexField1 = new SimpleField
			(
				DataBlock.Field._CAPK_INDEX,
				new FormatBinaryNumber(1),
				new FixedLength(1)
			);
			// Despite its variable name, this field is the CAPK checksum, not a second index.
			SimpleField capkIndexField2 = new SimpleField
			(
				DataBlock.Field._CAPK_CHECKSUM,
				new FormatBinaryNumber(1),
				new FixedLength(1)
			);
			SimpleField capkModulusField = new SimpleField
			(
				DataBlock.Field._CAPK_MODULUS,
				new FormatBCD(),
				new VariableLength(1024, 2, true, null)
			);
			SimpleField capkExponentField = new SimpleField
			(
				DataBlock.Field._CAPK_EXPONENT,
				new FormatBCD(),
				new VariableLength(1024, 2, true, null)
			);
			// The CAPK message is built from these five fields in the order RID, index, checksum,
			// modulus, exponent.
			capkMsg.addField(ridField);
			capkMsg.addField(capkIndexField1);
			capkMsg.addField(capkIndexField2);
			capkMsg.addField(capkModulusField);
			capkMsg.addField(capkExponentField);

			//---------------------------------------------------------

			// Conditional messages, indicated by block ID
			ConcurrentHashMap<String, Message> messages = new ConcurrentHashMap<String, Message>();
			// Keys are the two-character block ID strings. An ID outside "01" to "05" has no
			// entry, and the ConditionalField below gets null rather than a default message for
			// that case.
			messages.put("01", tlvRequestMsg);
			messages.put("02", tlvReturnMsg);
			messages.put("03", tlvUpdateMsg);
			messages.put("04", tlvStatusMsg);
			messages.put("05", capkMsg);

			//---------------------------------------------------------

			// Block ID prefixes Conditional field
			template.addField
			(
				new ConditionalField
				(
					DataBlock.Field._BLOCK_ID,
					new FormatBCD(),
					new FixedLength(1),
					messages,
					null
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

	public DataBlock()
	{
		// Copies the field layout from the static template, which class initialization has already
		// populated by the time callers can construct an instance.
		super(template);
	}

	/**
	 * Used only to create the template itself; at that point template is still null, so the public
	 * constructor cannot be used.
	 */
	private DataBlock(int size)
	{
		super(size);
	}

	//-------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//-------------------------------------------------------------------------------------------------

	public static class Field
	{
		public static final String _BLOCK_ID = "Block ID";
		public static final String _CAPK_CHECKSUM = "CAPK Checksum";
		public static final String _CAPK_EXPONENT = "CAPK Exponent";
		public static final String _CAPK_INDEX = "CAPK Index";
		public static final String _CAPK_MODULUS = "CAPK Modulus";
		public static final String _RID = "RID";
		public static final String _TLV_REQUEST_DATA = "TLV Request Data";
		public static final String _TLV_RETURN_DATA = "TLV Return Data";
		public static final String _TLV_STATUS_DATA = "TLV Status Data";
		public static final String _TLV_UPDATE_DATA = "TLV Update Data";
	}
}
