/*
 * Holds shared helpers for the connector: a bitwise CRC-16, hex and little-endian conversions, and
 * a file logger. Logging runs on static state: LogInit or LogSetActivity supplies the activity
 * whose cache directory holds one log file per day, and LogInit or LogSetMode sets the level that
 * filters each message. The log methods funnel into log_write. LogClear deletes the files, while
 * LogToFile and LogToEmail pack a device summary and the daily logs into a zip, the latter
 * offering it to a mail app.
 */
package ru.galtatra.connector.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * @exclude    Класс содержит набор утилит "общего назначения".<br/>
 * 
 */

public class Utils {
	private static final String
		log_preff = "dc.",
		log_mid = "yyMMdd",
		log_suff = ".log",
		log_zip_name = "dc.log.zip";

	private static PosExchange.LogMode
		log_mode = PosExchange.LogMode.DISABLED;
	private static final SimpleDateFormat
		log_sdf_file = new SimpleDateFormat(log_mid),
		log_sdf_text = new SimpleDateFormat("HH:mm:ss ");

	private static Activity activity = null;
	private static File cache_dir = null;

	/**
	 * @и exclude
	 * 
	 *  Рассчитать и добавить CRC16 к переданным данным.                         
	 */

	static public void Crc16 (byte[] data, int off, int len, int crc_off)
	{
		// The register starts at 0 and each byte is read from its most significant bit. For each
		// bit, b is the input bit XOR register bit 15; the register shifts left, bit 0 becomes b,
		// bit 2 becomes b XOR old bit 1, and bit 15 becomes b XOR old bit 14. Bits pushed above
		// bit 15 are never read again and are dropped when the result is stored.
		int crc, b, l, h, c8000;
		
		for(crc = 0; len > 0; --len, ++off)
		{
			for(int i = 0, x = data [off]; i < 8; ++i)
			{
				c8000 = crc & 0x8000;
				
				b = (x & 0x80) != 0?
						(c8000 != 0? 0 : 1) :
							(c8000 == 0? 0 : 1);				

					l = b == 1?
							(crc & 0x4000) != 0? 0 : 1 :
								(crc & 0x4000) == 0? 0 : 1;
					
					h = b == 1?
							(crc & 0x0002) != 0? 0 : 1 :
								(crc & 0x0002) == 0? 0 : 1;
					
					crc <<= 1;
					x <<= 1;
					
					crc = b == 1?
							crc |  1 :
							crc & ~1;
							
					crc = h == 1?
							crc |  4 :
							crc & ~4;
							
					crc = l == 1?
							crc |  0x8000 :
							crc & ~0x8000;
			}
		}
		
		// Stored high byte first at crc_off, low byte at crc_off + 1; with len 0 both bytes are 0.
		data [crc_off + 1] = (byte) (crc       & 0xFF);
		data [crc_off]     = (byte) (crc >> 8  & 0xFF);
	}

	/**
	 * @и exclude
	 *
	 *  Преобразовать массив байт в hex-строку.
	 *
	 *  @param  - data      - массив байт                                     
	 *  @param  - delimiter - разделитель hex-пар (может быть null)
	 *  @param  - newline   - длина строки
	 *  @param  - crotration - сдвиг для каждой строки
	 */

	static public String BinToHex (byte[] data, String delimiter, int newline, String crotration)
	{
		StringBuilder hex_str = new StringBuilder ();
		int hex_len = 0;

		if (crotration != null)
			hex_str.append (crotration);
		
		// hex_len counts characters on the current line, delimiters included but not the
		// crotration prefix, and a line break comes once it reaches newline while bytes remain.
		// With delimiter " ", newline 51 and prefix "   ", as the loggers use, a line holds 18
		// bytes: 17 bytes take 50 characters, and the 18th brings the count to 53.
		for(int i = 0; i < data.length; ++i)
		{
			if (delimiter != null && hex_len > 0) {
				hex_str.append (delimiter);
				hex_len += delimiter.length ();
			}
			
			int hex = data [i] >>> 4 & 0xF;
			// Adds '0' for 0..9 and 'A' minus 10 for 10..15, giving uppercase digits, so 0x3C
			// becomes 3C.
			hex += hex >= 0 && hex <= 9? 0x30 : 0x41 - 10;
			hex_str.append ((char) hex);
			
			hex = data [i] & 0xF;
			hex += hex >= 0 && hex <= 9? 0x30 : 0x41 - 10;
			hex_str.append ((char) hex);
			
			hex_len += 2;			
			if (newline > 0 && hex_len >= newline && i + 1 < data.length) {
				hex_str.append ('\n');
				hex_len = 0;
				if (crotration != null)
					hex_str.append (crotration);
			}
		}
		return hex_str.toString();
	}
	
