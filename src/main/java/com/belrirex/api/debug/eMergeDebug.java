/*
 * Groups the string constants shared by the debug request and response templates: two-character
 * command IDs used as ConditionalField map keys, and 32-character maintenance command values.
 */
package com.belrirex.api.debug;

public class eMergeDebug
{
	/**
	 * The Class MaintenanceCmd.
	 */
	public static class MaintenanceCmd
	{
		/**
		 * Each value is 32 characters, matching the 16-byte BCD Maintenance Cmd field at two
		 * characters per byte.
		 */
		public static final String _REINSTATE_BOOTLOADER = "0000000055555555AAAAAAAA00000002";
		public static final String _RESET = "0000000055555555AAAAAAAA00000001";
	}

	/**
	 * The Class CmdId.
	 */
	public static class CmdId
	{
		public static final String _CL01_GET_CHECKSUMS = "C6";
		public static final String _CT01_GENERATE_RANDOM = "C4";
		public static final String _CT02_ENCRYPT_DATA = "C5";
		public static final String _DEBUG01_JUMP_TO_EMV_STATE = "D1";
		public static final String _DEBUGCD01_GET_TLV = "D3";
		public static final String _DEBUGCD02_UPDATE_TLV = "D4";
		public static final String _DEBUGMAINT01_MAINTENANCE = "C3";
		public static final String _DEBUGOUT01_OUTPUT_DEBUG_STRING = "C1";
		public static final String _DEBUGPIN01_REMOTE_PIN_ENTRY = "C2";
		public static final String _DEBUGTEST01_RUN_TEST = "C7";
	}
}
