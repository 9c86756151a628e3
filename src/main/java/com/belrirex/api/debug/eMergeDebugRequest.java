/*
 * Describes the debug request layout: a one-byte BCD command ID selects, through a
 * ConditionalField, one of six sub-messages for Get TLV, Update TLV, remote PIN digit, maintenance
 * command, encrypt data or run test. The static block builds every sub-message, maps it under its
 * eMergeDebug.CmdId key and adds the single conditional field to the template; public instances
 * copy that template. Command IDs with no map entry get no default layout, since null is passed
 * where eMergeDebugResponse supplies one.
 */
package com.belrirex.api.debug;

import com.belrirex.api.AAdapterMessage;
import com.elrora.sdk.msg.ConditionalField;
import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.FixedLength;
import com.elrora.sdk.msg.encap.VariableLength;
import com.elrora.sdk.msg.format.FormatBCD;
import com.elrora.sdk.msg.format.FormatBinaryNumber;
import com.elrora.sdk.msg.format.FormatNone;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class eMergeDebugRequest extends AAdapterMessage
{
	//-------------------------------------------------------------------------------------------------
	// FIELDS
	//-------------------------------------------------------------------------------------------------

	// Maximum field length
	public static final int MAX_LENGTH = 2048;

	// Used for messages that have shorter actual lengths
	public static final int SHORT_LENGTH = 64;

	// Template message
	private static eMergeDebugRequest template = new eMergeDebugRequest( MAX_LENGTH );

	//-------------------------------------------------------------------------------------------------
	// DEFINE TEMPLATE INSTRUCTIONS
	//-------------------------------------------------------------------------------------------------

	static
	{
		// An UnsupportedEncodingException here is printed and swallowed. Because the template's
		// only field is added last, a failure leaves the template empty.
		try
		{
			//---------------------------------------------------------

			// Get TLV message
			Message getTlvMsg = new Message(MAX_LENGTH);
			// One SimpleField instance is shared by the Get TLV, Update TLV and Encrypt Data
			// messages, so its definition fixes the data block format in all three.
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
			getTlvMsg.addField(dataBlockField);

			// Update TLV message
			Message updateTlvMsg = new Message(MAX_LENGTH);
			// Update TLV reuses the same data block field, so its request layout is identical to
			// Get TLV's; only the command ID tells them apart.
			updateTlvMsg.addField(dataBlockField);

			// Remote PIN message
			Message pinMsg = new Message(SHORT_LENGTH);
			// Sub-messages holding only a few fixed bytes are sized at SHORT_LENGTH (64) rather
			// than MAX_LENGTH.
			SimpleField pinDigitField = new SimpleField
			(
				Field._PIN_DIGIT,
				new FormatBinaryNumber(1),
				new FixedLength(1)
			);
			pinMsg.addField(pinDigitField);

			// Maintenance command message
			Message maintenanceMsg = new Message(SHORT_LENGTH);
			// Sixteen bytes matches the eMergeDebug.MaintenanceCmd values, which are 32 characters
			// each.
			SimpleField maintenanceCmdField = new SimpleField
			(
				Field._MAINTENANCE_CMD,
				new FormatBCD(),
				new FixedLength(16)
			);
			maintenanceMsg.addField(maintenanceCmdField);

			// Encrypt Data message
			Message encryptMsg = new Message(MAX_LENGTH);
			SimpleField algIdField = new SimpleField(
				Field._ALG_ID,
				new FormatBCD(),
				new FixedLength(1)
			);
			SimpleField keyDataField = new SimpleField
			(
				Field._KEY_DATA,
				new FormatNone(),
				new VariableLength
				(
					MAX_LENGTH,
					2,
					true,
					"ISO-8859-1"
				)
			);
			// Encrypt Data lists the algorithm ID, then the key data, then the shared data block,
			// in the order of these addField calls.
			encryptMsg.addField(algIdField);
			encryptMsg.addField(keyDataField);
			encryptMsg.addField(dataBlockField);

			// Test command message
			Message testMsg = new Message(SHORT_LENGTH);
			SimpleField testIdField = new SimpleField
			(
				Field._TEST_ID,
				new FormatBCD(),
				new FixedLength(1)
			);
			testMsg.addField(testIdField);

			//---------------------------------------------------------

			// Commands that indicate content of remaining fields
			ConcurrentHashMap<String, Message> commands = new ConcurrentHashMap<String, Message>();
			// Six entries. Output Debug String, Generate Random and Get Checksums appear only in
			// the response map, so they have no request body here.
			commands.put(eMergeDebug.CmdId._DEBUGCD01_GET_TLV, getTlvMsg);
			commands.put(eMergeDebug.CmdId._DEBUGCD02_UPDATE_TLV, updateTlvMsg);
			commands.put(eMergeDebug.CmdId._DEBUGPIN01_REMOTE_PIN_ENTRY, pinMsg);
			commands.put(eMergeDebug.CmdId._DEBUGMAINT01_MAINTENANCE, maintenanceMsg);
			commands.put(eMergeDebug.CmdId._CT02_ENCRYPT_DATA, encryptMsg);
			commands.put(eMergeDebug.CmdId._DEBUGTEST01_RUN_TEST, testMsg);

			//---------------------------------------------------------

			// Conditional Command ID field
			template.addField
			(
				new ConditionalField
				(
					Field._CMD_ID,
					new FormatBCD(),
					new FixedLength(1),
					commands,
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

	public eMergeDebugRequest()
	{
		super(template);
	}

	/**
	 * Used only to build the template while template is still null.
	 */
	private eMergeDebugRequest(int size)
	{
		super(size);
	}

	//-------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//-------------------------------------------------------------------------------------------------

	public static class Field
	{
		public static final String _ALG_ID = "Algorithm ID";
		public static final String _CMD_ID = "Command ID";
		public static final String _DATA_BLOCK = "Data Block";
		public static final String _KEY_DATA = "Key Data";
		public static final String _MAINTENANCE_CMD = "Maintenance Cmd";
		public static final String _PIN_DIGIT = "PIN Digit";
		public static final String _TEST_ID = "Test ID";
	}
}
