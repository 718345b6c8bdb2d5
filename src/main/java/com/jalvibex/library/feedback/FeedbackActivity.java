/*
 * Builds the feedback screen in code as a vertical stack of conversation list, text field and Send
 * button, coloured from the core's appearance settings. The ArrayAdapter is the screen's only
 * state: show replaces its lines with the greeting followed by a list of messages, and add appends
 * one line. onCreate shows the greeting alone at once and then calls core.checkFeedback. A tap on
 * Send calls core.sendFeedback. Both calls are handed the activity itself.
 */
package com.jalvibex.library.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.serverapi.data.ServerResponse;

import java.util.Collections;
import java.util.List;

/**
 * The feedback screen: the greeting, then the conversation that the server holds, and a field to send a message.
 */
public class FeedbackActivity extends Activity {
    private final JalvibexCore core = JalvibexCore.getInstance();
    private ArrayAdapter<String> conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(core.appearance.backgroundColor);
        conversation = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(conversation);
        // Height 0 with weight 1 lets the list take whatever height the field and button leave, so
        // the button stays on screen however long the conversation grows.
        screen.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        EditText input = core.addField(screen, "");
        Button send = new Button(this);
        send.setText("Send");
        send.setTextColor(core.appearance.textColor);
        send.setOnClickListener(view -> {
            String text = input.getText().toString();
            // An empty field sends nothing; the text is read before the field is cleared.
            if (!text.isEmpty()) {
                input.setText("");
                core.sendFeedback(text, this);
            }
        });
        screen.addView(send);
        setContentView(screen);
        show(Collections.<ServerResponse.Message>emptyList());
        core.checkFeedback(this);
    }

    public void show(List<ServerResponse.Message> messages) {
        // Clearing first makes a repeated call replace the lines rather than append to them, so a
        // conversation fetched twice is not shown twice.
        conversation.clear();
        conversation.add(core.feedbackGreeting);
        for (ServerResponse.Message message : messages) {
            conversation.add(message.text);
        }
    }

    public void add(String text) {
        conversation.add(text);
    }
}
