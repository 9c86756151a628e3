/*
 * Holds one ASN.1 value as a tag number, a payload and class and content bits, plus the constants
 * that Asn1Stream ORs into the identifier byte. The class uses bits 7 and 6, the constructed flag
 * bit 5, and a tag number below 31 the low five bits, so a universal constructed SEQUENCE becomes
 * 0x00 | 0x20 | 16 = 0x30.
 */
package com.elrora.sdk.asn1;

public class Asn1Object {
  public static class ClassType {
    public final static byte APPLICATION = (byte)0x40;
    public final static byte CONTEXT_SPECIFIC = (byte)0x80;
    public final static byte UNIVERSAL = (byte)0x00;
    /**
     * Both class bits set give 0xC0; CLASS_MASK equals the same value because UNIVERSAL adds no
     * bits.
     */
    public final static byte PRIVATE = APPLICATION | CONTEXT_SPECIFIC;
    public final static byte CLASS_MASK = APPLICATION | CONTEXT_SPECIFIC | UNIVERSAL | PRIVATE;
  }

  public static class SimpleTag {
    public static final byte EOC = 0;
    public static final byte BOOLEAN = 1;
    public static final byte INTEGER = 2;
    public static final byte BIT_STRING = 3;
    public static final byte OCTET_STRING = 4;
    public static final byte NULL = 5;
    public static final byte OBJECT_IDENTIFIER = 6;
    public static final byte OBJECT_DESCRIPTOR = 7;
    public static final byte EXTERNAL = 8;
    public static final byte REAL = 9;
    public static final byte ENUMERATED = 10;
    public static final byte EMBEDDED_PDV = 11;
    public static final byte UTF8_STRING = 12;
    public static final byte RELATIVE_OID = 13;
    public static final byte NUMERIC_STRING = 18;
    public static final byte PRINTABLE_STRING = 19;
    public static final byte T61_STRING = 20;
    public static final byte VIDEOTEXT_STRING = 21;
    public static final byte IA5_STRING = 22;
    public static final byte UTC_TIME = 23;
    public static final byte GENERALIZED_TIME = 24;
    public static final byte GRAPHIC_STRING = 25;
    public static final byte VISIBLE_STRING = 26;
    public static final byte GENERAL_STRING = 27;
    public static final byte UNIVERSAL_STRING = 28;
    public static final byte CHARACTER_STRING = 29;
    public static final byte BMP_STRING = 30;
    // Type 31 is used for multi byte tag number
    public static final byte LONG_FORM_MASK = 0x1F;

    public static final byte SEQUENCE = 16;
    public static final byte SET = 17;
  }
  
  public static class ContentType {
    public final static byte PRIMITIVE = (byte)0x00;
    public final static byte CONSTRUCTED = (byte)0x20;
    public final static byte CONTENT_TYPE_MASK = CONSTRUCTED;
  }
  
  public int type;
  /**
   * A list of Asn1Object children when type is SEQUENCE, otherwise the content bytes; the encoder
   * picks the cast from type alone.
   */
  public Object data;
  public byte class_type = ClassType.UNIVERSAL;
  /**
   * Not set from type, so a SEQUENCE needs CONSTRUCTED here to get the 0x20 bit.
   */
  public byte content_type = ContentType.PRIMITIVE;

}
