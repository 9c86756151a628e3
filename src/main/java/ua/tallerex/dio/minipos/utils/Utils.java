/*
 * Small helpers for right zero padding, date formatting, and turning an XML EMV configuration into
 * concatenated BER-TLV bytes. The conversion walks the element tree: each element becomes one TLV,
 * and a constructed tag's value is the encoding of its child elements.
 */
package ua.tallerex.dio.minipos.utils;

import com.datecs.tlv.BerTlv;
import com.datecs.tlv.Tag;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Utils {
    private Utils() {
    }

    /** Pads with '0' on the right up to length characters. */
    public static String padRightZero(String s, int length) {
        // Never shortens: padRightZero("12", 5) gives "12000", and a string already 5 or more
        // characters long comes back as is.
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < length) sb.append('0');
        return sb.toString();
    }

    public static String getDateStrFormat(long millis, String pattern) {
        // Formats in the JVM's default time zone; Locale.US keeps digits and month names fixed.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Turns an EMV configuration file (XML: each element has the tag in its id attribute and either
     * hex text or child elements) into the BER-TLV data the pinpad loads.
     */
    public static byte[] readConfig(InputStream in) throws Exception {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Element root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
            return children(root);
        } finally {
            // The stream is closed even when parsing fails.
            in.close();
        }
    }

    private static byte[] children(Element parent) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Text and comment nodes between elements are skipped, and TLVs are written in
            // document order.
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) out.write(tlv((Element) nodes.item(i)));
        }
        return out.toByteArray();
    }

    private static byte[] tlv(Element e) throws IOException {
        Tag tag = new Tag(e.getAttribute("id"));
        byte[] value = tag.isConstructed() ? children(e) : hex(e.getTextContent());
        return new BerTlv(tag, value).toByteArray();
    }

    private static byte[] hex(String text) {
        String digits = text.replaceAll("\\s", "");
        byte[] bytes = new byte[digits.length() / 2];
        // Whitespace was removed first, so "9F 02" gives the bytes 0x9F and 0x02; an odd digit
        // count drops the last digit, and a non-hex digit throws NumberFormatException.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
