package uk.co.dalnotra.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import uk.co.dalnotra.reader.core.BearApplication;

public final class CoverIconLoader {
    /**
     * The cover of a publication, from the app asset covers/&lt;code&gt;.png; null when there is none.
     */
    public static Bitmap loadCoverIcon(String publicationCode) {
        try {
            InputStream stream = BearApplication.getInstance().getAssets().open("covers/" + publicationCode + ".png");
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
