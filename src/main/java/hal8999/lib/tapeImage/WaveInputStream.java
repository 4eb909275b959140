/*
 * Parses a RIFF/WAVE header from the wrapped stream, then returns the data chunk's 8-bit mono PCM
 * samples one at a time through read(). Each sample passes through a moving-average low-pass
 * filter. When base is set, it also passes a high-pass stage that subtracts a wider moving average
 * from a delayed sample. The header must be parsed before the filters are sized, because both
 * window widths come from the sample rate. read() stops at the data chunk's declared length or at
 * the end of input, whichever comes first.
 */
package hal8999.lib.tapeImage;

import hal8999.util.Exception80;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * simple wave input stream
 * accepts only PCM, Ch=1, Bits=8
 * 
 */
public final class WaveInputStream extends InputStream
{
	//disk
	private BufferedInputStream wav;

	//wav
	private int		SampleRate;			//サンプリング・レート
	/**
	 * Holds the declared byte size of the data chunk. With 8-bit mono data this equals the number
	 * of samples.
	 */
	private long	SampleLength;		//サンプル数
	private long	SampleIndex;		//サンプル数(current)

	//LPF
	private int[]	pool;
	/**
	 * pool is a circular window of the last poolLen raw samples. poolSum is kept equal to their
	 * sum, and poolIdx is the slot to overwrite next.
	 */
	private int		poolLen;
	private int		poolSum;
	private int		poolIdx;

	//HPF
	private boolean	hpfOff;
	/**
	 * buffer is a circular window of low-passed samples for the high-pass stage. bufferCenter
	 * indexes the sample that is output.
	 */
	private int[]	buffer;
	private int		bufferLen;
	private int		bufferSum;
	private int		bufferIdx;
	private int		bufferCenter;

