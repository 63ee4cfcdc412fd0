/*
 * Turns raw 16-bit PCM audio into WAV files by putting a 44-byte RIFF header from WaveHeader in
 * front of the samples. makePCMFileToWAVFile wraps one file as mono 44100 Hz,
 * mergePCMFilesToWAVFile joins several files into one stereo 44100 Hz file, and
 * writeWaveFileHeader rewrites the header of an existing file in place. Each fills the header
 * fields from byte lengths, asks getHeader for the bytes, and refuses to go on unless exactly 44
 * come back. Samples are copied through a 4 KB buffer. Failures are logged and reported as false,
 * except in writeWaveFileHeader, which returns nothing.
 */
package org.cocos2dx.javascript.audio;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PcmToWav {

    /**
     * Paths that do not exist are skipped, and the result of each delete is ignored.
     */
    private static void clearFiles(List<String> files) {
        File file;
        for (int i = 0; i < files.size(); i++) {
            file = new File(files.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 将单个pcm文件转换为wav文件
     */
    public static boolean makePCMFileToWAVFile(String pcmPath, String
            destinationPath, boolean deletePcmFile) {
        File file = new File(pcmPath);
        if (!file.exists()) {
            return false;
        }
        // The PCM length in bytes becomes the data chunk size; the cast to int holds only for
        // files under 2 GB.
        int flen = (int) file.length();
        WaveHeader header = new WaveHeader();
        // The RIFF size counts everything after its own 8-byte id and size field, so it equals the
        // data size plus 36: a 1000-byte PCM file gives 1036.
        header.fileLength = flen + (44 - 8);
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        header.Channels = 1;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 44100;
        // Mono 16-bit gives 1 * 16 / 8 = 2 bytes per frame, so AvgBytesPerSec is 2 * 44100 =
        // 88200.
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = flen;

        byte[] h;
        try {
            h = header.getHeader();
        } catch (IOException e1) {
            Log.e("PcmToWav", e1.getMessage());
            return false;
        }

        // When the header is not exactly 44 bytes, the method returns before the destination file
        // is touched.
        if (h.length != 44)
            return false;

        File destfile = new File(destinationPath);
        if (destfile.exists())
            destfile.delete();
        try {
            byte[] buffer = new byte[1024 * 4];
            int in;

            // The header is written before the samples. Try-with-resources closes the input first,
            // then the output, which flushes the buffered bytes.
            try (OutputStream output = new BufferedOutputStream(new FileOutputStream(destinationPath))) {
                output.write(h, 0, h.length);
                try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {
                    while ((in = input.read(buffer)) != -1) {
                        output.write(buffer, 0, in);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("PcmToWav", e.getMessage());
            return false;
        } catch (IOException e) {
            Log.e("PcmToWav", e.getMessage());
            return false;
        }
        // The source is deleted only after the copy has finished, because every failure path has
        // already returned false.
        if (deletePcmFile) {
            file.delete();
        }

        // The time stamp is used only in the log line; "hh" is the 12-hour clock.
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd hh:mm");
        String   date    =    sDateFormat.format(new Date());
        Log.i("PcmToWav", "makePCMFileToWAVFile  success!"+date);
        return true;
    }

    /**
     * 将多个pcm文件合并为一个wav文件，合并后删除pcm文件
     */
    public static boolean mergePCMFilesToWAVFile(List<String> pcmFiles,
                                                 String destinationPath) {
        File[] files = new File[pcmFiles.size()];
        int flen = 0;
        for (int i = 0, len = pcmFiles.size(); i < len; i++) {
            files[i] = new File(pcmFiles.get(i));
            // The data size is the sum of all source lengths; a path that does not exist counts as
            // 0 here and then fails when it is opened.
            flen += files[i].length();
        }

        WaveHeader header = new WaveHeader();
        header.fileLength = flen + (44 - 8);
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        // Stereo 16-bit gives BlockAlign 2 * 16 / 8 = 4 and AvgBytesPerSec 4 * 44100 = 176400. The
        // inputs are assumed to be interleaved stereo already.
        header.Channels = 2;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 44100;
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = flen;

        byte[] h;
        try {
            h = header.getHeader();
        } catch (IOException e1) {
            Log.e("PcmToWav", e1.getMessage());
            return false;
        }

        if (h.length != 44)
            return false;

        File destfile = new File(destinationPath);
        if (destfile.exists())
            destfile.delete();

        try {
            byte[] buffer = new byte[1024 * 4];// 生成合成文件
            int in;
            try (OutputStream output = new BufferedOutputStream(new FileOutputStream(
                    destinationPath))) {
                output.write(h, 0, h.length); // 写入wav头
                // Sources are appended in list order with nothing between them, so the output
                // plays them back to back.
                for (int j = 0; j < files.length; j++) {
                    try (InputStream input = new BufferedInputStream(new FileInputStream(
                            files[j]))) {
                        while ((in = input.read(buffer)) != -1) {
                            output.write(buffer, 0, in);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("PcmToWav", e.getMessage());
            return false;
        } catch (IOException e) {
            Log.e("PcmToWav", e.getMessage());
            return false;
        }

        // Sources are removed only after every one has been copied; after any failure they all
        // stay on disk.
        clearFiles(pcmFiles);
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd hh:mm");
        String   date    =    sDateFormat.format(new Date());
        Log.i("PcmToWav", "mergePCMFilesToWAVFile  success!"+date);
        return true;
    }

    /**
     * Overwrites the first 44 bytes of an existing file in place with a mono header. The sizes
     * come from the whole file length less the header, so a 1044-byte file gets a data size of
     * 1000 and a RIFF size of 1036.
     */
    public static void writeWaveFileHeader(String tmpPath)
    {
        File file = new File(tmpPath);
        if(!file.exists())
        {
            return;
        }
        int flen = (int)file.length();
        WaveHeader header = new WaveHeader();
        header.fileLength = flen - 8;
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        header.Channels = 1;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 44100;
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = flen - 44;

        byte[] h;
        try {
            h = header.getHeader();
        } catch (IOException e1) {
            Log.e("PcmToWav", e1.getMessage());
            return;
        }

        if (h.length != 44)
            return;

        try {
            // "rw" mode overwrites the first 44 bytes without truncating the file, so the sample
            // data after them is left as it was. An IOException is only printed, and the caller is
            // not told.
            RandomAccessFile fileHander = new RandomAccessFile(tmpPath, "rw");
            fileHander.seek(0);
            fileHander.write(h);
            fileHander.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
