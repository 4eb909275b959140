/*
 * Loads settings from a tab-separated text file, read in the encoding Utilities80 reports for it,
 * into public fields that start at the class constants. Each line's first token picks a section;
 * whole lines and trailing tokens that begin with "//" are comments. A section line first restores
 * its settings to the defaults captured at the top of the constructor and then applies its own
 * flags, so when a keyword appears twice the last line wins. An I/O or number error is printed and
 * ends reading, and whatever was already set stays. A non-null srcPath then replaces any -SRC
 * entry.
 */
package hal8999.cmt8001;

import hal8999.util.Utilities80;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * プロパティ
 */
public final class cmt8001cfg
{
	public final static int NOIZY = 1;
	public final static boolean BASE = false;
	public final static boolean INV = false;
	public final static boolean LEVEL = false;
	public final static String FSK = "";

	private final static int BAUD = 600;
	private final static boolean PARITY = false;				//チェックサム(暫定)

	private String appPath = System.getProperty("user.dir");
	public String LandF;										//スタイル
	public boolean recDialog = false;							//ダイアログ
	/**
	 * Element 0 is the live setting. The whole array, including the three further values, is
	 * passed to Utilities80.getInt when a -LPF= flag is parsed.
	 */
	public int [] noizy = {NOIZY, 0, 1, 2};						//Wav2Wav   LPFクロック倍率
	public boolean base = BASE;									//Wav2Wav   低域カット
	public boolean inv = INV;									//Wav2Fsk   反転
	public boolean level = LEVEL;								//Wav2Fsk   ゲイン
	public int [] baud = {BAUD, 300, 600, 1200};				//Fsk2Cmt   ボー・レート
	public boolean parity = PARITY;								//Fsk2Cmt   チェックサム
	public String [][] fsk = new String[16][2];					//Fsk2Cmt   Fsk
	/**
	 * Starts as the working directory. A -SRC line replaces it, and a non-null srcPath replaces it
	 * again.
	 */
	public File currentSrc = new File(appPath);					//暫定

	public cmt8001cfg(File appFile, String srcPath)
	{
		File src = currentSrc;
		// These are snapshots of the defaults, taken before parsing, so each section line can
		// restore them even after an earlier line changed the fields. The order in cfgBoolean is
		// base, inv, level, parity, recDialog.
		int [] num = {noizy[0], baud[0]};
		boolean [] cfgBoolean = {base, inv, level, parity, recDialog};

		String parsed = "";
		BufferedReader in = null;
		// Counts the FSK lines stored, up to fsk.length (16). Any FSK line after that is ignored.
		int cnt = 0;
		try {
			String enc = Utilities80.getEncoding(appFile);
			in = new BufferedReader( new InputStreamReader(new FileInputStream(appFile), enc));
			while ((parsed = in.readLine()) != null)
			{	if (parsed.length() == 0) continue;
				// Tab is the only separator, so a value may contain spaces but not tabs.
				StringTokenizer st = new StringTokenizer(parsed, "\t");
				if (st.hasMoreTokens()) {
					String tknOld = st.nextToken();

					//コメント行
					if (tknOld.startsWith("//")) continue;

					//コマンド
					else if (tknOld.startsWith("-"))
					{	File dat = null;
						// Only the first argument is used. If it starts with //, dat stays null.
						while (st.hasMoreTokens()) {
							String tknNew = st.nextToken();
							if (tknNew.startsWith("//")) break;
							dat = Utilities80.getCanonicalFile(appPath, tknNew);
							break;
						}
						// Any other command that starts with - is read and ignored. A -SRC with no
						// path puts back the file currentSrc held on entry, which is the working
						// directory.
						if (tknOld.equals("-SRC"))  currentSrc = (dat != null) ? dat : src;			//SRC未定義 : 暫定: src
					}

					else if (tknOld.equals("RecorderGUI"))
					{	String tknNew;
						// Only the exact token 1 enables the dialog, so RecorderGUI followed by 0
						// or yes gives false. A bare keyword restores the default.
						if (st.hasMoreTokens() && !(tknNew = st.nextToken()).startsWith("//"))  recDialog =  tknNew.equals("1");
						else recDialog = cfgBoolean[4];
					}

					else if (tknOld.equals("Wav2Wav"))
					{	noizy[0] = num[0];
						// Because of this reset, a line "Wav2Wav -HPF" followed later by a bare
						// "Wav2Wav" line leaves base false.
						base = cfgBoolean[0];
						while (st.hasMoreTokens())
						{	String tknNew = st.nextToken();
							if (tknNew.startsWith("//")) break;
							// The whole -LPF= token is passed along with the default num[0].
							// Unrecognised flags on the line are skipped without notice.
							if (tknNew.startsWith("-LPF="))  noizy[0] = Utilities80.getInt(tknNew, num[0], noizy, false);
							else if (tknNew.equals("-HPF"))  base = true;
						}
					}

					else if (tknOld.equals("Wav2Fsk"))
					{	inv = cfgBoolean[1];
						level = cfgBoolean[2];
						while (st.hasMoreTokens())
						{	String tknNew = st.nextToken();
							if (tknNew.startsWith("//")) break;
							if (tknNew.equals("-inv")) inv = true;
							else if (tknNew.equals("-low")) level = true;
						}
					}

					else if (tknOld.equals("Fsk2Cmt"))
					{	baud[0] = num[1];
						parity = cfgBoolean[3];
						while (st.hasMoreTokens())
						{	String tknNew = st.nextToken();
							if (tknNew.startsWith("//")) break;
							// The whole -baud= token is passed along with the default num[1] and
							// the baud array.
							if (tknNew.startsWith("-baud="))  baud[0] = Utilities80.getInt(tknNew, num[1], baud, false);
							else if (tknNew.equals("-parity")) parity = true;
						}
					}

					else if (tknOld.equals("FSK"))
					{	if (cnt < fsk.length) {
							// Column 0 takes the first value. If that token starts with //, column
							// 0 stays null but the slot is still used up.
							while (st.hasMoreTokens()) {
								String tknNew = st.nextToken();
								if (tknNew.startsWith("//")) break;
								fsk[cnt][0] = tknNew;
								break;
							}
							// A missing or commented-out second value copies the first, so "FSK X"
							// gives {X, X}.
							if (st.hasMoreTokens()) {
								String tknNew = st.nextToken();
								if (!tknNew.startsWith("//")) {
									fsk[cnt][1] = tknNew;
								} else {
									fsk[cnt][1] = fsk[cnt][0];
								}
							} else {
								fsk[cnt][1] = fsk[cnt][0];
							}
							cnt++;
						}
					}

					else if (tknOld.equals("LookAndFeel")) {
						// A bare LookAndFeel line leaves an empty string rather than null.
						LandF = "";
						while (st.hasMoreTokens())
						{	String tknNew = st.nextToken();
							if (tknNew.startsWith("//")) break;
							LandF = tknNew;
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			// Reading stops at the first failure. Fields set by earlier lines keep their values.
			System.out.println(Utilities80.getErrMessage(e));

		} catch (NumberFormatException nfe) {
			System.out.println(Utilities80.getErrMessage(nfe));

		} finally {
			// A failure while closing goes to Utilities80.abend instead of being printed like a
			// read error.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Utilities80.abend(e);
				}
				in = null;
			}
		}

		//コマンド
		if (srcPath != null)  currentSrc = new File(srcPath);		//起動時指定

		// Shows the final source path, after the srcPath override.
		System.out.println("-SRC : " +  currentSrc.getPath());
	}
}
