/*
 * Extracts a zip stream into a folder, one entry at a time. Each entry's name is resolved under
 * the folder. Directory entries become folders, and file entries are copied through one shared 8
 * KB buffer.
 */
package com.brarevan.htclib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip {
    /**
     * Unpacks every entry of the zip stream under the folder, creating folders as needed.
     */
    public static void UnZipFile(InputStream in, File folder) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File out = new File(folder, entry.getName());
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            // The parent folders are made first because a zip may list a file without an entry for
            // its folder, or before that entry.
            out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            int n;
            // read stops at the end of the current entry, and the next getNextEntry moves on to
            // the following one.
            while ((n = zip.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            os.close();
        }
    }
}
