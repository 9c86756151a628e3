/*
 * Stores one device configuration file as a Realm object: a type key, an integer version, the file
 * as Base64 text in data, and a digest of that text in check. getConfigData verifies the digest,
 * Base64-decodes data into XML, and readConfig turns the XML into concatenated BER-TLV bytes.
 * getTLV encodes each element, using its id attribute as the tag and either its nested elements or
 * its hex text as the value. The static helpers compare version numbers, whose top byte marks the
 * version type and whose bits 16 to 19 mark a refund version.
 */
package com.belrirex.sdk.database.objects;

import android.util.Base64;

import com.datecs.tlv.BerTlv;
import com.datecs.tlv.Tag;
import com.belrirex.sdk.encryption.SHA1;

import io.realm.DeviceConfigERealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DeviceConfigE extends RealmObject implements DeviceConfigERealmProxyInterface {
	private String type;

	private int version;
	private String data;
	private byte[] check;
	private Date created_date;
	private boolean enabled;


	public DeviceConfigE(){
		// managed proxies need their object context injected
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	/**
	 * Accessors go through the realmGet$/realmSet$ methods instead of the fields, so a managed
	 * proxy subclass that overrides them reads and writes stored data.
	 */
	public String getType() {
		return realmGet$type();
	}

	public void setType(String type) {
		realmSet$type(type);
	}

	public int getVersion() {
		return realmGet$version();
	}

	public void setVersion(int version) {
		realmSet$version(version);
	}

	public String getData() {
		return realmGet$data();
	}

	public void setData(String data) {
		realmSet$data(data);
	}

	public byte[] getCheck() {
		return realmGet$check();
	}

	public void setCheck(byte[] check) {
		realmSet$check(check);
	}

	public Date getCreated_date() {
		return realmGet$created_date();
	}

	public void setCreated_date(Date created_date) {
		realmSet$created_date(created_date);
	}

	public boolean isEnabled() {
		return realmGet$enabled();
	}

	public void setEnabled(boolean enabled) {
		realmSet$enabled(enabled);
	}

	public String toString(){
		// The version prints without leading zeros, e.g. 0x01010203 gives "1010203".
		return "Device config file:"+realmGet$type()+" version: "+Integer.toHexString(realmGet$version());

	}

	public static DeviceConfigE findConfigTypeInList(List<DeviceConfigE> list, String type){
		for(DeviceConfigE config:list){
			// Returns the first exact, case-sensitive match, or null when no entry matches.
			if(config.getType().contentEquals(type)){
				return config;
			}
		}
		return null;
	}
	public boolean isDataIntact()throws Exception {
		// Recomputes the digest of the data string with SHA1.encryptb and compares it byte by byte
		// with check. Any difference in length or content gives false.
		byte[] digest = SHA1.encryptb(realmGet$data());
		return Arrays.equals(realmGet$check(), digest);

	}

	private static byte[] hexStringToByteArray(String s) {
		// Input should hold only hex digits and spaces. Lowercase is accepted because of
		// toUpperCase.
		String sBuf = s.replaceAll(" ", "").toUpperCase();
		char[] cBuf = sBuf.toCharArray();
		// An odd count drops the last digit, e.g. "1A F" becomes "1AF" and yields only 0x1A.
		byte[] result = new byte[cBuf.length / 2];
		for (int i = 0, k = 0; i < result.length; i++, k += 2) {
			int highNibble = cBuf[k + 0];
			int lowNibble = cBuf[k + 1];
			// 'A'-10 is 55, so 'F' (70) becomes 15, while digits subtract '0' (48).
			if (highNibble < 'A')
				highNibble -= '0';
			else
				highNibble -= 'A'-10;
			if (lowNibble < 'A')
				lowNibble -= '0';
			else
				lowNibble -= 'A'-10;
			// "9F" gives 9 << 4 | 15 = 0x9F, which the cast stores as -97.
			result[i] = (byte) (highNibble << 4 | lowNibble);
		}
		return result;
	}

	private static byte[] getTLV(Element xmlitem) throws IOException {
		String sTAG = xmlitem.getAttribute("id");
		Tag tag = new Tag(sTAG);
		NodeList childNodes = xmlitem.getChildNodes();
		ByteArrayOutputStream valueStream = new ByteArrayOutputStream();

		// With several child nodes the item is constructed: only element children are encoded,
		// recursively, so whitespace text between them is ignored. A single child is read as hex
		// text, and no children gives an empty value.
		if(childNodes.getLength() > 1) {
			for(int i = 0; i < childNodes.getLength(); i++) {
				if(childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
					valueStream.write(getTLV((Element)childNodes.item(i)));
				}
			}
		} else if(childNodes.getLength() == 1) {
			valueStream.write(hexStringToByteArray(childNodes.item(0).getTextContent()));
		}
		byte[] value = valueStream.toByteArray();

		BerTlv tlv = new BerTlv(tag, value);
		return tlv.toByteArray();
	}
	public static byte[] readConfig(InputStream newInputStream) throws IOException, SAXException, ParserConfigurationException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// These features stop the parser from resolving external entities in the document.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The stream is closed in finally whether parsing succeeds or throws.
			Document document = db.parse(newInputStream);

			Element root = document.getDocumentElement();
			NodeList objectsNodeSet = root.getChildNodes();
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			// The root element itself is not encoded. Each element child of the root becomes one
			// TLV, and the TLVs are written back to back.
			for(int i = 0; i < objectsNodeSet.getLength(); i++) {
				if(objectsNodeSet.item(i).getNodeType() == Node.ELEMENT_NODE) {
					os.write(getTLV((Element) objectsNodeSet.item(i)));
				}
			}
			return os.toByteArray();
		} finally {
			newInputStream.close();
		}
	}
	public byte[] getConfigData() throws Exception{
		// The digest is checked before decoding, so data that does not match check never reaches
		// the parser.
		if(!isDataIntact()){
			throw new Exception("bad check on file"+getType());
		}
		byte[] xmlBuff = Base64.decode(getData(), Base64.DEFAULT);
		return readConfig(new ByteArrayInputStream(xmlBuff));
	}

	/************* standard helper functions*****/

	public static boolean shouldUpdateConfig(boolean oldRefundFlag, int oldVersion, int newVersion){
		// Example: an oldRefundFlag of false with oldVersion 0x01010000 returns true, because bit
		// 16 makes that version a refund version.
		if(oldRefundFlag!=isRefundVersion(oldVersion))return true; //refund flag differs from the one in the stored version
		if(newVersion > oldVersion || isDifferentVersionType(oldVersion, newVersion))return true; //when new is newer version or a different type of config version
		return false;//same file, nothing to update
	}

	public static boolean shouldUpdateCAPK(int oldVersion, int newVersion){
		// Example: old 0x01000005 and new 0x02000001 return true because the top bytes differ,
		// although the new number is smaller.
		if(newVersion > oldVersion || isDifferentVersionType(oldVersion, newVersion))return true; //when new is newer version or a different type of config version
		return false;//same file, nothing to update
	}
	static boolean isDifferentVersionType(int oldVersion, int newVersion){
		// Only the top 8 bits are compared, e.g. 0x01FFFFFF and 0x01000000 count as the same type.
		return (oldVersion & 0xFF000000) != (newVersion & 0xFF000000);
	}
	static boolean isRefundVersion(int version){
		// Any of bits 16 to 19 sets the flag, so 0x00020000 is a refund version and 0x00100000 is
		// not.
		return (version & 0x000F0000)>0;
	}

	/****** Standard helper functions END  *****/

	@Override
	public byte[] realmGet$check() {
		return check;
	}

	/**
	 * In this class the realm accessors just read and write the plain fields.
	 */
	@Override
	public Date realmGet$created_date() {
		return created_date;
	}

	@Override
	public String realmGet$data() {
		return data;
	}

	@Override
	public boolean realmGet$enabled() {
		return enabled;
	}

	@Override
	public String realmGet$type() {
		return type;
	}

	@Override
	public int realmGet$version() {
		return version;
	}

	@Override
	public void realmSet$check(byte[] check) {
		this.check = check;
	}

	@Override
	public void realmSet$created_date(Date created_date) {
		this.created_date = created_date;
	}

	@Override
	public void realmSet$data(String data) {
		this.data = data;
	}

	@Override
	public void realmSet$enabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void realmSet$type(String type) {
		this.type = type;
	}

	@Override
	public void realmSet$version(int version) {
		this.version = version;
	}

}
