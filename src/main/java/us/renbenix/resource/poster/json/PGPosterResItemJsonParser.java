/*
 * Turns a poster's data.json text into a PGPosterResItem with Gson, matching JSON keys to the
 * model's public field names.
 */
package us.renbenix.resource.poster.json;

import com.google.gson.Gson;

import us.renbenix.resource.lib.json.IPGJsonParser;
import us.renbenix.resource.poster.model.PGPosterResItem;

public class PGPosterResItemJsonParser implements IPGJsonParser<PGPosterResItem> {

    @Override
    public PGPosterResItem parse(String json) {
        return new Gson().fromJson(json, PGPosterResItem.class);
    }
}
