package uk.co.dalnotra.reader.core;

import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import uk.co.dalnotra.reader.download.DownloadCallbacks;
import uk.co.dalnotra.reader.download.DownloadRegistry;
import uk.co.dalnotra.reader.util.ModuleAssets;
import uk.co.dalnotra.reader.util.ReaderPrefs;

public class PublicationActivity extends BaseActivity
{
	private DownloadCallbacks contentStore;
	String publicationCode;

    /**
     * Gets a handle to the module assets for the current publication
     * @return Handle to the asset loading object
     */
    public final ModuleAssets getAssetSource()
    {
        // A new ModuleAssets is built on each call, so publicationCode must already be set.
        return new ModuleAssets(this, this.publicationCode);
    }

    public final InputStream getGradeOffsetStream()
    {
        // Get current grade
        int gradeOffset = ReaderPrefs.getStoredGradeOffset(this);

        InputStream result;

        try
        {
            // For example, offset 2 opens assets/grade_offset2.css.
            result = new BufferedInputStream(getAssetSource().openModuleAsset("assets/grade_offset"+gradeOffset+".css"));
        }
        catch (IOException e)
        {
            // A missing asset yields an empty stream, so callers never get null.
            result = new ByteArrayInputStream(new byte[0]);
        }

        return result;
	}

    /**
     * Loads up the current manifest file describing the book
     * @return The manifest of the current publication
     */
    public final Manifest getManifest() { return Manifest.open(this.getAssetSource()); }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The code is read before super.onCreate so that it is set before common initialisation
        // runs. The intent must carry extras, or this throws.
        this.publicationCode = bundle.getString("fs_publication_code");
        if (this.publicationCode == null)
            throw new IllegalStateException("BearPublicationActivity created with no publication code");

        // Run common initialisation
        super.onCreate(savedInstanceState);

        // Set up content storage mechanism
        this.contentStore = new DownloadRegistry();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Every child activity started for a result receives this publication code.
        super.startActivityForResult(intent.putExtra("fs_publication_code", this.publicationCode), requestCode);
    }
}
