// Stand-in for the Helpshift SDK X Helpshift entry point (the SDK is not served here): keeps the
// installed app, language, user, breadcrumbs, push token, shown screens and handled pushes in
// memory, and reports events to the listener on the main Looper as the service would. What a
// person does on the Helpshift screens is played by the user*() methods; a handled push counts as
// one unread message.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Helpshift {

    private static final String EVENT_SESSION_STARTED = "helpshiftSessionStarted";
    private static final String EVENT_SESSION_ENDED = "helpshiftSessionEnded";
    private static final String EVENT_CONVERSATION_START = "conversationStart";
    private static final String EVENT_MESSAGE_ADD = "messageAdd";
    private static final String EVENT_CONVERSATION_END = "conversationEnd";
    private static final String EVENT_UNREAD_COUNT = "receivedUnreadMessageCount";

    private static final String SCREEN_FAQS = "faqs";
    private static final String SCREEN_CONVERSATION = "conversation";

    // All state below is guarded by Helpshift.class.
    private static String platformId;
    private static String domain;
    private static HelpshiftEventsListener listener;
    private static String language;
    private static Map<String, String> user;
    private static final List<String> breadCrumbs = new ArrayList<>();
    private static String pushToken;
    private static final List<Map<String, String>> handledPushes = new ArrayList<>();
    private static String shownScreen;
    private static Map<String, Object> shownConfig;
    private static boolean sessionOpen;
    private static boolean conversationActive;
    private static int unreadCount;

    private Helpshift() {
    }

    /** Calls made before a successful install are ignored, as the SDK does. */
    public static synchronized void install(Application application, String platformId, String domain,
                                            Map<String, Object> config) {
        if (application == null || platformId == null || platformId.isEmpty() || domain == null || domain.isEmpty()) {
            throw new IllegalArgumentException("Helpshift install needs an application, a platform id and a domain");
        }
        Helpshift.platformId = platformId;
        Helpshift.domain = domain;
    }

    public static synchronized void setHelpshiftEventsListener(HelpshiftEventsListener eventsListener) {
        listener = eventsListener;
    }

    public static synchronized void setLanguage(String locale) {
        if (installed()) {
            language = locale;
        }
    }

    public static synchronized void showFAQs(Activity activity, Map<String, Object> config) {
        show(SCREEN_FAQS, config);
    }

    /** Opening the conversation shows its messages, so none stays unread. */
    public static synchronized void showConversation(Activity activity, Map<String, Object> config) {
        if (show(SCREEN_CONVERSATION, config)) {
            unreadCount = 0;
        }
    }

    /** Fails without a user id and without an e-mail. Logging in another user starts afresh. */
    public static synchronized boolean login(Map<String, String> userData) {
        if (!installed() || userData == null || (isEmpty(userData.get("userId")) && isEmpty(userData.get("userEmail")))) {
            return false;
        }
        if (user == null || !Objects.equals(user.get("userId"), userData.get("userId"))
                || !Objects.equals(user.get("userEmail"), userData.get("userEmail"))) {
            conversationActive = false;
            unreadCount = 0;
        }
        user = new HashMap<>(userData);
        return true;
    }

    public static synchronized void logout() {
        if (installed()) {
            user = null;
            conversationActive = false;
            unreadCount = 0;
        }
    }

    /** Answers through the listener's receivedUnreadMessageCount event. */
    public static synchronized void requestUnreadMessageCount(boolean shouldFetchFromServer) {
        if (installed()) {
            Map<String, Object> data = new HashMap<>();
            data.put("count", unreadCount);
            data.put("fromCache", !shouldFetchFromServer);
            fire(EVENT_UNREAD_COUNT, data);
        }
    }

    public static synchronized void leaveBreadCrumb(String breadCrumb) {
        if (installed() && breadCrumb != null) {
            breadCrumbs.add(breadCrumb);
        }
    }

    public static synchronized void clearBreadCrumbs() {
        breadCrumbs.clear();
    }

    public static synchronized void registerPushToken(String token) {
        if (installed()) {
            pushToken = token;
        }
    }

    /** A Helpshift push tells of a new message from support, unread until the conversation is shown. */
    public static synchronized void handlePush(Map<String, String> data) {
        if (installed() && data != null) {
            handledPushes.add(new HashMap<>(data));
            unreadCount++;
        }
    }

    // What a person does on an open Helpshift screen.

    /** The user sends the first message of a conversation from the conversation screen. */
    public static synchronized void userStartsConversation(String message) {
        if (!sessionOpen || !SCREEN_CONVERSATION.equals(shownScreen) || conversationActive) {
            throw new IllegalStateException("no conversation screen without a conversation is open");
        }
        conversationActive = true;
        Map<String, Object> data = new HashMap<>();
        data.put("message", message);
        fire(EVENT_CONVERSATION_START, data);
    }

    /** The user adds a message to the open conversation. */
    public static synchronized void userSendsMessage(String body) {
        requireOpenConversation();
        Map<String, Object> data = new HashMap<>();
        data.put("body", body);
        fire(EVENT_MESSAGE_ADD, data);
    }

    /** The user closes the open conversation. */
    public static synchronized void userEndsConversation() {
        requireOpenConversation();
        conversationActive = false;
        fire(EVENT_CONVERSATION_END, new HashMap<>());
    }

    /** The user leaves the Helpshift screens. */
    public static synchronized void userClosesScreen() {
        if (!sessionOpen) {
            throw new IllegalStateException("no Helpshift screen is open");
        }
        sessionOpen = false;
        fire(EVENT_SESSION_ENDED, new HashMap<>());
    }

    // What the SDK was given, for tests.

    public static synchronized String getInstalledPlatformId() {
        return platformId;
    }

    public static synchronized String getInstalledDomain() {
        return domain;
    }

    public static synchronized String getLanguage() {
        return language;
    }

    /** The login data of the logged-in user, or null. */
    public static synchronized Map<String, String> getLoggedInUser() {
        return user == null ? null : Collections.unmodifiableMap(new HashMap<>(user));
    }

    public static synchronized List<String> getBreadCrumbs() {
        return Collections.unmodifiableList(new ArrayList<>(breadCrumbs));
    }

    public static synchronized String getPushToken() {
        return pushToken;
    }

    public static synchronized List<Map<String, String>> getHandledPushes() {
        return Collections.unmodifiableList(new ArrayList<>(handledPushes));
    }

    /** "faqs" or "conversation" for the screen shown last, or null. */
    public static synchronized String getLastShownScreen() {
        return shownScreen;
    }

    /** The config map the last screen was shown with, as given. */
    public static synchronized Map<String, Object> getLastShownConfig() {
        return shownConfig;
    }

    private static boolean show(String screen, Map<String, Object> config) {
        if (!installed()) {
            return false;
        }
        shownScreen = screen;
        shownConfig = config;
        if (!sessionOpen) {
            sessionOpen = true;
            fire(EVENT_SESSION_STARTED, new HashMap<>());
        }
        return true;
    }

    private static void requireOpenConversation() {
        if (!sessionOpen || !conversationActive) {
            throw new IllegalStateException("no conversation is open");
        }
    }

    private static boolean installed() {
        return platformId != null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void fire(String eventName, Map<String, Object> data) {
        HelpshiftEventsListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onEventOccurred(eventName, data));
        }
    }
}
