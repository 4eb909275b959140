/*
 * Turns an 8-bit mono wave file into a text list of cycle lengths, written after a first line that
 * holds the sample rate. The public execute opens the file through WaveInputStream, which applies
 * the optional low-pass and high-pass filters, and passes the stream to the private execute. That
 * method splits the samples at 128 into cycles and measures each cycle's length and peak-to-peak
 * swing. It then labels each cycle blank, noiz, M, S or warning and writes the label and the
 * length. Too many disturbed cycles end the conversion with an Exception80.
 */
package hal8999.lib.tapeImage;

import hal8999.util.Exception80;
import hal8999.util.Utilities80;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * wavからfskデータに逆変換する。
 */
public final class Wav2Fsk
{
	private static final String VERSION = "Wav2Fsk : Version 6.b.0";
	public static final String getVersion(){ return VERSION; }

	private static final String ErrAt = "Wav2Fsk";
	private static final String Err01 = "No Data";
	private static final String Err30 = "Too Many Bad Data";

	public static String execute(BufferedWriter out, File ff, int noizy, boolean base, boolean inv, boolean level)
		throws Exception80 
	{	if (ff.length() == 0) throw new Exception80(ErrAt, Err01, ff);

		// An empty file is refused before any stream is opened. I/O and header failures are
		// rethrown as Exception80 carrying the file, and the stream is closed in finally either
		// way.
		WaveInputStream wis = null;
		try 
		{	wis = new WaveInputStream(new BufferedInputStream(new FileInputStream(ff)), noizy, base);
			return execute(out, wis, inv, level);
		} catch (IOException t) {
			throw new Exception80(ErrAt, t);
		} catch (Exception80 e) {
			throw new Exception80(e, ff);
		} finally  {
			if (wis != null) {
				try {
					wis.close();
				} catch (IOException e) {
					Utilities80.abend(e);
				}
				wis = null;
			}
		}
	}
	/**
	 * Reads cycles until the stream ends, writing one label and length per line. Suspicious cycles
	 * are also echoed to the console with their line number. Returns null on success.
	 */
	private static String execute(BufferedWriter out, WaveInputStream wis, boolean inv, boolean level)
	    throws IOException, Exception80
	{	System.out.print("\n");
		// A blank, noiz or warning cycle only sets isBad; the next M or S then counts one bad, so
		// a run of disturbances counts once. bad goes back to 0 only when good reaches exactly 20
		// clean M/S cycles in a row, and reaching 500 ends the run.
		int badMax = 500;				//悪い波形の上限
		int badReset = 20;			//連続良いデータ ⇒ 悪い判定をクリア
		int bad = 0;					//不正データ数
		int good = 0;					//良いデータ数 -> クリア
		boolean isBad = false;		//不正データ

		int sampleRate = wis.getSampleRate();
		System.out.println(sampleRate + "Hz");
		out.write(sampleRate + "\n");

		// This is the smallest peak-to-peak swing taken as signal. level halves it, so weaker
		// swings still count.
		int low = level ? 12 : 24;	//無音域の上限:(波高値幅)

		//noizyの範囲
		int half	= Math.round(sampleRate / (float)4410);

		//フォーマットの範囲
		int M = Math.round(sampleRate / (float)1620);
		// The length limits in samples scale with the rate. At 44100 Hz, half = 10, M = 27 and S =
		// 49, so a cycle of 10 to 26 samples is M, 27 to 48 is S, under 10 is noiz and 49 or more
		// is warning.
		int S = Math.round(sampleRate / (float)900);

		//サンプリング系
		int hi  = 0;							//集計バッファ
		int lo  = 0;							//集計バッファ
		int hiAmp = 0;							//波高値(+)
		// The peak trackers start at opposite extremes so that the first sample sets them.
		int loAmp = 255;						//波高値(-)
		int wav = 0;							//一時退避
		// Starts at 1 for the sample-rate line, so each number printed to the console matches the
		// cycle's line in out.
		int line = 1;
		long totalSamples = 0L;				//標本数
		while(true)
		{	//inverted
			// With inv, a cycle is a run of high samples and then low ones, ending at the first
			// high sample after lows. Without inv it is low and then high, ending at the first low
			// sample after highs. The sample that ends the loop is not counted here.
			if (inv) {
				while ((wav = wis.read()) != -1)
				{	//low-high判定
					if (wav > 128)
					{	if (lo > 0) 
						 break;					//ループE>
						hi++;						//集計
						if (wav > hiAmp)  hiAmp = wav;		//波高
					} 
					else
					{	lo++;						//集計
						if (wav < loAmp)  loAmp = wav;		//波高
					}
				}
			} 
			else
			{	while ((wav = wis.read()) != -1)
				{	//low-high判定
					if (wav > 128)
					{	hi++;						//集計
						if (wav > hiAmp)  hiAmp = wav;		//波高
					} 
					else
					{	if (hi > 0)
						 break;					//ループE>
						lo++;						//集計
						if (wav < loAmp)  loAmp = wav;		//波高
					}
				}
			}


			//終了
			if (wav == -1) 
			{	int x = hi + lo;
				// At the end of the stream, a partial cycle is written as skip and not classified.
				if (x > 0) out.write("skip" + "	" + x + "\n");
				break;
			}

			//line
			int x = hi + lo;
			line++;

			//total
			totalSamples += x;

			//-----------------------------------------------------------------
			//波形
			//-----------------------------------------------------------------
			//無音域
			boolean isLow = (hiAmp - loAmp) < low;
			// This test comes first, so a flat segment is blank whatever its length.
			if (isLow)
			{	out.write("blank" + "	" + x + "\n");
				System.out.println(line + "	" + "blank" + "	" + x);
				isBad = true;			//不正データ
			} 

			//noiz
			else if (x < half)
			{	out.write("noiz" + "	" + x + "\n");
				System.out.println(line + "	" + "noiz" + "	" + x);
				isBad = true;			//不正データ
			}

			//M
			else if (x < M)
			{	out.write("M" + "	" + x + "\n");
				// A good cycle right after a disturbance is what counts as bad, and the good
				// streak starts again.
				if (isBad)
				{
					bad++;
					good = 0;
					if (bad == badMax) {
						System.out.println("ERROR !");
						System.out.println(totalSamples + "sample");
						throw new Exception80(ErrAt, Err30, "(" + badMax + "over)");
					}
					isBad = false;
				} else {
					good++;
					// Only the exact 20th clean cycle clears bad. Clean cycles after that change
					// nothing.
					if (good == badReset) bad = 0;
				}
			}
			//S
			else if (x < S)
			{	out.write("S" + "	" + x + "\n");
				if (isBad)
				{
					bad++;
					good = 0;
					if (bad == badMax) {
						System.out.println("ERROR !");
						System.out.println(totalSamples + "sample");
						throw new Exception80(ErrAt, Err30, "(" + badMax + "over)");
					}
					isBad = false;
				} else {
					good++;
					if (good == badReset) bad = 0;
				}
			}
			//warning
			else
			{	out.write("warning" + "	" + x + "\n");
				System.out.println(line + "	" + "warning" + "	" + x);
				isBad = true;			//不正データ
			}

			//集計:区切りとなった標本を次の区間に含める
			hi = 0;
			lo = 0;
			hiAmp = 0;
			loAmp = 255;
			if (inv) {
				hi++;
				if (wav > hiAmp)  hiAmp = wav;		//波高
			} else {
				lo++;						//集計
				if (wav < loAmp)  loAmp = wav;		//波高
			}
		}
		System.out.println("=========================================== " + "[OK]");
		return null;
	}

	private Wav2Fsk() { }

}
