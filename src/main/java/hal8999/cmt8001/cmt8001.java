/*
 * Command-line entry point for the converter. main parses options and file names, then either runs
 * one batch conversion and exits, or opens the Swing window. A WAV can be filtered into a new WAV
 * (wav2wav), or turned into an FSK text file that fsk2cmt then converts to CMT, CAS and log files.
 * Each step prints a header on stdout with its version, source and output names, followed by a
 * result on the same line. Exception80 failures are printed as [ERROR] with their message.
 */
package hal8999.cmt8001;

import hal8999.lib.tapeImage.CasFile;
import hal8999.lib.tapeImage.Cassette;
import hal8999.lib.tapeImage.CmtFile;
import hal8999.lib.tapeImage.Fsk2Cmt;
import hal8999.lib.tapeImage.Wav2Fsk;
import hal8999.lib.tapeImage.Wav2Wav;
import hal8999.util.Exception80;
import hal8999.util.SoundUtil80;
import hal8999.util.Utilities80;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class cmt8001 {

	// バージョン
	public static final String TITLE     = "cmt8001 - PC-8001 CassetteTape Reader";

	public static final String VERSION = "Release 6b2 (Ver.6.b.1)";

	public static final String COPYRIGHT = "Copyright (c)1998-2011 Takumi Kawabata";


	/**
	 * バージョン出力
	 */
	private static void showVersion(final boolean printFL) {
      Utilities80.showJavaVersion();
		System.out.println("+----------------------------------------------+");
		System.out.println("|    " + TITLE + "     |");
      System.out.println("|           " + VERSION + "            |");
		// Component versions are listed only when -version is given.
		if (printFL) {
			System.out.println("|           + " + Wav2Wav.getVersion() + "          |");
			System.out.println("|           + " + Wav2Fsk.getVersion() + "          |");
			printVersionList(Fsk2Cmt.getVerList());
		}
      System.out.println("|    " + COPYRIGHT + "    |");
		System.out.println("+----------------------------------------------+");
		return;
	}

   /**
    * Marks the first entry with "+" and indents the rest, so the array needs at least one element.
    */
   private static void printVersionList(String[] ver) {
      System.out.println("|           + " + ver[0] + "          |");
      for (int i=1; i<ver.length; i++) {
			System.out.println("|             " + ver[i] + "          |");
      }
   }

   /**
	 * エントリポイント
	 */
	public static void main(String[] args) {
		// Sends error output to stdout so it interleaves in order with the progress lines.
		System.setErr(System.out);

		// "-"で始まるものはOption　それ以外は".cfg"を含めばCFG、それ以外はWAV
		boolean ver = false;
		boolean batch = false;
		boolean help = false;
      int lpf = 1;
      boolean hpf = false;
      boolean inv = false;
      boolean low = false;
		boolean w2w = false;
		String fsk = "";
		File wav = null;
		File cfg = new File("cmt8001.cfg");

		// -version and -help leave batch mode off, but any other dash option, unknown ones
		// included, turns batch mode on. A later file argument replaces an earlier one.
		for (int i=0; i<args.length; i++) {
			if (args[i].startsWith("-")) {
				if (args[i].equals("-version")) {
					ver = true;
				} else if (args[i].equals("-help")) {
					help = true;
				} else {
					batch = true;
					if (args[i].equals("-w2w")) {
						w2w = true;
					} else if (args[i].equals("-lpf=0")) {
						lpf = 0;
					} else if (args[i].equals("-lpf=1")) {
						lpf = 1;
					} else if (args[i].equals("-lpf=2")) {
						lpf = 2;
					} else if (args[i].equals("-hpf")) {
						hpf = true;
					} else if (args[i].equals("-inv")) {
						inv = true;
					} else if (args[i].equals("-low")) {
						low = true;
					} else if (args[i].startsWith("-fsk=")) {
						fsk = args[i].substring(5);
               } else {
						System.out.println(args[i] + " : Unknown Option");
               }
				}
			} else {
				try {
					String s = args[i].toLowerCase();
					// The test matches ".cfg" anywhere after the first character: "tape.cfg" gives
					// index 4 and is read as config, while ".cfg" alone gives 0 and is treated as
					// a WAV.
					if (s.lastIndexOf(".cfg") > 0) {
						cfg = new File(args[i]);
                  } else {
						wav = new File(args[i]);
						// The canonical path gives a bare name like "a.wav" a parent, which
						// printSrcName needs for its DIR line.
						wav = new File(wav.getCanonicalPath());
					}
				} catch (IOException e) {
					Utilities80.abend(e);
				}
			}
		}
		// A batch option with no file falls back to help, so wav is non-null in the batch branch
		// below.
		if (batch && (wav == null)) {
			help = true;
		}
		showVersion(ver);
		if (ver || help) {
			System.exit(1);
      }

		if (batch) {
			String fname = wav.getPath();
			String lcName = fname.toLowerCase();
			// ".wav" may appear anywhere after the first character, but ".fsk" must be the suffix.
			// -w2w applies only to WAVs, and an .fsk input always goes through fsk2cmt.
			if (lcName.lastIndexOf(".wav") > 0) {
				if (w2w) {
					execute(wav, lpf, hpf);
				} else {
					execute(wav, 1, lpf, hpf, inv, low, fsk);
				}
			} else if (lcName.endsWith(".fsk")) {
				// Mode 0 skips the WAV to FSK step and reads the input as FSK text.
				execute(wav, 0, lpf, hpf, inv, low, fsk);
			} else {
				System.out.println("Unknown Suffix : " + fname);
			}
			System.exit(0);
		}

		// GUI起動
		cmt8001GUI gui = new cmt8001GUI(new cmt8001cfg(cfg, (wav != null) ? wav.getPath() : null));
		gui.setVisible(true);

	}

	/**
	 * WAVファイルを直接変換
	 */
	public static void execute(File wav, int lpf, boolean hpf) {
		// The output name is the input path with its suffix changed to ".mod.wav", so it sits
		// beside the source.
		try {
			String fname = wav.getPath();
			File mod = new File(Utilities80.changeSuffix(fname, ".mod.wav"));
			printHeader(Wav2Wav.getVersion(), mod, wav);
			printResult(wav2wav(mod, wav, lpf, hpf));
		} catch (Exception80 e) {
			printResult(e);
		}
	}

	/**
	 * WAVファイルを直接変換
	 */
	public static void execute(File wav, int mode, int lpf,
      boolean hpf, boolean inv, boolean low, String fsk) {
		try {
			String fname = wav.getPath();
			// Mode 1 first writes an .fsk beside the WAV and then continues with that file as the
			// FSK input. Any other mode treats wav itself as FSK.
			if (mode == 1) {
				File wfsk = new File(Utilities80.changeSuffix(fname, ".fsk"));
				printHeader(Wav2Fsk.getVersion(), wfsk, wav);
            printResult(wav2fsk(wfsk, wav, lpf, hpf, inv, low));
				wav = wfsk;
			}
			// All names derive from the original fname. fsk2cmt takes them in reverse order: log,
			// cas, then cmt.
			File files[] = {new File(Utilities80.changeSuffix(fname, ".cmt")),
         	new File(Utilities80.changeSuffix(fname, ".cas")),
				new File(Utilities80.changeSuffix(fname, ".log"))};
			printHeader(Fsk2Cmt.getVersion(), files, wav);
			printResult(fsk2cmt(files[2], files[1], files[0], false, wav, fsk));
		} catch (Exception80 e) {
			printResult(e);
		}
	}


	//===============================================================
	// WAV→MOD.WAV
	//===============================================================
	private static String wav2wav(File mod, File wav, int lpf, boolean hpf) throws Exception80 {
		// A header is written first and patched once the stream is closed. The patch runs only
		// when Wav2Wav returned a message, since msg stays null if it threw.
		BufferedOutputStream out = null;
		String msg = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(mod, false));
			SoundUtil80.writeHeader(out);
			msg = Wav2Wav.execute(out, wav, lpf, hpf);
			return msg;
		} catch (IOException e) {
			throw new Exception80("cmt8001", e);
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					Utilities80.abend(e);
				}
				if (msg != null) {
					// The text between index 1 and the first "H" must be a decimal integer. For
					// example, "[12345H..." passes 12345. Any other shape makes parseInt throw.
					SoundUtil80.correctHeader(mod, Integer.parseInt(
						msg.substring(1, msg.indexOf("H"))));
				}
			}
		}
	}

	//===============================================================
	// WAV→FSK
	//===============================================================
	private static String wav2fsk(File wfsk, File wav, int lpf, boolean hpf,
      boolean inv, boolean low)throws Exception80 {
		BufferedWriter out = null;
		try {
			// FileOutputStream with false overwrites any existing .fsk.
			out = new BufferedWriter(new OutputStreamWriter(
         	new FileOutputStream(wfsk, false)));
         return Wav2Fsk.execute(out, wav, lpf, hpf, inv, low);
      } catch (IOException e) {
			throw new Exception80("cmt8001", e);
      } finally {
   		if (out != null) {
               try {
               	out.flush();
                  out.close();
               } catch (IOException e) {
                         Utilities80.abend(e);
   			 }
          }
      }
   }

		//===============================================================
	// FSK→CMT,CAS
	//===============================================================
	private static String fsk2cmt(File log, File cas, File cmt, boolean headOFF,
			File wav, String ofsk) throws Exception80 {
		// msg keeps the failure text so the finally block can record it in the cassette and the
		// log before the exception propagates. On success it stays null.
		BufferedWriter wrt = null;
		Cassette cdr = null;
		String msg = null;
		try {
			if (log != null) {
				wrt = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(log, false)));
			}
			// カセット設定
			cdr = new Cassette();
			writeTitle(cdr, Fsk2Cmt.getVersion(), cas, cmt, headOFF, wav);
			return Fsk2Cmt.execute(cdr, wrt, true, wav, ofsk);
		} catch (IOException e) {
			Exception80 e80 = new Exception80("cmt8001",e);
			msg = e80.getMessage();
			throw e80;
		} catch (Exception80 e) {
			msg = e.getMessage();
			throw e;
		} finally {
			if (cdr != null) {
				// The output files are built even after a failure, and the error is then written
				// into the cassette first.
				cdr.close();
				// CMTファイル作成
				if (msg != null) {
					cdr.writeERROR(msg);
				}
				if (cmt != null) {
					CmtFile.createCmtFile(cmt, cdr);
				}
				if (cas != null) {
					// With headOFF the CAS gets null instead of the CMT file.
					CasFile.createCasFile(cas, cdr, (headOFF ? null : cmt), null);
				}
			}
			if (wrt != null) {
				try {
					if (msg != null) {
						wrt.write(msg + "\n");
					}
					wrt.flush();
					wrt.close();
				} catch (IOException e) {
					Utilities80.abend(e);
				}

			}
		}
	}

	private static void writeTitle(Cassette cdr, String ver, File cas,
			File cmt, boolean headOFF, File wav) {
		// Without a CAS target no label or title is written.
		if (cas == null) return;
		cdr.writeLABEL(ver);
		writeTitle(cdr, cas, cmt, headOFF, wav);
	}

	private static void writeTitle(Cassette cdr, String[] ver, File cas,
			File cmt, boolean headOFF, File wav) {
		if (cas == null) return;
		cdr.writeLABEL(ver[0]);
		writeTitle(cdr, cas, cmt, headOFF, wav);
	}

	/**
	 * For wav "t.fsk", cmt "t.cmt" and cas "t.cas", the label is "t.fsk > t.cmt, t.cas" and the
	 * title is "t.cmt, t.cas". Without a cmt file, only the CAS name is used.
	 */
	private static void writeTitle(Cassette cdr, File cas,
			File cmt, boolean headOFF, File wav) {
		String obj;
		String src;
		if (headOFF || cmt==null) {
			src = wav.getName();
			obj = cas.getName();
			cdr.writeLABEL(src +" > "+ obj);
			cdr.writeTITLE(src);
		} else {
			src = wav.getName();
			obj = cmt.getName() +", "+ cas.getName();
			cdr.writeLABEL(src +" > "+ obj);
			cdr.writeTITLE(obj);
		}
	}

	private static void printHeader(String ver, File wav) {
		printVersion(ver);
		printSrcName(wav);
	}

	private static void printHeader(String ver, File mod, File wav) {
		printVersion(ver);
		printSrcName(wav);
		printObjName(mod);
	}

	private static void printHeader(String ver, File[] cmt, File wav) {
		printVersion(ver);
		printSrcName(wav);
		printObjName(cmt);
	}

	private static void printHeader(String[] ver, File wav) {
		printVersion(ver);
		printSrcName(wav);
	}

	private static void printHeader(String[] ver, File mod, File wav) {
		printVersion(ver);
		printSrcName(wav);
		printObjName(mod);
	}

	private static void printHeader(String[] ver, File[] cmt, File wav) {
		printVersion(ver);
		printSrcName(wav);
		printObjName(cmt);
	}

	private static void printVersion(String ver) {
		System.out.println("# " + ver);
	}

	private static void printVersion(String[] ver) {
		System.out.println("# " + ver[0]);
	}

	private static void printSrcName(File wav) {
		// Neither branch ends the SRC line, so printObjName starts with "\n" and printResult can
		// append to that line. A file needs a parent directory for the DIR line.
		if (wav.isDirectory()) {
			System.out.print("#     SRC : ");
			System.out.print(wav.getPath());
			System.out.print("<Dir>");
		} else {
			System.out.print("#     DIR : ");
			System.out.println(wav.getParentFile().getAbsolutePath());
			System.out.print("#     SRC : ");
			System.out.print(wav.getName());
		}
		return;
	}

	private static void printObjName(File cmt) {
		System.out.print("\n#     OBJ : ");
		System.out.print(cmt.getName());
		if (cmt.isDirectory()) {
			System.out.print("<Dir>");
		}
		return;
	}

	/**
	 * Null entries are skipped and names are joined with ", ". If every entry is null, the line
	 * shows "null".
	 */
	private static void printObjName(File[] cmt) {
		String tab = null;
		for (int i=0; i<cmt.length; i++) {
			if (cmt[i] != null) {
				if (tab==null) {
					tab = cmt[i].getName();
				} else {
					tab += ", "+ cmt[i].getName();
				}
				if (cmt[i].isDirectory()) {
					tab += "<Dir>";
				}
			}
		}
		System.out.print("\n#     OBJ : " + tab);
		return;
	}

	/**
	 * An empty message prints " [OK]" on the current line, and a message starting with "[" follows
	 * on that line. Any other text starts a new line and goes through blockquote with a tab. A
	 * null message prints nothing and leaves the line open.
	 */
	private static void printResult(String msg) {
		if (msg != null) {
			if (msg.equals("")) {
				System.out.println(" [OK]");
			} else if (msg.startsWith("[")) {
				System.out.print(" ");
				System.out.println(msg);
			} else {
				System.out.print("\n");
				System.out.println(Utilities80.blockquote(msg, "\t"));
			}
		}
	}

	private static void printResult(Exception e) {
		System.out.println(" [ERROR]");
		System.out.println(e.getMessage());
	}

	/**
	 * Only static methods are used, so the class is never instantiated.
	 */
	private cmt8001() {
	}
}
