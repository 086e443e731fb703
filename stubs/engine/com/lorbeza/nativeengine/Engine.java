package com.lorbeza.nativeengine;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.framework.googleplayservices.GoogleClient;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the game's native engine (C++ through JNI), which is not rebuilt here. The Shadow*
 * classes beside it take the place of every native method of the project's classes: each call
 * lands in this one journal (class, method, arguments) and is printed. The few natives that return
 * a value answer from what the engine was given: the GoogleClient it created, its network config,
 * its product title, and the Graph API version path it was built against.
 */
public class Engine {
    public static final String FACEBOOK_GRAPH_VERSION = "/v16.0/";
    public static volatile GoogleClient googleClient;
    public static final Map<String, String> networkConfig = new ConcurrentHashMap<>();
    public static volatile String productTitle;

    private static final List<Call> s_calls = new CopyOnWriteArrayList<>();

    /** One native call. */
    public static final class Call {
        public final String cls;
        public final String method;
        public final Object[] args;

        Call(String cls, String method, Object[] args) {
            this.cls = cls;
            this.method = method;
            this.args = args;
        }

        public Object arg(int i) {
            return args[i];
        }

        @Override
        public String toString() {
            String list = Arrays.deepToString(args);
            return cls + "." + method + "(" + list.substring(1, list.length() - 1) + ")";
        }
    }

    static void record(String cls, String method, Object[] args) {
        Call call = new Call(cls, method, args);
        s_calls.add(call);
        System.out.println("engine <- " + call);
    }

    /** The calls of the named native, in order. */
    public static List<Call> calls(String method) {
        List<Call> found = new ArrayList<>();
        for (Call call : s_calls) {
            if (call.method.equals(method)) {
                found.add(call);
            }
        }
        return found;
    }

    /** The last call of the named native, or null. */
    public static Call last(String method) {
        List<Call> found = calls(method);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Waits up to timeoutMs for a call of the named native, running what was posted to the main
     * looper meanwhile (natives are often called from other threads, or posted to the UI thread).
     */
    public static Call await(String method, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            Call call = last(method);
            if (call != null || System.currentTimeMillis() > end) {
                return call;
            }
            Thread.sleep(10);
        }
    }

    /**
     * A new game process: forgets the calls, what the engine was given, the game activity and the
     * listeners of its state (tests of one Robolectric sandbox share the static state).
     */
    public static void reset() throws ReflectiveOperationException {
        Field activity = ActivityManager.class.getDeclaredField("s_activity");
        activity.setAccessible(true);
        activity.set(null, null);
        Field listeners = ActivityManager.class.getDeclaredField("s_listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        s_calls.clear();
        googleClient = null;
        networkConfig.clear();
        productTitle = null;
    }
}
