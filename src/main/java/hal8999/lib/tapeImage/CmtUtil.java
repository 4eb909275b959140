package hal8999.lib.tapeImage;

import hal8999.util.Utilities80;

/**
 * CMTブロックの判別.<br>
 */
public final class CmtUtil {

	private static final String VERSION = "CmtUtil : Version 6.b.1";

	public static final String getVersion() {
		return VERSION;
	}

	/**
	 * ブロック先頭データ保持バッファを返す.<br>
	 * @return 新しいバッファ
	 */
	public static int[] getBuffer() {
		return new int[16];
	}

	/**
	 * ブロックの注記を返す.<br>
	 * @param head ブロック先頭データ
	 * @param count 先頭データ数
	 * @param total ブロックのバイト数
	 * @return 注記 : BASIC "NAME", MON address, DATA のいずれかとバイト数
	 */
	public static String getNote(final int[] head, final int count, final int total) {
		String note = "DATA";
		if (count >= 16) {
			int i = 0;
			while (i < 10 && head[i] == 0xD3) {
				i++;
			}
			if (i == 10) {
				note = "BASIC \"";
				for (; i < 16; i++) {
					note += (char) head[i];
				}
				note += "\"";
			}
		}
		if (count >= 3 && head[0] == 0x3A) {
			note = "MON " + Utilities80.toHex(head[1], 1) + Utilities80.toHex(head[2], 1);
		}
		return note + " " + total + "byte";
	}

	private CmtUtil() {
	}
}
