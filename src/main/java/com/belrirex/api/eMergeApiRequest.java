/*
 * Describes the byte layout of outgoing requests: the template holds one conditional field that
 * reads a one-byte BCD command ID and uses its value to pick which sub-message of fields makes up
 * the rest of the request. The static initializer builds each sub-message once and shares several
 * SimpleField objects between them. It then registers every sub-message under a two-character
 * command key and adds that switch to the template. The public constructor hands this same
 * template to the superclass, so all of the layout is settled when the class loads.
 */
package com.belrirex.api;

import com.elrora.sdk.msg.ConditionalField;
import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.RepeatingField;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.FixedLength;
import com.elrora.sdk.msg.encap.VariableLength;
import com.elrora.sdk.msg.format.FormatBCD;
import com.elrora.sdk.msg.format.FormatBinaryNumber;
import com.elrora.sdk.msg.format.FormatNone;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The superclass constructor is used in two forms: with the template for normal instances and with
 * a capacity for building the template itself.
 */
public class eMergeApiRequest extends AAdapterMessage {
	
	/**
	 * 64 is the capacity given to the small sub-messages. 2048 goes to the template and the larger
	 * ones, and it is also the base for several field limits below (2048/4 = 512, 2048/8 = 256,
	 * 2048/2 = 1024).
	 */
	public static final int SHORT_LENGTH = 64;
	public static final int MAX_LENGTH = 2048;

	// Define fields up front
	private static Message appVersionMsg;
	private static Message statusMsg;
	private static Message vibrationMsg;
	private static Message cryptogramTypeMsg;
	private static Message keyMsg;
	private static Message processTypeMsg;
	private static Message cryptogramMsg;
	private static Message readersMsg;
	private static Message timeoutMsg;
	private static Message transactionMsg;
	private static Message cardTransactionMsg;
	private static Message accountTypeMsg;
	private static Message dataBlockMsg;
	private static Message dataBlockReplyMsg;
	private static Message dataBlockReadMsg;
	private static Message dataBlockWriteMsg;
	private static Message capkDataMsg;
	private static Message capkIndexMsg;
	private static Message scriptsMsg;
	private static Message updateBlockMsg;
	private static Message updateBlockOnlyMsg;
	private static Message aacMsg;
	private static Message dataBlockFetchMsg;

	/**
	 * The command-ID switch, and the only field the template receives, so every request is this ID
	 * followed by whichever sub-message the ID selects.
	 */
	private static ConditionalField whateverMsg;
	/**
	 * The prototype every public instance is built from; it is complete only after the static
	 * block below has run.
	 */
	private static eMergeApiRequest template;
	
	// one-time init of fields
	static {
		// Created before the try, so if field construction throws, the template still exists but
		// holds no field.
		template = new eMergeApiRequest(MAX_LENGTH);
		
		// Some constructors in this block declare UnsupportedEncodingException because they take
		// an encoding name, so the whole build is wrapped in one try.
		try {
			
			appVersionMsg = new Message(MAX_LENGTH);
			// The first VariableLength argument here works out to 2048 - 1 = 2047, one below the
			// template capacity.
			appVersionMsg.addField(new SimpleField(Field._APP_VERSION, new FormatBCD(), new VariableLength(MAX_LENGTH - 1, 2, true, "ISO-8859-1")));
					
			statusMsg = new Message(SHORT_LENGTH);
			statusMsg.addField(new SimpleField(Field._STATUS, new FormatBinaryNumber(1), new FixedLength(1)));
			
			vibrationMsg = new Message(SHORT_LENGTH);
			SimpleField vibEnabled = new SimpleField(Field._VIB_ENABLED, new FormatBCD(), new FixedLength(1));
			SimpleField vibLength = new SimpleField(Field._VIB_LENGTH, new FormatBCD(), new FixedLength(1));
			vibrationMsg.addField(vibEnabled);
			vibrationMsg.addField(vibLength);
			
			cryptogramTypeMsg = new Message(SHORT_LENGTH);								
			cryptogramTypeMsg.addField(new SimpleField(Field._CRYPTOGRAM_TYPE, new FormatBCD(), new FixedLength(1)));
			
			keyMsg = new Message(MAX_LENGTH);
			SimpleField keyType_Tx = new SimpleField(Field._KEY_TYPE, new FormatBCD(), new FixedLength(1));
			// Key data's first VariableLength argument is 2048 / 4 = 512.
			SimpleField keyData = new SimpleField(Field._KEY_DATA, new FormatNone(), new VariableLength(MAX_LENGTH / 4, 2, true, "ISO-8859-1"));
			keyMsg.addField(keyType_Tx);
			keyMsg.addField(keyData);
			
			processTypeMsg = new Message(SHORT_LENGTH);
			// This processType object is also added to cryptogramMsg, so a change here alters both
			// sub-messages.
			SimpleField processType = new SimpleField(Field._PROCESS_TYPE, new FormatBCD(), new FixedLength(1));
			processTypeMsg.addField(processType);

			cryptogramMsg = new Message(MAX_LENGTH);
			SimpleField statusCode = new SimpleField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1));
			SimpleField cryptogramData = new SimpleField(Field._CRYPTOGRAM_DATA, new FormatNone(), new VariableLength(MAX_LENGTH / 4, 2, true, "ISO-8859-1"));
			cryptogramMsg.addField(statusCode);
			// This is the same processType instance as above, placed between the status code and
			// the cryptogram data.
			cryptogramMsg.addField(processType);
			cryptogramMsg.addField(cryptogramData);
			
