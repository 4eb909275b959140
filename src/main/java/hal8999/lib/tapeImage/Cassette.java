package hal8999.lib.tapeImage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fsk2Cmtが復元したテープの記録を、テープ上の順に保持する.<br>
 * A record is a String[] {kind, value} for text and gaps, or a Block.
 */
public final class Cassette {

	/** テープ上の記録 */
	final List<Object> records = new ArrayList<Object>();

	/** 記録中のブロック(無い場合null) */
	private Block block;

	/**
	 * データブロック.<br>
	 */
	static final class Block {
		/** 見出し行 */
		final String head;
		/** データ */
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		/** USART(未設定は-1) */
		int usart = -1;
		/** 注記(無い場合null) */
		String note;

		Block(final String head) {
			this.head = head;
		}
	}

	public void writeLABEL(final String text) {
		records.add(new String[] {"LABEL", text});
	}

	public void writeTITLE(final String text) {
		records.add(new String[] {"TITLE", text});
	}

	public void writeERROR(final String text) {
		records.add(new String[] {"ERROR", text});
	}

	/**
	 * 無信号区間を記録する.<br>
	 * @param n 長さ(1/4800秒)
	 */
	public void recBLANK(final int n) {
		records.add(new String[] {"BLANK", Integer.toString(n)});
	}

	public void recMARK(final int n) {
		records.add(new String[] {"MARK", Integer.toString(n)});
	}

	public void recSPACE(final int n) {
		records.add(new String[] {"SPACE", Integer.toString(n)});
	}

	/**
	 * 記録中のブロックを閉じ、新しいブロックを開始する.<br>
	 * @param head 見出し行
	 * @param dir 作成するファイルフォルダ
	 * @param offset オフセット
	 */
	public void open(final String head, final String dir, final long offset) {
		close();
		block = new Block(head);
		records.add(block);
	}

	public void write(final int data) {
		block.data.write(data);
	}

	public void writeUSART(final int usart) {
		block.usart = usart;
	}

	/**
	 * 記録中のブロックを注記付きで閉じる. ブロックが無い場合は何もしない.<br>
	 * @param note 注記
	 */
	public void close(final String note) {
		if (block != null) {
			block.note = note;
			block = null;
		}
	}

	public void close() {
		close(null);
	}
}
