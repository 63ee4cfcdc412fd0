package org.cocos2dx.javascript.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioFilesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static void assertHeader(byte[] wav, int channels, int dataSize) {
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(dataSize + 36, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(channels, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(44100 * channels * 2, header.getInt(28));
        assertEquals(channels * 2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(dataSize, header.getInt(40));
    }

    @Test
    public void pcmBecomesAMonoWav() throws Exception {
        byte[] samples = new byte[5000];
        Arrays.fill(samples, (byte) 7);
        File pcm = write("a.pcm", samples);
        File wav = new File(context.getFilesDir(), "a.wav");
        assertTrue(PcmToWav.makePCMFileToWAVFile(pcm.getPath(), wav.getPath(), false));
        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertHeader(bytes, 1, 5000);
        assertArrayEquals(samples, Arrays.copyOfRange(bytes, 44, bytes.length));
        assertTrue(pcm.exists());

        assertFalse(PcmToWav.makePCMFileToWAVFile(new File(context.getFilesDir(), "none.pcm").getPath(), wav.getPath(), true));
        assertFalse(PcmToWav.makePCMFileToWAVFile(pcm.getPath(), context.getFilesDir() + "/no/such/dir/a.wav", true));
        assertTrue(pcm.exists());
    }

    @Test
    public void pcmFilesMergeIntoAStereoWav() throws Exception {
        File first = write("1.pcm", new byte[]{1, 2, 3, 4});
        File second = write("2.pcm", new byte[]{5, 6, 7, 8});
        File wav = new File(context.getFilesDir(), "m.wav");
        assertTrue(PcmToWav.mergePCMFilesToWAVFile(Arrays.asList(first.getPath(), second.getPath()), wav.getPath()));
        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertHeader(bytes, 2, 8);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, Arrays.copyOfRange(bytes, 44, bytes.length));
        assertFalse(first.exists() || second.exists());

        first = write("1.pcm", new byte[]{1, 2});
        assertFalse(PcmToWav.mergePCMFilesToWAVFile(Arrays.asList(first.getPath(), second.getPath()), wav.getPath()));
        assertTrue(first.exists());
    }

    @Test
    public void headerIsRewrittenInPlace() throws Exception {
        byte[] bytes = new byte[1044];
        Arrays.fill(bytes, (byte) 9);
        File file = write("h.wav", bytes);
        PcmToWav.writeWaveFileHeader(file.getPath());
        byte[] rewritten = Files.readAllBytes(file.toPath());
        assertHeader(rewritten, 1, 1000);
        assertArrayEquals(Arrays.copyOfRange(bytes, 44, 1044), Arrays.copyOfRange(rewritten, 44, 1044));

        File missing = new File(context.getFilesDir(), "none.wav");
        PcmToWav.writeWaveFileHeader(missing.getPath());
        assertFalse(missing.exists());
    }

    @Test
    public void fileUtilPathsListingsAndErrors() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String pcm = FileUtil.getPcmFileAbsolutePath("rec", context);
        assertEquals(context.getFilesDir() + "/DodoBox/pcm/rec.pcm", pcm);
        assertEquals(pcm, FileUtil.getPcmFileAbsolutePath("rec.pcm", context));
        assertTrue(new File(pcm).getParentFile().isDirectory());
        assertEquals(context.getFilesDir() + "/DodoBox/wav/rec.wav", FileUtil.getWavFileAbsolutePath("rec", context));
        assertEquals(context.getFilesDir() + "/DodoBox/wav/.wav", FileUtil.getWavFileAbsolutePath("", context));

        assertEquals(Collections.emptyList(), FileUtil.getWavFiles(context));
        File recorded = new File(pcm);
        recorded.createNewFile();
        assertEquals(Collections.singletonList(recorded), FileUtil.getPcmFiles(context));

        assertThrows(NullPointerException.class, () -> FileUtil.getPcmFileAbsolutePath("", context));
        assertThrows(NullPointerException.class, () -> FileUtil.getWavFileAbsolutePath(null, context));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(FileUtil.isSdcardExit());
        assertThrows(IllegalStateException.class, () -> FileUtil.getPcmFileAbsolutePath("rec", context));
        assertThrows(IllegalStateException.class, () -> FileUtil.getWavFileAbsolutePath("rec", context));
    }
}
