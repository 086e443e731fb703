/*
 * Draws an on-screen debug overlay of named values and line graphs, split into numbered pages,
 * with Prev, Next and Hide buttons at the bottom right. Callers queue values with the addStat
 * methods and addGraph, then flushStat swaps the queued lists in as the displayed set and raises
 * the highest page number seen. onDraw builds the paint and line metrics on first use, prints the
 * current page's stats as text rows on the left, and overlays that page's graphs in a box on the
 * right half. Page navigation wraps between 0 and the highest page number.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class DebugView extends LinearLayout {

    /**
     * Initial capacity of each pending list; the lists still grow past it.
     */
    private static final int CAPACITY     = 64;
    /**
     * Number of samples read from every graph history array, so each array must hold at least this
     * many values.
     */
    private static final int HISTORY_SIZE = 2 * 60;
    /**
     * type of a displayed stat value
     */
    static public enum STAT_TYPE{
         STAT_TYPE_INT
        ,STAT_TYPE_FLOAT
        ,STAT_TYPE_BOOL
        ,STAT_TYPE_STRING
    };

    /**
     * Displayed statistic
     */
    private static class Stat
    {
         public String        m_statName;
         public STAT_TYPE     m_statType;
         public int           m_statGroup;
         public int           m_iValue;
         public float         m_fValue;
         public boolean       m_bValue;
         public String        m_sValue;
         int                  m_color;
    }
    
    /**
     * DebugView draw graph content
     */
    private static class Graph
    {
        public int       m_group;
        public float[]   m_history;
        public float     m_max;
        public int       m_color;
    }
    
    /**
     * Page currently drawn; only stats and graphs whose group equals it are shown.
     */
    private int m_showGroup;
    /**
     * Highest group number seen by flushStat; it only ever grows, so pages stay reachable after
     * their data stops arriving.
     */
    private int m_showGroupMax;

    private DisplayMetrics m_metrics;
    private Paint m_paint;
    private Xfermode m_xferNormal;
    private Xfermode m_xferAdditive;
    /**
     * Set by initializePaint: line height is descent minus ascent plus leading, line offset moves
     * the baseline down so text tops sit at the given y, and shadow offset is the drop-shadow
     * shift in pixels.
     */
    private int m_lineHeight;
    private int m_lineOffset;
    private int m_shadowOffset;
    /**
     * Scratch array of line endpoints shared by every graph; held weakly so the collector may
     * reclaim it, after which drawStatGraph allocates a new one.
     */
    private WeakReference<float[]> m_graphLineBuffer;

    /**
     * Stats and graphs queued since the last flushStat; they are not drawn until flushed.
     */
    private ArrayList<Stat> m_newStats    = new ArrayList<Stat>(CAPACITY);
    private ArrayList<Graph> m_newGraphs  = new ArrayList<Graph>(CAPACITY);

    /**
     * Set drawn by onDraw; flushStat replaces it whole, and it is never edited in place.
     */
    private ArrayList<Stat> m_currentStats   = new ArrayList<Stat>();
    private ArrayList<Graph> m_currentGraphs = new ArrayList<Graph>();

    private static final int COLOR_SHADOW = 0xff000000;
    private static final int COLOR_FOREGROUND = 0xffffffff;
    private static final int COLOR_GRAPH = 0xc0000000;

    public DebugView(Context context)
    {
        super(context);

        
        // Buttons line up left to right and sit in the bottom right corner of the view.
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        //
        // Facility : add buttons below debug screen
        // prev | next | hide 
        //
        {
            Button b = new Button(context);
            b.setText("Prev");
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    previousGroup();
                    // Redraw at once so the page label and content follow the new page.
                    invalidate();
                }
            });
            addView(b);
        }
        {
            Button b = new Button(context);
            b.setText("Next");
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    nextGroup();
                    invalidate();
                }
            });
            addView(b);
        }
        {
            Button b = new Button(context);
            b.setText("Hide");
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Hides the whole overlay, buttons included.
                    setVisibility(View.INVISIBLE);
                }
            });
            
            addView(b);
        }

        // Layouts skip onDraw by default; clearing this flag lets the overlay text and graphs be
        // painted.
        setWillNotDraw(false);
    }

    /**
     * Drops the cached metrics and paint so the next onDraw rebuilds them, along with line height
     * and shadow offset.
     */
    public void resetCached() {
        m_metrics = null;
        m_paint = null;
    }

    /**
     * Reads the default display's metrics once and caches them; they convert dip sizes to pixels.
     */
    private DisplayMetrics initializeDisplayMetrics() {
        if (m_metrics == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            m_metrics = metrics;
        }
        return m_metrics;
    }

    /**
     * onDraw calls this before anything reads m_paint or the line metrics.
     */
    private Paint initializePaint() {
        if (m_paint == null) {
            initializeDisplayMetrics();
            m_paint = new Paint();

            m_paint.setAntiAlias(true);
            m_paint.setStrokeWidth(2);
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, m_metrics));
            m_paint.setTypeface(Typeface.MONOSPACE);
            // Keeps the paint's default transfer mode so onDraw can restore it after drawing
            // graphs in LIGHTEN mode.
            m_xferNormal = m_paint.getXfermode();
            m_xferAdditive = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);

            Paint.FontMetricsInt fm = m_paint.getFontMetricsInt();
            // Example: ascent -14, descent 4 and leading 0 give a line height of 18 and a line
            // offset of 14.
            m_lineHeight = Math.abs(fm.descent - fm.ascent) + fm.leading;
            m_lineOffset = -fm.ascent;

            m_shadowOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, m_metrics);
            // At low density 2 dip can truncate to 0: density 0.375 gives 0.75, cast to 0, clamped
            // to 1.
            if (m_shadowOffset < 1) m_shadowOffset = 1;
        }
        return m_paint;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initializePaint();
        
        // Row 0 shows the page number; stats start at row 2, leaving row 1 blank.
        drawString(canvas, String.format("Page: %d", m_showGroup), 0, 0, COLOR_FOREGROUND);

        printStats(canvas, 2);

        // Graph box spans the right half and four text lines in height; the offset moves the right
        // border to x = width - 1, the last visible column, and shifts the box down one pixel.
        Rect r = new Rect(getWidth() / 2, 0, getWidth(), m_lineHeight * 4);
        r.offset(-1, 1);

        m_paint.setColor(COLOR_GRAPH);
        canvas.drawRect(r, m_paint);

        // LIGHTEN keeps the brighter value per channel, so overlapping graph lines never darken
        // each other or the backing.
        m_paint.setXfermode(m_xferAdditive);
        printGraphs(canvas, r);
        m_paint.setXfermode(m_xferNormal);

        m_paint.setColor(COLOR_FOREGROUND);
        canvas.drawLine(r.left, r.bottom, r.right, r.bottom, m_paint);
        canvas.drawLine(r.right, r.bottom, r.right, r.top, m_paint);
    }
    
    /**
     * Queues an int stat for the next flushStat; the group chooses its page and the color is
     * forced opaque. The other add methods work the same way.
     */
    public void addStatInt(String statName, int statGroup, int iValue,int color) {
        Stat statInt = new Stat();
        statInt.m_statName = statName;
        statInt.m_statType = STAT_TYPE.STAT_TYPE_INT;
        statInt.m_statGroup = statGroup;
        statInt.m_iValue = iValue;
        statInt.m_color  = adaptColor(color);
        m_newStats.add(statInt);
    }
    public void addStatFloat(String statName, int statGroup, float fValue,int color) {
        Stat statFloat = new Stat();
        statFloat.m_statName = statName;
        statFloat.m_statType = STAT_TYPE.STAT_TYPE_FLOAT;
        statFloat.m_statGroup = statGroup;
        statFloat.m_fValue = fValue;
        statFloat.m_color  = adaptColor(color);
        m_newStats.add(statFloat);
    }
    public void addStatBoolean(String statName, int statGroup, boolean bValue,int color) {
        Stat statBool = new Stat();
        statBool.m_statName = statName;
        statBool.m_statType = STAT_TYPE.STAT_TYPE_BOOL;
        statBool.m_statGroup = statGroup;
        statBool.m_bValue = bValue;
        statBool.m_color  = adaptColor(color);
        m_newStats.add(statBool);
    }
    public void addStatString(String statName, int statGroup, String sValue,int color) {
        Stat statString = new Stat();
        statString.m_statName = statName;
        statString.m_statType = STAT_TYPE.STAT_TYPE_STRING;
        statString.m_statGroup = statGroup;
        statString.m_sValue = sValue;
        statString.m_color  = adaptColor(color);
        m_newStats.add(statString);
    }

    

    /**
     * The array is stored by reference, so caller writes before the draw show up; it needs
     * HISTORY_SIZE values, and a sample equal to graphMax reaches the top of the box.
     */
    public void addGraph(int group, float[] graphHistory, float graphMax,int color) {
        Graph graph = new Graph();
        graph.m_group = group;
        graph.m_history = graphHistory;
        graph.m_max = graphMax;
        graph.m_color  = adaptColor(color);
        m_newGraphs.add(graph);
    }
    
    /**
     * flush current stat
     */
    public void flushStat() {
        // The drawn lists become the queued ones and fresh lists take new input, so later adds
        // never change what is on screen.
        m_currentStats  = m_newStats;
        m_currentGraphs = m_newGraphs;
        m_newStats = new ArrayList<Stat>(CAPACITY);
        m_newGraphs = new ArrayList<Graph>(CAPACITY);      
        Iterator<Stat>  statIt  = m_currentStats.iterator();
        Iterator<Graph> graphIt = m_currentGraphs.iterator();
        // A negative group never raises the limit and cannot be reached by Prev or Next, which
        // keep the page within 0 and the limit.
        while(statIt.hasNext()) 
        {
            Stat stat = statIt.next();
            if(stat.m_statGroup > m_showGroupMax) m_showGroupMax = stat.m_statGroup;
        }
        while(graphIt.hasNext()) 
        {
            Graph graph = graphIt.next();
            if(graph.m_group > m_showGroupMax) m_showGroupMax = graph.m_group;
        }
    }
    
    public void previousGroup(){
        // Wraps below 0 to the highest page: with a limit of 2, page 0 goes to 2.
        m_showGroup = (m_showGroup -1) < 0 ? m_showGroupMax : (m_showGroup -1);
    }
    public void nextGroup(){
        // Wraps past the limit to page 0: with a limit of 2, page 2 goes to 0.
        m_showGroup = (m_showGroup +1) > m_showGroupMax ? 0 : (m_showGroup +1);
    }
    
    /**
     * Stats of other pages take no row, so the shown page's rows stay packed from the starting row
     * down.
     */
    private void printStats(Canvas canvas, int line) {
        Iterator<Stat> it = m_currentStats.iterator();
        String str;
        while(it.hasNext()) {
            Stat stat = it.next();
            if(stat.m_statGroup != m_showGroup){
                continue;
            }
            switch(stat.m_statType){
            case STAT_TYPE_INT:
                str =  String.format("%s: %d", stat.m_statName, stat.m_iValue);
                break;
            case STAT_TYPE_FLOAT:
                // Floats show two decimals.
                str =  String.format("%s: %.2f", stat.m_statName, stat.m_fValue);
                break;
            case STAT_TYPE_BOOL:
                str =  String.format("%s: %b", stat.m_statName, stat.m_bValue);
                break;
            case STAT_TYPE_STRING:
                str =  String.format("%s: %s", stat.m_statName, stat.m_sValue);
                break;
            default:
                continue;
            }
            // Row index times line height gives the text top: row 3 with 18-pixel lines starts at
            // y 54.
            drawString(canvas, str, 0, line * m_lineHeight, stat.m_color);
            line++;
        }

    }

    private void printGraphs(Canvas canvas, Rect r) {
        Iterator<Graph> it = m_currentGraphs.iterator();
        while(it.hasNext()) {
            Graph graph = it.next();
            if(graph.m_group != m_showGroup){
                continue;
            }
            drawStatGraph(canvas, r, graph.m_history, graph.m_max, graph.m_color);
        }
    }

    /**
     * A black copy offset down and right goes first, then the colored text on top, so text stays
     * legible over any background.
     */
    private void drawString(Canvas canvas, String s, int x, int y, int color) {

        m_paint.setColor(COLOR_SHADOW);
        canvas.drawText(s, x + m_shadowOffset, y + m_lineOffset + m_shadowOffset, m_paint);

        m_paint.setColor(color);
        canvas.drawText(s, x, y + m_lineOffset, m_paint);
    }

    /**
     * Turns the first HISTORY_SIZE samples into a polyline across the box, merging runs of equal
     * height into one horizontal segment to cut the number of lines drawn.
     */
    private void drawStatGraph(Canvas canvas, Rect r, float[] history, float max,int color) {
        float[] lines = m_graphLineBuffer != null ? m_graphLineBuffer.get() : null;
        if (lines == null) {
            lines = new float[4 * (HISTORY_SIZE - 1)];
            m_graphLineBuffer = new WeakReference<float[]>(lines);
        }

        // Example: a 400 by 72 pixel box gives about 3.33 pixels per sample, and with max 60 a
        // value of 30 lands 36 pixels above the bottom.
        float xInc = (r.right - r.left) / (float)HISTORY_SIZE;
        float yInc = (r.bottom - r.top) / max;

        int pos = 0;

        for (int i = 0; i < HISTORY_SIZE; ++i) {

            float value = history[i];
            // Negative samples sit on the bottom edge; values above max are not clamped and rise
            // past the top.
            if (value < 0.0f) value = 0.0f;

            float x = Math.round(r.left + i * xInc);
            float y = Math.round(r.bottom - value * yInc);

            // Segments are stored as x0,y0,x1,y1; pos points past the last completed segment, and
            // the segment after it is open with only its start written. The first sample starts
            // the first segment.
            if (i == 0) {
                lines[pos] = x;
                lines[pos + 1] = y;
            }
            else if (i == HISTORY_SIZE - 1) {
                // The last sample only closes the open segment without advancing pos, so at most
                // HISTORY_SIZE - 1 segments are stored, which matches the buffer size.
                lines[pos - 2] = x;
                lines[pos - 1] = y;
                continue;
            }
            else if (pos >= 8 && lines[pos - 7] == y && lines[pos - 3] == y) {
                // extend the previous horizontal segment instead of adding a new one
                lines[pos - 4] = x;
                // The condition compares the start y of the previous segment and of the open one,
                // which begins where the previous ends; both equal to y means a flat run, so both
                // shared x values move and pos stays put.
                lines[pos - 6] = x;
                continue;
            }
            else {
                // end the current segment and start the next one at the same point
                lines[pos - 2] = lines[pos] = x;
                // Closes the open segment here and opens the next one from the same point, so
                // consecutive segments share endpoints.
                lines[pos - 1] = lines[pos + 1] = y;
            }
            pos += 4;
        }

        m_paint.setColor(color);
        // Draws pos floats, that is pos / 4 segments; the open segment past pos is left out.
        canvas.drawLines(lines, 0, pos, m_paint);
    }
    
    /**
     * force the color to be fully opaque
     */
    private static int adaptColor(int color){
        // Example: 0x00ff00 becomes 0xff00ff00, and 0x80ff0000 becomes 0xffff0000.
        return color | 0xff000000;
    }
}
