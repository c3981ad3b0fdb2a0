/*
 * Stand-in for the Altamob ad module's view type, an ad service: the views an ad is shown in.
 */
package us.renbenix.altamob;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public interface AltamobView2 {
    View getItemView();

    ImageView getIcon();

    TextView getTitle();

    TextView getDescript();
}
