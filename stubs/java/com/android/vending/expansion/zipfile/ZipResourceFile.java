/*
 * Stand-in for the Play APK-expansion zip_file library's ZipResourceFile, which no registry
 * serves. Written from the app's callers: the entries of one zip file, read with java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    public static final class ZipEntryRO {
        public final String mZipFileName;
        public final String mFileName;
        public final long mCRC32;
        public final long mCompressedLength;
        public final long mUncompressedLength;

        ZipEntryRO(String zipFileName, ZipEntry entry) {
            mZipFileName = zipFileName;
            mFileName = entry.getName();
            mCRC32 = entry.getCrc();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
        }
    }

    private final ZipFile zip;
    private final String zipFileName;

    public ZipResourceFile(String zipFileName) throws IOException {
        this.zipFileName = zipFileName;
        this.zip = new ZipFile(zipFileName);
    }

    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            if (!entry.isDirectory()) {
                entries.add(new ZipEntryRO(zipFileName, entry));
            }
        }
        return entries.toArray(new ZipEntryRO[entries.size()]);
    }

    /** The entry's uncompressed bytes; null when there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zip.getEntry(assetPath);
        return entry == null ? null : zip.getInputStream(entry);
    }
}
