/*
 * Banner-style ad view that inflates its own layout into itself and exposes the icon, title and
 * description widgets through getters, which the AltamobView2 contract lets a loader fill. loadAd
 * builds a fresh native loader, prepares it and starts a load with this view as the target.
 * Tapping anywhere on the banner opens a store page for one fixed package, not anything the loaded
 * ad supplies.
 */
package us.renbenix.april.module.poster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import us.renbenix.altamob.AltamobLoader;
import us.renbenix.altamob.AltamobView2;
import us.renbenix.altamob.NativeAltamobLoader;
import us.renbenix.april.module.R;
import us.renbenix.april.module.rate.RateManager;

public class AltamobView extends FrameLayout implements View.OnClickListener,AltamobView2 {

    ImageView icon;
    TextView title,descript;
    AltamobLoader adLoader;

    public AltamobView(Context context)
    {
        this(context,null);
    }

    public AltamobView(Context context, AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    /**
     * Both shorter constructors chain here, so every construction path inflates the layout and
     * binds the child views.
     */
    public AltamobView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    
    public void loadAd(){
        adLoader = new NativeAltamobLoader(getContext(),1);
        adLoader.prepare();
        adLoader.load(0,this);
    }
    
    private void initViews(Context context)
    {
        inflate(context, R.layout.category_banner_adv, this);
        icon = (ImageView) findViewById(R.id.category_banner_icon);
        title = (TextView) findViewById(R.id.category_banner_name);
        descript = (TextView) findViewById(R.id.category_banner_descript);
        setOnClickListener(this);
    }

    public View getItemView() {
        return this;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getDescript() {
        return descript;
    }

    @Override
    public void onClick(View v) {
        RateManager.getInstance().openStore("us.renbenix.watermark");
    }
}
