package com.elrora.sdk.data;

import com.elrora.sdk.msg.XFormatFailure;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

public class Buffer {
  public static final String _REFERENCE_ENCODING = "ISO-8859-1";
  private static String[] nibbleToHexMap = { "0", "1", "2", "3", "4", "5", "6", "7",
  	                                         "8", "9", "A", "B", "C", "D", "E", "F"};
  private static ConcurrentHashMap<Byte, Byte> hexToNibbleMap = new ConcurrentHashMap<>();

  static {
	hexToNibbleMap.put((byte)'0', (byte)0x0);
	hexToNibbleMap.put((byte)'1', (byte)0x1);
	hexToNibbleMap.put((byte)'2', (byte)0x2);
	hexToNibbleMap.put((byte)'3', (byte)0x3);
	hexToNibbleMap.put((byte)'4', (byte)0x4);
	hexToNibbleMap.put((byte)'5', (byte)0x5);
	hexToNibbleMap.put((byte)'6', (byte)0x6);
	hexToNibbleMap.put((byte)'7', (byte)0x7);
	hexToNibbleMap.put((byte)'8', (byte)0x8);
	hexToNibbleMap.put((byte)'9', (byte)0x9);
	hexToNibbleMap.put((byte)'A', (byte)0xA);
	hexToNibbleMap.put((byte)'B', (byte)0xB);
	hexToNibbleMap.put((byte)'C', (byte)0xC);
	hexToNibbleMap.put((byte)'D', (byte)0xD);
	hexToNibbleMap.put((byte)'E', (byte)0xE);
	hexToNibbleMap.put((byte)'F', (byte)0xF);
	hexToNibbleMap.put((byte)'a', (byte)0xA);
	hexToNibbleMap.put((byte)'b', (byte)0xB);
	hexToNibbleMap.put((byte)'c', (byte)0xC);
	hexToNibbleMap.put((byte)'d', (byte)0xD);
	hexToNibbleMap.put((byte)'e', (byte)0xE);
	hexToNibbleMap.put((byte)'f', (byte)0xF);
  }

  /**
   * Fits data into exactly pi_size bytes. Shorter data is padded with whole copies of
   * pda_padBytes, so the gap must be a multiple of the pad length; 3 data bytes, size 6 and a
   * 2-byte pad throws. Longer data throws unless truncation is allowed. An empty pad array throws
   * ArithmeticException whenever padding is needed.
   */
  public static byte[] resize(byte[] pda_bytes, int pi_size, byte[] pda_padBytes, boolean pfg_leftAlign, boolean pfg_allowTruncate) {
    byte[] lda_return = new byte[pi_size];
    int li_dataLength;
    int li_proposedPadLength;
    int li_returnOffset;
    int li_sourceOffset;

    if (pda_bytes.length < pi_size) {
      li_dataLength = pda_bytes.length;
      li_proposedPadLength = pi_size - li_dataLength;
      if (li_proposedPadLength % pda_padBytes.length != 0) {
        throw new XFormatFailure("Pad bytes don't align with field length");
      }
    } else if (pfg_allowTruncate || (pda_bytes.length <= pi_size)) {
      li_proposedPadLength = 0;
      li_dataLength = pi_size;
    } else {
      throw new XFormatFailure("Data too large for field");
    }

    li_returnOffset = 0;
    li_sourceOffset = 0;
    // Right alignment pads at the front: {1,2,3} to size 5 with pad {0} gives 0 0 1 2 3. When
    // truncating, right alignment keeps the trailing bytes and left alignment keeps the leading
    // ones.
    if (!pfg_leftAlign) {
    	//Pad at the beginning
    	if (li_proposedPadLength > 0) {
          for (int i = 0; i < li_proposedPadLength; i += pda_padBytes.length) {
            System.arraycopy(pda_padBytes, 0, lda_return, li_returnOffset, pda_padBytes.length);
            li_returnOffset += pda_padBytes.length;
          }
        } else {
          li_sourceOffset = pda_bytes.length - li_dataLength;
        }
    }

    // Copy the data, truncating if needed
    System.arraycopy(pda_bytes, li_sourceOffset, lda_return, li_returnOffset, li_dataLength);

    // Pad the end
    for (int i = li_returnOffset + li_dataLength; i < pi_size; i += pda_padBytes.length) {
      System.arraycopy(pda_padBytes, 0, lda_return, i, pda_padBytes.length);
    }

    return lda_return;
  }

  public static String toByteDump(byte[] lda_data) {
    return toByteDump(lda_data, 0, lda_data.length);
  }

  /**
   * Converts a section of a buffer to a readable format
   * @param buffer The buffer to convert to readable format
   * @param offset The position in the buffer to begin processing
   * @param length The number of bytes to process
   * @return The buffer's data represented in a readable hexadecimal format
   */
  public static String toByteDump(byte[] buffer, int offset, int length) {
    StringBuffer dump = new StringBuffer();

    for (int i = 0; i < length; ++i) {
      dump.append(byteToHex(buffer[offset+i]));
      if (i + 1 < length) {
        // Bytes are separated by spaces, with a line break after every 16th byte and no trailing
        // separator.
        if ((i > 0) && ((i + 1) % 16 == 0)) {
          dump.append("\n");
        } else {
          dump.append(" ");
        }
      }
    }

    return dump.toString();
  }

  /**
   * Converts a single byte to hex
   * @param pb_content The byte to convert to hexadecimal format
   * @return The hexadecimal representation of the given byte
   */
  public static String byteToHex(byte pb_content) {
    // The mask undoes sign extension: (byte)0xA5 >> 4 is -6, and & 0x0F yields 0xA.
    return nibbleToHexMap[(pb_content >> 4) & 0x0F] + nibbleToHexMap[pb_content & 0x0F];
  }