	static public String BinToHex (byte[] data)
	{
		return BinToHex (data, null, 0, null);
	}

	/**
	 * @и exclude
	 * 
	 *  Перевести бинарные данные в число.
	 *  
	 *  @param data  - массив байт с числом в порядке little endian.                                     
	 *  @param off   - смещение поля.                                           
	 *  @param len   - длина поля.                                              
	 */

	static public int BinToInt (byte[] data, int off, int len)
	{
		int r = 0;
		// Starts at the field's last byte and shifts earlier bytes in below it, so {0x34, 0x12}
		// gives 0x1234; each byte is taken unsigned, and a field over four bytes loses its high
		// bytes to the shift.
		for(off += len - 1; len > 0; --len, --off) {
			r <<= 8;
			r |= data [off] < 0? data [off] + 256 : data [off];
		}
		return r;
	}
	
	/**
	 * @и exclude
	 * 
	 * Перевести hex-строку в байты.
	 */
	
	static public byte[] HexToBin (String hex_str)
	{
		// An odd-length string drops its last character; a pair that is not hex makes
		// Integer.parseInt throw NumberFormatException.
		int len = hex_str.length() / 2;
		byte data [] = new byte [len];
		for (int i = 0; i < len;  ++i)
			data [i] = (byte) Integer.parseInt (hex_str.substring (i * 2, i * 2 + 2), 16);
		return data;
	}

	/**
	 * @и exclude
	 * 
	 * Установить активити и режим логов.
	 */
	
	@Deprecated
	static public void LogInit (Activity act, PosExchange.LogMode mode)
	{
		// A mode outside DISABLED..DEBUG clears the activity and cache directory, which turns file
		// logging off entirely.
		if (mode.getValue() >= PosExchange.LogMode.DISABLED.getValue() && mode.getValue() <= PosExchange.LogMode.DEBUG.getValue()) {
			activity = act;
			cache_dir = activity.getCacheDir();
			log_mode = mode;
		} else {
			activity = null;
			cache_dir = null;
			log_mode = PosExchange.LogMode.DISABLED;
		}
	}

	/**
	 * @и exclude
	 * 
	 * Установить активити.
	 */

	static public void LogSetActivity (Activity act)
	{
		
		activity = act;
		// The cache directory becomes the folder for the daily logs; until it is set, log_write
		// writes nothing.
		cache_dir = activity.getCacheDir();
	}

	/**
	 * @и exclude
	 * 
	 * Установить режим логов.
	 */

	static public void LogSetMode (PosExchange.LogMode mode)
	{
		
		log_mode = mode;
	}

	
	static public void logError (String log_string)
	{
		log_write (PosExchange.LogMode.ERROR, log_string);
		// Logcat gets the message under tag A-DC whatever the log mode.
		Log.e("A-DC", log_string);
	}
	
	static public void logAdvanced (String log_string)
	{
		log_write (PosExchange.LogMode.ADVANCED, log_string);
	}

	static public void logSafParams (String header, SAParam sap)
	{
		SAParam.ID[] hide = {
			SAParam.ID.SAF_PAN,
			SAParam.ID.SAF_TRACK1_DATA,
			SAParam.ID.SAF_TRACK2_DATA,
			SAParam.ID.SAF_TRACK3_DATA,
			SAParam.ID.SAF_EXP_DATE,
			SAParam.ID.SAF_CVV2_DATA,
			SAParam.ID.SAF_EMV_DATA,
			SAParam.ID.SAF_MAC,
			SAParam.ID.SAF_PIN_DATA
		};

		// Returns before the string is built, so the dump costs nothing below ADVANCED. Each
		// non-empty parameter becomes a line with its name, numeric ID and byte count, followed by
		// an indented hex dump for those not in hide.
		if (log_mode == PosExchange.LogMode.DISABLED || log_mode.getValue() < PosExchange.LogMode.ADVANCED.getValue())
			return;

		// sensitive parameters are logged by size only, without their data
		for (SAParam.ID cur : SAParam.ID.values())
			if (!sap.isEmpty (cur))
				header += "\n"+cur.toString()
					+ String.format ("(%d): data, %d byte(s)", cur.getValue(), sap.getBytes(cur).length)
					+ (Arrays.asList (hide).contains (cur)? "" :
						"\n" + BinToHex (sap.getBytes(cur), " ", 51, "   "));

		log_write (PosExchange.LogMode.ADVANCED, header);
	}

