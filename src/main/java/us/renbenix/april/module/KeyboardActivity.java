/*
 * Hosts a single-line text editor with a done button. It announces on the AppBus that it is
 * showing, and whenever it finishes it posts the typed text back on the bus.
 */
package us.renbenix.april.module;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import us.renbenix.april.appbase.event.AppBus;

/**
 * The text input host: an edit field over the soft keyboard, started with the text in the
 * "text" extra. Its showing and its closing, with the text typed, go out on the AppBus.
 */
public class KeyboardActivity extends Activity {
    public static final String EXTRA_TEXT = "text";

    /**
     * Carries no data; it only marks that the editor came up.
     */
    public static class KeyboardShowEvent {
    }

    public static class KeyboardHideEvent {
        /**
         * The field's content at the moment finish was called; empty, never null, because
         * getText().toString() is used.
         */
        public final String text;

        public KeyboardHideEvent(String text) {
            this.text = text;
        }
    }

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        editText = new EditText(this);
        // When there is no extra, getStringExtra gives null, which leaves the field empty.
        editText.setText(getIntent().getStringExtra(EXTRA_TEXT));
        // A width of 0 with weight 1 gives the field all the width the done button leaves free.
        layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText(R.string.edit_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(done);
        setContentView(layout);
        // Posted on every onCreate, including a recreation after a configuration change.
        AppBus.getInstance().post(new KeyboardShowEvent());
    }

    @Override
    public void finish() {
        // Posting here rather than in the button's listener covers every path that calls finish. A
        // destroy without finish posts nothing.
        AppBus.getInstance().post(new KeyboardHideEvent(editText.getText().toString()));
        super.finish();
    }
}
