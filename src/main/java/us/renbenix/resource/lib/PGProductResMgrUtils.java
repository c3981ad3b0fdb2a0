/*
 * Helpers for a type package: unzipping an archive into a folder, and reading an index file as
 * text.
 */
package us.renbenix.resource.lib;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import us.renbenix.resource.lib.util.FileUtils;
import us.renbenix.resource.lib.util.UnzipUtils;

public class PGProductResMgrUtils {

    public static boolean unZipTypePkg(String zipPath, String dir) {
        return UnzipUtils.unzip(zipPath, dir);
    }

    /**
     * Reads the whole file into memory in 8 KB chunks and decodes it as UTF-8. The input is closed
     * even when reading fails, and a missing file throws.
     */
    public static String readIndexJson(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copyStream(in, out, new byte[8192], 8192);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
