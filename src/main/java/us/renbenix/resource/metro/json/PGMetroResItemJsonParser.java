/*
 * Maps a JSON object onto PGMetroResItem by field name, using a new Gson on every call.
 */
package us.renbenix.resource.metro.json;

import com.google.gson.Gson;

import us.renbenix.resource.lib.json.IPGJsonParser;
import us.renbenix.resource.metro.model.PGMetroResItem;

public class PGMetroResItemJsonParser implements IPGJsonParser<PGMetroResItem> {

    @Override
    public PGMetroResItem parse(String json) {
        return new Gson().fromJson(json, PGMetroResItem.class);
    }
}