	/**
	 * constructor
	 */
	public WaveInputStream(BufferedInputStream bis, int noizy, boolean base)
		throws IOException, Exception80
	{	//wav
		wav = bis;
		// Must run before the filters are sized, since both depend on SampleRate. A refused header
		// closes the stream, since the caller gets no instance to close.
		try {
			checkHeader();
		} catch (Exception e) {
			close();
			throw e;
		}

		// The high-pass buffer exists only when base is set.
		hpfOff = !base;
		//LPF : 移動平均の窓幅
		poolLen = (SampleRate/20000) * noizy * 2 + 1;
		// The width is always odd. At 44100 Hz with noizy 1, integer division gives 44100/20000 =
		// 2, so the width is 2*1*2+1 = 5. Below 20000 Hz, or with noizy 0, the width is 1 and
		// samples pass unchanged.
		pool = new int[poolLen];
		int i = 0;
		// Filling with 128, the midpoint of unsigned 8-bit samples, stops the first outputs from
		// dipping toward 0 while the window fills.
		for (i=0; i<poolLen; i++)  pool[i] = 128;
		poolSum = 128 * poolLen;		

		//HPF : 移動平均との差分
		if (base) {
			// At 44100 Hz, 44100/2400 = 18, so the window is 37 samples wide.
			bufferCenter = SampleRate/2400;
			bufferLen = bufferCenter*2+1;
			buffer = new int[bufferLen];

			int j = 0;
			for (j=0; j<bufferLen; j++)  buffer[j] = 128;
			bufferSum = 128 * bufferLen;
			// After this increment, bufferCenter runs half a width plus one ahead of bufferIdx.
			// After each write it therefore addresses the sample from the middle of the averaged
			// window: at 44100 Hz, the sample from 18 reads earlier.
			bufferCenter++;
		}
	}
	private void checkHeader() throws IOException, Exception80
	{
		final String ErrClass = "WaveInputStream";
		final String Err1 = "'RIFF' Chunk Error";
		final String Err2 = "'fmt ' Subchunk Error";
		final String Err3 = "'????' Subchunk Error";

		int res;
		res = read(4);  if (res != 0x46464952) throw new Exception80(ErrClass, Err1);		// "RIFF"
		read(4);																			// ChunkSize
		res = read(4);  if (res != 0x45564157) throw new Exception80(ErrClass, Err1);		// "WAVE"

		while (true)
		{	int chunkId = read(4);
			int subchunkSize = read(4);

			switch(chunkId)
			{	case 0x61746164:			// "data"
					SampleLength = subchunkSize;
					return;							//ループE>

				case 0x20746d66:			// "fmt "
					break;

				default:					// not required
					// A size of -1: the stream ended before "data". An odd-sized chunk has a pad byte.
					if (subchunkSize == -1)  throw new Exception80(ErrClass, Err3);
					for (int i=0; i<subchunkSize + (subchunkSize & 1); i++) {
						res = wav.read();
						if (res == -1)  throw new Exception80(ErrClass, Err3);
					}
					continue;				//ループC>
			}

			int[] sub = new int [6];
			sub[0] = read(2);                                              // AudioFormat : 1: PCM
			// A value of -1 marks input that ended inside the field.
			if (sub[0] == -1) throw new Exception80(ErrClass, Err2);
			sub[1] = read(2);                                              // NumChannels : 1: MONO
			if (sub[1] == -1) throw new Exception80(ErrClass, Err2);
			sub[2] = read(4);                                              // SampleRate
			if (sub[2] == -1) throw new Exception80(ErrClass, Err2);
			sub[3] = read(4);                                              // ByteRate
			if (sub[3] == -1) throw new Exception80(ErrClass, Err2);
			sub[4] = read(2);                                              // BlockAlign
			if (sub[4] == -1) throw new Exception80(ErrClass, Err2);
			sub[5] = read(2);                                              // BitsPerSample
			if (sub[5] == -1) throw new Exception80(ErrClass, Err2);

			SampleRate = sub[2];

			if (!((sub[0]==1) && (sub[1]==1) && (sub[5]==8)))
				throw new Exception80(
					ErrClass, 
					Err2,
					"AudioFormat = " + sub[0] + ((sub[0]==1) ? "" : " (Unsupported)") + 
					"\n" +
					"NumChannels = " + sub[1] + ((sub[1]==1) ? "" : " (Unsupported)") + 
					"\n" +
					"BitsPerSample = " + sub[5] + ((sub[5]==8) ? "" : " (Unsupported)") 
				);
			// ByteRate equal to SampleRate and BlockAlign 1 confirm one byte per sample frame.
			if (!((sub[3]==sub[2]) && (sub[4]==1)))
				throw new Exception80(ErrClass, Err2);

			// Any bytes past the 16 standard fmt bytes are read and discarded.
			int size = 16;			//sub[0]..sub[5]
			while (size < subchunkSize) {
				int dum = wav.read();
				if (dum == -1)  throw new Exception80(ErrClass, Err2);
				size++;
			}
		}
	}
	/**
	 * Reads cnt bytes as a little-endian integer; for example, bytes 0x01 then 0x02 give 0x0201.
	 * Returns -1 if input ends first, discarding any bytes already read.
	 */
	private int read(int cnt) throws IOException {
		int buff = 0;

		int i = 0;
		while (i<cnt) {
			int x = wav.read();
			if (x == -1) return -1;
			buff = buff | (x << 8*i);
			i++;
		}
		return buff;
	}

	public int getSampleRate() { return SampleRate; }						// Hz
	public long getSampleLength() { return SampleLength; }					// バイト

	public int read() throws IOException {
		// Ends once SampleLength samples have been requested, so chunks after data are never read
		// as samples.
		if (SampleIndex++ == SampleLength) return -1;

		int wav;
		if ((wav = this.wav.read()) == -1) return -1;						//一時退避

		//LPF
		poolSum += wav - pool[poolIdx];
		pool[poolIdx] = wav;
		wav = poolSum / poolLen;
		poolIdx++;
		poolIdx = poolIdx % poolLen;

		//HPF
		if (!hpfOff) {
			bufferSum += wav - buffer[bufferIdx];
			buffer[bufferIdx] = wav;
			// The output is the delayed middle sample minus the window mean, shifted back to
			// centre on 128. For example, a middle sample of 150 with mean 130 gives 148 before
			// clamping to 0..255.
			wav = buffer[bufferCenter] + 128 - bufferSum / bufferLen;

			// Both indices advance together, so bufferCenter keeps its fixed lag behind the write
			// position.
			bufferIdx++; bufferIdx = bufferIdx % bufferLen; bufferCenter++; bufferCenter = bufferCenter % bufferLen;

			if (wav > 255)		wav = 255;						//int型だけにこのチェックは必要
			else if (wav < 0)	wav =   0;
		}

		return wav;							//退避した波を出力
	}
	/**
	 * Setting the reference to null means a second call does nothing. The constructor's close on a
	 * refused header and any later close by the caller therefore do not close the wrapped stream
	 * twice.
	 */
	public void close() throws IOException {
		if (wav != null) {
			wav.close();
			wav = null;
		}
	}

}
