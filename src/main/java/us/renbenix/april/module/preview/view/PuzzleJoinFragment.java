/*
 * Lists the artworks saved in PuzzleTogetherDBHelper, each with its local merged image and a line
 * from its cloud summary, and joins the one tapped. Rows are read from the database on the thread
 * building the view, then one fetchArtworkSummaries call fills the summaries map by object id and
 * redraws the list; until then, or if it fails, rows show no text. join is static so any screen
 * can call it with a ScreenHost: it fetches the artwork, finds a template by name and opens
 * PuzzlePickScreen with both in its params.
 */
package us.renbenix.april.module.preview.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.screen.BaseScreen;
import us.renbenix.april.appbase.screen.ScreenHost;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.puzzletogether.PuzzleCloud;
import us.renbenix.april.module.puzzletogether.PuzzleResourcePath;
import us.renbenix.april.module.puzzletogether.db.PuzzleTogetherActivityBean;
import us.renbenix.april.module.puzzletogether.db.PuzzleTogetherDBHelper;
import us.renbenix.april.module.puzzletogether.template.PuzzleTemplate;

/**
 * The artworks this install has saved, with their summaries from the cloud; a tapped one is
 * joined.
 */
public class PuzzleJoinFragment extends BaseScreen {
    /**
     * Summaries keyed by artwork object id, filled once by the fetch callback and read on every
     * bind.
     */
    private final Map<String, PuzzleCloud.ArtworkSummary> summaries = new HashMap<String, PuzzleCloud.ArtworkSummary>();

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params) {
        final RecyclerView list = (RecyclerView) inflater.inflate(R.layout.puzzle_join_layout, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        final List<PuzzleTogetherActivityBean> beans = PuzzleTogetherDBHelper.getInstance().load();
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used; the
                // row's views are looked up again on every bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.puzzle_join_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final PuzzleTogetherActivityBean bean = beans.get(position);
                ImageView image = AppEnvironment.findView(holder.itemView, R.id.puzzle_join_image);
                Glide.with(getActivity()).load(new File(bean.getPath())).into(image);
                TextView text = AppEnvironment.findView(holder.itemView, R.id.puzzle_join_text);
                // Three cases: no summary clears the text, a completed artwork shows a fixed
                // string, and any other shows its user and artwork counts.
                PuzzleCloud.ArtworkSummary summary = summaries.get(bean.getObjectId());
                if (summary == null) {
                    // Clearing is needed because a recycled row would otherwise keep the text of
                    // the row it showed before.
                    text.setText(null);
                } else if (summary.completed) {
                    text.setText(R.string.heping_join_completed);
                } else {
                    text.setText(getActivity().getString(R.string.heping_join_summary, summary.userCount, summary.artworkCount));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No template id is passed, so the artwork's own template is used.
                        join(getHost(), bean.getObjectId(), null);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return beans.size();
            }
        });
        // The ids follow the order of the rows; with no saved artworks the array is empty and the
        // fetch is still made.
        String[] ids = new String[beans.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = beans.get(i).getObjectId();
        }
        PuzzleCloud.fetchArtworkSummaries(ids, new PuzzleCloud.SummariesCallback() {
            @Override
            public void onSuccess(Map<String, PuzzleCloud.ArtworkSummary> map) {
                summaries.putAll(map);
                // Every row is redrawn, since any of them may have just gained a summary.
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
            }
        });
        return list;
    }

    /**
     * Fetches the artwork and opens the photo picker, then the editor, on its template (templateId,
     * else the artwork's own) to add the next picture to it.
     */
    public static void join(final ScreenHost host, String artworkId, final String templateId) {
        PuzzleCloud.fetchArtwork(artworkId, new PuzzleCloud.ArtworkCallback() {
            @Override
            public void onSuccess(PuzzleCloud.ArtworkInfo artworkInfo) {
                // A template id given by the caller wins over the one stored with the artwork.
                PuzzleTemplate template = findTemplate(templateId != null ? templateId : artworkInfo.templateId);
                if (template == null) {
                    // An unknown template name gives the same toast as a failed fetch, and nothing
                    // is opened.
                    onFailure();
                    return;
                }
                ScreenParams params = new ScreenParams();
                // PuzzlePickScreen reads "puzzle_together_bean" for its photo limit and hands all
                // these params to the editor.
                params.put("puzzle_together_bean", template);
                params.put("puzzle_together_artwork", artworkInfo);
                host.open(new PuzzlePickScreen(), params);
            }

            @Override
            public void onFailure() {
                Toast.makeText(host.getActivity(), R.string.heping_join_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A linear search by exact name over the loaded templates; it returns null when none matches,
     * when the name is null, or when the template list is still empty.
     */
    private static PuzzleTemplate findTemplate(String name) {
        for (PuzzleTemplate template : PuzzleResourcePath.getInstance().getTemplates()) {
            if (template.getName().equals(name)) {
                return template;
            }
        }
        return null;
    }
}
