/*
 * Builds and repairs the headers of 8-bit mono PCM WAV files, and generates the sample bytes for
 * bit tones. writeHeader emits a fixed 44-byte header whose size fields may be zero while the
 * final length is unknown. correctHeader later reopens the finished file, walks its chunks and
 * rewrites the RIFF and data size fields from the real file length, and can also replace the
 * sample rate. getBitData is independent of the header code and returns two equally long sample
 * arrays per call.
 */
package hal8999.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class SoundUtil80
{
  /**
   * Writes zero sizes, which correctHeader can rewrite once the file is complete; the zero sample
   * rate is replaced only when correctHeader is given one.
   */
  public static void writeHeader(BufferedOutputStream output) throws IOException
  {
    SoundUtil80.writeHeader(output, 0, 0);
  }

  public static void writeHeader(BufferedOutputStream output, int frequency)
    throws IOException
  {
    SoundUtil80.writeHeader(output, frequency, 0);
  }

  /**
   * Emits the canonical 44-byte header, and the RIFF size is 36 plus length because 36 header
   * bytes follow the first 8. Byte rate equals frequency since each mono 8-bit frame is one byte;
   * e.g. frequency 8000 and length 1000 give RIFF size 1036 and byte rate 8000.
   */
  public static void writeHeader(BufferedOutputStream output, int frequency, int length)
    throws IOException
  {
    int byte_rate = 1 * frequency;

    //Resource Interchange File Format (RIFF)
    SoundUtil80.write(output, 0x46464952, 4);
    SoundUtil80.write(output, 36 + length, 4);
    SoundUtil80.write(output, 0x45564157, 4);

    //Format chunk
    SoundUtil80.write(output, 0x20746d66, 4);
    SoundUtil80.write(output, 16, 4);
    // Audio format 1 is PCM; the next field is the channel count, 1 for mono.
    SoundUtil80.write(output, 1, 2);
    SoundUtil80.write(output, 1, 2);
    SoundUtil80.write(output, frequency, 4);
    SoundUtil80.write(output, byte_rate, 4);
    // Block align is channels times bits divided by 8, which is 1 byte; bits per sample follows as
    // 8.
    SoundUtil80.write(output, 1 * 1 * 8 / 8, 2);
    SoundUtil80.write(output, 1 * 8, 2);

    //Data chunk
    SoundUtil80.write(output, 0x61746164, 4);
    SoundUtil80.write(output, length, 4);
  }

  /**
   * Emits the low size bytes of value, least significant first, as WAV is little-endian; e.g. 16
   * with size 4 gives 10 00 00 00, and with size 2 the upper bytes are dropped.
   */
  private static void write(BufferedOutputStream output, int value, int size)
    throws IOException
  {
    for(int ix=0; ix < size; ix++)
    {
      output.write(value & 0xFF);
      value >>>= 8;
    }
  }

  /**
   * A sample rate of -1 leaves the format chunk untouched and only fixes sizes.
   */
  public static void correctHeader(File file)
  {
    SoundUtil80.correctHeader(file, -1);
  }

  /**
   * Patches fields in place, so the file is opened read-write. An IOException during the walk is
   * swallowed, and anything already written stays.
   */
  public static void correctHeader(File file, int sample_rate)
  {
    RandomAccessFile wav_file = null;

    try
    {
      wav_file = new RandomAccessFile(file, "rw");
      long file_length = wav_file.length();
      long index = 8; //End of RIFF chunk size descriptor

      SoundUtil80.read(wav_file); //Skip "RIFF" chunk ID

      //Correct "RIFF" chunk size descriptor
      int riff_length = SoundUtil80.read(wav_file);
      // The RIFF size counts everything after its own 8-byte ID and size, so it must equal file
      // length minus 8; write seeks to its index minus 4, so index 8 targets offset 4.
      if (file_length - 8 != riff_length)
        SoundUtil80.write(wav_file, 8, file_length - 8);
      index += 4; //Move past "RIFF" chunk WAVE format descriptor
// The walk starts at offset 12. On each pass index points at a chunk ID, and after the +8 it
// points at that chunk's body.
__chunk_loop:
      for(;;)
      {
        if (index + 8 > file_length)
          break; //No chunk is left: the file has no data chunk
        wav_file.seek(index); //Move to next chunk

        int chunk_id = SoundUtil80.read(wav_file);
        int chunk_size = SoundUtil80.read(wav_file);
        index += 8;

        switch (chunk_id)
        {
          case 0x20746d66: //Format chunk
            break;

          case 0x61746164: //Data chunk
            //Correct "data" chunk size descriptor
            long data_length = file_length - index;
            // The data chunk is taken to run to end of file; e.g. a 1044-byte file from
            // writeHeader gets data size 1044 - 44 = 1000 written at offset 40, and the walk then
            // ends.
            if (data_length != chunk_size)
              SoundUtil80.write(wav_file, index, data_length);
            break __chunk_loop;
        }

        // Reached only for non-data chunks. The format body holds 2-byte format and channel
        // fields, then the sample rate at body offset 4 and the byte rate at 8, so write's minus 4
        // makes index + 8 and index + 12 hit them; the byte rate is set equal to the rate, one
        // byte per frame.
        if (sample_rate > -1 && chunk_id == 0x20746d66)
        {
          //Correct the sample rate
          SoundUtil80.write(wav_file, index + 8, sample_rate);//Sample Rate
          SoundUtil80.write(wav_file, index + 12, sample_rate);//Byte Rate
        }
        // Skips the chunk body so index lands on the next chunk header.
        index += chunk_size;
      }//end for __chunk_loop
    }
    catch (IOException e)
    {
      //Ignore a corrupt file
    }
    finally
    {
      // Close runs even after a swallowed IOException; a failure to close goes to
      // Utilities80.abend.
      if (wav_file != null)
        try
          { wav_file.close(); }
        catch (IOException e)
          { Utilities80.abend(e); }
    }
  }

  /**
   * Assembles 4 bytes as a little-endian int, with the first byte lowest.
   */
  private static int read(RandomAccessFile file) throws IOException
  {
    int value = 0;
    for(int ix=0; ix < 4; ix++)
      value |= (file.read() << (8 * ix));
    return value;
  }

  /**
   * index is the offset just past the 4-byte field, hence seek(index - 4); the int cast keeps the
   * low 32 bits of value, written least significant byte first.
   */
  private static void write(RandomAccessFile file, long index, long value) throws IOException
  {
    file.seek(index - 4);
    int new_value = (int)(value & 0xffffffff); //Chunk size descriptor are only 4 bytes long
    for(int ix=0; ix < 4; ix++)
    {
      file.write(new_value & 0xff);
      new_value >>>= 8;
    }
  }

  /*
   *  2 returns a sin wave
   *  1 returns the fourier transform of a square wave
   *  others return a square wave
   *  */
  public static byte[][] getBitData(int type, boolean is_zeros, int wavelength, int rate)
  {
    // Sample count is wavelength / (12 × rate), rounded; e.g. wavelength 2400 and rate 10 give 20
    // samples, and a ratio that rounds to 0 yields empty arrays.
    int length = (int)Math.round(wavelength / (4 * 3.0 * rate));

    byte[] data_1 = new byte[length];
    byte[] data_0 = new byte[length];

    // A phase of π inverts both waves when is_zeros is false.
    double phase = (is_zeros) ? 0 : Math.PI;
    // period_1 spans one cycle over length samples, and period_0 spans two.
    double period_1 = (2 * Math.PI) / length;//Phase period
    double period_0 = (4 * Math.PI) / length;//Phase period

    switch (type)
    {
      case 2:
        {
          double max_amplitude = 127;//Note that 128 is bigger then 127, and will overflow

          for(int ix=0; ix < length; ix++)
          {
            // Subtracting 128 and casting to byte wraps the result to unsigned 8-bit PCM centred
            // on 128: sin 0 gives -128, byte 0x80; sin 1 gives -1, 0xFF; sin -1 gives -255, which
            // wraps to 0x01.
            data_1[ix] = (byte)((max_amplitude * Math.sin((period_1 * ix) + phase))  - 128);
            data_0[ix] = (byte)((max_amplitude * Math.sin((period_0 * ix) + phase))  - 128);
          }
        }
        break;

      case 1:
        {
          // Sums harmonics 1, 3 and 5 weighted by 1/k and scaled by 4/π, the first terms of a
          // square wave's Fourier series, at 0.71 of full amplitude.
          int count = 3;
          double max_amplitude = 127 * 0.71;
          double spectrum_scale = (4 / Math.PI);

          for(int ix=0; ix < length; ix++)
          {
            double sum_1 = 0;
            double sum_0 = 0;

            for(int count_ix=0; count_ix < count; count_ix++)
            {
              sum_1 += (1.0 / (2 * count_ix + 1)) * (Math.sin((period_1 * (2 * count_ix + 1) * ix) + phase));
              sum_0 += (1.0 / (2 * count_ix + 1)) * (Math.sin((period_0 * (2 * count_ix + 1) * ix) + phase));
            }
            data_1[ix] = (byte)((spectrum_scale * sum_1 * max_amplitude)  - 128);
            data_0[ix] = (byte)((spectrum_scale * sum_0 * max_amplitude)  - 128);
          }
        }
        break;

      default:
        {
          double max_amplitude = 127 * 0.71;
          // The levels sit 127 × 0.71 ≈ 90.17 either side of the midpoint: -37.83 truncates to -37
          // (unsigned 219), and -218.17 to -218, which wraps to 38.
          byte positive_wave = (byte)(max_amplitude - 128);
          byte negative_wave = (byte)( - max_amplitude - 128);
          double zero_value = 0.01;

          for(int ix=0; ix < length; ix++)
          {
            double value_1 = Math.sin((period_1 * ix) + phase);
            double value_0 = Math.sin((period_0 * ix) + phase);
            // Where |sin| is at most 0.01, near a zero crossing, the sign of cos picks the level,
            // so a rising crossing reads high; e.g. index 0 with phase 0 has sin 0 and cos 1,
            // giving positive.
            data_1[ix] = (value_1 < - zero_value) ? negative_wave :
              ((value_1 > zero_value) ? positive_wave :
              (Math.cos((period_1 * ix) + phase) > 0 ? positive_wave : negative_wave));
            data_0[ix] = (value_0 < - zero_value) ? negative_wave :
              ((value_0 > zero_value) ? positive_wave :
              (Math.cos((period_0 * ix) + phase) > 0 ? positive_wave : negative_wave));
          }
        }
    }//end switch wave_type

    // Index 0 holds the one-cycle wave and index 1 the two-cycle wave.
    return new byte[][] { data_1, data_0 };
  }

  private SoundUtil80() { }
}
