package org.velberia.asr;

import android.media.AmrInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 音频文件转换类
 * <p>该类提供了将pcm格式文件转换成amr格式文件的功能</p>
 */
public class AudioConverter {
	/**Wav文件头的长度，长度为44个byte大小**/
	private static final int WAV_HEADER_LEN = 44;
	/**
	 * 用于文件读取的缓冲区大小
	 */
	private static final int BUFF_SIZE = 1024;

	/**
	 * pcm音频文件转换成Amr格式.
	 * 
	 * 将pcm转换成了wav才能够转换成amr文件.
	 * 使用流程：<br>1、调用pcmToAmr将pcm文件转换成amr文件<p>
	 * @param srcPcmFile
	 * 				要转换格式的pcm音频文件路径
	 * @param targetAmrFile
	 * 				转换后要输出的amr文件路径
	 *  
	 * @return 0：成功 <br />-1：参数错误 <br />-2：转换wav文件失败 <br />-3：转换amr文件失败
	 */
	public static int pcmToAmr(String srcPcmFile, String targetAmrFile) {
		int resultCode = 0;
		
		if (srcPcmFile == null || targetAmrFile == null)  {
			return -1;
		}
		
		// The wav sits beside the source, e.g. "/test/record.pcm" becomes "/test/record.wav" and
		// "/test/record.raw" becomes "/test/record.raw.wav", so it never overwrites the source.
		String wav_filename = srcPcmFile.replaceAll("\\.pcm$", "") + ".wav";
		
		try {
			pcmToWav(srcPcmFile, wav_filename);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from pcmToWav maps to -2, but only an IOException from wavToAmr maps
			// to -3; other exceptions propagate to the caller.
			resultCode = -2;
			return resultCode;
		}
		
		try {
			wavToAmr(wav_filename, targetAmrFile);
		} catch (IOException e) {
			e.printStackTrace();
			resultCode = -3;
			return resultCode;
		}
		
		return resultCode;
	}
	
	// 第一步：将pcm 转换成wav格式 

	/**
	 * pcm格式文件转换成 wav文件.
	 * 
	 * @param srcPcmFile  pcm文件路径
	 * @param targetWavFile wav文件路径
	 * @throws Exception
	 */
	public static void pcmToWav(String srcPcmFile, String targetWavFile) throws Exception {
		if (srcPcmFile == null || targetWavFile == null)  {
			return;
		}
		
		InputStream is_pcm = new FileInputStream(srcPcmFile);
		OutputStream os_wav = new FileOutputStream(targetWavFile);
		
		// 计算pcm音频文件的长度
		byte[] buff = new byte[BUFF_SIZE];
		// A first pass only counts bytes, because the header must state the data size before any
		// data is written.
		int len = is_pcm.read(buff);
		int pcmLength = 0;
		while (len != -1) {
			pcmLength += len;
			len = is_pcm.read(buff);
		}
		is_pcm.close();
		
		// 输出wav文件
		WaveHeader header = new WaveHeader();
		// wave文件长度
		header.fileLength = pcmLength + WAV_HEADER_LEN - 8;
		header.FmtHdrLeth = 16;
		header.BitsPerSample = 16;
		header.Channels = 1;
		header.FormatTag = 0x0001;
		header.SamplesPerSec = 16000;
		// With 1 channel and 16 bits this is 2 bytes per frame, so AvgBytesPerSec is 2 * 16000 =
		// 32000.
		header.BlockAlign = (short)(header.Channels * header.BitsPerSample / 8);
		header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
		header.DataHdrLeth = pcmLength;
		
		byte[] h = header.getHeader();
		// This only runs when assertions are enabled; otherwise the header length goes unchecked.
		assert h.length == WAV_HEADER_LEN;
		
		os_wav.write(h, 0, h.length);

		is_pcm = new FileInputStream(srcPcmFile);
		len = is_pcm.read(buff);

		// 写入wav文件内容（保存格式为小端——低位优先）
		while(len != -1){
			os_wav.write(buff, 0, len);
			len = is_pcm.read(buff);
		}
		is_pcm.close();

		os_wav.close();
	}
	
	
	// 第二步：将wav文件转换成amr文件

	/**
	 * wav音频文件转换成Amr格式.
	 * 
	 * 将pcm转换成了wav才能够转换成amr文件.
	 * 使用流程：<br>1、调用wavToAmr将wav文件转换成amr文件<p>
	 * @param srcWavFile
	 * 				要转换格式的wav音频文件路径
	 * @param targetAmrFile
	 * 				转换后要输出的amr文件路径
	 *  
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static void wavToAmr(String srcWavFile, String targetAmrFile) throws IOException {
		if (srcWavFile == null || targetAmrFile == null)  {
			return;
		}
		
		//创建AmrInputStream对象
		InputStream is_wav = new FileInputStream(srcWavFile);
		AmrInputStream ais = new AmrInputStream(is_wav);

		//创建文件并写入与16进制文件内容
		File amr = new File(targetAmrFile);
		amr.createNewFile();
		OutputStream os = new FileOutputStream(amr);

		byte[] buff = new byte[BUFF_SIZE];
		
		//写文件头标志位 "#!AMR\n"（23 21 41 4D 52 0A），一个字节一个字节的写入
		os.write(0x23);
		os.write(0x21);
		os.write(0x41);
		os.write(0x4D);
		os.write(0x52);
		os.write(0x0A);
		
		//写入amr文件内容
		int len = ais.read(buff);
		// Only -1 ends the copy: the encoder may return 0 before its first frame.
		while(len != -1){
			os.write(buff, 0, len);
			len = ais.read(buff);
		}
		os.close();
		ais.close();
	}
}
