/*
 * Exercises HelpShiftManager against the Helpshift SDK's recorded state. It covers the config
 * handed to each support screen, user login and breadcrumbs, the notification count, and how
 * AndroidHelpshiftDelegate maps Helpshift events to engine callbacks. Event callbacks arrive
 * asynchronously, so the tests wait for them with Engine.await, bounded at 2 seconds.
 */
package com.lorbeza.framework.helpshift;

import static org.junit.Assert.*;

import com.helpshift.Helpshift;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

// HelpShiftManager and its AndroidHelpshiftDelegate. Helpshift was installed by the application's
// start (see AppStartTest); its static state is shared, so each test closes the screens it opens.
@RunWith(GameTestRunner.class)
public class HelpShiftManagerTest {
    private HelpShiftManager manager;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        Robolectric.buildActivity(GameActivity.class).setup();
        manager = new HelpShiftManager();
    }

    @Test
    public void showsFaqsAndConversationWithTheConfig() throws Exception {
        manager.setSDKLanguage("de");
        assertEquals("de", Helpshift.getLanguage());
        HashMap<String, String> metadata = new HashMap<>(Map.of("level", "12"));
        String[] tags = {"vip"};
        HashMap<String, Object> cifs = new HashMap<>();
        // A custom issue field is given as a list of type, value and extras; only the first two
        // are passed on, as the map checked below.
        cifs.put("stage", new ArrayList<>(Arrays.asList("number", "7", "ignored")));
        // The first argument turns on fullPrivacy in the config.
        manager.showFAQs(true, metadata, tags, cifs);
        assertEquals("faqs", Helpshift.getLastShownScreen());
        Map<String, Object> config = Helpshift.getLastShownConfig();
        assertEquals(true, config.get("fullPrivacy"));
        // Metadata and tags are passed on as the same objects, not as copies.
        assertSame(metadata, config.get("customMetadata"));
        assertSame(tags, config.get("tags"));
        assertEquals(Map.of("stage", Map.of("type", "number", "value", "7")), config.get("cifs"));
        // FAQs carry no prefill text.
        assertFalse(config.containsKey("conversationPrefillText"));
        // Opening the screen starts a session, which is reported asynchronously.
        assertNotNull(Engine.await("onHelpshiftSessionStarted", 2000));

        manager.showConversation(false, null, null, new HashMap<>(), "My purchase is missing");
        assertEquals("conversation", Helpshift.getLastShownScreen());
        assertEquals("My purchase is missing", Helpshift.getLastShownConfig().get("conversationPrefillText"));
        // An empty prefill text is left out of the config rather than sent as an empty value.
        manager.showConversation(false, null, null, new HashMap<>(), "");
        assertFalse(Helpshift.getLastShownConfig().containsKey("conversationPrefillText"));
        // Closes the screen so the shared SDK state does not carry an open screen into later
        // tests.
        Helpshift.userClosesScreen();
    }

    @Test
    public void userBreadcrumbsAndNotificationCount() throws Exception {
        // login returns true and hands Helpshift the id, name and email under the keys below.
        assertTrue(manager.login("user-2", "Bea", "bea@example.com"));
        assertEquals(Map.of("userId", "user-2", "userName", "Bea", "userEmail", "bea@example.com"),
                Helpshift.getLoggedInUser());
        manager.leaveBreadCrumb("opened shop");
        assertEquals(List.of("opened shop"), Helpshift.getBreadCrumbs());
        manager.clearBreadCrumbs();
        assertTrue(Helpshift.getBreadCrumbs().isEmpty());

        // A push whose origin is helpshift counts as one unread notification.
        Helpshift.handlePush(Map.of("origin", "helpshift", "alert", "Support replied"));
        manager.retrieveNotificationCount(true);
        // The count arrives asynchronously as the callback's first argument.
        assertEquals(1, Engine.await("onGetNotificationCount", 2000).arg(0));
        manager.logout();
        // logout clears the Helpshift user.
        assertNull(Helpshift.getLoggedInUser());
    }

    @Test
    public void eachHelpshiftEventReachesItsEngineCallback() throws Exception {
        // The session has to start before the conversation events below.
        manager.showConversation(false, null, null, new HashMap<>(), "");
        assertNotNull(Engine.await("onHelpshiftSessionStarted", 2000));
        // Each simulated user action maps to its own engine callback, with the message text as the
        // first argument where there is one.
        Helpshift.userStartsConversation("Where are my coins?");
        assertEquals("Where are my coins?", Engine.await("onHelpshiftConversationStarted", 2000).arg(0));
        Helpshift.userSendsMessage("Still missing");
        assertEquals("Still missing", Engine.await("onHelpshiftConversationReplied", 2000).arg(0));
        Helpshift.userEndsConversation();
        assertNotNull(Engine.await("onHelpshiftConversationEnded", 2000));
        Helpshift.userClosesScreen();
        assertNotNull(Engine.await("onHelpshiftSessionEnded", 2000));
    }

    @Test
    public void unknownEventsAreIgnored() {
        // An event name the delegate does not handle must trigger none of the manager's callbacks;
        // this check relies on setUp having cleared earlier calls.
        new AndroidHelpshiftDelegate().onEventOccurred("csatSubmitted", Map.of("rating", 5));
        for (String callback : new String[] {"onHelpshiftSessionStarted", "onHelpshiftSessionEnded",
                "onHelpshiftConversationStarted", "onHelpshiftConversationReplied",
                "onHelpshiftConversationEnded", "onGetNotificationCount"}) {
            assertTrue(callback, Engine.calls(callback).isEmpty());
        }
    }
}
