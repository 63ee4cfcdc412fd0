/*
 * Records audio to an AMR file on external storage through one shared instance, with static
 * android_ entry points to start and stop it. init must run first because it sets the file path
 * that startRecord writes to. The recorder field holds the live MediaRecorder from a start call
 * until the matching stop.
 */
package org.cocos2dx.javascript.service;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class AudioEngine extends SDKClass {

    private static final String TAG = "AudioEngine";

    private static Context mContext;

    /**
     * Static entry point, so callers need no instance reference; it delegates to the singleton.
     */
    public static void android_startEngine() {
        AudioEngine.getInstance().startEngine();
    }

    public static void android_stopEngine() {
        AudioEngine.getInstance().stopEngine();
    }

    /**
     * Static and set only in init, so it stays null until init has run.
     */
    private static String fileName;

    public String getFileName() {
        return fileName;
    }
    @Override
    public void init(Context context) {
        super.init(context);
        Log.d(TAG, "init: ");
        mContext = context;
        // Fixed file name, so each new recording overwrites the one before.
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.amr";

    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final AudioEngine INSTANCE = new AudioEngine();
    }

    public static AudioEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MediaRecorder recorder;

    public void startEngine(){
        startRecord();
    }

    /**
     * MediaRecorder needs this order: source, output format, output file, encoder, prepare, start.
     * Returns false when prepare fails, true whenever no exception escapes.
     */
    public boolean startRecord(){
        // Releases a recorder left from an earlier start, so calling start twice does not hold two
        // recorders.
        if (recorder != null) {
            recorder.release();
        }
        // 初始化录音
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        } catch (IllegalStateException e) {
            Log.i("LOG_TAG", "设置录音源失败");
            e.printStackTrace();
        }

        // 设置输出格式
        recorder.setOutputFormat( MediaRecorder.OutputFormat.AMR_NB);
        // 设置存放的文件名称
        recorder.setOutputFile(fileName);

        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 开始准备
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("LOG_TAG", "准备失败");
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return false;
        }
        recorder.start();
        Log.i("LOG_TAG","开始录音...");
        return true;
    }

    /**
     * Works on the recorder from a successful startRecord; nulling it afterwards makes the next
     * start build a fresh one.
     */
    public void stopEngine(){
        recorder.stop();
        recorder.reset();
        recorder.release();
        recorder = null;
        Log.i("LOG_TAG","停止录音");
    }
}
