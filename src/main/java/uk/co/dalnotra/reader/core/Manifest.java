/*
 * Loads a publication manifest from the module's manifest.xml with android.sax. One listener per
 * element shares a ManifestParseState and builds chapters, chunks, pages, blobs and tasks as
 * elements open and close; each finished chapter is then indexed by addChapter. After parsing,
 * validate rejects missing or inconsistent data. open keeps the last valid manifest in a static
 * one-entry cache keyed by asset path and turns each caught load failure into a small error
 * manifest. The lookup methods read the lists and maps and throw PageNotFoundException instead of
 * returning null.
 */
package uk.co.dalnotra.reader.core;

import android.sax.Element;
import android.sax.RootElement;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import uk.co.dalnotra.reader.database.InfoDatabaseHelper;
import uk.co.dalnotra.reader.util.ModuleAssets;

public final class Manifest {
	public String publicationCode;
	public String title;
	public String subtitle;
	public String description;
	public String revisionInfo;
	public String language;
	public JSONObject customData;
	/**
	 * Every page of every chapter in global order; a page's index field equals its position in
	 * this list.
	 */
	public List pages;
	public List<Chapter> chapters;
	private Map pagesById;
	private Map chaptersById;
	private Map blobsById;
	/**
	 * Maps each chapter code to the number of task elements parsed inside that chapter, as
	 * ChapterListener records it at chapter end.
	 */
	public Map chapterIndices;
	/**
	 * Total tasks across all chapters, incremented once per task element by TaskListener.
	 */
	public int taskCount;
	/**
	 * Set from progress-granularity by ManifestRootListener to a value from 0 to 3; the error
	 * manifest uses 3.
	 */
	public int progressGranularity;
	/**
	 * Blobs whose reader menu is for Android, in document order, filled during parsing by
	 * ReaderMenuListener.
	 */
	public List menuBlobs;
	private Map quizBlobs;
	Set features;
	/**
	 * Static cache shared by every caller, holding the asset path and manifest of the last
	 * successful open; a successful open with another path replaces both.
	 */
	public static String cachedSource;
	public static Manifest cachedInstance;

	/**
	 * Private, so instances come only from parseManifest or errorManifest; the collections start
	 * empty so that listeners can add to them at once.
	 */
	private Manifest()  {
		publicationCode = null;
		title = null;
		subtitle = null;
		description = null;
		revisionInfo = null;
		language = null;
		customData = null;
		pages = new ArrayList();
		chapters = new ArrayList();
		pagesById = new HashMap();
		chaptersById = new HashMap();
		blobsById = new HashMap();
		chapterIndices = new HashMap();
		taskCount = 0;
		menuBlobs = new ArrayList();
		quizBlobs = new HashMap();
		features = new HashSet();
	}

	/**
	 * Returns a cached, freshly parsed or error manifest, never null, for the four caught failure
	 * types. An error manifest is not cached, so the next call with the same path tries parsing
	 * again.
	 */
	public static Manifest open(ModuleAssets assets) {
		if(assets.path.equals(cachedSource) && cachedInstance != null)
			return cachedInstance;
		try {
			Manifest manifest = parseManifest(assets);
			// Example: asset path elt that parses to publication code elt is cached and returned;
			// any other code yields the incorrect publication code error manifest.
			if(assets.path.equals(manifest.publicationCode)) {
				// Runs only for a freshly parsed and validated manifest, before it becomes
				// cachedInstance.
				InfoDatabaseHelper.upgradePublicationData(manifest);
				cachedInstance = manifest;
				cachedSource = assets.path;
				return cachedInstance;
			}
			return errorManifest("incorrect publication code");
		} catch (FileNotFoundException filenotfoundexception) {
			return errorManifest("missing manifest");
		} catch (IOException ioexception) {
			return errorManifest("error reading manifest");
		} catch (SAXException saxexception) {
			// Also covers a ParserConfigurationException, which parseManifest wraps in a
			// SAXException.
			return errorManifest("ill-formed manifest");
		} catch (ContentException contentexception) {
			return errorManifest("invalid manifest");
		}
	}

