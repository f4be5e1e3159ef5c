/*
 * Concatenates the part files into one target through a single 8 KB buffer, in the order of the
 * list.
 */
package com.britelin.minicooker.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Joins the parts of a download, in list order, into one file.
 */
public class MergeFiles {

    /**
     * Writes the parts one after another into target (replacing it), then deletes the parts.
     */
    public static void mergeFiles(List<String> partPaths, String target) {
        byte[] buf = new byte[8192];
        try (OutputStream out = new FileOutputStream(target)) {
            for (String path : partPaths) {
                try (InputStream in = new FileInputStream(path)) {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            // Any read or write error returns before the delete loop, so the parts are kept while
            // the target may hold a partial result.
            e.printStackTrace();
            return;
        }
        for (String path : partPaths) {
            // The results of delete are ignored.
            new File(path).delete();
        }
    }
}
