package org.cocos2dx.javascript.audio;

import static org.cocos2dx.javascript.AppActivityTest.startWithPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.service.AudioEngine;
import org.cocos2dx.javascript.web.MyJavascriptInterface;
import org.cocos2dx.javascript.web.MyWebChromeClient;
import org.cocos2dx.javascript.web.WebViewManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private final ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void closePage() {
        WebViewManager.webView = null;
    }

    @Test
    public void pageRecordsAWavThatItsFileChooserGets() throws Exception {
        WebView page = startWithPage(controller, "https://example.com/");
        MyJavascriptInterface bridge = (MyJavascriptInterface) shadowOf(page).getJavascriptInterface("injectedObject");
        assertEquals("false", bridge.startRecording());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);

        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final byte[] samples = {1, 0, 2, 0, -1, -1, 4, 0};
        final boolean[] given = {false};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                if (given[0]) {
                    return 0;
                }
                given[0] = true;
                System.arraycopy(samples, 0, audioData, offset, samples.length);
                return samples.length;
            }
        });
        assertEquals("true", bridge.startRecording());
        while (!given[0]) {
            Thread.sleep(5);
        }
        bridge.stopRecording("done");

        File wav = new File(controller.get().getFilesDir(), "DodoBox/wav/WebViewAudio.wav");
        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertEquals(44 + samples.length, bytes.length);
        assertEquals(1, bytes[22]);
        assertArrayEquals(samples, Arrays.copyOfRange(bytes, 44, bytes.length));
        assertFalse(new File(controller.get().getFilesDir(), "DodoBox/pcm/WebViewAudio.pcm").exists());
        assertEquals("javascript:done()", shadowOf(page).getLastLoadedUrl());

        final Uri[][] chosen = new Uri[1][];
        ((MyWebChromeClient) shadowOf(page).getWebChromeClient()).onShowFileChooser(page, uris -> chosen[0] = uris, null);
        assertEquals(Uri.fromFile(wav), chosen[0][0]);
    }

    @Test
    public void gameRecordsAmr() throws Exception {
        controller.setup();
        AudioEngine.android_startEngine();
        Field field = AudioEngine.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(AudioEngine.getInstance()));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
        assertEquals(AudioEngine.getInstance().getFileName(), recorder.getOutputPath());
        assertTrue(recorder.getOutputPath().endsWith("/test.amr"));

        AudioEngine.android_stopEngine();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(field.get(AudioEngine.getInstance()));
    }
}
