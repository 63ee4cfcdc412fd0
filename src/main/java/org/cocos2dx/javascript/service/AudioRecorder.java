package org.cocos2dx.javascript.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.javascript.audio.FileUtil;
import org.cocos2dx.javascript.audio.PcmToWav;

/**
 * Records the page's voice as 44100 Hz mono 16-bit PCM, then turns it into the WAV
 * "WebViewAudio" that the page's file chooser hands on.
 */
public class AudioRecorder extends SDKClass {

    private static final String TAG = "AudioRecorder";
    private static final String FILE_NAME = "WebViewAudio";
    private static final int SAMPLE_RATE = 44100;

    private Context mContext;
    private AudioRecord audioRecord;
    private Thread writer;
    private volatile boolean recording;

    private static class InstanceHolder {
        private static final AudioRecorder INSTANCE = new AudioRecorder();
    }

    public static AudioRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
    }

    /**
     * Without RECORD_AUDIO it asks for it, and AppActivity hands the answer to the page.
     */
    public String prepareAndStartRecord() {
        if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return "false";
        }
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final String pcmPath = FileUtil.getPcmFileAbsolutePath(FILE_NAME, mContext);
        audioRecord.startRecording();
        recording = true;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try (FileOutputStream output = new FileOutputStream(pcmPath)) {
                    while (recording) {
                        int read = audioRecord.read(buffer, 0, bufferSize);
                        if (read > 0) {
                            output.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "write pcm: " + e);
                }
            }
        });
        writer.start();
        return "true";
    }

    public void stopRecord() {
        if (audioRecord == null) {
            return;
        }
        recording = false;
        audioRecord.stop();
        try {
            writer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        PcmToWav.makePCMFileToWAVFile(FileUtil.getPcmFileAbsolutePath(FILE_NAME, mContext),
                FileUtil.getWavFileAbsolutePath(FILE_NAME, mContext), true);
    }
}
