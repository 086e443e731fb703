/*
 * Checks two parts of Utils. PNG bytes are decoded and uploaded as a texture at the requested
 * size, while undecodable bytes are refused with no upload. A meta-data value is read from the app
 * manifest.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import com.lorbeza.nativeengine.GameTestRunner;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = UtilsTest.ShadowGLUtils.class)
public class UtilsTest {
    /** The GL upload (Robolectric makes it a no-op), watched for the size of the bitmap it gets. */
    @Implements(GLUtils.class)
    public static class ShadowGLUtils {
        /**
         * Holds only the latest upload, so the test copies it before the next call.
         */
        static String uploaded;

        @Implementation
        protected static int native_texImage2D(int target, int level, int format, Bitmap bitmap, int type, int border) {
            uploaded = bitmap.getWidth() + "x" + bitmap.getHeight();
            return 0;
        }
    }

    @Test
    public void loadsImagesIntoTextures() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4x2 PNG at full quality is the source image.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        // Asking for 16x8 uploads a 16x8 bitmap, not the PNG's own 4x2.
        assertTrue(Utils.loadImage(bytes, bytes.length, 5, 16, 8));
        String sizes = ShadowGLUtils.uploaded;
        assertTrue(Utils.loadImage(bytes, bytes.length, 5, 4, 2));
        assertEquals("16x8 4x2", sizes + " " + ShadowGLUtils.uploaded);
        // Cleared so that a null afterwards proves the bad bytes caused no upload.
        ShadowGLUtils.uploaded = null;
        assertFalse(Utils.loadImage(new byte[] {1, 2, 3}, 3, 5, 4, 2));
        assertNull(ShadowGLUtils.uploaded);
    }

    @Test
    public void readsTheManifestMetaData() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals("tapjoy-api-key-of-the-game", Utils.getMetadataFromAndroidManifest(app, "tapjoy api key"));
        // An unknown key gives null rather than throwing.
        assertNull(Utils.getMetadataFromAndroidManifest(app, "no such key"));
    }
}
