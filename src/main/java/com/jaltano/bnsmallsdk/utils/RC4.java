/*
 * Implements the RC4 stream cipher over strings, using Base64 or lowercase hex as the text form of
 * the cipher bytes. RC4Base does the work in both directions. initKey builds a fresh 256-byte
 * state from the key on every call, and the input is XORed with the resulting keystream, so
 * running the same key over the output restores the input. The Base64 pair and the hex pair are
 * separate formats, and text made by one must be read back by its matching method.
 */
package com.jaltano.bnsmallsdk.utils;

import android.util.Base64;

public class RC4 {

	/**
	 * Reverses encode_RC4: the Base64 text is decoded to bytes before deciphering, and the plain
	 * bytes are read as UTF-8.
	 */
	public static String decode_RC4(String content, String password) {
		return decry_RC4(Base64.decode(content,Base64.NO_WRAP), password);
	}

	public static String encode_RC4(String content, String password) {
		return Base64.encodeToString(encry_RC4_byte(content, password), Base64.NO_WRAP);

	}

	public static String decry_RC4(byte[] data, String key) {
		if (data == null || key == null) {
			return null;
		}
		// Returns an empty string instead of throwing if deciphering or UTF-8 decoding fails; null
		// input gives null.
		String str = "";
		try {
			str = new String(RC4Base(data, key), "UTF-8");
		} catch (Exception e) {
		}
		return str;
	}

	public static String decry_RC4(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		// Expects two hex digits per byte, as made by encry_RC4_string; a non-hex digit throws
		// from uniteBytes.
		return new String(RC4Base(HexString2Bytes(data), key));
	}

	public static byte[] encry_RC4_byte(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		byte b_data[] = data.getBytes();
		return RC4Base(b_data, key);
	}

	public static String encry_RC4_string(String data, String key) {
		if (data == null || key == null) {
			return null;
		}

		return toHexString(asString(encry_RC4_byte(data, key)));
	}

	private static String asString(byte[] buf) {
		// Each byte becomes one char. Negative bytes give chars above 0xFF, which toHexString
		// masks back to 0..255.
		StringBuffer strbuf = new StringBuffer(buf.length);
		for (int i = 0; i < buf.length; i++) {
			strbuf.append((char) buf[i]);
		}
		return strbuf.toString();
	}

	private static byte[] initKey(String aKey) {
		byte[] b_key = aKey.getBytes();
		byte state[] = new byte[256];

		for (int i = 0; i < 256; i++) {
			state[i] = (byte) i;
		}
		int index1 = 0;
		int index2 = 0;

		if (b_key == null || b_key.length == 0) {
			return null;
		}
		// Key scheduling: the key bytes are cycled, e.g. a 3-byte key is used at positions
		// 0,1,2,0,1,..., while each state slot is swapped with the slot index2 points to.
		for (int i = 0; i < 256; i++) {
			index2 = ((b_key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff;
			byte tmp = state[i];
			state[i] = state[index2];
			state[index2] = tmp;
			index1 = (index1 + 1) % b_key.length;
		}
		return state;
	}

	private static String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = (int) s.charAt(i);
			// The mask and the padding give two lowercase digits per byte, e.g. byte -1 gives ff
			// and byte 10 gives 0a.
			String s4 = Integer.toHexString(ch & 0xFF);
			if (s4.length() == 1) {
				s4 = '0' + s4;
			}
			str = str + s4;
		}
		return str;
	}

    /**
     * 把16进制字符串转换成字节数组
     *
     * @param hexstr
     * @return byte[]
     */
    private static byte[] HexString2Bytes(String hexstr) {
        // An odd trailing character is ignored, since the size rounds down.
        int size = hexstr.length() / 2;
        byte[] b = new byte[size];
        byte[] tmp = hexstr.getBytes();
        for (int i = 0; i < size; i++) {
            int j = i * 2;
            b[i] = uniteBytes(tmp[j], tmp[j + 1]);
        }
        return b;
    }

    private static byte uniteBytes(byte src0, byte src1) {
        // Each char is one hex digit 0..15. The high digit is shifted left by 4 and XORed with the
        // low one, which equals OR because their bits do not overlap, e.g. 3 and f give 48 ^ 15 =
        // 63.
        char high = (char) Byte.decode("0x" + new String(new byte[] { src0 })).byteValue();
        high = (char) (high << 4);
        char low = (char) Byte.decode("0x" + new String(new byte[] { src1 })).byteValue();
        return (byte) (high ^ low);
    }

	private static byte[] RC4Base(byte[] input, String mKkey) {
		int x = 0;
		int y = 0;
		byte key[] = initKey(mKkey);
		int xorIndex;
		byte[] result = new byte[input.length];

		// Keystream generation: each step swaps two state bytes and XORs the input byte with the
		// state byte at their summed index mod 256. An empty input returns an empty array.
		for (int i = 0; i < input.length; i++) {
			x = (x + 1) & 0xff;
			y = ((key[x] & 0xff) + y) & 0xff;
			byte tmp = key[x];
			key[x] = key[y];
			key[y] = tmp;
			xorIndex = ((key[x] & 0xff) + (key[y] & 0xff)) & 0xff;
			result[i] = (byte) (input[i] ^ key[xorIndex]);
		}
		return result;
	}

}
