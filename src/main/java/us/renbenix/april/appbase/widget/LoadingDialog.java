/*
 * Shows a bare spinning progress bar as a dialog that neither the back key nor a tap outside can
 * dismiss.
 */
package us.renbenix.april.appbase.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
