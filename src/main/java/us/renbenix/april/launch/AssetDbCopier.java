/*
 * Copies one asset to a file path, creating the missing parent folders first.
 */
package us.renbenix.april.launch;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDbCopier {

    public static void copyAsset(Context context, String asset, File dest) throws IOException {
        File dir = dest.getParentFile();
        // If the folder is missing and cannot be made, the copy stops before any stream is opened.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        InputStream in = context.getAssets().open(asset);
        try {
            // An existing file at dest is truncated and overwritten. A copy that fails partway
            // leaves a partial file behind.
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at the end; a short count, such as 100 bytes from the final
                // chunk, is written exactly.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The nested finally blocks close out even when a write fails, and close in even
                // when out cannot be opened.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
