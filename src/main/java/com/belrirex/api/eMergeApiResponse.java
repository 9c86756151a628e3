/*
 * Describes the byte layout of replies on two levels: a one-byte BCD command ID selects a
 * per-command response, and most of those responses are a one-byte BCD status code that in turn
 * selects the body for that status. Bodies are built from SimpleFields, several of them shared
 * between bodies. Each body is wrapped in a status switch with its own map, and all the switches
 * are registered under command keys on one template. Command IDs missing from the top map fall
 * back to a message holding only the status code.
 */
package com.belrirex.api;

import com.elrora.sdk.msg.ConditionalField;
import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.FixedLength;
import com.elrora.sdk.msg.encap.VariableLength;
import com.elrora.sdk.msg.format.FormatBCD;
import com.elrora.sdk.msg.format.FormatBinaryNumber;
import com.elrora.sdk.msg.format.FormatNone;
import com.elrora.sdk.msg.format.FormatString;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class follows the same template pattern as the request class: a private capacity
 * constructor builds the template, and the public constructor reuses it.
 */
public class eMergeApiResponse extends AAdapterMessage {
	
	/**
	 * 64 and 2048 serve as Message capacities here; 2048 also sets some field limits, such as key
	 * and cryptogram data at 2048 / 4 = 512.
	 */
	public static final int SHORT_LENGTH = 64;
	public static final int MAX_LENGTH = 2048;

	// Define fields up front
	private static Message activationStatusMsg;
	private static Message activationResponseMsg;
	private static Message statusMsg;
	private static Message statusResponseMsg;
	private static Message keyMsg;
	private static Message keyResponseMsg;
	private static Message keyTypeMsg;
	private static Message keyTypeResponseMsg;
	private static Message cryptogramMsg;
	private static Message cryptogramResponseMsg;
	private static Message processTypeMsg;
	private static Message fallbackCodeMsg;
	private static Message fallbackResponseMsg;
	private static Message aidCodeMsg;
	private static Message aidResponseMsg;
	private static Message pinCodeMsg;
	private static Message pinResponseMsg;
	private static Message iccPresenceCodeMsg;
	private static Message iccPresenceResponseMsg;
	private static Message dataBlockCodeMsg;
	private static Message dataBlockResponseMsg;
	private static Message dataBlockCodeOnlyMsg;
	private static Message dataBlockOnlyResponseMsg;
	private static Message dataBlockReplyMsg;
	private static Message dataBlockReplyResponseMsg;
	private static Message dataBlockFetchMsg;
	private static Message dataBlockFetchResponseMsg;
	private static Message scriptResultsCodeMsg;
	private static Message scriptResultsResponseMsg;
	private static Message pinDataCodeMsg;
	private static Message pinDataResponseMsg;
	private static Message capkIndexCodeMsg;
	private static Message capkIndexResponseMsg;
	private static Message statusCodeDefaultMsg;

	/**
	 * The top-level command-ID switch, the only field on the template; unlike the request side, it
	 * carries a default message for unmatched IDs.
	 */
	private static ConditionalField whateverField;
	private static eMergeApiResponse template;
	
