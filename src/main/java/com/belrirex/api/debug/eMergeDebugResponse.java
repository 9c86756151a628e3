/*
 * Describes the debug response layout: a one-byte BCD command ID selects a sub-message, and most
 * sub-messages start with a one-byte BCD status code that is itself a ConditionalField. Only
 * status "00" maps to a body (data block, random data, time taken plus encrypted data, repeated
 * Checksum records or a test string); other status values get null as their default. Debug Output
 * has no status code and carries its string directly. Any command ID outside the seven-entry map
 * falls back to defResponseMsg, which holds only a plain status code.
 */
package com.belrirex.api.debug;

import com.belrirex.api.AAdapterMessage;
import com.elrora.sdk.msg.ConditionalField;
import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.RepeatingField;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.FixedLength;
import com.elrora.sdk.msg.encap.VariableLength;
import com.elrora.sdk.msg.format.FormatBCD;
import com.elrora.sdk.msg.format.FormatBinaryNumber;
import com.elrora.sdk.msg.format.FormatNone;
import com.elrora.sdk.msg.format.FormatString;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class eMergeDebugResponse extends AAdapterMessage
{
	//-------------------------------------------------------------------------------------------------
	// FIELDS
	//-------------------------------------------------------------------------------------------------

	// Maximum field length
	public static final int MAX_LENGTH = 2048;

	// Used for messages that have shorter actual lengths
	public static final int SHORT_LENGTH = 64;

	// Template message
	private static eMergeDebugResponse template = new eMergeDebugResponse( MAX_LENGTH );

	//-------------------------------------------------------------------------------------------------
	// DEFINE TEMPLATE INSTRUCTIONS
	//-------------------------------------------------------------------------------------------------

	static
	{
		// An UnsupportedEncodingException here is printed and swallowed. The template receives
		// cmdIdField only in the last step, so a failure anywhere earlier leaves the template with
		// no fields.
		try
		{
			//---------------------------------------------------------

			// Data block field
			Message dataBlockMsg = new Message(MAX_LENGTH);
			// This one SimpleField instance is added to both the Get TLV body and the Update TLV
			// body, so the two bodies share its definition.
			SimpleField dataBlockField = new SimpleField
			(
				Field._DATA_BLOCK,
				new FormatNone(),
				new VariableLength
				(
					MAX_LENGTH,
					2,
					true,
					"ISO-8859-1"
				)
			);
			dataBlockMsg.addField(dataBlockField);

			// Common response fields
			ConcurrentHashMap<String, Message> common = new ConcurrentHashMap<String, Message>();
			// Only status "00" has an entry, so a non-zero status leaves just the status code.
			common.put("00", dataBlockMsg);

			//---------------------------------------------------------

			// GetTLV response message
			ConditionalField getTLVStatusCodeField = new ConditionalField
			(
				Field._STATUS_CODE,
				new FormatBCD(),
				new FixedLength(1),
				common,
				null
			);
			// getTlvMsg is the whole Get TLV response (status code plus conditional body), while
			// the similarly named updateTlvMsg below is only the Update TLV body.
			Message getTlvMsg = new Message(MAX_LENGTH);
			getTlvMsg.addField(getTLVStatusCodeField);

			// UpdateTLV response message
			Message updateTlvMsg = new Message(MAX_LENGTH);
			updateTlvMsg.addField(dataBlockField);
			// Update TLV gets its own map and ConditionalField even though its body has the same
			// layout, because each map points at a different body Message.
			ConcurrentHashMap<String, Message> updateCommon = new ConcurrentHashMap<String, Message>();
			updateCommon.put("00", updateTlvMsg);
			ConditionalField updateStatusCodeField = new ConditionalField
			(
				Field._STATUS_CODE,
				new FormatBCD(),
				new FixedLength(1),
				updateCommon,
				null
			);
			Message updateResponseMsg = new Message(MAX_LENGTH);
			updateResponseMsg.addField(updateStatusCodeField);

			// Debug Output response message
			Message debugOutputMsg = new Message(MAX_LENGTH);
			// Debug Output is an ISO-8859-1 string of variable length, with no status code ahead
			// of it.
			SimpleField debugOutputField = new SimpleField
			(
				Field._DEBUG_STRING,
				new FormatString("ISO-8859-1"),
				new VariableLength
				(
					MAX_LENGTH,
					2,
					true,
					"ISO-8859-1"
				)
			);
			debugOutputMsg.addField(debugOutputField);

			// Generate Random response message
			Message generateRandomMsg = new Message(MAX_LENGTH);
			// Random data is declared as exactly 128 raw bytes (FormatNone), with no length prefix
			// of its own.
			SimpleField randomDataField = new SimpleField
			(
				Field._RANDOM_DATA,
				new FormatNone(),
				new FixedLength(128)
			);
			generateRandomMsg.addField(randomDataField);
			ConcurrentHashMap<String, Message> generateRandomCommon = new ConcurrentHashMap<String, Message>();
			generateRandomCommon.put("00", generateRandomMsg);

		// Built like the other status fields: a one-byte BCD status, with a body only under "00"
		// and null otherwise.
		ConditionalField generateRandomStatusCodeField = new ConditionalField
		(
			Field._STATUS_CODE,
			new FormatBCD(),
			new FixedLength(1),
			generateRandomCommon,
			null
		);

			// Generate Random response message
			Message generateRandomResponseMsg = new Message(MAX_LENGTH);
			generateRandomResponseMsg.addField(generateRandomStatusCodeField);

			// Encrypt Data response message
			Message encryptedDataMsg = new Message(MAX_LENGTH);
			SimpleField encryptedDataField = new SimpleField
			(
				Field._ENCRYPTED_DATA,
				new FormatNone(),
				new VariableLength
				(
					MAX_LENGTH,
					2,
					true,
					"ISO-8859-1"
				)
			);
			// Time Taken is a two-byte binary number, added before the encrypted data so that it
			// comes first in the body.
			SimpleField timeTakenField = new SimpleField
			(
				Field._TIME_TAKEN,
				new FormatBinaryNumber(2),
				new FixedLength(2)
			);
			encryptedDataMsg.addField(timeTakenField);
			encryptedDataMsg.addField(encryptedDataField);
			ConcurrentHashMap<String, Message> encryptedDataCommon = new ConcurrentHashMap<String, Message>();
			encryptedDataCommon.put("00", encryptedDataMsg);
			ConditionalField encryptedDataStatusCodeField = new ConditionalField
			(
				Field._STATUS_CODE,
				new FormatBCD(),
				new FixedLength(1),
				encryptedDataCommon,
				null
			);
			Message encryptedDataResponseMsg = new Message(MAX_LENGTH);
			encryptedDataResponseMsg.addField(encryptedDataStatusCodeField);

			// Get Checksums response message
			Message getChecksumsMsg = new Message(MAX_LENGTH);
			// Repeats Checksum records; the last argument is MAX_LENGTH / 2, which is 2048 / 2 =
			// 1024, alongside a one-byte binary number format and the value 100.
			RepeatingField checksumsField = new RepeatingField
			(
				Field._CHECKSUMS,
					1,
					new FormatBinaryNumber(1),
					100,
					Checksum.class,
					MAX_LENGTH / 2
			);
			getChecksumsMsg.addField(checksumsField);
			ConcurrentHashMap<String, Message> getChecksumsCommon = new ConcurrentHashMap<String, Message>();
			getChecksumsCommon.put("00", getChecksumsMsg);
			ConditionalField getChecksumsStatusCodeField = new ConditionalField
			(
				Field._STATUS_CODE,
				new FormatBCD(),
				new FixedLength(1),
				getChecksumsCommon,
				null
			);
			Message getChecksumsResponseMsg = new Message(MAX_LENGTH);
			getChecksumsResponseMsg.addField(getChecksumsStatusCodeField);

			// Run Test response message
			Message runTestMsg = new Message(MAX_LENGTH);
			SimpleField testStringField = new SimpleField
			(
				Field._TEST_STRING,
				new FormatString("ISO-8859-1"),
				new VariableLength
				(
					MAX_LENGTH,
					2,
					true,
					"ISO-8859-1"
				)
			);
			runTestMsg.addField(testStringField);
			ConcurrentHashMap<String, Message> runTestCommon = new ConcurrentHashMap<String, Message>();
			runTestCommon.put("00", runTestMsg);
			ConditionalField runTestStatusCodeField = new ConditionalField
			(
				Field._STATUS_CODE,
				new FormatBCD(),
				new FixedLength(1),
				runTestCommon,
				null
			);
			Message runTestResponseMsg = new Message(MAX_LENGTH);
			runTestResponseMsg.addField(runTestStatusCodeField);

			// Default response message
			Message defResponseMsg = new Message(SHORT_LENGTH);
			// A plain SimpleField, not a conditional one, so the default response is just a status
			// code in a message sized at SHORT_LENGTH.
			SimpleField defStatusCodeField = new SimpleField
			(
				Field._STATUS_CODE,
				new FormatBCD(),
				new FixedLength(1)
			);
			defResponseMsg.addField(defStatusCodeField);

			//---------------------------------------------------------

			// Commands that indicate content of remaining fields
			ConcurrentHashMap<String, Message> commands = new ConcurrentHashMap<String, Message>();
			// Seven entries. Remote PIN entry and Maintenance, which have request layouts, have no
			// entry here and so fall to defResponseMsg.
			commands.put(eMergeDebug.CmdId._DEBUGOUT01_OUTPUT_DEBUG_STRING, debugOutputMsg);
			commands.put(eMergeDebug.CmdId._DEBUGCD01_GET_TLV, getTlvMsg);
			// Get TLV maps straight to getTlvMsg, whereas Update TLV maps to updateResponseMsg,
			// the wrapper around its body; both wrappers have the same shape.
			commands.put(eMergeDebug.CmdId._DEBUGCD02_UPDATE_TLV, updateResponseMsg);
			commands.put(eMergeDebug.CmdId._DEBUGTEST01_RUN_TEST, runTestResponseMsg);
			commands.put(eMergeDebug.CmdId._CT01_GENERATE_RANDOM, generateRandomResponseMsg);
			commands.put(eMergeDebug.CmdId._CT02_ENCRYPT_DATA, encryptedDataResponseMsg);
			commands.put(eMergeDebug.CmdId._CL01_GET_CHECKSUMS, getChecksumsResponseMsg);

			//---------------------------------------------------------

			// Conditional Command ID field
			ConditionalField cmdIdField = new ConditionalField
			(
				Field._CMD_ID,
				new FormatBCD(),
				new FixedLength(1),
				commands,
				defResponseMsg
			);

			// The template ends up with one top-level field; every other field hangs beneath it
			// through the maps.
			template.addField(cmdIdField);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	};

	//-------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------------------------------

	public eMergeDebugResponse()
	{
		super(template);
	}

	/**
	 * Used only to build the template while template is still null.
	 */
	private eMergeDebugResponse(int size)
	{
		super(size);
	}

	//-------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//-------------------------------------------------------------------------------------------------

	public static class Field
	{
		public static final String _CHECKSUMS = "Checksums";
		public static final String _CMD_ID = "Command ID";
		public static final String _DATA_BLOCK = "Data Block";
		public static final String _DEBUG_STRING = "Debug String";
		public static final String _ENCRYPTED_DATA = "Encrypted Data";
		public static final String _RANDOM_DATA = "Random Data";
		public static final String _STATUS_CODE = "Status Code";
		public static final String _TEST_STRING = "Test String";
		public static final String _TIME_TAKEN = "Time Taken";
	}
}
