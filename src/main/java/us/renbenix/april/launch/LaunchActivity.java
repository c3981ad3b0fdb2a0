/*
 * Serves as the app's entry screen and decides which flow to run. A pgapril link opens the
 * puzzle-together module. An intent that parses as an edit request opens the poster, splice or
 * layout module, and the result is passed back to the requesting app. Both of these are started
 * for a result, and this activity finishes when they return. Any other launch shows a plain menu
 * with one button per module.
 */
package us.renbenix.april.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import us.renbenix.april.module.common.intent.IntentManager;

/**
 * The launcher: the four modules, a pgapril deep link, or a third-party edit request handed on to
 * the module it names, whose result goes back to the requesting app.
 */
public class LaunchActivity extends Activity {
    private static final int REQUEST_MODULE = 1;
    /**
     * True once a module has been started for a result. Only then does onActivityResult relay and
     * finish, so the menu stays open when modules started from it come back.
     */
    private boolean handedOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        IntentManager manager = IntentManager.getInstance();
        // A deep link returns before parseIntent, so it is never treated as an edit request.
        if (manager.isPgAprilScheme(intent)) {
            handedOn = true;
            ActivityRouter.openHepingFromUri(this, intent, REQUEST_MODULE);
            return;
        }
        // Parsing comes before hasRequest, which reports on the intent just parsed.
        manager.parseIntent(intent);
        if (manager.hasRequest()) {
            handedOn = true;
            // These are static fields, so they outlive this activity and still hold when the
            // module started next reads them.
            IntentManager.launchedFromThird = true;
            // Poster is checked first, then splice; any other request falls through to layout. The
            // full extras are passed on unchanged.
            if (manager.isPosterRequest()) {
                IntentManager.navigationType = IntentManager.NavigationType.ThirdPoster;
                ActivityRouter.openPosterForResult(this, intent.getExtras(), REQUEST_MODULE);
            } else if (manager.isSpliceRequest()) {
                IntentManager.navigationType = IntentManager.NavigationType.ThirdSplice;
                ActivityRouter.openSpliceForResult(this, intent.getExtras(), REQUEST_MODULE);
            } else {
                IntentManager.navigationType = IntentManager.NavigationType.ThirdLayout;
                ActivityRouter.openLayoutForResult(this, intent.getExtras(), REQUEST_MODULE);
            }
            return;
        }

        // Built in code and reached only when neither branch above returned, so the handed-on
        // paths never set a content view.
        LinearLayout entries = new LinearLayout(this);
        entries.setOrientation(LinearLayout.VERTICAL);
        addEntry(entries, "Layout", v -> ActivityRouter.openLayout(this));
        addEntry(entries, "Poster", v -> ActivityRouter.openPoster(this, 0));
        addEntry(entries, "Splice", v -> ActivityRouter.openSplice(this));
        addEntry(entries, "Puzzle together", v -> ActivityRouter.openHeping(this));
        setContentView(entries);
    }

    private void addEntry(LinearLayout entries, String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        entries.addView(button);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (handedOn) {
            // A result is relayed only when a request was parsed and the module ended with
            // RESULT_OK and data. A cancel, or a result without data, finishes without a reply.
            if (IntentManager.getInstance().hasRequest() && resultCode == RESULT_OK && data != null) {
                IntentManager.getInstance().launch(this, data.getExtras());
            }
            // Finishing in every handed-on case keeps the user from landing on this empty,
            // viewless activity.
            finish();
        }
    }
}
