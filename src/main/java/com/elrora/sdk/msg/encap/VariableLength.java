/*
 * Frames a field with a length prefix ahead of its bytes, capped at max_length. The prefix takes
 * one of three forms: a fixed number of big-endian binary bytes, a fixed number of decimal digits
 * in the given encoding, or, when length_length is BER, a BER-style short or long form sized by
 * calculateLengthLength and written by packLength. unpack reads the same prefix and checks it
 * against max_length. It returns 0 until both the whole prefix and the whole body are in the
 * window.
 */
package com.elrora.sdk.msg.encap;

import com.elrora.sdk.data.Buffer;
import com.elrora.sdk.msg.FieldData;
import com.elrora.sdk.msg.XFormatFailure;

import java.io.UnsupportedEncodingException;

public class VariableLength extends AEncapsulation {


  
  private final int max_length;
  private final int length_length;
  private final boolean binary;
  private final String encoding;

  /**
   * Sentinel for length_length that selects the BER-style prefix, whose size varies with the value
   * length.
   */
  public static final int BER = -1;

  public VariableLength(int max_length,
                        int length_length,
                        boolean binary,
                        String encoding) {
    this.max_length = max_length;
    this.length_length = length_length;
    this.binary = binary;
    this.encoding = encoding;
  }

  
  @Override
  public byte[] pack(byte[] value) {
    byte[] new_value;

    // Checked before any prefix is built, so every prefix form only has to hold lengths up to
    // max_length.
    if ( value.length > this.max_length ) {
      throw new XFormatFailure("Field value too long");
    }

    if ( this.length_length == VariableLength.BER ) {
      return packBer(value);
    }

    new_value = new byte[this.length_length + value.length];


    if ( this.binary ) {

      // Bytes are filled from the last prefix byte backwards, low byte first, stopping once the
      // remaining length is zero; untouched leading bytes stay zero from the array allocation.
      // E.g. 300 in 2 bytes gives 0x01 0x2C.
      int tmp_length = value.length;
      for ( int i = 0 ; i < this.length_length ; i++ ) {
        new_value[this.length_length-1-i] = (byte) (tmp_length & 0xFF);
        tmp_length >>= 8;
        if ( tmp_length == 0 ) {
          break;
        }
      }

    } else {

      // Text form: the decimal digits of the length are encoded, then resized to length_length
      // with "0" as the pad.
      String lengthDigits = Integer.toString(value.length);
      try {
        System.arraycopy(Buffer.resize(lengthDigits.getBytes(this.encoding), this.length_length, "0".getBytes(this.encoding), false, false),
            0, new_value, 0, this.length_length);
      } catch (UnsupportedEncodingException exception) {
        throw new XFormatFailure("Unsupported encoding when packing field length", exception);
      }

    }
    System.arraycopy(value, 0, new_value, this.length_length, value.length);
    
    return new_value;
  }

  private byte[] packBer(byte[] value) {
    byte[] new_value;
    final int actual_length = value.length;
    final int length_length = calculateLengthLength(actual_length);
    new_value = new byte[length_length + actual_length];
    packLength(new_value, 0, length_length, actual_length);
    System.arraycopy(value, 0, new_value, length_length, value.length);
    return new_value;
  }

  /**
   * Lengths up to 127 fit in one byte. Longer ones get a first byte of 0x80 plus the count of
   * length bytes, followed by the length big-endian. E.g. 200 with length_length 2 gives 0x81
   * 0xC8.
   */
  private static void packLength(byte[] new_value, int offset, int length_length, int value_length) {
    if ( value_length > 127 ) {
      int num_length_bytes = length_length - 1;
      new_value[offset] = (byte)(num_length_bytes + 0x80);
      for ( int i = 0 ; i < num_length_bytes ; i++ ) {
        new_value[offset+num_length_bytes-i] = (byte)(value_length & 0xFF);
        value_length >>= 8;
      }
    } else {
      new_value[offset] = (byte)value_length;
    }
  }

  
  @Override
  public int unpack(byte[] buffer, int offset, int length, FieldData field_data) {
    int field_len = 0;

    if ( this.length_length == BER ) {
      return unpackBer(buffer, offset, length, field_data);
    }
    
    // Returns 0 until the whole prefix is in the window.
    if ( length < this.length_length ) {
      return 0;
    }

    if ( this.binary ) {

      // Reads the prefix big-endian, so 0x01 0x2C gives 300.
      for ( int i = offset ; i < this.length_length+offset ; i++ ) {
        field_len = (field_len << 8) + (buffer[i] & 0xFF);
      }

    } else {

      try {
        // Non-digit text makes parseInt throw NumberFormatException, which SimpleField.unpack
        // wraps in XFormatFailure.
        field_len = Integer.parseInt(new String(buffer, offset, this.length_length, this.encoding));
      } catch (UnsupportedEncodingException exception) {
        throw new XFormatFailure("Unsupported encoding when unpacking field length", exception);
      }
      
    }

    // Rejects oversize lengths and negative ones, such as a text prefix with a minus sign or a
    // four-byte binary prefix whose top bit is set.
    if ( field_len < 0 || field_len > this.max_length ) {
      throw new XFormatFailure("Data too long for field");
    }

    // A complete prefix with a short body also returns 0, so the caller can wait for more data.
    if ( length - this.length_length < field_len ) {
      return 0;
    }
    
    field_data.offset = offset + this.length_length;
    field_data.length = field_len;
    
    return this.length_length + field_len;
  }

  private int unpackBer(byte[] buffer, int offset, int length, FieldData field_data) {
    int field_len;
    if ( length < 1 ) {
      return 0;
    }
    // Long form: the low 7 bits of the first byte count the following length bytes. E.g. 0x82 0x01
    // 0x2C means 300 and consumes 303 bytes. More than 4 length bytes cannot fit an int and is
    // refused.
    if ( (buffer[offset]&0xFF) > 127 ) {
      int num_len_bytes = buffer[offset]&0x7f;
      if ( num_len_bytes > 4 ) {
        throw new XFormatFailure("Field length encoding too long");
      }
      if ( length - 1 < num_len_bytes ) {
        return 0;
      }

      field_len = 0;
      for ( int i = 0 ; i < num_len_bytes ; i++ ) {
        field_len = (field_len << 8) + (buffer[offset+i+1] & 0xFF);
      }
      if ( field_len < 0 || field_len > this.max_length ) {
        throw new XFormatFailure("Data too long for field");
      }
      if ( length - 1 - num_len_bytes < field_len ) {
        return 0;
      }

      field_data.offset = offset+1+num_len_bytes;
      field_data.length = field_len;

      return field_data.length + 1 + num_len_bytes;
    }

    // Short form: the first byte is below 128, so its signed value is already the length.
    field_len = buffer[offset];
    if ( field_len > this.max_length ) {
      throw new XFormatFailure("Data too long for field");
    }
    if ( length - 1 < field_len ) {
      return 0;
    }

    field_data.offset = offset+1;
    field_data.length = field_len;
    
    return field_data.length+1;
  }

  /**
   * Returns 1 for lengths up to 127, otherwise 1 plus the bytes needed to hold the length, e.g.
   * 300 needs 1 + 2 = 3.
   */
  private static int calculateLengthLength(int length) {
    if ( length <= 127 ) {
      return 1;
    } else {
      int num_bytes = 1;
      int tmp = length;
      while ( tmp > 0 ) {
        tmp >>= 8;
        num_bytes += 1;
      }
      return num_bytes;
    }
  }
  
}