	static public void logDebug (String log_string)
	{
		log_write (PosExchange.LogMode.DEBUG, log_string);
	}
	
	static public void logDebugBytes (String head_string, byte[] to_log)
	{
		// Checked up front so the hex dump is not built when DEBUG lines would be dropped anyway.
		if (log_mode == PosExchange.LogMode.DISABLED || log_mode.getValue() < PosExchange.LogMode.DEBUG.getValue())
			return;

		log_write (PosExchange.LogMode.DEBUG
			, head_string + "\n" + BinToHex (to_log, " ", 51, "   "));
	}
	
	static public void LogClear ()
	{
		// Removes each daily log matched by get_logs_list and the zip made by LogToEmail; does
		// nothing before a cache directory is set.
		if (cache_dir != null) {
			String[] logs = get_logs_list ();
			for (int i = 0; i < logs.length; ++i) {
				new File (cache_dir.getPath () + "/" + logs [i]).delete();
			}
			// zip
			File zip = new File (cache_dir.getPath () + "/" + log_zip_name);
			if (zip.exists()) zip.delete();
		}
	}
	
	static private String GetDeviceInfo ()
	{
		String serial = "unknown";
		
		try {
			String [] props = new String [] {"sys.serialnumber"	, "ril.serialnumber", "sys.serial"
					, "ro.serial", "ril.serial", "sys.serialno", "ro.serialno", "ril.serialno"};
			
			// android.os.SystemProperties is not public API, so its get(key, default) is reached
			// by reflection. The keys are tried in order until one returns something other than
			// unknown, and any reflection failure leaves serial as unknown.
			Class systemProperties = Class.forName ("android.os.SystemProperties");
		    Method get = systemProperties.getMethod ("get", String.class, String.class);
		    
			for(int i = 0; i < props.length && serial.equals ("unknown"); ++i)
			    serial = (String) get.invoke (systemProperties, props [i], "unknown" );
			
		} 
		catch (IllegalArgumentException  | ClassNotFoundException 
			| NoSuchMethodException | IllegalAccessException
			| InvocationTargetException  e)
		{ }
	    
	    String info;
	    info  = "dual connector android device: " + serial + "\n";
	    info += "Version: " + PosExchange.Version + "\n";
	    info += "Attachments logs: " + (new Date()).toString() + "\n";
	    
	    return info;
	}

	static public void LogToFile (String path) throws IOException
	{
		String info = GetDeviceInfo ();
		File file;
		
		file = new File (path);
		// An existing file at path is replaced rather than appended to.
		if (file.exists()) file.delete();
		file = new File (path);
		file.createNewFile ();
		
		FileOutputStream fos = new FileOutputStream (file);
		ZipOutputStream zos = new ZipOutputStream (fos);

		// The zip holds device.info first, then one entry per daily log under its own file name.
		ZipEntry ze = new ZipEntry ("device.info");
		zos.putNextEntry (ze);

		byte[] b = info.getBytes();
		zos.write (b, 0, b.length);
		zos.closeEntry ();
		
		// write_logs_zip_to stream
		String[] logs = get_logs_list ();
		if (logs.length > 0) {
			for (int i = 0; i < logs.length; ++i) {
				ze = new ZipEntry (logs [i]);
				zos.putNextEntry (ze);
				FileInputStream in = new FileInputStream (cache_dir.getPath () + "/" + logs [i]);
				int len;
				byte[] buffer = new byte[1024];  
				while ((len = in.read (buffer)) > 0) {  
					zos.write (buffer, 0, len);  
	            }  
				in.close ();
				zos.closeEntry ();
	        }
		}
		
		zos.close ();
		fos.close ();
	}
	