			readersMsg = new Message(SHORT_LENGTH);
			SimpleField readers = new SimpleField(Field._READERS, new FormatBCD(), new FixedLength(1));
			// timeout is declared inside this block but is reused alone in timeoutMsg further
			// down, so it has to stay declared before that point.
			SimpleField timeout = new SimpleField(Field._TIMEOUT, new FormatBinaryNumber(2), new FixedLength(2));
			readersMsg.addField(readers);
			readersMsg.addField(timeout);
			
			transactionMsg = new Message(MAX_LENGTH);
			// tranType, amount, currency, date and time are reused by cardTransactionMsg, which
			// lists them in a different order.
			SimpleField tranType = new SimpleField(Field._TRAN_TYPE, new FormatBCD(), new FixedLength(1));
			// Unlike the other fixed fields, amount's FixedLength also gets a '\0' character, two
			// false flags and the encoding name.
			SimpleField amount = new SimpleField(Field._AMOUNT, new FormatBCD(), 
					new FixedLength(6, false, Character.valueOf('\0'), false, "ISO-8859-1"));
			SimpleField currency = new SimpleField(Field._CURRENCY, new FormatBCD(), new FixedLength(2));
			SimpleField date = new SimpleField(Field._DATE, new FormatBCD(), new FixedLength(3));
			SimpleField time = new SimpleField(Field._TIME, new FormatBCD(), new FixedLength(3));
			// Selected item appears only in this sub-message; cardTransactionMsg leaves it out.
			SimpleField selected = new SimpleField(Field._SELECTED_ITEM, new FormatBinaryNumber(1), new FixedLength(1));
			transactionMsg.addField(tranType);
			transactionMsg.addField(amount);
			transactionMsg.addField(currency);
			transactionMsg.addField(date);
			transactionMsg.addField(time);
			transactionMsg.addField(selected);
			
			accountTypeMsg = new Message(SHORT_LENGTH);
			SimpleField accountType = new SimpleField(Field._ACCOUNT_TYPE, new FormatBCD(), new FixedLength(1));
			// fastPin's VariableLength takes 0 as its second argument, where the other variable
			// fields take 2; it is reused in cardTransactionMsg.
			SimpleField fastPin = new SimpleField(Field._FAST_PIN, new FormatNone(), new VariableLength(2, 0, true, "ISO-8859-1"));
			accountTypeMsg.addField(accountType);
			accountTypeMsg.addField(fastPin);
			
			scriptsMsg = new Message(MAX_LENGTH);
			SimpleField scriptType = new SimpleField(Field._SCRIPT_TYPE, new FormatBCD(), new FixedLength(1));
			// Items are EmvScriptData, and the last argument is 2048 / 2 = 1024.
			RepeatingField scripts = new RepeatingField(Field._SCRIPTS, 2, new FormatBinaryNumber(2), 10, EmvScriptData.class, MAX_LENGTH / 2);
			scriptsMsg.addField(scriptType);
			scriptsMsg.addField(scripts);
			
