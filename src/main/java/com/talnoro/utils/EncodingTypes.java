package com.talnoro.utils;

import java.util.Arrays;

/**
 * The text encodings that a byte-order mark (BOM) at the start of the data identifies.
 */
public final class EncodingTypes {

    /**
     * One encoding and the BOM that marks it.
     */
    public static final class EncodingType {

        private final String name;
        private final byte[] bom;

        EncodingType(String name, int... bom) {
            this.name = name;
            this.bom = new byte[bom.length];
            for (int i = 0; i < bom.length; i++) {
                this.bom[i] = (byte) bom[i];
            }
        }

        /** @return the charset name, such as "UTF-8" */
        public String getName() {
            return name;
        }

        /** @return the number of bytes of the BOM */
        public int getBOMLength() {
            return bom.length;
        }

        /**
         * @return true when the bytes start with this encoding's BOM
         */
        public boolean isEncoding(byte[] bytes) {
            return bytes != null && bytes.length >= bom.length
                    && Arrays.equals(Arrays.copyOf(bytes, bom.length), bom);
        }
    }

    public static final EncodingType ENCODING_TYPE_UTF8 = new EncodingType("UTF-8", 0xEF, 0xBB, 0xBF); //$NON-NLS-1$
    public static final EncodingType ENCODING_TYPE_UTF32BE = new EncodingType("UTF-32BE", 0x00, 0x00, 0xFE, 0xFF); //$NON-NLS-1$
    public static final EncodingType ENCODING_TYPE_UTF32LE = new EncodingType("UTF-32LE", 0xFF, 0xFE, 0x00, 0x00); //$NON-NLS-1$
    public static final EncodingType ENCODING_TYPE_UTF16BE = new EncodingType("UTF-16BE", 0xFE, 0xFF); //$NON-NLS-1$
    public static final EncodingType ENCODING_TYPE_UTF16LE = new EncodingType("UTF-16LE", 0xFF, 0xFE); //$NON-NLS-1$

    /** Longer BOMs first, as the UTF-32LE BOM starts with the UTF-16LE one. */
    private static final EncodingType[] BOM_TYPES = { ENCODING_TYPE_UTF8, ENCODING_TYPE_UTF32BE, ENCODING_TYPE_UTF32LE,
            ENCODING_TYPE_UTF16BE, ENCODING_TYPE_UTF16LE };

    private EncodingTypes() {
    }

    /**
     * @return the encoding whose BOM starts the bytes, or null when they start with none
     */
    public static EncodingType getBomEncoding(byte[] bytes) {
        for (EncodingType type : BOM_TYPES) {
            if (type.isEncoding(bytes)) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return the bytes without a leading BOM; the same array when there is none
     */
    public static byte[] removeBom(byte[] bytes) {
        EncodingType type = getBomEncoding(bytes);
        return type == null ? bytes : Arrays.copyOfRange(bytes, type.getBOMLength(), bytes.length);
    }
}