	// one-time init of fields
	static {
		// Created before the try, so the template exists even if a field constructor throws,
		// though it will then lack the command switch.
		template = new eMergeApiResponse(MAX_LENGTH);
		
		// Each command follows one pattern: build the body fields, map status keys to the body,
		// then wrap that map in a status-code ConditionalField inside a ...ResponseMsg.
		try {
			
			activationStatusMsg = new Message(SHORT_LENGTH);
			SimpleField activationStatus = new SimpleField(Field._ACTIVATION_STATUS, new FormatBCD(), new FixedLength(1));
			// The hardware and firmware version fields both use a first VariableLength argument of
			// 8.
			SimpleField hwVersion = new SimpleField(Field._HW_VERSION, new FormatBCD(),
					new VariableLength(8, 2, true, "ISO-8859-1"));
			SimpleField fwVersion = new SimpleField(Field._FW_VERSION, new FormatBCD(),
					new VariableLength(8, 2, true, "ISO-8859-1"));
			activationStatusMsg.addField(activationStatus);
			activationStatusMsg.addField(hwVersion);
			activationStatusMsg.addField(fwVersion);
			
			// create hash-map of all sub-commands
			ConcurrentHashMap<String, Message> statusMap = new ConcurrentHashMap<String, Message>();
			// Only status 00 carries an activation body; no default is given for other statuses.
			statusMap.put("00", activationStatusMsg);
			
			// now tie them all in with a conditional field
			activationResponseMsg = new Message(SHORT_LENGTH);
			activationResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			statusMsg = new Message(SHORT_LENGTH);
			SimpleField status = new SimpleField(Field._STATUS, new FormatBinaryNumber(1), new FixedLength(1));
			statusMsg.addField(status);
			
			// statusMap is pointed at a fresh map before each switch, so entries put for one
			// command never land in another command's map.
			statusMap = new ConcurrentHashMap<String, Message>();
			statusMap.put("00", statusMsg);
			statusResponseMsg = new Message(SHORT_LENGTH);
			statusResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			keyMsg = new Message(MAX_LENGTH);
			// This processType field is used only in keyMsg, while keyType_Rx is reused alone in
			// keyTypeMsg.
			SimpleField processType = new SimpleField(Field._PROCESS_TYPE, new FormatBCD(), new FixedLength(1));
			SimpleField keyType_Rx = new SimpleField(Field._KEY_TYPE, new FormatBCD(), new FixedLength(1));
			SimpleField keyData = new SimpleField(Field._KEY_DATA, new FormatNone(), new VariableLength(MAX_LENGTH / 4, 2, true, "ISO-8859-1"));
			keyMsg.addField(processType);
			keyMsg.addField(keyType_Rx);
			keyMsg.addField(keyData);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			statusMap.put("00", keyMsg);
			keyResponseMsg = new Message(MAX_LENGTH);
			keyResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			keyTypeMsg = new Message(MAX_LENGTH);
			// This body holds only the shared key-type field.
			keyTypeMsg.addField(keyType_Rx);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			statusMap.put("00", keyTypeMsg);
			keyTypeResponseMsg = new Message(MAX_LENGTH);
			keyTypeResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			cryptogramMsg = new Message(MAX_LENGTH);
			// cryptogramType is reused in processTypeMsg, which answers command 44.
			SimpleField cryptogramType = new SimpleField(Field._CRYPTOGRAM_TYPE, new FormatBCD(), new FixedLength(1));
			SimpleField cryptogramData = new SimpleField(Field._CRYPTOGRAM_DATA, new FormatNone(), new VariableLength(MAX_LENGTH / 4, 2, true, "ISO-8859-1"));
			cryptogramMsg.addField(cryptogramType);
			cryptogramMsg.addField(cryptogramData);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			statusMap.put("00", cryptogramMsg);
			cryptogramResponseMsg = new Message(MAX_LENGTH);
			cryptogramResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			// Registered directly under 44, this is not a status switch: the status code is read
			// as a plain field and cryptogramType always follows, whatever the status value.
			processTypeMsg = new Message(MAX_LENGTH);
			SimpleField statusCode = new SimpleField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1));
			processTypeMsg.addField(statusCode);
			processTypeMsg.addField(cryptogramType);
			
