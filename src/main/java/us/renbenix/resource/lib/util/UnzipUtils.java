/*
 * Unpacks a zip archive, either from the app's assets or from a file path, into a target
 * directory, writing each entry to a file under that directory. Both public methods walk the
 * entries in the same way: they first check that the entry's resolved path stays inside the target
 * directory, then create any missing directories and replace any existing file before copying the
 * entry's bytes. They differ in the archive source and in failure handling: the asset variant
 * throws, while the file variant returns false.
 */
package us.renbenix.resource.lib.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtils {
    private static final String TAG = UnzipUtils.class.getSimpleName();
    private static final int BUFFER_SIZE = 8192;

    /**
     * Extracts a zip archive from the assets into the given directory.
     * Throws a RuntimeException when an I/O error occurs.
     * @param context context used to open the asset
     * @param zipFile asset path of the zip archive
     * @param locationFile target directory path, prepended to each entry name
     */
    public static void unZipTypePkgFromAssets(Context context, String zipFile,
                                              String locationFile) {
        OutputStream os = null;
        InputStream is = null;
        ZipInputStream zis = null;
        try {
            // One buffer serves every entry of the archive, so the cost of a call stays at 8192
            // bytes however many files it holds.
            byte[] buffer = new byte[BUFFER_SIZE];
            File file = new File(locationFile);
            is = context.getAssets().open(zipFile);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                SdkLog.d(TAG, "Unzipping " + ze.getName());
                // The entry name is concatenated straight onto locationFile, so the directory must
                // end with a separator; otherwise "/x" plus "a.txt" gives "/xa.txt", which falls
                // outside "/x/" and every entry is skipped.
                if (!isInsideDir(locationFile, new File(locationFile + ze.getName()))) {
                    SdkLog.e(TAG, "Entry outside target dir: " + ze.getName());
                    continue;
                }
                if (ze.isDirectory()) {
                    // Creates the directory for an entry like "img/"; a failed mkdirs is only
                    // logged, and a later file entry under it then fails in createNewFile.
                    dirChecker(locationFile, ze.getName());
                } else {
                    File newFile = new File(locationFile + ze.getName());
                    // Parents are created even when the archive has no separate directory entries
                    // for them.
                    dirChecker(newFile.getParentFile());
                    // Removes a stale file so the entry replaces it; if a directory sits at that
                    // path, createNewFile returns false and the entry is skipped without a log.
                    if (newFile.exists() && newFile.isFile()) {
                        if (!newFile.delete()) {
                            SdkLog.e(TAG, "Rename file failed!");
                            continue;
                        }
                    }
                    if (newFile.createNewFile()) {
                        os = new BufferedOutputStream(new FileOutputStream(newFile));
                        // ZipInputStream only yields the current entry's bytes until the next
                        // getNextEntry call, so the copy stops at the end of this entry.
                        FileUtils.copyStream(zis, os, buffer, BUFFER_SIZE);
                        zis.closeEntry();
                        // Each output file is closed right after its entry so handles do not pile
                        // up across many entries.
                        os.close();
                    }

                }
            }
            zis.close();
        } catch (IOException ioe) {
            SdkLog.e(TAG, ioe.getMessage());
            // Any IOException, including one from the canonical path lookup in isInsideDir, aborts
            // the whole extraction; files already written stay on disk.
            throw new RuntimeException(ioe);
        } finally {
            // These closes run again on success and swallow their errors; they mainly release
            // streams left open when an exception interrupts a copy.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same extraction as the asset variant, but it reads the archive from a filesystem path and
     * reports an IOException as false rather than throwing. localFile also needs a trailing
     * separator.
     */
    public static boolean unzip(String zipFile, String localFile) {
        InputStream is = null;
        OutputStream os = null;
        ZipInputStream zis = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];

            is = new FileInputStream(zipFile);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                SdkLog.d(TAG, "Unzipping " + ze.getName());
                if (!isInsideDir(localFile, new File(localFile + ze.getName()))) {
                    SdkLog.e(TAG, "Entry outside target dir: " + ze.getName());
                    continue;
                }
                if (ze.isDirectory()) {
                    dirChecker(localFile, ze.getName());
                } else {
                    File newFile = new File(localFile + ze.getName());
                    dirChecker(newFile.getParentFile());
                    if (newFile.exists() && newFile.isFile()) {
                        if (!newFile.delete()) {
                            SdkLog.e(TAG, "Rename file failed!");
                            continue;
                        }
                    }
                    if (newFile.createNewFile()) {
                        os = new BufferedOutputStream(new FileOutputStream(newFile));
                        FileUtils.copyStream(zis, os, buffer, BUFFER_SIZE);
                        zis.closeEntry();
                        os.close();
                    }

                }
            }
            zis.close();
            // True only after every entry was handled; entries skipped by the checks above do not
            // make this false.
            return true;
        } catch (IOException ioe) {
            SdkLog.e(TAG, ioe.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Resolves both paths canonically, so "..", "." and symlinks are applied before comparison;
     * with base "/d/out/", the entry "../evil" resolves to "/d/evil" and is rejected. The base
     * directory itself also counts as inside.
     */
    private static boolean isInsideDir(String baseDir, File target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        // Comparing against base plus a separator stops a sibling such as "/d/out2/f" from
        // matching the base "/d/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private static void dirChecker(String outputDir, String zipFilePath) {
        dirChecker(new File(outputDir + zipFilePath));
    }

    /**
     * Does nothing if the path is already a directory; a failure to create it is only logged,
     * never thrown.
     */
    private static void dirChecker(File dir) {
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                SdkLog.e(TAG, "Create dir failed!");
            }
        }
    }
}
