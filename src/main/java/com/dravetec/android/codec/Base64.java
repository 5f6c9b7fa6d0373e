/*
 * Encodes bytes to standard Base64 with '+', '/' and '=' padding and decodes it back, using lookup
 * tables built once in the static initializer. encode walks the input in 3-byte groups and pads
 * the last group. decode first removes spaces, CR, LF and tabs, then needs a multiple of four
 * characters. It decodes every chunk but the last strictly, then handles padding in the last
 * chunk. Malformed input makes decode return null rather than throw.
 */
package com.dravetec.android.codec;

public final class Base64{

    private static final char[] ENCODE_TABLE;
    private static final byte[] DECODE_TABLE;
    private static final int BYTE_BITS = 8;
    private static final int SEXTET_LIMIT = 1 << 6;
    private static final int HEX_SHIFT = 2 * BYTE_BITS;
    private static final int TRIPLET_BITS = 3 * BYTE_BITS;
    private static final int CHUNK_SIZE = 4;
    private static final int SIGN_BIT = -128;
    private static final int ASCII_LIMIT = 128;
    private static final char PAD_CHAR = '=';
    private static final boolean URL_SAFE = false;

    static {
    	int i;
        // Every ASCII slot starts at -1, so isValidChar rejects any character not assigned below,
        // '=' included.
        DECODE_TABLE = new byte[ASCII_LIMIT];
        for(i=0; i<ASCII_LIMIT; i++) DECODE_TABLE[i] = (byte) -1;
        for (i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte)(i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte)(i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte)(i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        // Inverse of DECODE_TABLE: indexes 0-25 are 'A'-'Z', 26-51 'a'-'z', 52-61 '0'-'9', then
        // '+' and '/'.
        ENCODE_TABLE = new char[SEXTET_LIMIT];
        for(i=0;i<=25;i++){
            ENCODE_TABLE[i] = (char)('A'+i);
        }
        int j=0;
        for(i=26;i<=51;i++,j++){
            ENCODE_TABLE[i] = (char)('a'+j);
        }
        j=0;
        for(i=52;i<=61;i++,j++){
            ENCODE_TABLE[i] = (char)('0'+j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Compacts the array in place by moving non-whitespace characters to the front and returns how
     * many were kept; slots past that count are stale. A null array gives 0.
     */
    private static int stripWhitespace (char[] base64CharArr) {
        if (base64CharArr == null) {
            return 0;
        }
        int i = 0;
        int j = 0;
        for (int n = base64CharArr.length; i<n;i++) {
            char ch = base64CharArr[i];
            if (!isWhitespace(ch)) {
                base64CharArr[j++] = base64CharArr[i];
            }
        }
        return j;
    }

    public static String encode (byte[] plainByteArr) {
        if (plainByteArr == null) {
            return null;
        }
        int plainBitLength = plainByteArr.length * BYTE_BITS;
        if (plainBitLength == 0) {
            return "";
        }

        // cbit is the leftover bit count after whole 3-byte groups, so it is 0, 8 or 16; e.g. 4
        // bytes give ctrip 1 and cbit 8, so two chunks of 8 characters are allocated.
        int cbit = plainBitLength % TRIPLET_BITS;
        int ctrip = plainBitLength / TRIPLET_BITS;
        char[] base64CharArr = new char[((cbit != 0 )? (ctrip + 1) : ctrip) * CHUNK_SIZE];
        int plainBytei = 0, base64CharArri = 0;
        for (int tripi = 0; tripi < ctrip; tripi++) {
            byte plainByte1 = plainByteArr[plainBytei++];
            byte plainByte2 = plainByteArr[plainBytei++];
            byte plainByte3 = plainByteArr[plainBytei++];
            byte plainByte2L = (byte) (plainByte2 & 0x0f);
            byte plainByte1L = (byte) (plainByte1 & 0x03);
            // Signed right shift copies the sign bit into the top, so negative bytes XOR those
            // bits away; e.g. 0xFF >> 2 is still -1, and ^0xc0 leaves 0x3F, index 63.
            byte plainByte1H = (byte) ((plainByte1 & SIGN_BIT) == 0 ? (plainByte1>>2) : ((plainByte1>>2)^0xc0));
            byte plainByte2H = (byte) ((plainByte2 & SIGN_BIT) == 0 ? (plainByte2>>4) : ((plainByte2>>4)^0xf0));
            byte plainByte3H = (byte) ((plainByte3 & SIGN_BIT) == 0 ? (plainByte3>>6) : ((plainByte3>>6)^0xfc));
            // Each group yields four 6-bit indexes: top 6 bits of byte 1, its low 2 with the top 4
            // of byte 2, the low 4 of byte 2 with the top 2 of byte 3, and the low 6 of byte 3.
            base64CharArr[base64CharArri++] = ENCODE_TABLE[plainByte1H];
            base64CharArr[base64CharArri++] = ENCODE_TABLE[plainByte1L<<4 | plainByte2H];
            base64CharArr[base64CharArri++] = ENCODE_TABLE[plainByte2L<<2 | plainByte3H];
            base64CharArr[base64CharArri++] = ENCODE_TABLE[plainByte3&0x3f];
        }
        // One leftover byte gives two characters (zero-filled low bits) plus two '='; two leftover
        // bytes give three characters plus one '='.
        if (cbit == BYTE_BITS) {
            byte plainByte1 = plainByteArr[plainBytei];
            byte plainByte1L = (byte) (plainByte1 & 0x03);
            byte plainByte1H = (byte) ((plainByte1 & SIGN_BIT) == 0 ? (plainByte1>>2) : ((plainByte1>>2)^0xc0));
            base64CharArr[base64CharArri++] = ENCODE_TABLE[plainByte1H];
            base64CharArr[base64CharArri++] = ENCODE_TABLE[plainByte1L<<4];
            base64CharArr[base64CharArri++] = PAD_CHAR;
            base64CharArr[base64CharArri]=PAD_CHAR;
        } else if (cbit == 16) {
            byte plainByte1 = plainByteArr[plainBytei++];
            byte plainByte2 = plainByteArr[plainBytei++];
            byte plainByte2L = (byte) (plainByte2 & 0x0f);
            byte plainByte1L = (byte) (plainByte1 & 0x03);
            byte plainByte1H = (byte) ((plainByte1 & SIGN_BIT) == 0 ? (plainByte1>>2) : ((plainByte1>>2)^0xc0));
            byte plainByte2H = (byte) ((plainByte2 & SIGN_BIT) == 0 ? (plainByte2>>4) : ((plainByte2>>4)^0xf0));
            base64CharArr[base64CharArri++] = ENCODE_TABLE[plainByte1H];
            base64CharArr[base64CharArri++] = ENCODE_TABLE[plainByte1L<<4 | plainByte2H];
            base64CharArr[base64CharArri++] = ENCODE_TABLE[plainByte2L<<2];
            base64CharArr[base64CharArri]=PAD_CHAR;
        }

        return new String(base64CharArr);
    }

    /**
     * Uses the platform default charset; returns null when bytes is null or shorter than length,
     * and "" when length is not positive.
     */
    private static String bytesToString(byte[] bytes, int length) {

        if (bytes == null || (0 + length) > bytes.length)
            return null;
        if (length <= 0)
            return "";
        String newString = new String(bytes, 0, length);
        if (newString.length() == 0)
            return "";
        return newString;
    }

    private static boolean isWhitespace (char ch) {
        return (ch == ' ' ||ch == '\r' || ch == '\n' || ch == '\t');
    }

    public static byte[] decode(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        char[] base64CharArr = base64Str.toCharArray();
        int charLength = stripWhitespace(base64CharArr);
        // After whitespace removal the length must be a multiple of four; e.g. 8 characters pass,
        // 7 return null.
        if (charLength % CHUNK_SIZE != 0) {
            return null;
        }
        int numChunks = charLength / CHUNK_SIZE;
        if (numChunks == 0) {
            return new byte[0];
        }
        byte[] plainByteArr = new byte[numChunks*3];
        int base64CharArri=0, plainByteArri = 0;
        // Chunks before the last must hold four alphabet characters, so a '=' there makes the
        // result null.
        for (int i=0; i<numChunks-1; i++) {
            char base64Char1 = base64CharArr[base64CharArri++];
            if(!isValidChar(base64Char1))
                return null;
            char base64Char2 = base64CharArr[base64CharArri++];
            if(!isValidChar(base64Char2))
               return null;
            char base64Char3 = base64CharArr[base64CharArri++];
            if(!isValidChar(base64Char3))
               return null;
            char base64Char4 = base64CharArr[base64CharArri++];
            if(!isValidChar(base64Char4))
               return null;
            byte base64Byte1 = DECODE_TABLE[base64Char1];
            byte base64Byte2 = DECODE_TABLE[base64Char2];
            byte base64Byte3 = DECODE_TABLE[base64Char3];
            byte base64Byte4 = DECODE_TABLE[base64Char4];
            // Rebuilds 24 bits from four 6-bit values; the (byte) cast drops the high bits the
            // shifts push out.
            plainByteArr[plainByteArri++] = (byte) (base64Byte1<<2 | base64Byte2>>4);
            plainByteArr[plainByteArri++] = (byte) (((base64Byte2&0xf)<<4) | ((base64Byte3>>2)&0xf));
            plainByteArr[plainByteArri++] = (byte) (base64Byte3<<6 | base64Byte4);
        }
        char base64Char1 = base64CharArr[base64CharArri++];
        if(!isValidChar(base64Char1))
            return null;
        char base64Char2 = base64CharArr[base64CharArri++];
        if(!isValidChar(base64Char2))
            return null;
        byte base64Byte1 = DECODE_TABLE[base64Char1];
        byte base64Byte2 = DECODE_TABLE[base64Char2];
        char base64Char3 = base64CharArr[base64CharArri++];
        char base64Char4 = base64CharArr[base64CharArri];
        if(isValidChar(base64Char3) && isValidChar(base64Char4)) {
            byte base64Byte3 = DECODE_TABLE[base64Char3];
            byte base64Byte4 = DECODE_TABLE[base64Char4];
            plainByteArr[plainByteArri++] = (byte) (base64Byte1<<2 | base64Byte2>>4);
            plainByteArr[plainByteArri++] = (byte) (((base64Byte2&0xf)<<4) | ((base64Byte3>>2)&0xf));
            plainByteArr[plainByteArri++] = (byte) (base64Byte4 | base64Byte3<<6);
            return plainByteArr;
        }
        // 'xx==' carries one byte: the low 4 bits of the second value must be zero, or null is
        // returned.
        if(isPad(base64Char3) && isPad(base64Char4))
        {
            if((base64Byte2&0xf) != 0)
                return null;
            byte[] temp=new byte[plainByteArri+1];
            System.arraycopy(plainByteArr, 0, temp, 0, plainByteArri);
            temp[plainByteArri]=(byte)(base64Byte1<<2 | base64Byte2>>4);
            return temp;
        }
        // 'xxx=' carries two bytes: the low 2 bits of the third value must be zero.
        if(!isPad(base64Char3) && isPad(base64Char4))
        {
        	byte base64Byte3 = DECODE_TABLE[base64Char3];
            if((base64Byte3&3) != 0)
                return null;
            byte[] temp=new byte[plainByteArri+2];
            System.arraycopy(plainByteArr, 0, temp, 0, plainByteArri);
            temp[plainByteArri++] = (byte) (base64Byte1<<2 | base64Byte2>>4);
            temp[plainByteArri] = (byte) (((base64Byte2&0xf)<<4) | ((base64Byte3>>2)&0xf));
            return temp;
        }
       
        // Any other last chunk, such as a '=' followed by a letter, is rejected.
        return null;
    }

    /**
     * Malformed input makes decode return null, which gives length 0, and bytesToString then
     * returns null.
     */
    public static String decodeToString (String base64Data) {
        byte[] decodedBytes = decode(base64Data);
        int length = decodedBytes == null ? 0 : decodedBytes.length;
        return bytesToString(decodedBytes, length);
    }

    private static boolean isPad(char ch) {
        return (ch == PAD_CHAR);
    }

    /**
     * The bound is checked first because DECODE_TABLE covers only ASCII; chars of 128 or more are
     * invalid.
     */
    private static boolean isValidChar (char ch) {
        return ch < ASCII_LIMIT&&(DECODE_TABLE[ch] != -1);
    }

}