			fallbackCodeMsg = new Message(SHORT_LENGTH);
			SimpleField fallbackEnabled = new SimpleField(Field._FALLBACK, new FormatBinaryNumber(1), new FixedLength(1));
			// bin and panLength are reused in aidCodeMsg, so changing their sizes changes both
			// fallback and AID bodies.
			SimpleField bin = new SimpleField(Field._BIN, new FormatBCD(), new FixedLength(3));
			SimpleField panLength = new SimpleField(Field._PAN_LENGTH, new FormatBinaryNumber(2), new FixedLength(2));
			fallbackCodeMsg.addField(fallbackEnabled);
			fallbackCodeMsg.addField(bin);
			fallbackCodeMsg.addField(panLength);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			// Four status codes share one body, so a reply with status 10 decodes the same as one
			// with 15; status 00 has no entry in this map.
			statusMap.put("10", fallbackCodeMsg);
			statusMap.put("12", fallbackCodeMsg);
			statusMap.put("14", fallbackCodeMsg);
			statusMap.put("15", fallbackCodeMsg);
			fallbackResponseMsg = new Message(SHORT_LENGTH);
			fallbackResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			aidCodeMsg = new Message(MAX_LENGTH);
			SimpleField capkData_Rx = new SimpleField(Field._CAPK_INDICATOR, new FormatBinaryNumber(1), new FixedLength(1));
			// The menu, preferred name and app label fields decode as ISO-8859-1 strings; menu's
			// first VariableLength argument is the full 2048.
			SimpleField menu = new SimpleField(Field._MENU, new FormatString("ISO-8859-1"), new VariableLength(MAX_LENGTH, 2, true, "ISO-8859-1"));
			SimpleField aid_Rx = new SimpleField(Field._AID, new FormatBCD(), new VariableLength(16, 2, true, "ISO-8859-1"));
			SimpleField prefName = new SimpleField(Field._PREF_NAME, new FormatString("ISO-8859-1"), new VariableLength(16, 2, true, "ISO-8859-1"));
			SimpleField appLabel_Rx = new SimpleField(Field._APP_LABEL, new FormatString("ISO-8859-1"), new VariableLength(16, 2, true, "ISO-8859-1"));
			// The AID body reuses bin and panLength from the fallback body, placed after the
			// one-byte indicator.
			aidCodeMsg.addField(capkData_Rx);
			aidCodeMsg.addField(bin);
			aidCodeMsg.addField(panLength);
			aidCodeMsg.addField(menu);
			aidCodeMsg.addField(aid_Rx);
			aidCodeMsg.addField(prefName);
			aidCodeMsg.addField(appLabel_Rx);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			// Statuses 00, 12 and 29 all select the same AID body.
			statusMap.put("00", aidCodeMsg);
			statusMap.put("12", aidCodeMsg);
			statusMap.put("29", aidCodeMsg);
			aidResponseMsg = new Message(SHORT_LENGTH);
			aidResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			pinCodeMsg= new Message(SHORT_LENGTH);
			SimpleField pinSymbols = new SimpleField(Field._PIN_SYMBOLS, new FormatBinaryNumber(1), new FixedLength(1));
			SimpleField pinRetriesLeft = new SimpleField(Field._PIN_RETRIES_LEFT, new FormatBinaryNumber(1), new FixedLength(1));
			SimpleField sigRequired = new SimpleField(Field._SIG_REQUIRED, new FormatBinaryNumber(1), new FixedLength(1));
			SimpleField onlinePin = new SimpleField(Field._ONLINE_PIN, new FormatBinaryNumber(1), new FixedLength(1));
			// TVR and TSI are fixed at 5 and 2 bytes and appear only in this body; pinDataCodeMsg
			// swaps them for dataBlock.
			SimpleField tvr = new SimpleField(Field._TVR, new FormatBCD(), new FixedLength(5));
			SimpleField tsi = new SimpleField(Field._TSI, new FormatBCD(), new FixedLength(2));
			pinCodeMsg.addField(pinSymbols);
			pinCodeMsg.addField(pinRetriesLeft);
			pinCodeMsg.addField(sigRequired);
			pinCodeMsg.addField(onlinePin);
			pinCodeMsg.addField(tvr);
			pinCodeMsg.addField(tsi);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			// Eight status keys, some containing letters such as 1A and 2B, all select the PIN
			// body.
			statusMap.put("00", pinCodeMsg);
			statusMap.put("1A", pinCodeMsg);
			statusMap.put("2B", pinCodeMsg);
			statusMap.put("1B", pinCodeMsg);
			statusMap.put("1C", pinCodeMsg);
			statusMap.put("1D", pinCodeMsg);
			statusMap.put("1E", pinCodeMsg);
			statusMap.put("1F", pinCodeMsg);
			pinResponseMsg = new Message(SHORT_LENGTH);
			pinResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			dataBlockCodeMsg = new Message(MAX_LENGTH);
			// cid and dataBlock are also used by scriptResultsCodeMsg; dataBlock alone further
			// appears in the PIN-data body and in the bodies for commands 31, 32 and 61.
			SimpleField cid = new SimpleField(Field._CID, new FormatBCD(), new FixedLength(1));
			SimpleField dataBlock = new SimpleField(Field._DATA_BLOCK, new FormatNone(), new VariableLength(MAX_LENGTH, 2, true, "ISO-8859-1"));
			dataBlockCodeMsg.addField(cid);
			dataBlockCodeMsg.addField(dataBlock);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			// Statuses 00 and 27 select the same body.
			statusMap.put("00", dataBlockCodeMsg);
			statusMap.put("27", dataBlockCodeMsg);
			dataBlockResponseMsg = new Message(SHORT_LENGTH);
			dataBlockResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			// Declared outside any body block, but used only in scriptResultsCodeMsg, where it
			// sits between cid and dataBlock.
			SimpleField scriptResults = new SimpleField(Field._SCRIPT_RESULTS, new FormatBCD(), new VariableLength(MAX_LENGTH, 2, true, "ISO-8859-1"));
			