	static public void LogToEmail (String[] emails) throws IOException
	{
		if (activity == null || emails == null || emails.length <= 0)
			return;

		// A single entry starting with / is a file path, not an address: the zip is written there
		// and no mail is started.
		if (emails.length == 1 && emails[0].startsWith("/")) {
			LogToFile (emails[0]);
			return;
		}
		
		String info = GetDeviceInfo();
		// The zip goes to the cache directory under log_zip_name, where LogClear also removes it.
		String zip = cache_dir.getPath () + "/" + log_zip_name;
		LogToFile (zip);	
		
		File file = new File (zip);
			
        // The zip is then exposed through the FileProvider whose authority is the package name
        // plus .fileprovider; that provider must be declared in the manifest, or getUriForFile
        // throws.
        file.setReadable (true, false);
        
	    // A file:// URI may not leave the app from Android 7 on; the provider grants the mail app a read.
	    Uri uri = FileProvider.getUriForFile (activity, activity.getPackageName () + ".fileprovider", file);
	
	    // The later setType replaces message/rfc822, so the chooser filters on application/zip;
	    // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app open the content URI.
	    Intent intent = new Intent (Intent.ACTION_SEND);
	    
	    intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setType ("message/rfc822");
	    intent.putExtra (Intent.EXTRA_EMAIL, emails);
	    intent.putExtra(Intent.EXTRA_SUBJECT, "android connector logs");
	    intent.putExtra(Intent.EXTRA_TEXT, info);
	    intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    intent.putExtra (Intent.EXTRA_STREAM, uri);
	    intent.setType("application/zip");
    	activity.startActivity (Intent.createChooser(intent, "Send mail..."));
	}

	static private String[] get_logs_list ()
	{
		String[] logs = new String[0];
		
		if (cache_dir == null)
			return logs;
		
		File[] files = cache_dir.listFiles();
		for (int i = 0; i < files.length; ++i) {
			String name = files[i].getName();
			
			// A match needs the prefix, the suffix and a total length of prefix plus a
			// six-character date plus suffix, 13 characters; the zip name fails the suffix test.
			if (name.startsWith(log_preff)
				 && name.endsWith(log_suff)  
				 && name.length() == log_preff.length() + log_mid.length() + log_suff.length()) {

				// The array grows by one per match and keeps the directory listing's order.
				if (logs.length < 1)
					logs = new String[] {name};
				else {
					String[] longer = new String[logs.length + 1];
					System.arraycopy (logs, 0, longer, 0, logs.length);
					longer[logs.length] = name;
					logs = longer;
				}
			}
		}	
		return logs;
	}

	private static void log_write (PosExchange.LogMode lm, String string)
	{
		// A message is written only when the current mode's value is at least lm's; with no cache
		// directory nothing is written.
		if (string == null || cache_dir == null || log_mode == PosExchange.LogMode.DISABLED || log_mode.getValue() < lm.getValue())
			return;
		// An IOException is swallowed and the message is lost without notice to the caller.
		try {
			while (string.endsWith ("\n")) string = string.substring (0, string.length() - 1);
		    // Trailing newlines are stripped first, so an empty or newline-only message writes
		    // nothing.
		    if (string.length() > 0) {
		    	// One file per day, named from the prefix, the yyMMdd date and the suffix; later
		    	// messages that day are appended to it.
		    	String fname = cache_dir.getPath () + "/" + log_preff + log_sdf_file.format (new Date()) + log_suff;
		    	Boolean exists = true;
		    	
		    	File logFile = new File (fname);
		    	if (!logFile.exists()) {
		    		logFile.createNewFile ();
		    		exists = false;
		        }
		    	FileWriter fw = new FileWriter (logFile.getAbsoluteFile(), exists);
		    	BufferedWriter bw = new BufferedWriter (fw);
	
		    	String prfx = "\n" + log_sdf_text.format (new Date());
	
		    	if (lm == PosExchange.LogMode.ERROR) {
		    		prfx += "E";
		    	} else if (lm == PosExchange.LogMode.ADVANCED) {
		    		prfx += "I";
		    	} else if (lm == PosExchange.LogMode.DEBUG) {
		    		prfx += "D";
		    	}
			
		    	prfx += "> ";
			
		    	// A new file gets its first line without the leading newline, so it doesn't start
		    	// with a blank line.
		    	bw.write (exists? (prfx + string.replace ("\n", prfx)) : (prfx.substring (1) + string.replace ("\n", prfx)));
		    	bw.close ();
		    }
		} catch (IOException ex) {}
	}

}
