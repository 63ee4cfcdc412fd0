/*
 * Builds absolute paths for PCM and WAV recordings under the app's internal files directory, in a
 * pcm or wav folder beneath the rootPath folder, and lists what those folders hold. The two path
 * methods create the folder on demand and return folder plus name, adding the extension when it is
 * missing. Both path methods throw unless external storage reports itself mounted, even though the
 * paths they return sit under getFilesDir(). The two list methods only read; they return an empty
 * list until a path method has created the folder.
 */
package org.cocos2dx.javascript.audio;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    private final static String TAG = FileUtil.class.getSimpleName();

    private static String rootPath = "DodoBox";

    /**
     * The leading slash joins onto getFilesDir(), which has no trailing separator, and the
     * trailing slash lets a bare file name be appended directly.
     */
    private final static String AUDIO_PCM_BASEPATH = "/"+ rootPath + "/pcm/";
    private final static String AUDIO_WAV_BASEPATH = "/"+ rootPath + "/wav/";

    /**
     * 得到pcm音频文件存储的具体目录
     * @return 返回绝对路径
     */
    public static String getPcmFileAbsolutePath(String pcmFileName, Context context) {
        // TextUtils.isEmpty is true for both null and "", so either one raises the
        // NullPointerException.
        if (TextUtils.isEmpty(pcmFileName)) {
            throw new NullPointerException("fileName isEmpty");
        }


        if (!isSdcardExit()) {
            throw new IllegalStateException("sd card no found");
        }

        String mAudioRawPath = "";
        if (isSdcardExit()) {
            // A name such as "take1" becomes "take1.pcm"; "take1.pcm" is kept as it is.
            if (!pcmFileName.endsWith(".pcm")) {
                pcmFileName = pcmFileName + ".pcm";
            }

            String fileBasePath = context.getFilesDir() + AUDIO_PCM_BASEPATH ;
            File file = new File(fileBasePath);
            //创建目录
            if (!file.exists()) {
                // mkdirs creates the rootPath folder and the pcm folder together when neither
                // exists yet.
                file.mkdirs();
            }
            mAudioRawPath = fileBasePath + pcmFileName;
        }
        return mAudioRawPath;
    }

    /**
     * 得到所有的pcm文件
     */
    public static List<File> getPcmFiles(Context context) {
        List<File> list = new ArrayList<>();
        // This reads from the files directory that getPcmFileAbsolutePath builds on.
        String dirPath = context.getFilesDir() + AUDIO_PCM_BASEPATH;
        File f = new File(dirPath);
        if (!f.exists()) {
            return list;
        }

        File[] files = f.listFiles();
        // Every entry in the folder is returned, whatever its extension, including any subfolder;
        // listFiles gives no guaranteed order.
        for (File file : files) {
            list.add(file);
        }
        return list;
    }


    /**
     * 得到wav文件存储的具体目录
     * @return 返回绝对路径
     */
    public static String getWavFileAbsolutePath(String wavFileName, Context context) {
        // Only null is rejected here, so an empty name passes and becomes ".wav".
        if (wavFileName == null) {
            throw new NullPointerException("fileName can't be null");
        }

        if (!isSdcardExit()) {
            throw new IllegalStateException("sd card no found");
        }
        String mAudioWavPath = "";
        if (isSdcardExit()) {
            if (!wavFileName.endsWith(".wav")) {
                wavFileName = wavFileName + ".wav";
            }

            String fileBasePath = context.getFilesDir() +  AUDIO_WAV_BASEPATH;
            File file = new File(fileBasePath);
            //创建目录
            if (!file.exists()) {
                file.mkdirs();
            }
            mAudioWavPath = fileBasePath + wavFileName;
        }
        return mAudioWavPath;
    }


    /**
     *得到所有wav文件
     */
    public static List<File> getWavFiles(Context context) {
        List<File> list = new ArrayList<>();
        String dirPath = context.getFilesDir() + AUDIO_WAV_BASEPATH;
        File f = new File(dirPath);
        if (!f.exists()) {
            return list;
        }
        File[] files = f.listFiles();
        for (File file : files) {
            list.add(file);
        }
        return list;
    }

    /**
     * 判断SDcard是否存在
     */
    public static boolean isSdcardExit() {
        // Only the exact MEDIA_MOUNTED state counts; a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private static void setRootPath(String path){
        rootPath = path;
    }
}
