package ru.galtatra.connector.lib;

/**
 * A command the POS terminal asks the connector to run during an exchange (SAF_OPER_ID "63" with
 * SAF_CMD_MODE2 16, 17 or 18). The connector holds nothing that these commands change, so Execute
 * confirms the command by sending its parameters back; Release frees nothing.
 */
public class CustomCommand
{
	public SAParam Execute(SAParam command)
	{
		byte[] bytes = new byte[command.getSize()];
		command.getBytes(bytes, 0);
		SAParam reply = new SAParam();
		reply.init(bytes, 0, bytes.length);
		return reply;
	}

	public void Release() { }
}
