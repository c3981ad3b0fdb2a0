/*
 * Poster rows keyed by guid; only guid and pid are stored.
 */
package us.renbenix.resource.poster.db.table;

import us.renbenix.resource.lib.db.PGTable;

public class PGPosterResItemTable extends PGTable {
    public static final String NAME = "poster_res_item";

    public PGPosterResItemTable() {
        super(NAME, "guid", "guid", "pid");
    }
}
