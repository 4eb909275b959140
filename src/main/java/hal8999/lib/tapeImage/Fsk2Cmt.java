/*
 * Decodes an FSK transition log of a cassette signal into tape bytes, writing them through a
 * Cassette and an optional analysis log. The input's first line is the sampling rate; each later
 * line holds a tab-separated tag (M/m MARK, S/s SPACE, anything else blank) and a sample count.
 * The public execute parses the mode string, opens the reader and calls the private execute, then
 * closes the cassette and reader on every exit path. The private execute is a state machine that
 * loads a mode's timing, finds a lead-in and start bit, builds words into a block, and closes the
 * block on a long MARK run.
 */
package hal8999.lib.tapeImage;

import hal8999.util.Exception80;
import hal8999.util.Utilities80;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * CMTのFSK時限回路波形から論理データを拾い上げ、
 * TAPEイメージ及び信号解析ログを生成する.<br>
 *
 * @version 6.b.1
 */
public final class Fsk2Cmt {

    private static final String VERSION = "Fsk2Cmt : Version 6.b.1";

    /**
     * Built once when the class loads, so getVerList returns this same array on every call.
     */
    private static final String[] VERLIST = { VERSION ,
        CmtUtil.getVersion()
    };

    /** FSK論理波形復元エラーの際に表記する見出し */
    private static final String ErrAt = "Fsk2Cmt";

    /** ファイル内容が存在しない場合のエラーメッセージ */
    private static final String Err01 = "No Data";

    /** Err.30 */
    private static final String Err30 = "Error Bit/Data Found";

    /**
     * バージョン表記を返す.<br>
     * @return バージョン表記
     */
    public static final String getVersion() {
        return VERSION;
    }

    /**
     * クラスFsk2Cmt及びCmtUtilのバージョン表記を返す.<br>
     * @return バージョン表記配列：<br>
     *   [0] クラスFsk2Cmtのバージョン表記<br>
     *   [1] クラスCmtUtilのバージョン表記<br>
     */
    public static final String[] getVerList() {
        return VERLIST;
    }

