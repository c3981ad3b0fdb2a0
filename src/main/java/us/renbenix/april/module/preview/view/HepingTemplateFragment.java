/*
 * Shows a vertical list of puzzle templates, two per row, behind a back toolbar and a join button.
 * inflateView inflates the layout and then wires every child view through initViews, so rootView
 * must be set first. Tapping a template reads the PuzzleTemplate stored in the tapped view's tag
 * and opens a detail screen with it, hiding this screen's root meanwhile. The join button opens
 * PuzzleJoinFragment when PuzzleTogetherDBHelper returns entries and otherwise shows a toast.
 */
package us.renbenix.april.module.preview.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.geometry.ViewAnimations;
import us.renbenix.april.appbase.screen.BaseScreen;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.puzzletogether.PuzzleResourcePath;
import us.renbenix.april.module.puzzletogether.template.PuzzleTemplate;
import us.renbenix.april.module.puzzletogether.db.PuzzleTogetherDBHelper;

public class HepingTemplateFragment extends BaseScreen {

    private View rootView;
    private View joinButton;
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    /**
     * Every lookup searches rootView, so this runs only after inflateView has assigned it. The
     * adapter gets its items and click listener before setAdapter, because createHolder attaches
     * the listener when each row is created.
     */
    private void initViews() {
        joinButton = AppEnvironment.findView(rootView, R.id.join);
        joinButton.setOnClickListener(joinClickListener);

        toolbar = AppEnvironment.findView(rootView, R.id.heping_template_toolbar);
        // The back arrow returns to the previous screen through the host.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHost().goBack();
            }
        });
        // The back icon is tinted with a color selector, so its color follows the button's pressed
        // state.
        toolbar.setNavigationIcon(
                AppEnvironment.getInstance().getTintedDrawable(R.drawable.common_back_btn, R.color.heping_toolbar_selector)
        );

        recyclerView = AppEnvironment.findView(rootView, R.id.heping_template_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        TemplateAdapter adapter = new TemplateAdapter(getActivity());
        adapter.setItems(PuzzleResourcePath.getInstance().getTemplates());
        adapter.setItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * This relies on bindHolder having set each use button's tag to its PuzzleTemplate before the
     * button can be tapped.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PuzzleTemplate puzzleTemplate = (PuzzleTemplate) v.getTag();
            openPreview(puzzleTemplate);
        }
    };

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params) {
        rootView = inflater.inflate(R.layout.heping_template_layout, container, false);
        initViews();
        return rootView;
    }

    /**
     * This restores the root that openPreview made invisible. The join button shows while the
     * store holds saved artworks.
     */
    @Override
    public void onAfterShow() {
        super.onAfterShow();
        rootView.setVisibility(View.VISIBLE);
        joinButton.setVisibility(hasData() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPreResume() {
        super.onPreResume();
        // RTL layouts use the reverse slide so the motion follows the reading direction;
        // onBackgrounded mirrors this when leaving.
        if (RtlUtils.isRtlLayout()) {
            ViewAnimations.slideInReverse(getActivity(), getView());
        } else {
            ViewAnimations.slideIn(getActivity(), getView());
        }
    }

    @Override
    public void onBackgrounded() {
        if (RtlUtils.isRtlLayout()) {
            ViewAnimations.slideOutReverse(getActivity(), getView());
        } else {
            ViewAnimations.slideOut(getActivity(), getView());
        }
    }

    /**
     * Shared only with joinClickListener. It starts at 0, so the first click always passes the 700
     * ms check.
     */
    private long lastClickTime = 0;
    private View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // ignore repeated clicks within 700 ms
            if (now - lastClickTime < 700) return;
            // The stamp moves only on accepted clicks: clicks at t, t+500 and t+900 ms accept the
            // first, drop the second (500 < 700) and accept the third (900 >= 700).
            lastClickTime = now;
            if (hasData()) {
                openEditor();
            } else {
                Toast.makeText(rootView.getContext(), "No Data", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Loads the full stored list on every call just to test that it is non-empty; it runs on each
     * onAfterShow and each accepted join click.
     */
    private boolean hasData() {
        return PuzzleTogetherDBHelper.getInstance().load().size() > 0;
    }

    private void openEditor() {
        PuzzleJoinFragment screen = new PuzzleJoinFragment();
        getHost().open(screen, null);
    }

    /**
     * INVISIBLE keeps the root's layout space while the detail screen is on top. The template
     * travels under the key "puzzle_together_bean".
     */
    private void openPreview(PuzzleTemplate template) {
        rootView.setVisibility(View.INVISIBLE);
        PuzzleTemplateDetailFragment screen = new PuzzleTemplateDetailFragment();
        ScreenParams params = new ScreenParams();
        params.put("puzzle_together_bean", template);
        getHost().open(screen, params);
    }

    /**
     * Packs two templates per row: row p shows item 2p on the left and item 2p+1 on the right.
     */
    public static class TemplateAdapter extends RecyclerView.Adapter {
        public TemplateAdapter(Context context) {
            this.context = context;
        }

        private List<PuzzleTemplate> items;

        protected Context context;

        private View.OnClickListener itemClickListener;

        public TemplateViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root's layout_ attributes are not
            // applied. Listeners are attached once per created holder, so a later
            // setItemClickListener does not reach existing rows.
            View v = LayoutInflater.from(context).inflate(R.layout.heping_template_layout_item, null);
            v.findViewById(R.id.left_use).setOnClickListener(itemClickListener);
            v.findViewById(R.id.right_use).setOnClickListener(itemClickListener);
            v.findViewById(R.id.left_iv).setBackgroundResource(R.drawable.white_round);
            v.findViewById(R.id.right_iv).setBackgroundResource(R.drawable.white_round);
            return new TemplateViewHolder(v);
        }

        /**
         * With 5 items, row 2 shows item 4 on the left. Since 2*2+1 = 5 is not below 5, the right
         * half is hidden. Thumbnails load by Glide from asset paths, with the transformed result
         * cached on disk.
         */
        public void bindHolder(TemplateViewHolder holder, int position) {
            holder.leftUse.setTag(items.get(position * 2));
            PuzzleTemplate leftTemplate = items.get(position * 2);
            DrawableRequestBuilder<String> leftRequest = Glide.with(context)
                    .load(PuzzleResourcePath.toAssetPath(leftTemplate.getThumbnail()))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT);
            leftRequest.into(holder.leftImage);
            boolean hasRight = position * 2 + 1 < items.size();
            // INVISIBLE rather than GONE keeps the left cell in the same place as in full rows.
            holder.rightImage.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
            holder.rightUse.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
            if (hasRight) {
                PuzzleTemplate rightTemplate = items.get(position * 2 + 1);
                DrawableRequestBuilder<String> rightRequest = Glide.with(context)
                        .load(PuzzleResourcePath.toAssetPath(rightTemplate.getThumbnail()))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT);
                rightRequest.into(holder.rightImage);
                holder.rightUse.setTag(items.get(position * 2 + 1));
            }
        }

        @Override
        public int getItemCount() {
            // This is the size divided by 2 rounded up: 4 items give 2 rows, 5 give 3, and a null
            // list gives 0.
            if (items == null) {
                return 0;
            } else if (items.size() % 2 == 0) {
                return items.size() / 2;
            } else {
                return items.size() / 2 + 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TemplateViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void setItems(List<PuzzleTemplate> items) {
            this.items = items;
        }

        public void setItemClickListener(View.OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Looks up the two images and two use buttons once per row view, so bindHolder does no
     * findViewById calls.
     */
    public static class TemplateViewHolder extends RecyclerView.ViewHolder {

        public ImageView leftImage;
        public ImageView rightImage;
        public View leftUse;
        public View rightUse;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            leftImage = (ImageView) itemView.findViewById(R.id.left_iv);
            rightImage = (ImageView) itemView.findViewById(R.id.right_iv);
            leftUse = itemView.findViewById(R.id.left_use);
            rightUse = itemView.findViewById(R.id.right_use);
        }
    }
}
