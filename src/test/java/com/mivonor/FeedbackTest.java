/*
 * Drives the feedback screen end to end: the greeting, sending a message, and the server's reply
 * forwarded to JS.
 */
package com.mivonor;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;

public class FeedbackTest extends JsSide {
    @Before
    public void start() throws Exception {
        startApp();
    }

    @Test
    public void feedbackScreenShowsGreetingSendsMessageAndNewReplyReachesJsOnce() throws Exception {
        jalvibex.setDefaultFeedbackGreeting("Hi there");
        // With feedbackHandler set, new replies from the server go to JS as
        // bgsNewFeedbackMessagesEvent.
        jalvibex.setFlag("feedbackHandler", true);
        server.addReply(APP_TOKEN, "Thanks for writing");
        ViewGroup screen = openFeedback();
        ListView conversation = (ListView) screen.getChildAt(0);
        assertEquals("Hi there", conversation.getAdapter().getItem(0));

        // A tap while the field is empty must send nothing, which the id 2 check below confirms.
        screen.getChildAt(2).performClick();
        ((EditText) screen.getChildAt(1)).setText("Love it");
        screen.getChildAt(2).performClick();
        settle();
        // Three lines: the greeting plus the two messages of the conversation.
        assertEquals(3, conversation.getAdapter().getCount());
        assertEquals("{\"id\":2,\"text\":\"Love it\",\"support\":false}", server.conversations.get(APP_TOKEN).get(1).toString());

        openFeedback();
        // Opening the screen again must not forward the same reply a second time.
        assertEquals(1, events().size());
        assertEquals("bgsNewFeedbackMessagesEvent", events().get(0)[0]);
        assertEquals("{messages=[Thanks for writing]}", events().get(0)[1].toString());
    }
}
