/*
 * Page rows without a primary key, linked to their poster by resGuid and ordered by idx.
 */
package us.renbenix.resource.poster.db.table;

import us.renbenix.resource.lib.db.PGTable;

public class PGPosterDataTable extends PGTable {
    public static final String NAME = "poster_data";

    public PGPosterDataTable() {
        super(NAME, null, "resGuid", "idx", "guid", "group", "width", "height", "bg", "type");
    }
}