  /**
   * Converts byte from hexadecimal representation
   * @param data String of hexadecimal digits that represents a numeric byte
   * @return byte
   */
  public static byte hexToByte(String data) {
    // Null or empty input gives 0. Only the first two characters are read. A character that is not
    // a hex digit makes the map return null, so unboxing throws NullPointerException.
    byte[] lda_buffer;
    if (null == data || "".equals(data)) {
      return 0;
    }
    lda_buffer = convert(data);
    return lda_buffer.length == 1
            ? hexToNibbleMap.get(lda_buffer[0]).byteValue()
            : (byte) ((hexToNibbleMap.get(lda_buffer[0]).byteValue() << 4) + hexToNibbleMap.get(lda_buffer[1])
                    .byteValue());
  }

  /**
   * Expands a BCD byte array to characters representing the hexadecimal
   * digits.  This is not like a ASCII to BCD function trying to convert
   * digits to a hex number per se.  Each byte yields two ASCII codes,
   * one for each of the two nibbles in the byte.  This function
   * doubles the buffer length.
   *
   * @param lda_bcdBytes Input BCD bytes
   * @return ASCII characters representing the hexadecimal expansion of bcdBytes
   */
  public static byte[] bcdToAscii(byte[] lda_bcdBytes) {
    return bcdToAscii(lda_bcdBytes, 0, lda_bcdBytes.length);
  }

  /**
   * Expands a BCD byte array to characters representing the hexadecimal
   * digits.  This is not like a ASCII to BCD function trying to convert
   * digits to a hex number per se.  Each byte yields two ASCII codes,
   * one for each of the two nibbles in the byte.  This function
   * doubles the buffer length.
   *
   * @param lda_bcdBytes Input BCD bytes
   * @param offset Offset in lda_bcdBytes to start from
   * @param li_byteLength Number of bytes from bcdBytes to process
   * @return ASCII characters representing the hexadecimal expansion of bcdBytes
   */
  public static byte[] bcdToAscii(byte[] lda_bcdBytes, int offset, int li_byteLength) {
    // Output always uses uppercase digits, so {0x3F} gives the characters '3' and 'F'. Nibbles
    // above 9 are written as letters, not rejected.
    byte[] lda_asciiBytes = new byte[li_byteLength<<1];

    for (int i = 0; i < li_byteLength; ++i) {
      byte lb_byte = lda_bcdBytes[offset+i];
      int asciiIndex = i << 1;
      lda_asciiBytes[asciiIndex] = (byte) nibbleToHexMap[(lb_byte >> 4) & 0x0F].charAt(0);
      lda_asciiBytes[asciiIndex + 1] = (byte) nibbleToHexMap[lb_byte & 0x0F].charAt(0);
    }

    return lda_asciiBytes;
  }

  /**
   * Converts string representation of hexadecimal to BCD byte array.
   * This is not like the above bcdToAscii.  Using this funcion will get
   * the original BCD array back from a hex sequence expressed in ASCII.
   * It halves the buffer length.
   *
   * @param lda_asciiBytes Input array encoding of hexadecimal
   * @return Buffer packed as a BCD array
   */
  public static byte[] asciiToBcd(byte[] lda_asciiBytes) {
    return asciiToBcd(lda_asciiBytes, 0, lda_asciiBytes.length);
  }

  /**
   * Converts string representation of hexadecimal to BCD byte array.
   * This is not like the above bcdToAscii.  Using this funcion will get
   * the original BCD array back from a hex sequence expressed in ASCII.
   * It halves the buffer length.
   *
   * @param lda_asciiBytes Input array encoding of hexadecimal
   * @param offset Offset in lda_asciiBytes to start from
   * @param li_byteLength Number of characters from lda_asciiBytes to convert
   * @return Buffer packed as a BCD array
   */
  public static byte[] asciiToBcd(byte[] lda_asciiBytes, int offset, int li_byteLength) {
    byte[] lda_bcdBytes = new byte[(li_byteLength + 1) >> 1];

    for (int i = 0; i < li_byteLength; ++i) {
      byte ab_nibble = hexToNibbleMap.get(lda_asciiBytes[offset+i]);
      // Odd-length input is left-padded with a zero nibble, so "ABC" gives {0x0A, 0xBC}. Each
      // nibble lands once in a zero-filled byte, so += acts as a bitwise OR. Lowercase digits are
      // accepted; any other character throws NullPointerException on unboxing.
      if ((li_byteLength - i)%2 == 0)
        lda_bcdBytes[(i + li_byteLength%2) >> 1] += (ab_nibble << 4);
      else
        lda_bcdBytes[(i + li_byteLength%2) >> 1] += ab_nibble;
    }

    return lda_bcdBytes;
  }

  /**
   * Converts any byte array to an ISO-8859-1 String
   * @param lda_bytes The buffer to convert to a String
   * @return The String representation of the given buffer
   */
  public static String convert(byte[] lda_bytes) {
    try {
      // ISO-8859-1 maps every byte to one char from 0 to 255 and back, so the two convert methods
      // round-trip any byte array. Every Java platform must support this charset, so the catch is
      // not expected to run.
      return new String(lda_bytes, _REFERENCE_ENCODING);
    } catch (UnsupportedEncodingException uee) {
      throw new XFormatFailure("Unsupported encoding when converting to a String", uee);
    }
  }

  /**
   * Converts any String to a byte array
   * @param la_string The String to convert to a byte array
   * @return The byte array representation of the given String
   */
  public static byte[] convert(String la_string) {
    try {
      return la_string.getBytes(_REFERENCE_ENCODING);
    } catch (UnsupportedEncodingException uee) {
      throw new XFormatFailure("Unsupported encoding when converting to a byte array", uee);
    }
  }
}
