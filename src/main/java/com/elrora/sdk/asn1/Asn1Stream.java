/*
 * Encodes an Asn1Object tree into ASN.1 tag-length-value bytes. pack sizes the tag and length
 * fields with calculateTagLength and calculateLengthLength, allocates the exact output array,
 * writes the header with packTag and packLength and then copies the content. For a SEQUENCE that
 * content is the concatenation of the recursively packed children. A null from any nested call,
 * caused by a tag number above 31, makes the whole result null.
 */
package com.elrora.sdk.asn1;

import com.elrora.sdk.data.Buffer;

import java.util.ArrayList;

public class Asn1Stream {

  public static byte[] pack(Asn1Object ato_asn1Object) {
    byte[] la_result = null;
    // Tag numbers up to 31 fit the one- or two-byte tag that packTag writes; larger ones yield
    // null.
    if(ato_asn1Object.type > Asn1Object.SimpleTag.LONG_FORM_MASK) {
      return null;
    }

    if(ato_asn1Object.type == Asn1Object.SimpleTag.SEQUENCE) {
      ArrayList<?> loA_data = (ArrayList<?>)ato_asn1Object.data;
      ArrayList<byte[]> loA_subObjects = new ArrayList<byte[]>();
      int int_;
      byte[] la_subObject;
      int int_2;
      int content = 0;

      for(Object object : loA_data) {

        // Children are packed first so their total length is known before the parent header is
        // sized.
        la_subObject = pack((Asn1Object)object);
        if(la_subObject == null) {
          return null;
        }

        loA_subObjects.add(la_subObject);

        content += la_subObject.length;
      }

      int_ = calculateTagLength(ato_asn1Object);
      int_2 = calculateLengthLength(content);
      la_result = new byte[int_+int_2+content];

      packTag(la_result, int_, ato_asn1Object);
      packLength(la_result, int_, int_2, content);

      // Children are complete encodings that start with a tag byte, so no leading zero byte is added.
      int offset = int_ + int_2;

      for(byte[] content_ : loA_subObjects) {
        System.arraycopy(content_, 0, la_result, offset, content_.length);
        offset += content_.length;
      }
    }
    else {
      byte[] lda_data = (byte[]) ato_asn1Object.data;
      int int_ = lda_data.length;

      // Set to 1 when a zero byte is prepended, shifting the copy start by one.
      int int_1 = 0;
      // Only INTEGER content (tag 2) gets a leading zero byte so the value stays non-negative.
      if(ato_asn1Object.type == 0x02 && lda_data.length > 0 && (lda_data[0] & 0xFF) > 0x7F) {
        int_++;
        int_1++;
      }

      int int_2 = calculateTagLength(ato_asn1Object);
      int int_3 = calculateLengthLength(int_);

      la_result = new byte[int_2+int_3+int_];

      packTag(la_result, int_2, ato_asn1Object);
      packLength(la_result, int_2, int_3, int_);

      // Skip the leading zero byte when one was added
      int offset = int_2 + int_3 + int_1;

      // The prepended zero is never written explicitly; the new array is zero-filled, so data
      // {0x80} with INTEGER becomes 02 02 00 80.
      System.arraycopy(lda_data, 0, la_result, offset, lda_data.length);
    }

    return la_result;
  }

  private static void packTag(byte[] ato_dataBuffer, int ato_tagLength, Asn1Object ato_asn1Object) {
    if(ato_tagLength == 1) { // Short form
      ato_dataBuffer[0] = (byte) (ato_asn1Object.class_type | ato_asn1Object.content_type | ato_asn1Object.type);
    }
    else { // Long form
      ato_dataBuffer[0] = (byte) (ato_asn1Object.class_type | ato_asn1Object.content_type | Asn1Object.SimpleTag.LONG_FORM_MASK);
      // The second byte carries the tag number itself; with pack's limit this is only reached for
      // 31.
      ato_dataBuffer[1] = (byte) (ato_asn1Object.type & 0xFF);
    }
  }

  private static int calculateTagLength(Asn1Object ato_asn1Object) {
    // Numbers 0 to 30 fit the low five bits of one byte; 31 is the long-form marker and needs a
    // second byte.
    return ato_asn1Object.type < 31 ? 1 : 2;
  }