			dataBlockMsg = new Message(MAX_LENGTH);
			SimpleField tranStatus = new SimpleField(Field._TRAN_STATUS, new FormatBinaryNumber(1), new FixedLength(1));
			// This single dataBlock object also forms the whole of the sub-messages for commands
			// 31, 32, 51 and 62. Its first VariableLength argument equals the full 2048 capacity.
			SimpleField dataBlock = new SimpleField(Field._DATA_BLOCK, new FormatNone(), new VariableLength(MAX_LENGTH, 2, true, "ISO-8859-1"));
			dataBlockMsg.addField(tranStatus);
			dataBlockMsg.addField(dataBlock);
			
			capkDataMsg = new Message(MAX_LENGTH);
			// CAPK data's first VariableLength argument is 2048 / 8 = 256.
			capkDataMsg.addField(new SimpleField(Field._CAPK_DATA, new FormatBCD(), new VariableLength(MAX_LENGTH / 8, 2, true, "ISO-8859-1")));
			
			capkIndexMsg = new Message(SHORT_LENGTH);
			SimpleField rid = new SimpleField(Field._RID, new FormatBCD(), new FixedLength(5));
			SimpleField capkIndex = new SimpleField(Field._CAPK_INDEX, new FormatBinaryNumber(1), new FixedLength(1));
			capkIndexMsg.addField(rid);
			capkIndexMsg.addField(capkIndex);
			
			timeoutMsg = new Message(SHORT_LENGTH);
			// Contains only the shared timeout field from readersMsg.
			timeoutMsg.addField(timeout);
			
			// Built from shared fields in the order type, account type, amount, currency, date,
			// time, fast PIN, with no selected item.
			cardTransactionMsg = new Message(MAX_LENGTH);
			cardTransactionMsg.addField(tranType);
			cardTransactionMsg.addField(accountType);
			cardTransactionMsg.addField(amount);
			cardTransactionMsg.addField(currency);
			cardTransactionMsg.addField(date);
			cardTransactionMsg.addField(time);
			cardTransactionMsg.addField(fastPin);
			
			// Commands 31, 32, 51 and 62 each get their own Message object, although each one
			// holds the same single dataBlock field.
			dataBlockReplyMsg = new Message(MAX_LENGTH);
			dataBlockReplyMsg.addField(dataBlock);
			
			dataBlockReadMsg = new Message(MAX_LENGTH);
			dataBlockReadMsg.addField(dataBlock);
			
			dataBlockWriteMsg = new Message(MAX_LENGTH);
			dataBlockWriteMsg.addField(dataBlock);
			
			updateBlockMsg = new Message(MAX_LENGTH);
			SimpleField totalBlocks = new SimpleField(Field._TOTAL_BLOCKS, new FormatBinaryNumber(2), new FixedLength(2));
			SimpleField blockNumber = new SimpleField(Field._BLOCK_NUMBER, new FormatBinaryNumber(2), new FixedLength(2));
			// updateBlock has a fixed length of 288 and is reused alone in updateBlockOnlyMsg
			// under command 53.
			SimpleField updateBlock = new SimpleField(Field._UPDATE_BLOCK, new FormatNone(), new FixedLength(288));
			updateBlockMsg.addField(totalBlocks);
			updateBlockMsg.addField(blockNumber);
			updateBlockMsg.addField(updateBlock);
			
			updateBlockOnlyMsg = new Message(MAX_LENGTH);
			updateBlockOnlyMsg.addField(updateBlock);
			
			aacMsg = new Message(MAX_LENGTH);
			aacMsg.addField(new SimpleField(Field._AAC, new FormatNone(), new VariableLength(MAX_LENGTH, 2, true, "ISO-8859-1")));
			
			dataBlockFetchMsg = new Message(MAX_LENGTH);
			dataBlockFetchMsg.addField(dataBlock);

