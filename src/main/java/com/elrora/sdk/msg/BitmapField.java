package com.elrora.sdk.msg;

import com.elrora.sdk.data.Buffer;
import com.elrora.sdk.msg.encap.AEncapsulation;
import com.elrora.sdk.msg.format.IFormatter;

import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

/**
 * A BitmapField is a representation of a bit-map the represents which fields
 * within a sequence of fields have values. This class also allows for chained
 * bit-maps. When a bit-map field number is greater than the entire fixed size
 * of its bit-map, a flag is set at the chained index of the bit-map to
 * indicate that the message also contains another bit-map. At that point that
 * field number is an index into this new bit-map and so on.
 */
public class BitmapField extends SimpleField {

    /**
     * Key prefix for the unpacked boolean array, so it is kept in the same FieldValues apart from
     * the packed hex string, which is stored under the plain name.
     */
    protected static String BITMAP_PREFIX = "*";

    /**
     * Create a bit-map of a given size
     * 
     * @param name
     *            A name for the bitmap. This is used as the key of the packed
     *            bitmap in the list of fields.
     * @param offset
     *            The position of the first field in the list of fields
     *            represented by this bitmap plus 1
     * @param count
     *            The total number of fields represented by this bitmap
     * @param formatter
     *            The formatter for coding and decoding the string
     * @param encapsulation
     *            An encapsulation to be applied to the packed string.
     */
    protected BitmapField(String name, int offset, int count,
            IFormatter formatter, AEncapsulation encapsulation) {
        super(name, formatter, encapsulation);
        // Each bitmap must start and end on a byte boundary so packing yields whole bytes. For
        // example, offset 1 with count 64 passes, and offset 65 passes because (65 - 1) % 8 == 0.
        if ((((offset - 1) % 8) != 0) || ((count % 8) != 0)) {
            throw new XFormatFailure("Bitmap offset and lenght must "
                    + "be a multiple of 8 (1 byte)");
        }
        this.offset = offset;
        this.count = count;
    }

    /**
     * Set another bit-map be chained to this one such that when this bitmap is
     * packed if it detects a position greater than its count it will set that
     * bit and pass the position onto the next bit-map.
     * 
     * @param indexInThisBitmap The index into this bitmap of the chained bitmap
     * @param link
     *            The next bitmap object in the chain
     */
    protected void setChainedBitmap(int indexInThisBitmap, BitmapField link) {
        // chainedIndex is numbered like positions, not from zero: its bit is at chainedIndex -
        // offset in this bitmap.
        chainedIndex = indexInThisBitmap;
        chainedBitmap = link;
    }

    /**
     * Clear all the bits in this bitmap and any chained bitmaps
     * 
     * @param values
     */
    protected void clearBitmap(FieldValues values) {
        // This is where the boolean array is first created; setField, packBitmap and isFieldSet
        // read it without a null check, so clearing must happen first.
        boolean[] bitmapData = getBitmapFieldData(values);
        if (bitmapData == null) {
            bitmapData = new boolean[count];
            setBitmapFieldData(values, bitmapData);
        }
        Arrays.fill(bitmapData, false);

        if (chainedBitmap != null) {
            chainedBitmap.clearBitmap(values);
        }
    }

    /**
     * Set the position of a value in the bit-map. If this position is greater
     * than the entire bit-map size this field has then if a chained bit-map is
     * available the next bit-map in the chain will be set. If a chained
     * bit-map is not available an error will be thrown. Likewise if the
     * position is less than the bit-map can represent an error will be thrown.
     * 
     * @param position
     *            The position of the element in the bit-map +1
     */
    protected void setField(int position, FieldValues values) {
        // Assumes clearBitmap or unpackBitmap has already stored the array for this bitmap.
        boolean[] bitmapData = getBitmapFieldData(values);

        if (position < offset) {
            throw new XFormatFailure("Position " + position
                    + " is less than bitmap offset for bitmap field '" + name
                    + "'");
        }

        // The bit index is position - offset. With offset 1 and count 64, position 64 is index 63,
        // and position 65 is handed to the chained bitmap.
        if (position - offset >= count) {
            if (chainedBitmap == null) {
                throw new XFormatFailure("Position " + position
                        + " is greater than bitmap size for bitmap field '"
                        + name + "'");
            }
            // The chain flag is set in this bitmap before recursing, so a set field in a later
            // bitmap always marks every bitmap before it.
            if (bitmapData[chainedIndex
                    - offset] == false) {
                /** Flag the chained bitmap if not flagged yet */
                bitmapData[chainedIndex - offset] = true;
            }
            chainedBitmap.setField(position, values);
        } else {
            bitmapData[position - offset] = true;
        }
    }

