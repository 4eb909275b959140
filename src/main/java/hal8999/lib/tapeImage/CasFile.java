package hal8999.lib.tapeImage;

import hal8999.util.Utilities80;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * CASファイル(テープの記述)の作成.<br>
 * One record a line, fields split by tabs, "//" starting a comment.
 */
public final class CasFile {

	/**
	 * @param cas CASファイル
	 * @param cdr Cassette
	 * @param cmt CMTファイル(nullの場合CMT欄を省く)
	 * @param encoding 文字コード(nullの場合既定)
	 */
	public static void createCasFile(final File cas, final Cassette cdr, final File cmt,
			final String encoding) {
		BufferedWriter out = null;
		try {
			FileOutputStream fos = new FileOutputStream(cas, false);
			out = new BufferedWriter((encoding == null)
				? new OutputStreamWriter(fos) : new OutputStreamWriter(fos, encoding));
			long offset = 0;
			for (Object r : cdr.records) {
				if (r instanceof Cassette.Block) {
					Cassette.Block b = (Cassette.Block) r;
					out.write(b.head + "\n");
					out.write("DATA\t" + ((b.usart < 0) ? "--" : Utilities80.toHex(b.usart, 1))
						+ "\t" + b.data.size());
					if (cmt != null) {
						out.write("\t" + cmt.getName() + "\t" + offset);
					}
					out.write("\t//" + ((b.note == null) ? "" : "\t" + b.note) + "\n");
					offset += b.data.size();
				} else {
					String[] t = (String[]) r;
					// An ERROR record gets one line for each line of its message.
					for (String line : t[1].split("\n")) {
						out.write(t[0] + "\t" + line + "\n");
					}
				}
			}
			out.close();
		} catch (IOException e) {
			System.out.println(Utilities80.getErrMessage(e));
		}
	}

	private CasFile() {
	}
}
