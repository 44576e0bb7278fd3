/*
 * Holds the fields of a canonical WAV header and writes them out as 44 little-endian bytes. The
 * values are written as set and nothing is computed, so the caller must make the lengths and rates
 * agree.
 */
package org.velberia.asr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wav文件头：由各字段生成44字节、小端存储的RIFF/WAVE文件头
 */
public class WaveHeader {
	/** RIFF块之后的文件长度 */
	public int fileLength;
	/** fmt块的长度 */
	public int FmtHdrLeth;
	public short FormatTag;
	public short Channels;
	public int SamplesPerSec;
	public int AvgBytesPerSec;
	public short BlockAlign;
	public short BitsPerSample;
	/** data块的长度 */
	public int DataHdrLeth;

	public byte[] getHeader() {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(fileLength).put("WAVE".getBytes());
		header.put("fmt ".getBytes()).putInt(FmtHdrLeth).putShort(FormatTag).putShort(Channels)
				.putInt(SamplesPerSec).putInt(AvgBytesPerSec).putShort(BlockAlign).putShort(BitsPerSample);
		header.put("data".getBytes()).putInt(DataHdrLeth);
		// The chunk IDs and field values fill the 44-byte buffer exactly.
		return header.array();
	}
}
