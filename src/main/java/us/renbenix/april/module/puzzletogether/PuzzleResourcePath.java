package us.renbenix.april.module.puzzletogether;

import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.puzzletogether.template.PuzzleTemplate;
import us.renbenix.common.io.StreamUtils;
import us.renbenix.common.log.Logger;

/**
 * The bundled puzzle-together templates, one folder each under assets/puzzle.
 */
public class PuzzleResourcePath {
    private static final String ROOT = "puzzle";
    private static final String ASSET_URI = "file:///android_asset/";
    private static final PuzzleResourcePath instance = new PuzzleResourcePath();

    private volatile List<PuzzleTemplate> templates = new ArrayList<>();

    private PuzzleResourcePath() {
    }

    public static PuzzleResourcePath getInstance() {
        return instance;
    }

    public void load() {
        AssetManager assets = AppEnvironment.getInstance().getAppContext().getAssets();
        List<PuzzleTemplate> result = new ArrayList<>();
        Gson gson = new Gson();
        try {
            Set<String> folders = new LinkedHashSet<>();
            for (String entry : assets.list(ROOT)) {
                // Only the first path segment of an entry is kept, and LinkedHashSet drops repeats
                // while keeping the listing order.
                folders.add(entry.split("/")[0]);
            }
            for (String folder : folders) {
                String basePath = ROOT + "/" + folder;
                // Each folder must hold a template.json; the stream is closed when the block ends,
                // even on an error.
                try (InputStream in = assets.open(basePath + "/template.json")) {
                    PuzzleTemplate template = gson.fromJson(new String(StreamUtils.readBytes(in), StandardCharsets.UTF_8),
                            PuzzleTemplate.class);
                    template.setBasePath(basePath);
                    result.add(template);
                }
            }
        } catch (IOException e) {
            Logger.error("PuzzleResourcePath load: " + e.getMessage());
        }
        templates = result;
    }

    public List<PuzzleTemplate> getTemplates() {
        return templates;
    }

    /**
     * The uri of a file of a template folder; null when the template names none.
     */
    public static String resolve(String basePath, String path) {
        return path == null || path.isEmpty() ? null : toAssetPath(basePath + "/" + path);
    }

    public static String toAssetPath(String assetPath) {
        return ASSET_URI + assetPath;
    }
}
