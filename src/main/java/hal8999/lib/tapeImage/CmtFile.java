/*
 * Concatenates each Block's data from a Cassette, in tape order, into one CMT file; other records
 * add nothing, and an IOException is only printed.
 */
package hal8999.lib.tapeImage;

import hal8999.util.Utilities80;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * CMTファイル(テープイメージ)の作成.<br>
 */
public final class CmtFile {

	/**
	 * 全ブロックのデータをテープ上の順に書き出す.<br>
	 * @param cmt CMTファイル
	 * @param cas Cassette
	 */
	public static void createCmtFile(final File cmt, final Cassette cas) {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(cmt, false));
			for (Object r : cas.records) {
				// Blocks go back to back, so CasFile's offset column is a running sum of block
				// sizes.
				if (r instanceof Cassette.Block) {
					((Cassette.Block) r).data.writeTo(out);
				}
			}
			out.close();
		} catch (IOException e) {
			System.out.println(Utilities80.getErrMessage(e));
		}
	}

	private CmtFile() {
	}
}
