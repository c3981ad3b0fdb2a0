/*
 * Computes, for each image file, the sizes used to splice the images vertically and horizontally.
 * makeSplicingDataList reads only the bounds of each file and records the largest width and height
 * across all of them. measureSize (common width) and measureHorizontalSize (common height) then
 * scale each image, keeping its aspect ratio. Preview sizes are bounded by the device dimension
 * and the largest photo, and splicing sizes are at least 720 unless the largest photo is smaller.
 */
package us.renbenix.april.module.splicing.data;

import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.common.log.Logger;

public class SpicingDataMaker {
    private static final String TAG = SpicingDataMaker.class.getSimpleName();

    // 拼接尺寸的最小边长
    private static final int LEAST_BIG_PHOTO_SIZE = 720;

    public static List<SplicingData> makeSplicingDataList(String[] uris, int preDeviceWidth, int preDeviceHeight) {
        List<SplicingData> list = new ArrayList<SplicingData>();
        int maxHeight = 0;
        int maxWidth = 0;
        for (String uri : uris) {
            SplicingData data = new SplicingData();
            data.setUri(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri.replaceAll("file://", ""), options);

            data.setPhotoHeight(options.outHeight);
            data.setPhotoWidth(options.outWidth);
            // The maxima must cover every photo before any sizing, which is why sizing happens in
            // a second loop.
            maxHeight = options.outHeight > maxHeight ? options.outHeight : maxHeight;
            maxWidth = options.outWidth > maxWidth ? options.outWidth : maxWidth;

            Logger.debug("width=%d,height=%d", options.outWidth, options.outHeight);
            list.add(data);
        }
        Logger.debug("maxWidth=%d,maxHeight=%d", maxWidth, maxHeight);
        for (SplicingData data : list) {
            measureSize(preDeviceWidth, maxWidth, data);
            measureHorizontalSize(preDeviceHeight, maxHeight, data);
        }
        return list;
    }

    private static void measureSize(int preWidth, int maxWidth, SplicingData data) {
        int spliceWidth;
        int spliceHeight;
        int previewWidth = preWidth > maxWidth ? maxWidth : preWidth;
        // Splicing width is min(max(preWidth, 720), maxWidth): preWidth 540 with maxWidth 1080
        // gives 720, with maxWidth 600 gives 600, and preWidth 1440 with maxWidth 4000 gives 1440.
        spliceWidth = preWidth >= LEAST_BIG_PHOTO_SIZE ? preWidth : LEAST_BIG_PHOTO_SIZE;
        spliceWidth = spliceWidth > maxWidth ? maxWidth : spliceWidth;
        // Height follows the photo's aspect ratio: a 1000x2000 photo at width 720 gets height
        // 1440.
        spliceHeight = Math.round((float) data.getPhotoHeight() * spliceWidth / data.getPhotoWidth());

        data.setPreWidth(previewWidth);
        data.setPreHeight(Math.round((float) data.getPhotoHeight() * previewWidth / data.getPhotoWidth()));

        data.setSplicingWidth(spliceWidth);
        data.setSplicingHeight(spliceHeight);

        Logger.debug("measureSize,preWidth=%d,preHeight=%d,splicingWidth=%d,splicingHeight=%d",
                data.getPreWidth(), data.getPreHeight(),
                data.getSplicingWidth(), data.getSplicingHeight());
    }

    private static void measureHorizontalSize(int preHeight, int maxHeight, SplicingData data) {
        int spliceWidth;
        int spliceHeight;
        int previewHeight = preHeight > maxHeight ? maxHeight : preHeight;
        // Splicing height is min(max(preHeight, 720), maxHeight), in the same way as the width in
        // measureSize.
        spliceHeight = preHeight >= LEAST_BIG_PHOTO_SIZE ? preHeight : LEAST_BIG_PHOTO_SIZE;
        spliceHeight = spliceHeight > maxHeight ? maxHeight : spliceHeight;
        // A 1000x2000 photo at height 720 gets width 360.
        spliceWidth = Math.round((float) data.getPhotoWidth() * spliceHeight / data.getPhotoHeight());

        data.setHorizontalPreWidth(Math.round((float) data.getPhotoWidth() * previewHeight / data.getPhotoHeight()));
        data.setHorizontalPreHeight(previewHeight);

        data.setHorizontalSplicingWidth(spliceWidth);
        data.setHorizontalSplicingHeight(spliceHeight);

        Logger.debug("measureHorizontalSize,preWidth=%d,preHeight=%d,splicingWidth=%d,splicingHeight=%d",
                data.getHorizontalPreWidth(), data.getHorizontalPreHeight(),
                data.getHorizontalSplicingWidth(), data.getHorizontalSplicingHeight());

    }
}