    /**
     * Pack this bit-map and any chained bit-maps using this field as the first
     * link in the chain. A chained bit-map with no bits set is removed.
     * 
     * @return true if any bit is set in this bit-map or a chained bit-map,
     *         false otherwise
     */
    protected boolean packBitmap(FieldValues values) {
        boolean[] bitmapData = getBitmapFieldData(values);

        String data = "";
        byte val = 0;
        boolean isAnyBit = false;

        /**
         * Calculate whether any bit set
         */
        for (int i = 0; i < bitmapData.length; ++i) {
            if (bitmapData[i]) {
                val++;
                isAnyBit = true;
            }

            if (0 == ((i + 1) % 8)) {
                /** Reached the 8th bit convert it to char or byte */
                data = data + Buffer.byteToHex(val);
                val = 0;
            } else {
                val <<= 1;
            }
        }

        System.out.println("bitmap: " + data + " isSet: " + isAnyBit);
        // The hex text is stored under the bitmap's own name; the bitmap field then packs it like
        // any other value.
        values.put(name, data.toString());

        // If a chained bitmap has any bit set, this returns true whatever this bitmap holds.
        // Otherwise the chained bitmap's packed entry is removed, so the message skips it when
        // packing.
        if (chainedBitmap != null && chainedBitmap.packBitmap(values)) {
            return true;
        }
        if (chainedBitmap != null) {
            values.remove(chainedBitmap.getName());
        }

        return isAnyBit;
    }

    /**
     * Unpack this bit-map from its packed hex value.
     */
    protected void unpackBitmap(FieldValues values) {
        String hex = (String) values.get(getName());
        // A hex string shorter than count is accepted, and the bits it does not cover stay false.
        // parseHexBinary rejects an odd number of hex digits.
        byte[] bitmap = DatatypeConverter.parseHexBinary(hex);
        if (bitmap.length * 8 > count) {
            throw new XFormatFailure("Bitmap size exceeds " + count
                    + " bits for bitmap field '" + name + "'");
        }
        boolean[] unpacked = new boolean[count];
        Arrays.fill(unpacked, false);
        for (int bit = 0; bit < bitmap.length * 8; ++bit) {
            // Reads most significant bit first, which mirrors packBitmap.
            if ((bitmap[bit / 8] & (1 << (7 - bit % 8))) > 0) {
                unpacked[bit] = true;
            }
        }
        setBitmapFieldData(values, unpacked);
    }

    /**
     * Indicate if a position is set in this bitmap or a chained bitmap if it
     * exceeds the size available in this bitmap and a chained bitmap is
     * available.
     * 
     * @param position
     *            The position of the element in the bit-map +1
     */
    public boolean isFieldSet(int position, FieldValues values) {
        if (position < offset) {
            throw new XFormatFailure("Position " + position
                    + " is less than bitmap offset for bitmap field '" + name
                    + "'");
        }

        // Out-of-range positions are resolved through the chain exactly as setField does, so both
        // methods agree on where a position lives.
        if (position - offset >= count) {
            if (chainedBitmap == null) {
                throw new XFormatFailure("Position " + position
                        + " is greater than bitmap size for bitmap field '"
                        + name + "'");
            }
            return chainedBitmap.isFieldSet(position, values);
        }

        // Needs the array from clearBitmap or unpackBitmap; otherwise this throws
        // NullPointerException.
        boolean[] bitmapData = getBitmapFieldData(values);
        return bitmapData[position - offset];
    }

    /**
     * Internal bit map field data.
     */
    private boolean[] getBitmapFieldData(FieldValues values) {
        return (boolean[]) values.get(BITMAP_PREFIX
                + getName());
    }

    /**
     * Set internal bit map field data.
     */
    private void setBitmapFieldData(FieldValues values, boolean[] data) {
        values.put(BITMAP_PREFIX
                + getName(), data);
    }

    /** The first position this bit-map represents plus 1 */
    protected int offset;
    /** The number of fields this bit-map represents */
    protected int count;
    /** The next bit-map in the chain */
    protected BitmapField chainedBitmap;
    /**
     * The location in this bitmap that has the next bitmap if the bit is set
     */
    protected int chainedIndex;
}
