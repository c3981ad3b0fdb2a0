/*
 * Effect rows without a primary key, linked to their poster by resGuid and ordered by idx.
 */
package us.renbenix.resource.poster.db.table;

import us.renbenix.resource.lib.db.PGTable;

public class PGPosterEffectTable extends PGTable {
    public static final String NAME = "poster_effect";

    public PGPosterEffectTable() {
        super(NAME, null, "resGuid", "idx", "guid", "key", "uri");
    }
}
