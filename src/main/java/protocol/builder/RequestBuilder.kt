/*
 * Builds request frames and parses terminal responses. buildRequest writes a 3-character id, a
 * zero-padded 2-digit type and a '.', then each Field followed by an FS byte, and wraps the result
 * with BytesUtils.buildFrame. The parse functions split response bytes on FS, '/' and space and
 * decode them with StringConverter.
 */
package protocol.builder

import protocol.help.BytesUtils
import protocol.help.StringConverter
import usecases.information.TerminalInfo

object RequestBuilder {
	/**
	 * Width of the id, the type and the '.' written before any field.
	 */
	private const val MANDATORY_PROTOCOL_FIELDS_LEN = 3 + 2 + 1
	// ASCII FS (field separator)
	private const val SEPARATOR: Byte = 28
	private val SEPARATOR_FIELD = byteArrayOf(SEPARATOR)

	private val SPECIAL_SEPARATOR = ".".field(1).build()

	/**
	 * Linear scan from offset that returns -1 when the byte is absent; the calls with a single
	 * argument use the standard-library indexOf instead.
	 */
	private fun ByteArray.indexOf(byte: Byte, offset: Int) : Int {
		for (q in offset until this.size) {
			if (this[q] == byte) {
				return q
			}
		}
		return -1
	}

	// layout: id(3) type(2) '.' then every field followed by FS, wrapped into a frame
	fun buildRequest(msgId: String, msgType: Byte, vararg fields: Field) : ByteArray {
		val idField = msgId.field(3)
		// A Byte is a Number, so the type is zero-padded; type 1 becomes "01".
		val typeField = msgType.field(2)

		val totalFieldSize =
			fields.map { field -> field.length }.sum()

		// Sized from the declared widths plus one FS per field, which bounds the output because
		// each field is cut to its width.
		val outBytes = ByteArray(MANDATORY_PROTOCOL_FIELDS_LEN
				+ totalFieldSize
				+ fields.size)

		var index = 0

		idField.build().copyInto(outBytes, index)
		// The id advances by its declared width, so the type always starts at offset 3.
		index += idField.length

		typeField.build().copyInto(outBytes, index)
		index += typeField.length

		SPECIAL_SEPARATOR.copyInto(outBytes, index)
		index += SPECIAL_SEPARATOR.size

		for (field in fields) {
			val fieldBytes = field.build()
			fieldBytes.copyInto(outBytes, index)
			index += fieldBytes.size

			SEPARATOR_FIELD.copyInto(outBytes, index)
			index += SEPARATOR_FIELD.size
		}

		// Text fields may be shorter than their width, so only the filled part up to index is
		// framed. Example: id "123", type 1, "AB".field(4), 7.field(3) fills 13 of 15 bytes.
		return BytesUtils.buildFrame(outBytes.sliceArray(0 until (index)))
	}

	fun parseResponseCode(data: ByteArray) : Int {
		// With no FS the range is empty, and an empty or non-numeric string makes toInt throw.
		return (StringConverter.convert(data.sliceArray(7 until data.indexOf(SEPARATOR)))
			?: throw Exception("No response code")).trim().toInt()
	}

	// reads the fields between separators up to the last separator, 3 bytes before the end
	fun parseRequest(data: ByteArray) : List<String> {
		val fields: MutableList<String> = mutableListOf()

		var fsIndex = data.indexOf(SEPARATOR)
		// The loop stops only when fsIndex lands exactly here; otherwise indexOf eventually
		// returns -1 and the negative array size throws.
		val lastIndex = data.size - 3 //3 bytes after last field separator
		var fieldNum = 1

		while(fsIndex != lastIndex) {
			// Bytes before the first FS are never returned; only fields that follow an FS are.
			val fieldStart = fsIndex + 1

			val nextFsIndex = data.indexOf(SEPARATOR, fieldStart)

			val fieldBytes = ByteArray(nextFsIndex - fieldStart)
			data.copyInto(fieldBytes, 0,
				fieldStart, nextFsIndex)

			fields.add(StringConverter.convert(fieldBytes) ?: throw Exception("Field[$fieldNum] cannot be converted"))

			fieldNum ++
			fsIndex = nextFsIndex
		}

		return fields
	}

	fun parseTerminalInfo(data: ByteArray) : TerminalInfo {
		// Example: "VND REL000001P1/M1/M2" gives vendor "VND", release "REL000001", platform "P1"
		// and acquirers M1 and M2.
		val firstSpaceIndex = data.indexOf(' '.toByte())
		val vendor = StringConverter.convert(data.sliceArray(0 until firstSpaceIndex)) ?: ""

		var firstSlashIndex = data.indexOf('/'.toByte(), firstSpaceIndex)

		val middleSwPlatform = StringConverter.convert(data.sliceArray(firstSpaceIndex + 1 until firstSlashIndex)) ?: ""

		var prevIndex = firstSlashIndex
		var cursorIndex = firstSlashIndex
		val merchantAcquirers = mutableListOf<String>()

		// Each pass adds the segment between two slashes; the segment after the last slash is
		// added below.
		while (cursorIndex != -1) {
			prevIndex = cursorIndex
			cursorIndex = data.indexOf('/'.toByte(), cursorIndex + 1)

			if (cursorIndex != -1) {
				merchantAcquirers.add(
					StringConverter.convert(data.sliceArray(prevIndex + 1 until cursorIndex))
						?: "UNPARSED MERCHANT/ACQUIRER"
				)

				prevIndex = cursorIndex
			}
		}

		val lastMerchantAcq = StringConverter.convert(data.sliceArray(prevIndex + 1 until data.size)) ?: "UNPARSED MERCHANT/ACQUIRER"

		merchantAcquirers.add(lastMerchantAcq)

		// The middle part must hold at least 9 characters, or substring throws.
		val swRelVer = middleSwPlatform.substring(0, 9)
		val platformVer = middleSwPlatform.substring(9)

		return TerminalInfo(
			vendor,
			swRelVer,
			platformVer,
			merchantAcquirers
		)
	}
}
