/*
 * Checks DynamicFont in two ways: glyphs drawn into a 128x64 alpha texture land at their given
 * cell with their reported size, and font names resolve to distinct families and styles. Families
 * and styles are compared through a fingerprint of glyph metrics.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.*;

import android.graphics.*;
import com.lorbeza.engine.application.DynamicFont.Glyph;
import com.lorbeza.nativeengine.GameTestRunner;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicFontTest {
    /** The ALPHA_8 texture's alpha values, read as the engine does through JNI. */
    static byte[] texture(DynamicFont font) throws Exception {
        Field field = DynamicFont.class.getDeclaredField("m_texture");
        field.setAccessible(true);
        Bitmap texture = (Bitmap) field.get(font);
        // One byte per texel, sized to the 128x64 texture the tests create; copyPixelsToBuffer
        // needs room for the whole bitmap.
        byte[] alpha = new byte[128 * 64];
        texture.copyPixelsToBuffer(java.nio.ByteBuffer.wrap(alpha));
        return alpha;
    }

    /** Bounds (inclusive) of the drawn texels with x0 <= x < x1. */
    static Rect drawn(byte[] a, int x0, int x1) {
        // Starts beyond every texel on both sides so that drawn texels set the bounds; if no texel
        // in the range is drawn, it comes back unchanged.
        Rect r = new Rect(999, 999, -1, -1);
        for (int i = 0; i < a.length; i++)
            if (a[i] != 0 && i % 128 >= x0 && i % 128 < x1) r.union(i % 128, i / 128);
        return r;
    }

    @Test
    public void drawsGlyphsIntoTheirCells() throws Exception {
        DynamicFont font = new DynamicFont("sans-serif", 32, 128, 64);
        // A cell one widest-glyph wide, so the column ranges [0, cell) and [cell, 128) keep the
        // two glyphs apart.
        int cell = font.getMaxCharWidth();
        Glyph a = font.addChar('A', 0, 0), w = font.addChar('W', cell, 10);
        byte[] texture = texture(font);
        assertEquals(new Rect(0, 0, a.m_width - 1, a.m_height - 1), drawn(texture, 0, cell));
        assertEquals(new Rect(cell, 10, cell + w.m_width - 1, 10 + w.m_height - 1), drawn(texture, cell, 128));
        // The advance covers the ink, 'W' advances further than 'A', and a glyph at the cell's
        // left edge has no x offset; the next line requires both letters to share one y offset.
        assertTrue(a.m_advance >= a.m_width && w.m_advance > a.m_advance && a.m_xOffset == 0);
        assertTrue(a.m_yOffset > 0 && a.m_yOffset == w.m_yOffset);
    }

    static String metrics(String name) {
        DynamicFont font = new DynamicFont(name, 32, 128, 64);
        // The advance of 'i', the advance of 'W' and the width of 'A', joined by slashes, act as a
        // fingerprint: two names give equal strings when they resolve to the same metrics.
        return font.addChar('i', 0, 0).m_advance + "/" + font.addChar('W', 0, 0).m_advance + "/" + font.addChar('A', 0, 0).m_width;
    }

    @Test
    public void fontNamesPickFamilyAndStyle() {
        String sans = metrics("sans");
        assertEquals(sans, metrics("Sans-Serif"));
        assertEquals(sans, metrics("Arial"));
        assertNotEquals(sans, metrics("serif"));
        assertNotEquals(sans, metrics("sans bold"));
        assertNotEquals(metrics("serif"), metrics("serif italic"));
        // A monospace face gives 'i' and 'W' the same advance, so the back-reference \1 requires
        // the first two numbers to match, as in "19/19/..." for any third value.
        assertTrue(metrics("monospace").matches("(\\d+)/\\1/.*"));
    }
}