	/**
	 * Throws on the first problem found, walking chapters in order and, within each, its chunks,
	 * then blobs, then tasks; a manifest that passes returns normally. Chapter messages cite the
	 * zero-based ordinal.
	 */
	private void validate() throws ContentException {
		if (this.publicationCode == null) throw new ContentException("No publication code");
		if (this.title == null) throw new ContentException("No title");
		if (this.revisionInfo == null) throw new ContentException("No revision info");
		if (this.chapters.size() == 0) throw new ContentException("No chapters");

		Iterator iterator = this.chapters.iterator();

		// The loop ends only through this return, once every chapter has passed.
		while(true) {
		if(!iterator.hasNext())
      return;
		Chapter chapter = (Chapter)iterator.next();
		if (chapter.code == null) throw new ContentException("No id for chapter " + chapter.ordinal);
		if (chapter.title == null) throw new ContentException("No title for chapter " + chapter.ordinal);
		if (chapter.path == null) throw new ContentException("No directory for chapter " + chapter.ordinal);
		if (chapter.chunks.size() == 0) throw new ContentException("No chunks in chapter " + chapter.ordinal);

		Iterator iter = chapter.chunks.iterator();
		while(iter.hasNext()) {
			final Chunk chunk = (Chunk)iter.next();
			chunk.validate();
		}

		iter = chapter.blobs.iterator();
		while(iter.hasNext()) {
			final BlobLayout blob = (BlobLayout)iter.next();
			if (blob.id == null) throw new ContentException("Blob with no id in chapter " + blob.chapter.path);
			if (blob.fileName == null) throw new ContentException("No filename for blob " + blob.id);
			if (blob.category == null) throw new ContentException("No layout for blob " + blob.id);
			if (blob.layoutId == null) throw new ContentException("Invalid layout [" + blob.category + "] for blob " + blob.id);
			// These four checks tie the layout category to the matching child element in both
			// directions. They sit outside the try below, so their messages are not wrapped.
			if (blob.karaoke != null && !blob.category.equals("karaoke")) throw new ContentException("Incorrect layout (should be karaoke) for blob " + blob.id);
			if (blob.karaoke == null && blob.category.equals("karaoke")) throw new ContentException("Incorrect layout (should not be karaoke) for blob " + blob.id);
			if (blob.video != null && !blob.category.equals("video")) throw new ContentException("Incorrect layout (should be video) for blob " + blob.id);
			if (blob.video == null && blob.category.equals("video")) throw new ContentException("Incorrect layout (should not be video) for blob " + blob.id);

			// A failure in any of a blob's child elements is rethrown with the blob id in the
			// message, keeping the first failure as the cause.
			try {
				if (blob.image != null && blob.image.path == null) throw new ContentException("No path for blob/image");
				if (blob.questionImages != null) {
					final QuestionImages questionImages = blob.questionImages;
					if (questionImages.questionImage == null) throw new ContentException("No questionImage for blob/answer-image");
					if (questionImages.answerImage == null) throw new ContentException("No answerImage for blob/answer-image");
				}

				if (blob.karaoke != null) {
					final KaraokeSettings karaoke = blob.karaoke;
					if (karaoke.audioPath == null) throw new ContentException("No audioPath for blob/karaoke");
					if (karaoke.subtitlePath == null) throw new ContentException("No subtitlePath for blob/karaoke");
					if (karaoke.imageDir == null) throw new ContentException("No imageDir for blob/karaoke");
					if (karaoke.textSize == null) throw new ContentException("No textSize for blob/karaoke");
					if (!karaoke.textSize.equals("medium") && !karaoke.textSize.equals("large")) throw new ContentException("Invalid textSize for blob/karaoke: " + karaoke.textSize);
				}

				if (blob.video != null && blob.video.path == null) throw new ContentException("No videoPath for blob/answer-image");
				if (blob.quiz != null) {
					final Quiz quiz = blob.quiz;
					if (quiz.isAssessment && quiz.isTracked) throw new ContentException("Quiz blob with both is-assessment and is-tracked");
				}
				if (blob.animation != null) {
					final Size animation = blob.animation;
					if (animation.width == -1) throw new ContentException("No width for blob/animation");
					if (animation.height == -1) throw new ContentException("No height for blob/animation");
				}

				if (blob.readerMenu != null) {
					final ReaderMenu menu = blob.readerMenu;
					if (menu.title == null) throw new ContentException("No text for blob/reader-menu");
				}

				// This checks a blob's own task, from its task-id attribute; tasks under the
				// chapter's tasks element are checked in the loop below.
				if (blob.task != null) blob.task.validate();
			} catch (ContentException exception) {
				throw new ContentException("Invlid sub-type for blob" + blob.id, exception);
			}
		}
	
		iter = chapter.tasks.iterator();
		while(iter.hasNext()) {
			final Task task = (Task)iter.next();
			task.validate();
		}
	}
	}

