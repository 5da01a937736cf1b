/*
 * Checks rules below the reader's screens, one per test. First, how Manifest.open reports a module
 * it cannot use. Then how an out-of-range text size offset is stored, how a library refresh merges
 * the catalogue into PublicationStore, and how AssParser cuts a subtitle script into timed karaoke
 * pages. Test modules are written as manifest.xml files under the development directory, where a
 * ModuleAssets of the same code finds them.
 */
package uk.co.dalnotra.reader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.database.PublicationStore;
import uk.co.dalnotra.reader.ui.blob.karaoke.AssParser;
import uk.co.dalnotra.reader.ui.blob.karaoke.KaraokePage;
import uk.co.dalnotra.reader.util.ModuleAssets;
import uk.co.dalnotra.reader.util.ReaderPrefs;

/**
 * The rules the jobs rest on: manifests, text size range, catalogue refresh, subtitle timing.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the manifest as UTF-8 into a folder named by the code, which Manifest.open then reads
     * through ModuleAssets.
     */
    private void installModule(String code, String manifest) throws Exception {
        File dir = new File(ModuleAssets.getDevelDirectory(), code);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "manifest.xml"));
        out.write(manifest.getBytes("UTF-8"));
        out.close();
    }

    /**
     * An unusable manifest still opens, as a manifest whose publication code is "error" and whose
     * first chapter title carries the reason. This helper returns that title.
     */
    private String reason(String code) {
        Manifest manifest = Manifest.open(new ModuleAssets(app, code));
        assertEquals("error", manifest.publicationCode);
        return manifest.chapters.get(0).title;
    }

    @Test
    public void manifestsThatCannotBeUsedGiveAnErrorManifest() throws Exception {
        // Each case fails differently. "none" has no folder at all, "wrong" declares another
        // publication code, "broken" stops mid-tag and "empty" has no chapters.
        assertTrue(reason("none").startsWith("[error: missing manifest"));
        installModule("wrong", "<module publication-code=\"other\" title=\"T\" revision-info=\"r\" progress-granularity=\"page\"><chapters><chapter id=\"c\" title=\"C\" directory=\"c\"><chunks><chunk id=\"k\" title=\"K\"><pages><page id=\"p\" title=\"P\" filename=\"p.html\"/></pages></chunk></chunks></chapter></chapters></module>");
        assertTrue(reason("wrong").startsWith("[error: incorrect publication code"));
        installModule("broken", "<module publication-code=\"broken\"");
        assertTrue(reason("broken").startsWith("[error: ill-formed manifest"));
        installModule("empty", "<module publication-code=\"empty\" title=\"T\" revision-info=\"r\" progress-granularity=\"page\"><chapters/></module>");
        assertTrue(reason("empty").startsWith("[error: invalid manifest"));
    }

    @Test
    public void textSizeOutsideTheRangeFollowsTheSystemFontScale() {
        GradeOffsetState.saveGradeOffset(app, -2);
        assertEquals(-2, ReaderPrefs.getStoredGradeOffset(app));
        // An offset of -2 is kept as stored, while 7 reads back as 0.
        GradeOffsetState.saveGradeOffset(app, 7);
        assertEquals(0, ReaderPrefs.getStoredGradeOffset(app));
    }

    @Test
    public void refreshMergesTheCatalogueIntoTheLibrary() throws Exception {
        PublicationListActivity library = org.robolectric.Robolectric.buildActivity(PublicationListActivity.class).setup().get();
        Publication elt = PublicationStore.findByCode("elt");
        elt.title = "Changed";
        // Installed at version 0: the catalogue's version 1 is offered as an update.
        elt.version = 0;
        // After the refresh, the catalogue's title replaces the local one and the version stays at
        // 0. The download status becomes 5, "gone", which the catalogue lacks, is removed, and
        // "stories" moves from purchase status 12 to 11 with the catalogue's purchase id.
        elt.downloadStatus = 3;
        PublicationStore.update(elt);
        PublicationStore.save(new Publication(-1L, "gone", "Gone", null, null, 1, 1, -1L, 3, -1, -1, null, null, 10, null));
        Publication stories = PublicationStore.findByCode("stories");
        stories.setPurchaseStatus(12);
        PublicationStore.update(stories);

        library.refreshPublicationList();
        // The refresh works in the background, so the loop waits, up to 50 rounds, until "gone"
        // has been deleted.
        for (int i = 0; i < 50 && PublicationStore.findByCode("gone") != null; i++) {
            ReaderTest.settle(1);
        }
        assertEquals("English for Life", PublicationStore.findByCode("elt").title);
        assertEquals(0, PublicationStore.findByCode("elt").version);
        assertEquals(5, PublicationStore.findByCode("elt").downloadStatus);
        assertNull(PublicationStore.findByCode("gone"));
        // Play had no details for it: it is asked again.
        assertEquals(11, PublicationStore.findByCode("stories").purchaseStatus);
        assertEquals("stories_pack", PublicationStore.findByCode("stories").purchaseId);
    }

    @Test
    public void subtitlesSplitIntoTimedPagesWithCommands() throws Exception {
        // The first dialogue starts at 1.50 s, so startTime is 1500 ms. Its two \k tags give two
        // timings, and the tags are stripped from the text. The Comment line "break" sets hasBreak
        // on some page. The last dialogue starts at one hour, 3600000 ms, and its [[Three:p3]]
        // becomes the text "Three" with one link.
        String ass = "[Script Info]\nTitle: x\n[Events]\n"
                + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:01.50,0:00:02.00,Default,,0,0,0,,{\\k20}One, {\\k30}two\n"
                + "Comment: 0,0:00:02.00,0:00:02.00,Default,,0,0,0,,break\n"
                + "Dialogue: 0,1:00:00.00,1:00:01.00,Default,,0,0,0,,[[Three:p3]]\n";
        List pages = AssParser.parse(new ByteArrayInputStream(ass.getBytes("UTF-8")));
        KaraokePage first = (KaraokePage) pages.get(0);
        assertEquals(1500, first.startTime);
        assertEquals("One, two", first.text.trim());
        assertEquals(2, first.timings.size());
        boolean breaks = false;
        for (Object page : pages) {
            breaks |= ((KaraokePage) page).hasBreak;
        }
        assertTrue(breaks);
        KaraokePage last = (KaraokePage) pages.get(pages.size() - 1);
        assertEquals(3600000, last.startTime);
        assertEquals("Three", last.text.trim());
        assertEquals(1, last.links.size());
    }
}
