/*
 * Zips the regular files directly inside one folder into a new temp file in the app's cache
 * folder. Subfolders are skipped, and entries use bare file names. The caller owns the returned
 * file and must delete it.
 */
package com.sylavia.xwifi.mcdonalds.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressUtils {

    /**
     * Zips the files of a folder into a new file in the cache folder and returns it.
     */
    public static File zip(File dir, Context ctx) throws IOException {
        // createTempFile adds a unique number, so repeated zips of the same folder never overwrite
        // each other.
        File zipFile = File.createTempFile(dir.getName() + "_", ".zip", ctx.getCacheDir());
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            // listFiles returns null when dir is not a readable folder; the loop then writes
            // nothing, and an empty zip is returned.
            File[] files = dir.listFiles();
            byte[] buffer = new byte[8192];
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(files[i].getName()));
                InputStream in = new FileInputStream(files[i]);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            // Closing the ZipOutputStream writes the zip's central directory, so the file is
            // complete only once this has run.
            out.close();
        }
        return zipFile;
    }
}
