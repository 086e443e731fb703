/*
 * Checks that MessageManager builds the platform's email and SMS compose intents and starts them
 * from the game activity. It also checks that the manager reports no capability and starts nothing
 * when no installed app handles an intent. Apps are faked by registering components with intent
 * filters in Robolectric's package manager before the MessageManager is built. Started intents are
 * then read back from the activity's shadow in the order they were started.
 */
package com.lorbeza.framework.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(GameTestRunner.class)
public class MessageManagerTest {
    private GameActivity activity;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** An app on the device whose activity handles the filter. */
    private void install(String name, IntentFilter filter) throws Exception {
        // Registers a fake activity with the given filter so that intent resolution finds a
        // handler. addActivityIfNotPresent keeps a repeated name from adding the component twice.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName("com.example." + name, "Compose");
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void composersStartTheMessageIntents() throws Exception {
        // Three handlers are installed: a plain-text send, an HTML send, and SENDTO with the smsto
        // scheme. The SMS filter needs the data scheme because SMS intents carry an smsto: URI.
        install("mail", IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        install("htmlmail", IntentFilter.create(Intent.ACTION_SEND, "text/html"));
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("smsto");
        install("sms", sms);
        MessageManager messages = new MessageManager();

        String[] to = {"ann@example.com", "bob@example.com"};
        messages.showEmailComposer(to, "Join me", "Level 3 is fun", false);
        // getNextStartedActivity pops the oldest started intent, so each read below sees the
        // intent of the composer just shown.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(to, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Join me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Level 3 is fun", mail.getStringExtra(Intent.EXTRA_TEXT));

        // With the HTML flag the type becomes text/html and the body arrives as a CharSequence
        // whose plain text drops the tags, so "<b>Level</b> 4" reads "Level 4".
        messages.showEmailComposer(to, "Join me", "<b>Level</b> 4", true);
        Intent html = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/html", html.getType());
        assertEquals("Level 4", html.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // Recipients are joined into one smsto: URI, separated by semicolons by default, and the
        // text goes in the sms_body extra.
        messages.showSMSComposer(new String[] {"5550101", "5550102"}, "Play with me");
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:5550101;5550102", text.getDataString());
        assertEquals("Play with me", text.getStringExtra("sms_body"));

        ShadowBuild.setManufacturer("Samsung"); // its messaging app takes commas
        // A new manager is built after the manufacturer changes, and with it the numbers are
        // joined by commas.
        new MessageManager().showSMSComposer(new String[] {"5550101", "5550102"}, "Play with me");
        assertEquals("smsto:5550101,5550102", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void composersDoNothingWithoutAnAppThatHandlesThem() throws Exception {
        // Only the plain-text mail handler is installed, so HTML email and SMS have no handler.
        install("mail", IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        MessageManager messages = new MessageManager();
        assertTrue(messages.isEmailCapable(false));
        assertFalse(messages.isEmailCapable(true));
        assertFalse(messages.isSmsCapable());
        // Both composers are called anyway; neither starts an activity, so the queue stays empty.
        messages.showEmailComposer(new String[] {"ann@example.com"}, "Hi", "<i>Hi</i>", true);
        messages.showSMSComposer(new String[] {"5550101"}, "Hi");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
