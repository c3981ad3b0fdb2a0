/*
 * File and stream helpers: copying streams, taking names from paths or URIs, deleting trees and
 * making folders.
 */
package us.renbenix.resource.lib.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Reads until the end of the stream and writes only the bytes read. Neither stream is closed,
     * and size must not exceed the buffer length.
     */
    public static void copyStream(InputStream in, OutputStream out, byte[] buffer, int size) throws IOException {
        int count;
        while ((count = in.read(buffer, 0, size)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    /**
     * The last path segment, query left out: "https://host/a/b.zip?1" gives "b.zip".
     */
    public static String getFileName(String uri) {
        int query = uri.indexOf('?');
        String path = query < 0 ? uri : uri.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Drops only the last extension: "a/b.tar.gz" gives "b.tar", and a name without a dot comes
     * back whole.
     */
    public static String getSimpleName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Children are deleted first, since a directory must be empty to be deleted; only the top
     * path's result is returned.
     */
    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean checkFolder(String path) {
        File dir = new File(path);
        // False when the path is an existing file or creation fails; missing parents are made too.
        return dir.isDirectory() || dir.mkdirs();
    }
}
