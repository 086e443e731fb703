/*
 * Draws single characters of one font into cells of an 8-bit alpha bitmap at positions the caller
 * chooses, and reports each glyph's size and offsets for text layout. The constructor picks a
 * typeface by keywords in the font name, fixes the cell size from the font metrics, and wraps the
 * bitmap in a canvas. addChar then draws one code point into a cleared cell and returns its Glyph,
 * and updateTexture uploads the whole bitmap to a GL texture. The caller picks cell positions; the
 * class does not track which cells are used.
 */
package com.lorbeza.engine.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class DynamicFont {

    public DynamicFont(String fontName, int fontSize, int textureWidth, int textureHeight) {
        m_width = textureWidth;
        m_height = textureHeight;
        m_paint = new Paint();

        setTypefaceFromName(fontName);

        m_paint.setTextSize(fontSize);
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setAntiAlias(true);

        m_metrics = m_paint.getFontMetricsInt();
        // Cell height spans the font's top to bottom; cell width is 1.25 times that, rounded up,
        // so height 20 gives width 25.
        m_maxCharHeight = m_metrics.bottom - m_metrics.top;
        m_maxCharWidth =  (int)Math.ceil(1.25 * m_maxCharHeight);

        m_texture = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ALPHA_8);
        // With no density set, the bitmap is drawn at its pixel size without scaling for the
        // screen.
        m_texture.setDensity(Bitmap.DENSITY_NONE);
        m_canvas = new Canvas(m_texture);
        m_canvas.setDensity(Bitmap.DENSITY_NONE);
    }

    private void enumerateSystemFonts() {
    }

    /**
     * Keywords are matched in the lowercased name with monospace first, then sans, then serif, so
     * "sans-serif-bold" gives family sans with BOLD style.
     */
    private void setTypefaceFromName(String fontName) {
        fontName = fontName.toLowerCase();
        boolean isSansSerif = fontName.indexOf("sans") != -1;
        boolean isSerif = fontName.indexOf("serif") != -1;
        boolean isMonospace = fontName.indexOf("monospace") != -1;
        boolean isBold = fontName.indexOf("bold") != -1;
        boolean isItalic = fontName.indexOf("italic") != -1;

        String family = "";
        if (isMonospace) family = "monospace";
        else if (isSansSerif) family = "sans";
        else if (isSerif) family = "serif";

        int style = Typeface.NORMAL;
        if (isBold && isItalic) style = Typeface.BOLD_ITALIC;
        else if (isBold) style = Typeface.BOLD;
        else if (isItalic) style = Typeface.ITALIC;

        Typeface typeface;
        // With no family keyword, the platform default face for the requested style is used.
        if (family.length() != 0) {
            typeface = Typeface.create(family, style);
        }
        else {
            Application.trace("No valid family name found, loading default typeface for style %d", style);
            typeface = Typeface.create(Typeface.defaultFromStyle(style), style);
        }

        m_paint.setTypeface(typeface);
        // Bold is faked only when it was asked for and the chosen face lacks it; italic has no
        // fallback and is only traced.
        m_paint.setFakeBoldText(isBold && !typeface.isBold());

        if (m_paint.isFakeBoldText()) {
            Application.trace("No 'Bold' font available, fake bold rendering enabled.");
        }
        if (isItalic && !typeface.isItalic()) {
            Application.trace("No 'Italic' font available.");
        }
    }

    /**
     * Binds the texture on the current GL context and uploads the full bitmap as level 0; errors
     * are traced, not thrown.
     */
    private void updateTexture(int texture) {
        try {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, m_texture, 0);
        }
        catch (Exception e) {
            Application.trace("updateTexture error: %s", e.getClass().getName());
        }
    }

    /**
     * Scratch rect reused by getGlyphBounds.
     */
    Rect tmpRect = new Rect();

    /**
     * Returns the advance, the ink width and height, an x offset of 0, and the gap from the ascent
     * line to the ink top, or null if drawing threw. Example: ascent -16 and ink top -12 give a y
     * offset of 4.
     */
    public Glyph addChar(int codePoint, int x, int y) {
        String characters = cpToString(codePoint);
        Rect charBounds = new Rect();
        if (drawGlyphBitmap(characters, x, y, charBounds)) {
            return new Glyph(
                getGlyphAdvance(characters),
                charBounds.width(),
                charBounds.height(),
                0,
                charBounds.top - m_metrics.ascent
            );
        }
        return null;
    }

    private boolean drawGlyphBitmap(String characters, int x, int y, Rect charBounds) {
        m_canvas.save();
        try {
            m_paint.getTextBounds(characters, 0, characters.length(), charBounds);

            // Clipping to one cell keeps the clear and the draw off neighbouring glyphs; ink
            // larger than the cell is cut off.
            m_canvas.clipRect(new Rect(
                x,
                y,
                x + m_maxCharWidth,
                y + m_maxCharHeight
            ));
            m_canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            m_paint.setColor(0xFFFFFFFF);
            // Shifting by the bounds' left and top puts the ink's top-left corner exactly at (x,
            // y).
            m_canvas.drawText(characters, x - charBounds.left, y - charBounds.top, m_paint);
            m_canvas.restore();
            return true;
        }
        catch (Exception e) {
            Application.trace("drawGlyphBitmap error: %s", e.getClass().getName());
        }
        m_canvas.restore();
        return false;
    }

    /**
     * Only the first character's width is used, rounded up; the string must not be empty.
     */
    public int getGlyphAdvance(String characters) {
        float[] widths = new float[characters.length()];
        m_paint.getTextWidths(characters, widths);
        return (int)Math.ceil(widths[0]);
    }

    private static int[] cpBuffer = new int[1];
    /**
     * Code points above U+FFFF become a surrogate pair; the static buffer is overwritten on every
     * call.
     */
    private String cpToString(int codePoint) {
        cpBuffer[0] = codePoint;
        return new String(cpBuffer, 0, 1);
    }

    /**
     * Width is the ink width of the first character; height is the full line height rather than
     * the ink height.
     */
    public void getGlyphBounds(String characters, Rect charBounds) {
        m_paint.getTextBounds(characters, 0, 1, tmpRect);
        charBounds.set(0, 0, tmpRect.width(), getLineHeight());
    }

    public int getMaxCharWidth() {
        return m_maxCharWidth;
    }

    public int getMaxCharHeight() {
        return m_maxCharHeight;
    }

    public int getLineHeight() {
        return Math.abs(m_metrics.descent - m_metrics.ascent) + m_metrics.leading;
    }

    private Paint m_paint;
    private Paint.FontMetricsInt m_metrics;
    private Bitmap m_texture;
    private Canvas m_canvas;
    private int m_width;
    private int m_height;
    private int m_maxCharHeight;
    private int m_maxCharWidth;

    public class Glyph {
        public int m_advance;
        public int m_height;
        public int m_width;
        public int m_xOffset;
        public int m_yOffset;

        public Glyph(int advance, int width, int height, int xOffset, int yOffset) {
            m_advance = advance;
            m_height = height;
            m_width = width;
            m_xOffset = xOffset;
            m_yOffset = yOffset;
        }
    }
}