    /**
     * 指定されたTransLogを、CmtFSK時限回路のバイナリ値と見なし、
     * TAPEイメージに変換する.<br>
     * @param cas Cassetteインスタンス
     * @param txtout Fsk2Cmtの結果のログ出力ライター
     * @param verbose 処理過程を標準出力に詳細表示する場合
     * @param logFile CMTバイナリTransLogファイル
     * @param fskMode FSKの復調モード文字列
     * @return 詳細表示の場合null、それ以外は空文字列
     * @throws Exception80 TAPEイメージを作成できない
     */
    public static String execute(
        final Cassette cas,
        final BufferedWriter txtout,
        final boolean verbose,
        final File logFile,
        final String fskMode
    ) throws Exception80 {

        // ログファイルが空の場合
        if (logFile.length() == 0) {
            // 異常を通知して終了
            throw new Exception80(ErrAt,Err01,logFile);
        }
        // mode[0] holds the index of the code that mode cycling returns to; mode[1..] hold one
        // byte per two hex digits of the mode string, with -1 in slots left unused.
        int[] mode = null;
        try {
            // 強制モードをintに変換
            String pat = fskMode;
            // An empty mode string becomes the single code 0xCD, which state -1 reads as 600 baud
            // without parity.
            if (pat.equals("")) { pat = "CD"; }
            // Each two-character code takes one slot after slot 0, and any ':' characters also
            // count toward the length; for "C0:D2" the length is 5, giving 3 slots.
            mode = new int[pat.length()/2 + 1];
            mode[0] = 1;
            for (int i=1 ; i < mode.length ; i++) {
                mode[i] = -1;
            }
            int idx = 1;
            while (true) {
                // プライオリティ指定が存在するか ":"　でチェック
                if (pat.startsWith(":")) {
                    mode[0] = idx;
                    pat = pat.substring(1);
                } else {
                    // The 0x prefix makes Integer.decode read the next two characters as
                    // hexadecimal, so a non-hex character raises NumberFormatException. Tracing
                    // "C0:D2" gives mode[1]=0xC0, then mode[0]=2, then mode[2]=0xD2.
                    mode[idx] =
                       Integer.decode("0x" + pat.substring(0,2)).intValue();
                    idx++;
                    if (pat.length() > 2) {
                        pat = pat.substring(2);
                    } else {
                        // This is the only exit: the loop ends once the last two-character code
                        // has been read.
                        break;
                    }
                }
            }

        } catch (NumberFormatException e) {
            throw new Exception80(ErrAt,e);
        }

        // ログファイルのフォルダを取得
        String dir = logFile.getParent();

        // ThinkMarkValues行作成
        String tmvHead =
            "*FSK\t" + logFile.getName() + "\t" +
            "-fsk=" + fskMode + "\t//";

        // トランスログを解析してファイル出力する
        String rc = "";
        // Declared outside the try so the finally block can close it.
        BufferedReader br  = null;
        try {

            // ログ読みとりインスタンスを設定
            br = new BufferedReader(
              new InputStreamReader(
              new FileInputStream(logFile)));

            // The reader's first line must be the sampling rate; decoding runs to end of input or
            // the first decode error.
            rc = Fsk2Cmt.execute(
                cas,
                txtout,
                verbose,
                br,
                mode,
                tmvHead,
                dir
            );

            // The EOF line is written only after decoding returns without an exception.
            Fsk2Cmt.write(txtout, "EOF(" + logFile.getPath() + ")\n");

        } catch (IOException e) {
            throw new Exception80(ErrAt,e,logFile);
        } catch (Exception80 e) {
            // The decoder's own error is wrapped again so that it also names the log file.
            throw new Exception80(e,logFile);
        } finally {
            // Runs on every exit path, before the reader is closed.
            cas.close();
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // A failure to close the reader goes to Utilities80.abend instead of being
                    // thrown out of the finally block.
                    Utilities80.abend(e);
                }
            }
        }
        // null in verbose mode, otherwise an empty string, as passed back from the private
        // execute.
        return rc;
    }

    /**
     * トランスログを解析し、TAPEファイルを生成し、
     * 指定されたログ出力ライターに解析内容を書き込む.<br>
     * @param cas Cassette
     * @param txtout 出力ライター
     * @param verbose 処理過程を標準出力に詳細表示する場合
     * @param br 処理対象ファイル読み取りインスタンス
     * @param mode FSK復調モードの配列
     * @param tmvHead hal8999ThinkMarkValuesトランスログヘッダー
     * @param dir 作成するファイルフォルダ
     * @return 詳細表示の場合null、それ以外は空文字列
     * @throws IOException 出力ライター関連のエラーが発生
     * @throws Exception80 TAPEイメージが作成できない
     */
    private static String execute(
        final Cassette cas,
        final BufferedWriter txtout,
        final boolean verbose,
        final BufferedReader br,
        final int[] mode,
        final String tmvHead,
        final String dir
    ) throws IOException, Exception80 {

        if (verbose) {
            System.out.print("\n");
        }

        // 誤り訂正実行を行う場合
        boolean correct = false;

		// 状態コード=FSK初期設定
		int state = -1;

		// ファイル行数
		int l_num = 1;

		// 処理中の変換モードインデックス
		int m_idx = 1;

		// パリティ有無
		int parity = 0;

		// 連続するSPACE数
		int spc1 = 0;
		// spc1 and mrk1 are the numbers of SPACE and MARK lines that make one bit. spc0 and mrk0
		// are the longer runs used for the lead-in check and the block terminator. All four are
		// set per speed in state -1.
		int spc0 = 0;
		// 連続するMARK数
		int mrk1 = 0;
		int mrk0 = 0;
		// USART設定
		int usart = 0;

		// 追加コード
		String hcode = "modified";

		// 累計サンプル数
		int r_num = 0;
		// ブロック開始行数
		int bStartLine = 0;
		// ブロック内データバイト数
		int dtnum = 0;

		// 無信号サンプル値
		int sNum = 0;
		// スペース保留サンプル値
		int spcNum = 0;
		// マーク保留サンプル値
		int mrkNum = 0;
		// パリティ判定(-1:未判定, 0:偶数, 1:奇数, -2:不定)
		int oep = 0;

		// 追加コード設定あり
		boolean hcodeOnly = false;

		// Startを検出可能か
		boolean stflag = false;

		// MARK間のSPACEカウンタ
		int mrksum = 0;

		// ブロック先頭データ保持バッファ
		int[] ecode = CmtUtil.getBuffer();
		// バッファ格納数
		int hct = 0;

		// Keeps the last line read so that error messages can quote it; it is null after end of
		// input.
		String s = "";

		// Malformed lines raise NumberFormatException or NoSuchElementException, which are caught
		// at the end and reported with the line number.
		try {

			// 先頭行を取得
			s = br.readLine();

			// 音声ファイルFormatサンプリングレート
			int samplingRate = Integer.parseInt(s);

			// Tag of the latest line, or a label such as "EOF" or "StopBit:0" that is put in error
			// text.
			String code = "";

			// States: -1 loads the next mode, 0 scans idle signal, 1 builds one word, 2 waits
			// after a stop bit, and 9 reports a framing error. Only states -1 and 0 leave the
			// switch and reach the idle scan below; states 1 and 2 restart this loop with continue
			// fsk.
			fsk:
			while (true) {

				// 今回発進したMARK数
				int mrkHit = 0;
				// 今回発進したSPACE数
				int spcHit = 0;

				// mrkHit and spcHit are declared inside this loop, so each continue fsk begins the
				// new state with no partial MARK or SPACE count.
				switch (state) {
				case -1 :

					// モード配列からFSKモードを指定
					parity = (mode[m_idx] & 0x10) == 0x10 ? 1 : 0;
					// Bits 0-1 of the mode byte pick the speed (0: 300 baud, 2: 1200 baud,
					// otherwise 600) and bit 4 adds a parity bit. For 0xCD, bits 0-1 equal 1 and
					// bit 4 is clear, which gives 600 baud without parity.
					int baud = 600 ;
					// Counts scale with bit time: 300 baud doubles and 1200 baud halves the 600
					// baud values. Every speed keeps mrk0 at four bit times of MARK.
					switch (mode[m_idx] & 0x03) {
						// N60
						case 0 :
							baud = 300 ;
							spc1 = 4;
							mrk1 = 8;
							spc0 = 96;
							mrk0 = 32;
							// usart is ORed with the parity result and passed to writeUSART when a
							// block ends.
							usart = 0x10;
							break;
						// h1200
						case 2 :
							baud = 1200 ;
							spc1 = 1;
							mrk1 = 2;
							spc0 = 24;
							mrk0 = 8;
							usart = 0x40;
							break;
						default :
							spc1 = 2;
							mrk1 = 4;
							spc0 = 48;
							mrk0 = 16;
							usart = 0x20;
					}

                    // FSKモード出力
                    Fsk2Cmt.write(txtout, "[" + m_idx + "] " +
						Integer.toString(baud) +
						(parity == 1 ? "baud <P>" : "baud") +
						"\n"
					);

					// 詳細モードを表示
					if (verbose) {
						System.out.println(
							"[" + m_idx + "] " +
							Integer.toString(baud) +
							(parity == 1 ? "baud <P>" : "baud")
						);
					}

					// 次モードが存在しない場合、最優先に復帰
					if ((++m_idx == mode.length) ||
						(mode[m_idx] == -1)
					) {
						// With mode "C0:D2", the first block uses 0xC0 and the second and every
						// later block use 0xD2, because mode[0] is 2. A reset to state 0 does not
						// advance the mode; only state -1, reached at start and after each block
						// terminator, does.
						m_idx = mode[0];
					}
					// Leaving the switch runs the idle scan with the new timing.
					break;

				case 0 :
					// 無信号区間の読み取りへ
					break;

				// pbit, spbit and bdata are reinitialised on each entry to this case, so every
				// word starts at bit 0.
				case 1 :
					// 一行読み取り状態

					// 論理1の出現数の偶奇
					int pbit = 0;
					// データビット数
					int spbit = 0;
					// データビット値
					int bdata = 0;

					// Each pass reads one line. continue keeps collecting the current bit; leaving
					// readBit with state still 1 means the line broke the frame, and the check
					// after the block throws.
					while (true) {

						readBit: {
							// ファイルの終端に達した場合
							if ((s = br.readLine()) == null) {
								// state stays 1, so end of input inside a word is reported as an
								// error.
								code = "EOF";
							} else {
								// 行数加算
								l_num++;
								// 分離
								StringTokenizer stk = new StringTokenizer(s,"\t");
								// ヘッダー
								code = stk.nextToken();
								// 連続サンプル数
								int count = Integer.parseInt(stk.nextToken());
								// 累計加算
								r_num += count;

								// Lower-case m and s tags count the same as M and S but mark an
								// INFO point. hcode gains ':' and the line number, and hcodeOnly
								// makes the next log entry append it; both are then reset to
								// "modified".
								if (code.equals("M") || code.equals("m")) {
									// 単一SPACEのノイズを除去
									if (correct && spcHit > 0 && mrk1 > 2 && spcHit == 1) {
										spcHit = 0;
									}

									// INFOラベルが設定されている場合
									if (code.equals("m")) {
										// ラベルフラグをセット
										hcodeOnly = true;
										// INFOコードを成形
										hcode = hcode + ":" + l_num;
									}
									// A MARK counts only while no SPACE is pending for the current
									// bit; otherwise the bit boundary is lost.
									if (spcHit <= 0) {
										// 1bit分のMARKが揃ったか
										if (++mrkHit != mrk1) {
											continue;
										}
										mrkHit = 0;
										// pbit toggles on each 1 bit. At the parity position it
										// therefore covers the eight data bits and, when the
										// parity bit is 1, that bit too.
										pbit ^= 1;
										// Data bits arrive least significant first; the log marks
										// bit 7 with ':'.
										if (spbit < 7) {
											Fsk2Cmt.write(txtout, "1");
											// BIT値設定
											bdata |= 1 << spbit;
											spbit++;
											continue;
										}
										if (spbit == 7) {
											Fsk2Cmt.write(txtout, "1:");
											bdata |= 0x80;
											spbit++;
											continue;
										}
										// When the first word of a block reaches its parity bit,
										// its pbit sets oep (0 even, 1 odd). A later word that
										// disagrees sets oep to -2, and -2 then never matches pbit
										// again, so it stays.
										if ((parity == 1) && (spbit == 8)) {
											if (oep == -1) {
												oep = pbit;
											} else if (pbit != oep) {
												oep = -2;
											}
											if (oep == 0) {
												Fsk2Cmt.write(txtout, "1E:");
											} else if (oep == 1) {
												Fsk2Cmt.write(txtout, "1O:");
											} else {
												Fsk2Cmt.write(txtout, "1-:");
											}
											bdata |= 0x100;
											spbit++;
											continue;
										}

										// STOPBITで1バイト確定
										int res = bdata & 0xff;

										// 該当行より起動開始
										if (dtnum == 0) {
											// TMVトランスログヘッダ準備
											cas.open( tmvHead +
												"\t" + bStartLine + "\t//" , dir, 0L );
											// The cassette block is opened on its first byte, with
											// bStartLine in the header. hct restarts so that ecode
											// holds this block's leading bytes for the note
											// written at close.
											hct = 0;
										}
										cas.write(res);

										// Bytes beyond the buffer's size are still written to the
										// cassette but are not kept in ecode.
										if (hct < ecode.length) { ecode[hct++] = res; }

										// log
										Fsk2Cmt.write(txtout,
											"1\t-> 0x" + Utilities80.toHex(res,1));

										// 処理バイト加算
										dtnum++;

										// A 1 in the stop position after 8 data bits (9 with
										// parity) completes the word. spcNum=0 so that state 2
										// starts with no SPACE pending.
										state = 2;
										spcNum = 0;
									} else if (dtnum == 0) {
										// SPACE保留中にMARKを検知
										writeBlockEND(txtout, verbose,
												"(S" + spcHit + "/M)\t-> pass", hcodeOnly, hcode,
												"\n | *\t[" + l_num + "\t"
												+ s + "\t" + r_num + "]", "Reset", dtnum
												);

										// Before a block's first byte, a misplaced MARK is treated
										// as a false start. The decoded bits are replayed to the
										// cassette as raw runs, and scanning resumes in state 0
										// with this MARK pending (mrkNum=1) and start detection
										// armed. Once a byte has been written, the same case
										// leaves state at 1 and throws.
										Fsk2Cmt.recCancelData(
											cas,
											bdata,
											spbit,
											spcHit,
											0,
											spc1,
											mrk1
										);

										// 追加情報初期化
										hcodeOnly = false;
										hcode = "modified";

										// 分析初期化
										state = 0;
										spcNum = 0;
										mrkNum = 1;
										stflag = true;
										mrksum = 0;
									}
								} else if (code.equals("S") || code.equals("s")) {
									// 誤り訂正
									if (correct && mrkHit > 0 && mrk1 > 2) {
										// 異物単一の場合
										if (mrkHit == 1) {
											mrkHit = 0;
										// 1bit分のMARKがmrk1-1分
										} else if (mrkHit == (mrk1-1)) {
											mrkHit = 0;
											if (spbit < 7) {
												// 補正出力
												Fsk2Cmt.write(txtout, "I");
												// BIT値設定
												bdata |= 1 << spbit;
											} else if (spbit == 7) {
												Fsk2Cmt.write(txtout, "I:");
												bdata |= 0x80;
											} else {
												if (parity == 0 || spbit != 8) {
													int res = bdata & 0xff;
													if (dtnum == 0) {
														cas.open( tmvHead +
															"\t" + bStartLine + "\t//" , dir, 0L );
														hct = 0;
													}
													cas.write(res);
													if (hct < ecode.length) { ecode[hct++] = res; }
													Fsk2Cmt.write(txtout,
														"I\t-> 0x" + Utilities80.toHex(res,1));
													dtnum++;
													state = 2;
													spcNum = 1;
													break readBit;
												}
												if (oep == -1) {
													oep = pbit;
												} else if (pbit != oep) {
													oep = -2;
												}
												if (oep == 0) {
													Fsk2Cmt.write(txtout, "IE:");
												} else if (oep == 1) {
													Fsk2Cmt.write(txtout, "IO:");
												} else {
													Fsk2Cmt.write(txtout, "I-:");
												}
												bdata |= 0x100;
											}
											oep++;
											spbit++;
										}
									}

									// INFOラベルが設定されている場合
									if (code.equals("s")) {
										// ラベルフラグをセット
										hcodeOnly = true;
										// INFOコードを成形
										hcode = hcode + ":" + l_num;
									}
									// Mirrors the MARK case: spc1 SPACE lines make a 0 bit, and a
									// SPACE while MARKs are pending breaks the bit.
									if (mrkHit <= 0) {
										// 1bit分のSPACEが揃ったか
										if (++spcHit != spc1) {
											continue;
										}
										spcHit = 0;
										if (spbit < 7) {
											Fsk2Cmt.write(txtout, "0");
											spbit++;
											continue;
										}
										if (spbit == 7) {
											Fsk2Cmt.write(txtout, "0:");
											spbit++;
											continue;
										}
										if ((parity == 1) && (spbit == 8)) {
											if (oep == -1) {
												oep = pbit;
											} else if (pbit != oep) {
												oep = -2;
											}
											if (oep == 0) {
												Fsk2Cmt.write(txtout, "0E:");
											} else if (oep == 1) {
												Fsk2Cmt.write(txtout, "0O:");
											} else {
												Fsk2Cmt.write(txtout, "0-:");
											}
											spbit++;
											continue;
										}
										// A 0 where the stop bit belongs. If the block has no
										// bytes yet and all eight data bits are 0, the word is
										// dropped as idle SPACE; otherwise it is a framing error.
										Fsk2Cmt.write(txtout, "0\t-> ");
										// 有意なデータビットが無い場合かつSTARTでもない
										if ((dtnum == 0) && ((bdata & 0xff) == 0)) {
											writeBlockEND(txtout, verbose,
													"pass", hcodeOnly, hcode,
													"\n | *\t[" + l_num + "\t"
													+ s + "\t" + r_num + "]", "Reset", dtnum
													);

											hcodeOnly = false;
											hcode = "modified";

											state = 0;
											// スペースが10+parityワード分
											spcNum = spc1 * 10;
											if (parity == 1) {
												spcNum += spc1;
											}
											stflag = false;
											// These SPACE lines also count toward mrksum, so the
											// next MARK can arm start detection if they reach
											// spc0.
											mrksum = spcNum;
										} else {
											// state stays 1, so the check below throws with this
											// label.
											code = "StopBit:0";
										}
									} else if (dtnum == 0) {
										// MARK保留中にSPACEを検知
										writeBlockEND(txtout, verbose,
												"(M" + mrkHit + "/S)\t-> pass", hcodeOnly, hcode,
												"\n | *\t[" + l_num + "\t"
												+ s + "\t" + r_num + "]", "Reset", dtnum
												);

										// The same false-start handling as the MARK case, with
										// this SPACE left pending (spcNum=1) and start detection
										// disarmed.
										Fsk2Cmt.recCancelData(
											cas,
											bdata,
											spbit,
											0,
											mrkHit,
											spc1,
											mrk1
										);

										// 追加情報初期化
										hcodeOnly = false;
										hcode = "modified";

										state = 0;
										spcNum = 1;
										mrkNum = 0;
										stflag = false;
										mrksum = 0;
									}
								} else if (dtnum == 0) {
									// MARK/SPACE以外を検知
									String info;
									if (spcHit > 0) {
										info = "(S" + spcHit + "/" + code + ")\t-> pass";
									} else if (mrkHit > 0) {
										info = "(M" + mrkHit + "/" + code + ")\t-> pass";
									} else {
										info = "(" + code + ")\t-> pass";
									}
									writeBlockEND(txtout, verbose,
											info, hcodeOnly, hcode,
											"\n | *\t[" + l_num + "\t"
											+ s + "\t" + r_num + "]", "Reset", dtnum
											);

									// Any other tag before the first byte also cancels the word,
									// and its sample count becomes pending blank time in sNum.
									Fsk2Cmt.recCancelData(
										cas,
										bdata,
										spbit,
										spcHit,
										mrkHit,
										spc1,
										mrk1
									);

									// 追加情報初期化
									hcodeOnly = false;
									hcode = "modified";

									state = 0;
									sNum = count;
									spcNum = 0;
									mrkNum = 0;
									stflag = false;
									mrksum = 0;
								}
							}
						}
						if (state == 1) {

							// The log section is closed before the exception so that the partial
							// block appears in the log.
							Fsk2Cmt.writeBlockEND(txtout, verbose,
								"*err*", hcodeOnly, hcode,
								null, "Error", dtnum
							);

							String offset = "Error : ";
							if (spcHit > 0) {
								offset += "[S(" + spcHit + ")/" + code + "]";
							} else if (mrkHit > 0) {
								offset += "[M(" + mrkHit + ")/" + code + "]";
							} else {
								offset += "[" + code + "]";
							}
							if (s == null) {
								offset += "\nLine(EOF)";
							} else {
								offset += "\nLine(" + l_num + ") : " + s;
								offset += "\nSample(" + r_num + ")";
							}
							throw new Exception80(Fsk2Cmt.ErrAt,Fsk2Cmt.Err30,offset);
						}
						// Applies the state chosen above through the outer switch.
						continue fsk;
					}

				// Entered after each stop bit. MARK lines here are idle time between words, mrk0
				// of them in a row end the block, and spc1 SPACE lines form the next start bit.
				case 2 :
					// STOPBIT後の状態
					if (correct && spcNum > 0) {
						if (hcodeOnly) {
							Fsk2Cmt.write(txtout, "\t" + hcode);
							hcodeOnly = false;
							hcode = "modified";
						}
						Fsk2Cmt.write(txtout, "\n | ");
						// INFOラベルが設定されている場合
						if (code.equals("s")) {
							// ラベルフラグをセット
							hcodeOnly = true;
							// INFOコードを成形
							hcode = hcode + ":" + l_num;
						}
						spcHit = 1;
						spcNum = 0;
					}
					while (true) {

						// ファイルの終端に達した場合
						if ((s = br.readLine()) == null) {

							// 最終ブロックを閉じる
							if (dtnum > 0) {
								// CmtUtil.getNote receives the block's first hct bytes and its
								// byte count.
								cas.close(CmtUtil.getNote(ecode,hct,dtnum));
							}

							// 最終BIT保留を記録
							if (spcHit > 0) {
								// Pending lines use the same weights as everywhere else: 4 per
								// SPACE line, 2 per MARK line. At 600 baud one bit is therefore
								// 2*4 = 4*2 = 8 units either way.
								cas.recSPACE( spcHit * 4 );
								writeSPACE(txtout, spcHit);
							} else if (mrkHit > 0) {
								cas.recMARK( mrkHit * 2 );
								writeMARK(txtout,mrkHit);
							}
							writeBlockEND(txtout, verbose,
								"\t-> EOF", hcodeOnly, hcode,
								null, "EOF", dtnum
							);
							break fsk;
						}

						// 行数加算
						l_num++;
						// 分離
						StringTokenizer stk = new StringTokenizer(s,"\t");
						// ヘッダー
						code = stk.nextToken();
						// 累計加算
						r_num += Integer.parseInt(stk.nextToken());

						if (code.equals("M") || code.equals("m")) {

							// SPACE保留がある場合
							if (spcHit > 0) {
								// A MARK after part of a start bit is a framing error.
								code = "StartBit:S(" + spcHit + ")/M";
								state = 9;
							} else {
								// INFOラベルが設定されている場合
								if (code.equals("m")) {
									// ラベルフラグをセット
									hcodeOnly = true;
									// INFOコードを成形
									hcode = hcode + ":" + l_num;
								}
								// ブロック終端のMARKが揃ったか
								if (++mrkHit != mrk0) {
									continue;
								}
								// Parity Check
								if (oep == 0) {
									cas.writeUSART( usart | 0x02 );
								} else if (oep == 1) {
									cas.writeUSART( usart | 0x01 );
								} else {
									cas.writeUSART( usart | 0x00 );
								}

								// ブロックをクローズ
								cas.close( CmtUtil.getNote(ecode,hct,dtnum) );

								writeMARK(txtout, mrk0);
								writeBlockEND(txtout, verbose,
									"\t-> block terminal", hcodeOnly, hcode,
									null, "END", dtnum
								);
								hcodeOnly = false;
								hcode = "modified";

								// state -1 loads the next mode before the next block. mrkNum=mrk0
								// hands the terminator's MARK lines to the idle scan, which
								// records them as a raw MARK run.
								state = -1;
								mrkNum = mrk0;
								stflag = false;
								mrksum = 0;
							}
						} else if (code.equals("S") || code.equals("s")) {
							// MARK保留がある場合
							if (mrkHit > 0) {
								// MARK lines between words only appear in the log; none are
								// recorded on the cassette here.
								writeMARK(txtout, mrkHit);
								mrkHit = 0;
								// INFOコードをドロップ
								if (hcodeOnly) {
									Fsk2Cmt.write(txtout, "\t" + hcode);
									hcodeOnly = false;
									hcode = "modified";
								}
							}
							// The first SPACE of a start bit begins a new log row.
							if (spcHit == 0) {
								Fsk2Cmt.write(txtout, "\n | ");
							}
							// INFOラベルが設定されている場合
							if (code.equals("s")) {
								// ラベルフラグをセット
								hcodeOnly = true;
								// INFOコードを成形
								hcode = hcode + ":" + l_num;
							}
							if (++spcHit != spc1) {
								continue;
							}
							// STARTBIT
							Fsk2Cmt.write(txtout, "0:");
							// A full start bit sends the next word of the same block into state 1.
							state = 1;
							mrkNum = 0;
						} else {
							// A tag that is neither MARK nor SPACE between words is a framing
							// error.
							state = 9;
						}

						if (state == 9) {

							if (mrkHit > 0) {
								writeMARK(txtout, mrkHit);
							}

							Fsk2Cmt.writeBlockEND(txtout, verbose,
									"*err*", hcodeOnly, hcode,
									null, "Error", dtnum
							);

							String offset = "Error : ";
							offset += "[" + code + "]";
							offset += "\nLine(" + l_num + ") : " + s;
							offset += "\nSample(" + r_num + ")";
							throw new Exception80(Fsk2Cmt.ErrAt,Fsk2Cmt.Err30,offset);
						}
						continue fsk;
					}

				// No code sets a state other than -1, 0, 1, 2 or 9, and state 9 throws in the same
				// pass that sets it.
				default :
					continue;
				}

				// 無信号区間を読み飛ばし、STARTBITを検出する
				int blank = 0;
				while (true) {

					// ファイルの終端に達した場合、保留事項を記録して終了
					if ((s = br.readLine()) == null) {
						// At end of input, only the first pending kind found (SPACE, then MARK,
						// then blank) is recorded before decoding stops.
						if (spcNum > 0) {
							cas.recSPACE( spcNum * 4);
							if (spcHit > 0) {
								writeSPACE(txtout, spcHit,hcodeOnly,hcode);
							}
							break fsk;
						}
						if (mrkNum > 0) {
							cas.recMARK( mrkNum * 2);
							if (mrkHit > 0) {
								writeMARK(txtout, mrkHit,hcodeOnly,hcode);
							}
							break fsk;
						}
						if (sNum > 0) {
							// Converts samples to units of 1/4800 second: for example, 22050
							// samples at 44100 Hz give 2400. The long cast keeps the product from
							// overflowing int.
							cas.recBLANK( (int) ((long) sNum * 4800 / samplingRate));
							if (blank > 0) {
								writeBLANK(txtout, blank,hcodeOnly,hcode);
							}
						}
						break fsk;
					}

					// 行数加算
					l_num++;
					// 分離
					StringTokenizer stk = new StringTokenizer(s,"\t");
					// ヘッダー
					code = stk.nextToken();
					// 連続サンプル数
					int count = Integer.parseInt(stk.nextToken());
					// 累計加算
					r_num += count;

					if (code.equals("M") || code.equals("m")) {
						// SPACE保留
						if (spcNum > 0) {
							cas.recSPACE( spcNum * 4);
							spcNum = 0;
							if (spcHit > 0) {
								writeSPACE(txtout, spcHit,hcodeOnly,hcode);
								hcodeOnly = false;
								hcode = "modified";
								spcHit = 0;
							}
						// 無信号保留
						} else if (sNum > 0) {
							cas.recBLANK( (int) ((long) sNum * 4800 / samplingRate));
							sNum = 0;
							if (blank > 0) {
								writeBLANK(txtout, blank,hcodeOnly,hcode);
								hcodeOnly = false;
								hcode = "modified";
								blank = 0;
							}
						}
						// INFOラベルが設定されている場合
						if (code.equals("m")) {
							// ラベルフラグをセット
							hcodeOnly = true;
							// INFOコードを成形
							hcode = hcode + ":" + l_num;
						}
						mrkHit++;
						mrkNum++;
						// && binds tighter than ||, so start detection is armed either by the
						// first MARK after at least spc0 SPACE lines or by spc0 MARK lines in a
						// row. At 600 baud both need 48.
						if (mrksum >= spc0 && mrkHit == 1 || mrkHit == spc0) {
							stflag = true;
						}
						// mrksum counts SPACE lines since the last MARK, so every MARK resets it.
						mrksum = 0;
					} else if (code.equals("S") || code.equals("s")) {
						// MARK保留
						if (mrkNum > 0) {
							cas.recMARK( mrkNum * 2);
							mrkNum = 0;
							if (mrkHit > 0) {
								writeMARK(txtout, mrkHit,hcodeOnly,hcode);
								hcodeOnly = false;
								hcode = "modified";
								mrkHit = 0;
							}
						// 無信号保留
						} else if (sNum > 0) {
							cas.recBLANK( (int) ((long) sNum * 4800 / samplingRate));
							sNum = 0;
							if (blank > 0) {
								writeBLANK(txtout, blank,hcodeOnly,hcode);
								hcodeOnly = false;
								hcode = "modified";
								blank = 0;
							}
						}
						// INFOラベルが設定されている場合
						if (code.equals("s")) {
							// ラベルフラグをセット
							hcodeOnly = true;
							// INFOコードを成形
							hcode = hcode + ":" + l_num;
						}
						spcHit++;
						spcNum++;
						mrksum++;
						// STARTBITを検出
						if (stflag && spcHit == spc1) {
							Fsk2Cmt.write(txtout, "[Start] ------------------------------------------\n");
							Fsk2Cmt.write(txtout, " | 0:");
							if (verbose) {
								System.out.println("Start ----------------------------------");
							}
							state = 1;
							dtnum = 0;
							bStartLine = l_num - spc1 - spc0;
							// oep=-1 marks parity as not yet seen for this block.
							oep = -1;
							// Ends the scan; the outer loop then runs state 1.
							break;
						}
					} else {
						// SPACE保留
						if (spcNum > 0) {
							cas.recSPACE( spcNum * 4);
							spcNum = 0;
							if (spcHit > 0) {
								writeSPACE(txtout, spcHit,hcodeOnly,hcode);
								hcodeOnly = false;
								hcode = "modified";
								spcHit = 0;
							}
						// MARK保留
						} else if (mrkNum > 0) {
							cas.recMARK( mrkNum * 2);
							mrkNum = 0;
							if (mrkHit > 0) {
								writeMARK(txtout, mrkHit,hcodeOnly,hcode);
								hcodeOnly = false;
								hcode = "modified";
								mrkHit = 0;
							}
						}
						blank += count;
						sNum += count;
						// Any other tag disarms start detection, so a start bit must follow a new
						// lead-in.
						stflag = false;
						mrksum = 0;
					}
				}
			}
		} catch (NumberFormatException e) {
			// Only a state above 0 gets its log section closed before the exception is thrown.
			if (state > 0) {
				writeBlockEND(txtout,verbose,
					"*err*",hcodeOnly,hcode,
					null,"Error",dtnum
				);
			}
			throw new Exception80(Fsk2Cmt.ErrAt,e, "Line(" + l_num + ") : " + s);
		} catch (NoSuchElementException e) {
			if (state > 0) {
				writeBlockEND(txtout,verbose,
					"*err*",hcodeOnly,hcode,
					null,"Error",dtnum
				);
			}
			throw new Exception80(Fsk2Cmt.ErrAt,e, "Line(" + l_num + ") : " + s);
		}

        if (verbose) {
            System.out.println("=========================================== [OK]");
        }

        return (verbose ? null : "");
    }

    /**
     * 無効な分析情報を記録する.<br>
     * @param cas Cassette
     * @param bdata　データビット
     * @param spbit data長
     * @param spcy　保留中のSPACE数
     * @param mrky　保留中のMARK数
     * @param spc1 1ビット分のSPACE数
     * @param mrk1 1ビット分のMARK数
     * @throws IOException 記録でエラーが発生
     */
    private static void recCancelData(
        final Cassette cas,
        int bdata,
        final int spbit,
        int spcy,
        int mrky,
        final int spc1,
        final int mrk1
    ) throws IOException {

        // Replays a cancelled word as raw signal. The start bit opens a SPACE run (k = spc1). Each
        // decoded bit, least significant first, extends the SPACE run k or the MARK run l, and a
        // change of kind records the finished run. Example at 600 baud: bits 1,0,1 with one SPACE
        // pending record SPACE 8, MARK 8, SPACE 8, MARK 8, SPACE 4.
        int k = spc1;
        int l = 0;
        for (int i=0 ; i < spbit ;i++) {
            if ((bdata & 0x01) == 0) {
                if (l > 0) {
                    cas.recMARK( l * 2 );
                    l = 0;
                }
                k += spc1;
            } else {
                if (k > 0) {
                    cas.recSPACE( k * 4 );
                    k = 0;
                }
                l += mrk1;
            }
            bdata = bdata >>> 1;
        }
        // A pending partial bit of the same kind as the last run is added to that run; one of the
        // other kind is recorded after it.
        if (k > 0) {
            cas.recSPACE( (k + spcy) * 4 );
            spcy = 0;
        } else if (l > 0) {
            cas.recMARK( (l + mrky) * 2 );
            mrky = 0;
        }
        if (spcy > 0) {
            cas.recSPACE( spcy * 4 );
        } else if (mrky > 0) {
            cas.recMARK( mrky * 2);
        }
    }

    /**
     * ログ出力する.<br>
     * @param txtout ライター
     * @param s 出力文字列
     * @throws IOException エラーが発生
     */
    private final static void write(
        final BufferedWriter txtout,
        final String s
    ) throws IOException {
        // A null writer turns log output off; each log helper below checks the same way.
        if (txtout == null) { return; }
        txtout.write(s);
    }

    /**
     * スペーススコアをログ出力する.<br>
     * @param txtout ライター
     * @param spcy スコア
     * @param hcodeOnly 追加コードを出力するか
     * @param hcode 追加コード
     * @throws IOException エラーが発生
     */
    private final static void writeSPACE(
        final BufferedWriter txtout,
        int spcy,
		final boolean hcodeOnly,
		final String hcode
    ) throws IOException {
        if (txtout == null) { return; }
		// Own-line form, used by the idle scan and tagged with the INFO code when one is set.
		String s = "skip\tSPACE(" + spcy + ")";
        if (hcodeOnly) { s += "\t" + hcode; }
		s += "\n";
		txtout.write(s);
    }

    /**
     * スペーススコアを詳細出力する.<br>
     * @param txtout ライター
     * @param spcy スコア
     * @throws IOException エラーが発生
     */
    private final static void writeSPACE(
        final BufferedWriter txtout,
        int spcy
    ) throws IOException {
        if (txtout == null) { return; }
		// Inline form, appended without a newline to the current row of a block.
		txtout.write("\t| skip SPACE(" + spcy + ")");
	}

    /**
     * マークスコアを詳細出力する.<br>
     * @param txtout ライター
     * @param mrky スコア
     * @param hcodeOnly 追加コードを出力するか
     * @param hcode 追加コード
     * @throws IOException エラーが発生
     */
    private final static void writeMARK(
        final BufferedWriter txtout,
        int mrky,
		final boolean hcodeOnly,
		final String hcode
    ) throws IOException {
        if (txtout == null) { return; }
		String s = "skip\tMARK(" + mrky + ")";
        if (hcodeOnly) { s += "\t" + hcode; }
		s += "\n";
		txtout.write(s);
    }

	/**
	 * マークスコアを詳細出力する.<br>
	 * @param txtout ライター
	 * @param mrky スコア
	 * @throws IOException ファイル出力エラーが発生
	 */
	private final static void writeMARK(
		final BufferedWriter txtout,
		int mrky
	) throws IOException {
		if (txtout == null) { return; }
		txtout.write("\t| skip MARK(" + mrky + ")");
	}

	/**
	 * ブランクスコアを詳細出力する.<br>
	 * @param txtout ライター
	 * @param bk スコア
	 * @param hcodeOnly 追加コードを出力するか
	 * @param hcode 追加コード
	 * @throws IOException ファイル出力エラーが発生
	 */
	private final static void writeBLANK(
		final BufferedWriter txtout,
		int bk,
		final boolean hcodeOnly,
		final String hcode
	) throws IOException {
		if (txtout == null) { return; }
		String s = "skip\tblank,etc...(" + bk + ")";
        if (hcodeOnly) { s += "\t" + hcode; }
		s += "\n";
		txtout.write(s);
    }

	/**
	 * ブロック終端を詳細出力する.<br>
	 * @param txtout ライター
	 * @param verbose 詳細出力するか
	 * @param text　テキスト
	 * @param hcodeOnly 追加コードを出力するか
	 * @param hcode 追加コード
	 * @param extra 追加出力文字列(nullの場合は出力しない)
	 * @param t 終端ラベル
	 * @param dt 処理バイト数
	 * @throws IOException ファイル出力エラーが発生
	 */
    private final static void writeBlockEND(
        final BufferedWriter txtout,
        final boolean verbose,
        final String text,
		final boolean hcodeOnly,
		final String hcode,
		final String extra,
		final String t,
		final int dt
    ) throws IOException {

        // Returns early only when there is neither a writer nor verbose output.
        if ((txtout == null) && (verbose == false)) { return; }
        String endMARK = "+---------------------------------";

        if (txtout != null) {
            txtout.write(text);
            if (hcodeOnly) {txtout.write("\t" + hcode);}
            if (extra != null) {txtout.write(extra);}
            txtout.write("\n");
            // Pads the rule so that labels up to five characters end in the same column: "END"
            // gets 2 extra dashes and "Reset" none. Padding happens only when a writer is present,
            // so the console line uses the unpadded rule when txtout is null.
            for (int i=0 ; i < 5-t.length(); i++) {
                endMARK += "-";
            }
            txtout.write(" " + endMARK + "------- [" + t + "]\n");
        }
        if (verbose) {
            // The byte count is printed only when the block produced data.
            if (dt > 0) {
                System.out.println(
                    "| " + dt + " byte"
                );
            }
            System.out.println(endMARK + " " + t);
        }

    }

    /**
     * No Constructor (こんすとらくた無効)
     */
    private Fsk2Cmt() {
        super();
    }

}
