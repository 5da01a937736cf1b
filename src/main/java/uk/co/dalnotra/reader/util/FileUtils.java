/*
 * Static file and stream helpers. copy moves bytes in 8192-byte chunks and serves both readStream
 * and unzip, while deleteContents and deleteRecursively call each other to clear a tree depth
 * first.
 */
package uk.co.dalnotra.reader.util;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class FileUtils {
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * Neither stream is closed here; the callers own both streams and close them.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static String readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(stream, out);
        // Decoding only after the whole stream is buffered keeps a multi-byte UTF-8 character from
        // being split at a chunk boundary.
        return out.toString("UTF-8");
    }

    /**
     * Empties a folder, keeping the folder itself. A null or missing folder is left alone.
     */
    public static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /**
     * For a plain file listFiles gives null, so deleteContents does nothing and only the file is
     * deleted; for a folder a holding a file b, b goes first, then a. The result is true when the
     * file is gone, even if it was already missing.
     */
    public static boolean deleteRecursively(File file) {
        deleteContents(file);
        return file.delete() || !file.exists();
    }

    /**
     * Unpacks every entry of the zip into dir. A file that is not a whole zip archive fails.
     */
    public static void unzip(File zip, File dir) throws IOException {
        ZipFile archive = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = archive.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made for each file, since an archive need not list a
                    // directory entry before the files inside it.
                    target.getParentFile().mkdirs();
                    InputStream in = archive.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                        in.close();
                    }
                }
            }
        } finally {
            archive.close();
        }
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        // Returns 0 when the theme defines no action bar size.
        return 0;
    }
}