			// create hash-map of all sub-commands
			ConcurrentHashMap<String, Message> cryptogramMap = new ConcurrentHashMap<String, Message>();
			// Each of the 23 sub-messages above is registered once under a distinct key; for
			// example, a command ID of 11 selects transactionMsg and 21 selects
			// cardTransactionMsg.
			cryptogramMap.put("01", appVersionMsg);
			cryptogramMap.put("02", statusMsg);
			cryptogramMap.put("05", vibrationMsg);
			cryptogramMap.put("41", cryptogramTypeMsg);
			cryptogramMap.put("42", keyMsg);
			cryptogramMap.put("43", processTypeMsg);
			cryptogramMap.put("44", cryptogramMsg);
			cryptogramMap.put("10", readersMsg);
			cryptogramMap.put("11", transactionMsg);
			cryptogramMap.put("12", accountTypeMsg);
			cryptogramMap.put("14", scriptsMsg);
			cryptogramMap.put("15", dataBlockMsg);
			cryptogramMap.put("16", capkDataMsg);
			cryptogramMap.put("17", capkIndexMsg);
			cryptogramMap.put("19", timeoutMsg);
			cryptogramMap.put("31", dataBlockReplyMsg);
			cryptogramMap.put("32", dataBlockReadMsg);
			cryptogramMap.put("51", dataBlockWriteMsg);
			cryptogramMap.put("52", updateBlockMsg);
			cryptogramMap.put("53", updateBlockOnlyMsg);
			cryptogramMap.put("21", cardTransactionMsg);
			cryptogramMap.put("61", aacMsg);
			cryptogramMap.put("62", dataBlockFetchMsg);
			
			// now tie them all in with a conditional field
			whateverMsg = new ConditionalField(Field._CMD_ID, new FormatBCD(), new FixedLength(1), cryptogramMap, null);
			// The switch is added only after the map is complete; no default message is passed,
			// unlike the response template.
			template.addField(whateverMsg);
			
		} catch (UnsupportedEncodingException e) {
			// this shouldn't ever be thrown in practice
			e.printStackTrace();
		}
	}
	
	/**
	 * Class initialization finishes before any constructor runs, so the template is fully built by
	 * the time it is passed here.
	 */
	public eMergeApiRequest() {
		super(template);
	}
	
	/* template-builder */
	private eMergeApiRequest(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * The strings fields are created with, shared by the static block and any caller that looks
	 * fields up by name.
	 */
	public static class Field {
		public static final String _CMD_ID = "Command ID";
		public static final String _APP_VERSION = "App Version";
		public static final String _STATUS = "Status";
		public static final String _STATUS_CODE = "Status Code";
		public static final String _VIB_ENABLED = "Vibration Flag";
		public static final String _VIB_LENGTH = "Vibration Length";
		public static final String _CRYPTOGRAM_TYPE = "Process Type";
		public static final String _PROCESS_TYPE = "Process Type";
		public static final String _KEY_TYPE = "Key Type";
		public static final String _KEY_DATA = "Key Data";
		public static final String _CRYPTOGRAM_DATA = "Cryptogram Data";
		public static final String _RID = "RID";
		public static final String _CAPK_DATA = "CAPK Data";
		public static final String _CAPK_INDEX = "CAPK Index";
		public static final String _READERS = "Readers";
		public static final String _TIMEOUT = "Timeout";
		public static final String _TRAN_TYPE = "Tran Type";
		public static final String _AMOUNT = "Amount";
		public static final String _CURRENCY = "Curreny";
		public static final String _DATE = "Date";
		public static final String _TIME = "Time";
		public static final String _SELECTED_ITEM = "Selected Item";
		public static final String _ACCOUNT_TYPE = "Account Type";
		public static final String _SCRIPT_TYPE = "Script Type";
		public static final String _DATA_BLOCK = "Data Block";
		public static final String _AMOUNT_OTHER = "Amount Other";
		public static final String _FAST_PIN = "Fast PIN";
		public static final String _SCRIPTS = "Scripts";
		public static final String _TRAN_STATUS = "Tran Status";
		public static final String _TOTAL_BLOCKS = "Total Blocks";
		public static final String _BLOCK_NUMBER = "Block Number";
		public static final String _UPDATE_BLOCK = "Update Block";
		public static final String _AAC = "AAC";
	}

}