	/**
	 * Only elements at the declared paths reach a listener; for example, a page that is not inside
	 * chunks/chunk/pages is ignored.
	 */
	private static Manifest parseManifest(ModuleAssets assets) throws IOException, SAXException, ContentException {
		new StringBuilder("Loading manifest for fs publication code: ").append(assets.path);
		BufferedInputStream inputstream = new BufferedInputStream(assets.openModuleAsset("manifest.xml"));
		final Manifest manifest = new Manifest();
		try {
			ManifestParseState state = new ManifestParseState(manifest);
			BufferedInputStream parseStream = new BufferedInputStream(inputstream);
			RootElement rootelement = new RootElement("module");
			Element featureElement = rootelement.getChild("uses-features").getChild("feature");
			Element chapterElement = rootelement.getChild("chapters").getChild("chapter");
			Element chunkElement = chapterElement.getChild("chunks").getChild("chunk");
			Element pageElement = chunkElement.getChild("pages").getChild("page");
			Element blobElement = chapterElement.getChild("blobs").getChild("blob");
			Element imageElement = blobElement.getChild("image");
			Element answerImageElement = blobElement.getChild("answer-image");
			Element karaokeElement = blobElement.getChild("karaoke");
			Element videoElement = blobElement.getChild("video");
			Element quizElement = blobElement.getChild("quiz");
			// cloze and presentation are declared without listeners, so nothing is built from
			// them.
			blobElement.getChild("cloze");
			Element animationElement = blobElement.getChild("animation");
			blobElement.getChild("presentation");
			Element readerMenuElement = blobElement.getChild("reader-menu");
			Element taskElement = chapterElement.getChild("tasks").getChild("task");
			// The SAX event order, not the order of these calls, drives the build. A chapter's end
			// fires after its chunks, blobs and tasks end, so addChapter sees a complete chapter.
			rootelement.setStartElementListener(new ManifestRootListener(state));
			featureElement.setStartElementListener(new FeatureListener(state));
			chapterElement.setElementListener(new ChapterListener(state));
			chunkElement.setElementListener(new ChunkListener(state));
			pageElement.setStartElementListener(new PageListener(state));
			blobElement.setElementListener(new BlobListener(state));
			imageElement.setStartElementListener(new ImageListener(state));
			answerImageElement.setStartElementListener(new AnswerImageListener(state));
			karaokeElement.setStartElementListener(new KaraokeListener(state));
			videoElement.setStartElementListener(new VideoListener(state));
			quizElement.setStartElementListener(new QuizListener(state));
			animationElement.setStartElementListener(new AnimationListener(state));
			readerMenuElement.setStartElementListener(new ReaderMenuListener(state));
			taskElement.setElementListener(new TaskListener(state));
			// The platform's SAX parser, namespace aware so that element names arrive as local names.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(rootelement.getContentHandler());
			InputSource source = new InputSource(parseStream);
			// The byte stream is read as UTF-8.
			source.setEncoding("UTF-8");
			reader.parse(source);
			// Validation runs inside the try, so the finally closes the stream whether parsing
			// fails, validation fails or both succeed.
			state.manifest.validate();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} finally {
			// Closing inputstream releases the asset stream; parseStream only buffers on top of
			// it.
			inputstream.close();
		}
		return manifest;
	}

	/**
	 * Clears only the cached manifest, and only for this code. Because cachedInstance becomes null, the
	 * next open() parses again.
	 */
	public static void evict(String publicationCode) {
		if(cachedSource != null && cachedSource.equals(publicationCode)) {
			cachedInstance = null;
		}
	}

