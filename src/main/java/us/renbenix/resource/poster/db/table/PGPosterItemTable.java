/*
 * Page item rows without a primary key, linked to their poster by resGuid and to their page by
 * dataGuid, and ordered by idx within the page.
 */
package us.renbenix.resource.poster.db.table;

import us.renbenix.resource.lib.db.PGTable;

public class PGPosterItemTable extends PGTable {
    public static final String NAME = "poster_item";

    public PGPosterItemTable() {
        super(NAME, null, "resGuid", "dataGuid", "idx", "itemType", "dataType", "frame", "shape", "filter", "horFlip", "verFlip", "font", "fontSize", "text", "textOri", "textColor", "charSpacing", "lineSpacing", "horAlign", "verAlign", "iconPath");
    }
}
