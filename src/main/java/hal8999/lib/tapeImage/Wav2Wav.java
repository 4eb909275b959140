/*
 * Streams a wave file's data samples through WaveInputStream's low-pass filter, and its high-pass
 * filter when base is set, to out, one byte per sample. The header is consumed by WaveInputStream
 * and not copied, so out receives only the filtered sample bytes. The return value is the sample
 * rate as text, such as "[44100Hz]".
 */
package hal8999.lib.tapeImage;

import hal8999.util.Exception80;
import hal8999.util.Utilities80;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * wavデータをワンデータ化。
 */
public final class Wav2Wav
{
	private static final String VERSION = "Wav2Wav : Version 6.b.0";
	public static final String getVersion(){ return VERSION; }

	private static final String ErrAt = "Wav2Wav";

	/*
	 * 電圧の平均化(ローパス、必要ならハイパス)したwavを出力
	 */
	public static String execute(BufferedOutputStream out, File ff, int noizy, boolean base)
		throws Exception80 
	{	WaveInputStream wis = null;
		try 
		{	wis = new WaveInputStream(new BufferedInputStream(new FileInputStream(ff)), noizy, base);
			int w = 0;
			while ((w = wis.read()) > -1) out.write(w);
			return "[" + wis.getSampleRate() + "Hz]";
		} catch (IOException e) {
			// Both I/O errors and header errors are rethrown with the file attached.
			throw new Exception80(ErrAt, e, ff);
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

	private Wav2Wav() { }

}