  /**
   * Calculates the size of the length field, including the prefix byte of the long form
   */
  private static int calculateLengthLength(int ato_dataLength) {
    int count = 1;
    // Lengths up to 127 take one short-form byte; longer ones add one byte per 8 significant bits,
    // e.g. 300 (0x12C) shifts to 1 then 0, giving 3.
    if(ato_dataLength > 0x7F) {
      while (ato_dataLength > 0) {
        ato_dataLength = ato_dataLength >> 8;
        count++;
      }
    }
    return count;
  }

  /**
   * Packs the packet length
   *
   * @param ato_dataBuffer output buffer
   * @param ato_byteOffset byte offset in output buffer where the length field starts
   * @param ato_lengthOfLength the size of the length field, including the prefix byte of the long form
   * @param ato_length the packet length
   *
   */
  private static void packLength(byte[] ato_dataBuffer, int ato_byteOffset, int ato_lengthOfLength, int ato_length) {
    if(ato_length > 0x7F) {
      int li_lengthBytes = ato_lengthOfLength - 1;
      ato_dataBuffer[ato_byteOffset] = (byte) (0x80 + li_lengthBytes);
      int pi_length = ato_length;
      // Fills the length bytes big-endian from the last one backwards, so 300 becomes 82 01 2C.
      for(int i=0;i<li_lengthBytes;i++) {
        ato_dataBuffer[ato_byteOffset+li_lengthBytes-i] = (byte)(pi_length & 0xFF);
        pi_length = pi_length >> 8;
      }
    }
    else {
      ato_dataBuffer[ato_byteOffset] = (byte)ato_length;
    }
  }
  
  /**
   * Traced lengths: the 9-byte OID packs to 11 bytes and NULL to 05 00, so the inner SEQUENCE is
   * 30 0D plus 13 bytes; the 64 hex characters give a 32-byte OCTET STRING of 34 bytes, so the
   * outer content is 49 bytes and the printed result is 51 bytes starting 30 31.
   */
  public static void main(String[] args) {
    String ls_izvestajPeni = "751903DAD21B6BB886E1618259718291616E8A06DF916109649066FA27DD16C6";
    byte[] lda_izvestajPeni = Buffer.asciiToBcd(Buffer.convert(ls_izvestajPeni));
    
    Asn1Object loO_izvestajPeni = new com.elrora.sdk.asn1.Asn1Object();
    loO_izvestajPeni.type = Asn1Object.SimpleTag.OCTET_STRING;
    loO_izvestajPeni.data = lda_izvestajPeni;
    
    Asn1Object loO_oid = new com.elrora.sdk.asn1.Asn1Object();
    loO_oid.type = Asn1Object.SimpleTag.OBJECT_IDENTIFIER;
    loO_oid.data = new byte[] { 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01 };
    
    Asn1Object loO_null = new com.elrora.sdk.asn1.Asn1Object();
    loO_null.type = Asn1Object.SimpleTag.NULL;
    loO_null.data = new byte[0];
    
    ArrayList loA_data = new ArrayList();
    loA_data.add(loO_oid);
    loA_data.add(loO_null);
    
    Asn1Object loO_asn1Object = new com.elrora.sdk.asn1.Asn1Object();
    loO_asn1Object.content_type = Asn1Object.ContentType.CONSTRUCTED;
    loO_asn1Object.type = Asn1Object.SimpleTag.SEQUENCE;
    loO_asn1Object.data = loA_data;
    
    ArrayList loA_data2 = new ArrayList();
    loA_data2.add(loO_asn1Object);
    loA_data2.add(loO_izvestajPeni);
    
    Asn1Object loO_asn1Object2 = new com.elrora.sdk.asn1.Asn1Object();
    loO_asn1Object2.content_type = Asn1Object.ContentType.CONSTRUCTED;
    loO_asn1Object2.type = Asn1Object.SimpleTag.SEQUENCE;
    loO_asn1Object2.data = loA_data2;
    
    byte[] lda_dataP = Asn1Stream.pack(loO_asn1Object2);
    
    System.out.println(Buffer.convert(Buffer.bcdToAscii(lda_dataP)));
  }

}