	/**
	 * Builds a minimal manifest that callers can still display, with every code and path set to
	 * error. For missing manifest, this gives chapter code error/error titled [error: missing
	 * manifest], chunk error/error/error, and one page error/error/error.html with file name
	 * error.html at global index 0. It is neither validated nor cached.
	 */
	private static Manifest errorManifest(String reason) {
		final Manifest manifest = new Manifest();
		manifest.publicationCode = "error";
		manifest.title = "[error]";
		manifest.revisionInfo = "[error]";
		manifest.progressGranularity = 3;
		final Chapter chapter = new Chapter(0, (new StringBuilder()).append(manifest.publicationCode).append("/").append(manifest.publicationCode).toString(), (new StringBuilder()).append("[error: ").append(reason).append("]").toString(), manifest.publicationCode);
		chapter.addChunk((new StringBuilder()).append(manifest.publicationCode).append("/").append(manifest.publicationCode).append("/").append(manifest.publicationCode).toString(), "[error]", manifest.publicationCode).addPage((new StringBuilder()).append(manifest.publicationCode).append("/").append(manifest.publicationCode).append("/").append(manifest.publicationCode).append(".html").toString(), "[error]", manifest.publicationCode, (new StringBuilder()).append(manifest.publicationCode).append(".html").toString());
		manifest.addChapter(chapter);
		return manifest;
	}

	/**
	 * Any out-of-range index, negative included, becomes PageNotFoundException; with 3 pages, the
	 * valid indices are 0 to 2.
	 */
	public final Page getPageByIndex(int i) throws PageNotFoundException {
		Page page;
		try {
			page = (Page)pages.get(i);
		} catch (IndexOutOfBoundsException indexoutofboundsexception) {
			throw new PageNotFoundException();
		}
		return page;
	}

	/**
	 * Reads the map filled by addChapter and throws for an unknown id rather than returning null.
	 */
	public final Page getPageById(String id) throws PageNotFoundException {
		Page page = (Page)pagesById.get(id);
		if (page == null) {
			throw new PageNotFoundException();
		}
		return page;
	}

	/**
	 * Pages get consecutive global indices in chapter, chunk and page order, so chapters must be
	 * added in document order. A duplicate id overwrites the earlier map entry while the lists
	 * keep both. Quiz blobs are keyed by quiz id.
	 */
	final void addChapter(Chapter chapter) {
		chapters.add(chapter);
		chaptersById.put(chapter.code, chapter);
		Iterator iter = chapter.chunks.iterator();
		while (iter.hasNext()) {
			final Chunk chunk = (Chunk)iter.next();
			for (Page page : (List<Page>)chunk.pages) {
				// The index is the list size before adding: with 3 pages already listed, the next
				// page gets 3.
				page.index = pages.size();
				pages.add(page);
				pagesById.put(page.id, page);
			}
		}
		Iterator iterator1 = chapter.blobs.iterator();
		while (iterator1.hasNext()) {
			final BlobLayout blob = (BlobLayout)iterator1.next();
			blobsById.put(blob.id, blob);
			if(blob.quiz != null) {
				quizBlobs.put(blob.quiz.id, blob);
			}
		}
	}

	/**
	 * The index here equals the chapter's ordinal, because ChapterListener sets the ordinal from
	 * chapters.size() just before the chapter is added.
	 */
	public final Chapter getChapterByIndex(int index) throws PageNotFoundException {
		Chapter chapter = null;
		try {
			chapter = (Chapter)chapters.get(index);
		} catch (IndexOutOfBoundsException indexoutofboundsexception) {
			throw new PageNotFoundException();
		}
		return chapter;
	}

	public final Chapter getChapterById(String id) throws PageNotFoundException {
		final Chapter chapter = (Chapter)chaptersById.get(id);
		if (chapter == null) {
			throw new PageNotFoundException();
		}

		return chapter;
	}

	/**
	 * Covers blobs from every chapter, and throws for an unknown id rather than returning null.
	 */
	public final BlobLayout getBlobById(String id) throws PageNotFoundException {
		final BlobLayout blob = (BlobLayout)blobsById.get(id);
		if(blob == null) {
			throw new PageNotFoundException();
		}

		return blob;
	}

	/**
	 * True only for codes listed in feature elements; the error manifest has none.
	 */
	public final boolean hasFeature(String code) {
		return features.contains(code);
	}
}
