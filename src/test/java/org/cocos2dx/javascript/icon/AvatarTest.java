/*
 * Robolectric tests for picking, cropping and uploading an avatar against upload.UploadServer. The
 * server runs once per class as a separate JVM, and serverSaid polls its merged output. Each test
 * has the game ask for an avatar with a token, answers the pick intent with a generated 200 x 100
 * PNG, and takes the last view in the content frame as the crop layout. Tests then either press
 * its buttons and check the toast, game script, server log and upload folder, or drag and pinch it
 * and compare clip() results.
 */
package org.cocos2dx.javascript.icon;

import static org.cocos2dx.javascript.web.WebViewTest.lastGameScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.rw.dodobox.a.GameScript;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.javascript.AppActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics makes pixels, PNG encoding and JPEG decoding real, and mdpi means 1 dp is 1 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1000dp-mdpi")
public class AvatarTest {

    private static File uploads, serverLog;
    private static Process server;
    private final AppActivity activity = Robolectric.setupActivity(AppActivity.class);

    /** The upload-server stand-in, in a process of its own as it runs alone. */
    @BeforeClass
    public static void startUploadServer() throws Exception {
        uploads = Files.createTempDirectory("uploads").toFile();
        serverLog = File.createTempFile("upload-server", ".log");
        // The arguments follow the order in which UploadServer.main reads them: keystore,
        // password, upload folder.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "upload.UploadServer", "stubs/upload/upload-api.p12", "changeit", uploads.getPath())
                .redirectErrorStream(true).redirectOutput(serverLog).start();
        // Waits at most 200 x 50 ms, about 10 seconds, for the startup line.
        for (int i = 0; i < 200 && !serverSaid("listening"); i++) {
            Thread.sleep(50);
        }
        assertTrue(serverSaid("listening"));
    }

    /**
     * Rereads the whole log, so a match from any earlier test in the class also counts.
     */
    private static boolean serverSaid(String text) throws Exception {
        return new String(Files.readAllBytes(serverLog.toPath())).contains(text);
    }

    @AfterClass
    public static void stopUploadServer() {
        server.destroy();
    }

    /** The game asks for an avatar and the picker answers with a 200 x 100 image: red left, blue right. */
    private ClipImageLayout chooseAvatar(String token) {
        // Columns 0 to 99 are red and 100 to 199 are blue, so the colour of a crop pixel shows
        // where the image sits under the box.
        Bitmap picked = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                picked.setPixel(x, y, Color.BLUE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        AppActivity.android_chooseAvatar(token);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Idling runs the posted main-thread work, so the crop view exists before it is looked up.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ClipImageLayout) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * button is a child index: the tests use 2 to upload and 3 to cancel, and child 0 is the image
     * view.
     */
    private void pressAndWaitForClose(ClipImageLayout layout, int button) throws InterruptedException {
        layout.getChildAt(button).performClick();
        // Waits up to 1000 x 10 ms, idling the main looper so that work posted back after the
        // upload runs; the layout detaching from its parent marks the close.
        for (int i = 0; i < 1000 && layout.getParent() != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(layout.getParent());
    }

    @Test
    public void croppedAvatarIsUploadedWithTheToken() throws Exception {
        pressAndWaitForClose(chooseAvatar("session-42"), 2);
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(GameScript.AVATAR_CHANGED, lastGameScript());
        // The server logs a token only from the mh_session_token field, so this shows the token
        // was sent in that field.
        assertTrue(serverSaid("for token session-42"));
        File[] files = uploads.listFiles();
        // Holds only because each kept upload is deleted at the end of its test.
        assertEquals(1, files.length);
        // 50 KiB is 51200 bytes.
        assertTrue(files[0].length() <= 50 * 1024);
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        Bitmap avatar = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The 200 x 100 source comes out as 500 x 500.
        assertEquals(500, avatar.getWidth());
        assertEquals(500, avatar.getHeight());
        files[0].delete();
    }

    @Test
    public void refusedUploadTellsTheUserAndCancelUploadsNothing() throws Exception {
        // An empty token gets a 400 from the server.
        pressAndWaitForClose(chooseAvatar(""), 2);
        assertEquals("设置失败！", ShadowToast.getTextOfLatestToast());
        assertNotEquals(GameScript.AVATAR_CHANGED, lastGameScript());

        pressAndWaitForClose(chooseAvatar("session-42"), 3);
        assertEquals(0, uploads.listFiles().length);
    }

    @Test
    public void dragAndZoomMoveTheCropButKeepTheBoxCovered() {
        ClipImageLayout layout = chooseAvatar("session-42");
        ClipZoomImageView image = (ClipZoomImageView) layout.getChildAt(0);
        Bitmap centred = layout.clip();
        // Red at x = 100 and blue at x = 400 put the image's red/blue seam inside the 500-wide
        // box.
        assertEquals(Color.RED, centred.getPixel(100, 250));
        assertEquals(Color.BLUE, centred.getPixel(400, 250));

        drag(image, 0, 200);
        Bitmap moved = layout.clip();
        assertEquals(Color.RED, moved.getPixel(400, 250));
        // A further 1800 px is far beyond the box width, and opaque corners show the image still
        // covers the box afterwards.
        drag(image, 200, 2000);
        assertEquals(Color.RED, assertCovered(layout.clip()).getPixel(0, 250));

        // The shadow fixes the focus and scale factor, and onScale is called directly instead of
        // feeding touches.
        ScaleGestureDetector pinch = new ScaleGestureDetector(activity, image);
        shadowOf(pinch).setFocusXY(image.getWidth() / 2f, image.getHeight() / 2f);
        shadowOf(pinch).setScaleFactor(0.1f);
        image.onScale(pinch);
        Bitmap zoomedOut = assertCovered(layout.clip());
        shadowOf(pinch).setScaleFactor(4f);
        image.onScale(pinch);
        assertFalse(layout.clip().sameAs(zoomedOut));
    }

    /**
     * Any corner pixel with alpha below 255 fails the test.
     */
    private static Bitmap assertCovered(Bitmap crop) {
        for (int corner : new int[]{crop.getPixel(0, 0), crop.getPixel(499, 0), crop.getPixel(0, 499), crop.getPixel(499, 499)}) {
            assertEquals(255, Color.alpha(corner));
        }
        return crop;
    }

    /**
     * A single move event carries the whole horizontal distance, at a fixed y.
     */
    private static void drag(ClipZoomImageView image, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 500, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 500, 0));
    }
}
