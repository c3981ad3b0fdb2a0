/*
 * Maps a JSON string onto PGTreeIndex by field name, using a new Gson on every call.
 */
package us.renbenix.resource.poster.json;

import com.google.gson.Gson;

import us.renbenix.resource.lib.json.IPGJsonParser;
import us.renbenix.resource.poster.model.PGTreeIndex;

public class PGIndexJsonParser implements IPGJsonParser<PGTreeIndex> {

    @Override
    public PGTreeIndex parse(String json) {
        return new Gson().fromJson(json, PGTreeIndex.class);
    }
}
