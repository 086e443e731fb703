/*
 * Exercises four pieces of GameActivity's plumbing: views placed over the game screen by margins
 * and size, touch relay from an overlay to the layout's first child, result callbacks keyed by
 * request code, and lifecycle events reported to ActivityManager listeners. Each test starts from
 * a reset engine and a freshly set-up activity.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.FrameLayout.LayoutParams;
import com.lorbeza.nativeengine.*;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(GameTestRunner.class)
public class GameActivityTest {
    ActivityController<GameActivity> controller;
    GameActivity activity;
    /**
     * Records, in order, whatever the listeners and callbacks under test report.
     */
    List<Object> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reset comes before building the activity, so engine state recorded by earlier tests
        // is cleared before this activity starts.
        Engine.reset();
        activity = (controller = Robolectric.buildActivity(GameActivity.class).setup()).get();
    }

    static String at(View v) {
        LayoutParams p = (LayoutParams) v.getLayoutParams();
        // Renders the placement as "left,top,width,height "; -1 stands for MATCH_PARENT.
        return p.leftMargin + "," + p.topMargin + "," + p.width + "," + p.height + " ";
    }

    @Test
    public void viewsOverTheGameScreen() {
        ViewGroup layout = (ViewGroup) activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        // The layout's first child records each touch action; ArrayList.add returns true, so the
        // listener consumes the event.
        layout.getChildAt(0).setOnTouchListener((v, e) -> seen.add(e.getAction()));
        View banner = new View(activity), web = new View(activity);
        activity.addView(banner, 10, 20, 300, LayoutParams.MATCH_PARENT);
        // With no geometry the view gets zero margins and MATCH_PARENT both ways, the "0,0,-1,-1"
        // in the assertion.
        activity.addView(web);
        String placed = at(banner) + at(web);
        activity.moveView(banner, 5, 6, 70, 80);
        assertEquals("10,20,300,-1 0,0,-1,-1 5,6,70,80 ", placed + at(banner));
        activity.removeView(banner);
        // The banner is detached while the web view stays in the same layout.
        assertTrue(banner.getParent() == null && web.getParent() == layout);
        activity.enableMotionRelay(web);
        // After enableMotionRelay, a touch on the overlay reaches the first child's listener, the
        // only thing here that adds to seen.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
        assertEquals(List.of(MotionEvent.ACTION_DOWN), seen);
    }

    @Test
    public void activityResultReachesItsCallbackOnly() {
        activity.addActivityResultCallback(7, (req, res, data) -> seen.add(req + ":" + res + ":" + data.getAction()));
        activity.addActivityResultCallback(8, (req, res, data) -> seen.add(8));
        Intent pick = new Intent("pick");
        // Two rounds: the first result goes to callback 7 alone, not to 8; the second arrives
        // after 7 is removed and reaches nobody, so one entry remains.
        for (int i = 0; i < 2; i++) {
            activity.startActivityForResult(pick, 7);
            shadowOf(activity).receiveResult(pick, 3, new Intent("picked"));
            activity.removeActivityResultCallback(7);
        }
        assertEquals(List.of("7:3:picked"), seen);
    }

    @Test
    public void stateListenersHearTheLifecycle() {
        // A dynamic proxy implements every listener method by recording its name, so the call
        // order can be compared as plain strings.
        ActivityManager.addActivityStateListener((IActivityStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IActivityStateListener.class}, (proxy, m, args) -> seen.add(m.getName())));
        controller.pause().stop().restart().resume().recreate();
        // restart reports onRestart and then onStart. recreate tears down with onPause, onStop and
        // onDestroy, reports onRecreate in place of a create event, then starts and resumes again.
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume", "onPause", "onStop",
                "onDestroy", "onRecreate", "onStart", "onResume"), seen);
        // recreate leaves the controller holding a new activity instance, and ActivityManager must
        // point at that one.
        assertSame(controller.get(), ActivityManager.getActivity());
    }
}
