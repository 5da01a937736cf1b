package uk.co.dalnotra.reader.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import uk.co.dalnotra.reader.core.BearApplication;

/**
 * The files of one publication module: an installed (downloaded) copy under getDevelDirectory()
 * when there is one, else the copy bundled in the app's assets under module/&lt;code&gt;.
 */
public final class ModuleAssets {
    /** Root URL of the module opened last; assetFileUrl resolves against it. */
    private static String currentRootUrl = "file:///android_asset/module/";

    public final String path;
    private final Context context;
    private final File installedDir;

    public ModuleAssets(Context context, String code) {
        this.context = context.getApplicationContext();
        this.path = code;
        File dir = new File(getDevelDirectory(), code);
        this.installedDir = new File(dir, "manifest.xml").isFile() ? dir : null;
        currentRootUrl = installedDir != null ? installedDir.toURI().toString() : "file:///android_asset/module/" + code + "/";
        if (!currentRootUrl.endsWith("/")) {
            currentRootUrl += "/";
        }
    }

    public static File getDevelDirectory() {
        return new File(BearApplication.getInstance().getExternalFilesDir(null), "modules");
    }

    /**
     * A URL for a WebView of a file relative to the module root; "../" leads out of it.
     */
    public static String assetFileUrl(String relPath) {
        return URI.create(currentRootUrl).resolve(relPath).toString().replaceFirst("^file:/(?!/)", "file:///");
    }

    public InputStream openModuleAsset(String relPath) throws IOException {
        if (installedDir != null) {
            return new FileInputStream(new File(installedDir, relPath));
        }
        return context.getAssets().open("module/" + path + "/" + relPath);
    }

    public AssetFileDescriptor openAssetFd(String relPath) throws IOException {
        if (installedDir != null) {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(installedDir, relPath), ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        return context.getAssets().openFd("module/" + path + "/" + relPath);
    }

    public File getRecordingsDir() {
        File dir = new File(context.getExternalFilesDir(null), "recordings/" + path);
        dir.mkdirs();
        return dir;
    }
}
