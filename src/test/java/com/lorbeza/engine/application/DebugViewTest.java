/*
 * Checks that a DebugView shows only the stats or graph of its current page. It renders the view
 * into a bitmap and notes which pure colors appear, then pages with the Prev and Next buttons and
 * finally hides the view.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.*;

import android.graphics.*;
import android.view.View;
import com.lorbeza.nativeengine.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugViewTest {
    DebugView view;

    /** Draws the view; counts the pixels of pure red, green and blue. */
    String drawn() {
        // The bitmap takes the view's laid-out size, so the view must have been laid out before
        // this is called.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] n = new int[3];
        for (int shift = 0; shift < 3; shift++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                for (int x = 0; x < bitmap.getWidth(); x++)
                    if ((bitmap.getPixel(x, y) & 0xffffff) == 0xff << 8 * shift) n[2 - shift] = 1;
        return " " + n[0] + n[1] + n[2];
    }

    void click(int button) {
        view.getChildAt(button).performClick(); // Prev, Next, Hide
    }

    @Test
    public void drawsTheStatsAndGraphsOfItsPage() throws Exception {
        Engine.reset();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.addView(view = new DebugView(activity));
        float[] history = new float[120];
        for (int i = 0; i < 120; i++) history[i] = i % 30;
        view.addStatInt("fps", 0, 60, 0xff0000);
        view.addStatString("gpu", 1, "ok", 0x00ff00);
        view.addGraph(2, history, 30f, 0x0000ff);
        // Runs pending main-looper work so the view has its size before the first draw.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Nothing shows before flushStat, hence the leading " 000".
        String pages = drawn();
        view.flushStat();
        pages += drawn();
        click(0); // wraps to the highest page seen
        pages += drawn();
        click(1);
        pages += drawn();
        click(1);
        // Each add call's second argument is its page: 0 is red, 1 is green, 2 is blue. Prev from
        // page 0 wraps to 2, then Next goes to 0 and then to 1.
        assertEquals(" 000 100 001 100 010", pages + drawn());
        click(2);
        assertEquals(View.INVISIBLE, view.getVisibility());
    }
}
