package org.cocos2dx.javascript.audio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The 44-byte RIFF/WAVE header of a PCM file, little-endian.
 */
public class WaveHeader {
    public int fileLength;
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public int DataHdrLeth;

    public byte[] getHeader() throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(fileLength)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(FmtHdrLeth)
                .putShort(FormatTag).putShort(Channels).putInt(SamplesPerSec)
                .putInt(AvgBytesPerSec).putShort(BlockAlign).putShort(BitsPerSample)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(DataHdrLeth);
        return header.array();
    }
}
