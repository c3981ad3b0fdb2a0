/*
 * Holds one process-wide share record: the path of the last saved file and the jigsaw data copied
 * when it was exported. isRecordCurrent builds the same kind of copy from the live table and
 * compares the two with equals. An unchanged jigsaw therefore reuses the saved file instead of
 * exporting again.
 */
package us.renbenix.april.module.share;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

import us.renbenix.april.module.util.BitmapComposer;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.tableview.JigsawPhotoTableView;

public class ShareRecordManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static ShareRecordManager instance = new ShareRecordManager();

    public static ShareRecordManager getInstance() {
        return instance;
    }

    private ShareRecord record;

    /**
     * Returns false when no record exists. It copies the table at export size with the primary
     * cache map, the same way the export does, so an unchanged jigsaw yields equal data.
     */
    public boolean isRecordCurrent(JigsawPhotoTableView jigsawPhotoTableview) {
        boolean isRecordCurrent = false;
        if (record != null) {
            JigsawData currentJigsawData = jigsawPhotoTableview.getJigsawData();
            int[] exportSize = BitmapComposer.getExportSize(currentJigsawData);
            Map<Uri, Bitmap> orientationMap = ImageCache.getInstance().getPrimaryMap();
            Map<Uri, Bitmap> effectMap = orientationMap;
            JigsawData newJigsawData = JigsawDataTools.createJigsawDataWithCopy(jigsawPhotoTableview,
                    exportSize[0], exportSize[1], orientationMap, effectMap, true);
            JigsawData beforeJigsawData = record.data;
            isRecordCurrent = newJigsawData.equals(beforeJigsawData);
        }
        return isRecordCurrent;
    }

    public void setRecord(ShareRecord record) {
        this.record = record;
    }

    public ShareRecord getRecord() {
        return record;
    }

    /**
     * The path and the data are set together by the constructor; the export stores the file's path
     * along with the data copy it composed.
     */
    public static class ShareRecord {
        public String path;
        public JigsawData data;

        public ShareRecord(String path, JigsawData data) {
            this.path = path;
            this.data = data;
        }
    }
}