			scriptResultsCodeMsg = new Message(MAX_LENGTH);
			scriptResultsCodeMsg.addField(cid);
			scriptResultsCodeMsg.addField(scriptResults);
			scriptResultsCodeMsg.addField(dataBlock);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			// Statuses 00 and 30 select the script-results body.
			statusMap.put("00", scriptResultsCodeMsg);
			statusMap.put("30", scriptResultsCodeMsg);
			scriptResultsResponseMsg = new Message(MAX_LENGTH);
			scriptResultsResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			capkIndexCodeMsg = new Message(SHORT_LENGTH);
			SimpleField capkIndex_Rx = new SimpleField(Field._CAPK_INDEX, new FormatBinaryNumber(1), new FixedLength(1));
			// The CAPK index body is one binary byte, selected only by status 00.
			capkIndexCodeMsg.addField(capkIndex_Rx);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			statusMap.put("00", capkIndexCodeMsg);
			capkIndexResponseMsg = new Message(SHORT_LENGTH);
			capkIndexResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			iccPresenceCodeMsg = new Message(SHORT_LENGTH);
			// The ICC presence body is one BCD byte, selected only by status 00.
			SimpleField iccPresence = new SimpleField(Field._ICC_PRESENCE, new FormatBCD(), new FixedLength(1));
			iccPresenceCodeMsg.addField(iccPresence);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			statusMap.put("00", iccPresenceCodeMsg);
			iccPresenceResponseMsg = new Message(SHORT_LENGTH);
			iccPresenceResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			pinDataCodeMsg = new Message(SHORT_LENGTH);
			// Reuses the first four PIN fields from pinCodeMsg and ends with dataBlock.
			pinDataCodeMsg.addField(pinSymbols);
			pinDataCodeMsg.addField(pinRetriesLeft);
			pinDataCodeMsg.addField(sigRequired);
			pinDataCodeMsg.addField(onlinePin);
			pinDataCodeMsg.addField(dataBlock);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			// Five status keys: 00, 1A, 2B, 1D and 1E; unlike the PIN map, 1B, 1C and 1F are not
			// listed.
			statusMap.put("00", pinDataCodeMsg);
			statusMap.put("1A", pinDataCodeMsg);
			statusMap.put("2B", pinDataCodeMsg);
			statusMap.put("1D", pinDataCodeMsg);
			statusMap.put("1E", pinDataCodeMsg);
			pinDataResponseMsg = new Message(SHORT_LENGTH);
			pinDataResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			// The bodies for commands 31, 32 and 61 are separate Message objects, each holding
			// only the shared dataBlock.
			dataBlockCodeOnlyMsg = new Message(MAX_LENGTH);
			dataBlockCodeOnlyMsg.addField(dataBlock);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			statusMap.put("00", dataBlockCodeOnlyMsg);
			dataBlockOnlyResponseMsg = new Message(MAX_LENGTH);
			dataBlockOnlyResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			dataBlockReplyMsg = new Message(MAX_LENGTH);
			dataBlockReplyMsg.addField(dataBlock);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			statusMap.put("00", dataBlockReplyMsg);
			dataBlockReplyResponseMsg = new Message(MAX_LENGTH);
			dataBlockReplyResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));

			dataBlockFetchMsg = new Message(MAX_LENGTH);
			dataBlockFetchMsg.addField(dataBlock);
			
			statusMap = new ConcurrentHashMap<String, Message>();
			statusMap.put("00", dataBlockFetchMsg);
			dataBlockFetchResponseMsg = new Message(MAX_LENGTH);
			dataBlockFetchResponseMsg.addField(new ConditionalField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1), statusMap, null));
			
			// The fallback for command IDs not in the top map: a single BCD status-code byte with
			// no body.
			statusCodeDefaultMsg = new Message(SHORT_LENGTH);
			statusCodeDefaultMsg.addField(new SimpleField(Field._STATUS_CODE, new FormatBCD(), new FixedLength(1)));

			// create hash-map of all sub-commands
			ConcurrentHashMap<String, Message> cryptogramMap = new ConcurrentHashMap<String, Message>();
			cryptogramMap.put("01", activationResponseMsg);
			cryptogramMap.put("04", statusResponseMsg);
			cryptogramMap.put("41", keyResponseMsg);
			cryptogramMap.put("42", keyTypeResponseMsg);
			cryptogramMap.put("43", cryptogramResponseMsg);
			cryptogramMap.put("44", processTypeMsg);
			cryptogramMap.put("10", fallbackResponseMsg);
			cryptogramMap.put("11", aidResponseMsg);
			cryptogramMap.put("12", pinResponseMsg);
			cryptogramMap.put("13", dataBlockResponseMsg);
			cryptogramMap.put("15", scriptResultsResponseMsg);
			cryptogramMap.put("18", capkIndexResponseMsg);
			cryptogramMap.put("19", iccPresenceResponseMsg);
			cryptogramMap.put("21", pinDataResponseMsg);
			cryptogramMap.put("31", dataBlockOnlyResponseMsg);
			cryptogramMap.put("32", dataBlockReplyResponseMsg);
			cryptogramMap.put("61", dataBlockFetchResponseMsg);
			
			// now tie them all in with a conditional field
			whateverField = new ConditionalField(Field._CMD_ID, new FormatBCD(), new FixedLength(1), cryptogramMap, statusCodeDefaultMsg);
			template.addField(whateverField);
			
		} catch (UnsupportedEncodingException e) {
			// this shouldn't ever be thrown in practice
			e.printStackTrace();
		}
	}
	
	/**
	 * Class initialization finishes before any constructor runs, so the template is complete when
	 * it is passed here.
	 */
	public eMergeApiResponse() {
		super(template);
	}
	
	/* template-builder */
	private eMergeApiResponse(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * The names fields are created with; several bodies share objects that were built under these
	 * names.
	 */
	public static class Field {
		public static final String _CMD_ID = "Command ID";
		public static final String _STATUS_CODE = "Status Code";
		public static final String _ACTIVATION_STATUS = "Activation Status";
		public static final String _HW_VERSION = "HW Version";
		public static final String _FW_VERSION = "FW Version";
		public static final String _STATUS = "Status";
		public static final String _CRYPTOGRAM_TYPE = "Process Type";
		public static final String _PROCESS_TYPE = "Process Type";
		public static final String _KEY_TYPE = "Key Type";
		public static final String _KEY_DATA = "Key Data";
		public static final String _CRYPTOGRAM_DATA = "Cryptogram Data";
		public static final String _FALLBACK = "Fallback";
		public static final String _BIN = "BIN";
		public static final String _PAN_LENGTH = "PAN Length";
		public static final String _CAPK_INDICATOR = "CAPK Indicator";
		public static final String _MENU = "Menu";
		public static final String _AID = "AID";
		public static final String _PREF_NAME = "Preferred Name";
		public static final String _APP_LABEL = "App Label";
		public static final String _PIN_SYMBOLS = "Pin Symbols";
		public static final String _PIN_RETRIES_LEFT = "PIN Retries Left";
		public static final String _SIG_REQUIRED = "Signature Required";
		public static final String _ONLINE_PIN = "Online PIN";
		public static final String _TVR = "TVR";
		public static final String _TSI = "TSI";
		public static final String _CID = "CID";
		public static final String _DATA_BLOCK = "Data Block";
		public static final String _SCRIPT_RESULTS = "Script Results";
		public static final String _CAPK_INDEX = "CAPK Index";
		public static final String _ICC_PRESENCE = "ICC Presence";
	}

}
