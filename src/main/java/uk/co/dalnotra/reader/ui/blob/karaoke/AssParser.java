package uk.co.dalnotra.reader.ui.blob.karaoke;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Loads and processes SSA markup to generate a list of pages.
 */
@SuppressLint("DefaultLocale")
public final class AssParser {
	/**
	 * Converts a time string encoded in a ASS file into milliseconds.
	 * 
	 * @param s
	 *            The time string, in the format of h:mm:ss.cc
	 * @return The time in milliseconds.
	 */
	private static long parseTimestamp(final String s) {
		// Fixed positions allow only a one-digit hour: "0:01:02.50" gives 62,500 ms.
		final int h = Integer.parseInt(s.substring(0, 1));
		final int m = Integer.parseInt(s.substring(2, 4));
		final int ss = Integer.parseInt(s.substring(5, 7));
		final int cs = Integer.parseInt(s.substring(8, 10));
		return 3600000L * h + 60000L * m + 1000L * ss + 10 * cs;
	}

	/**
	 * Loads the SSA markup and generates a list of initial lines.
	 * 
	 * @param is
	 *            Input stream pointing to the SSA markup.
	 * @return The corresponding ASS lines
	 * @throws IOException
	 *             on underlying I/O error.
	 */
	public static Vector parse(final InputStream is) throws IOException {
		Vector ve = new Vector();

		final BufferedReader rs = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			// Default field order of SSA format files.
			final String sp[] = "Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text".split(",");
			// Initialize the field indexes to the default SSA format file.
			int startIndex = 1;
			int endIndex = 2;
			int textIndex = 9;
			String line;

			boolean scanEvents = false;
			line = "";
			final StringBuilder everything = new StringBuilder();
			while ((line = rs.readLine()) != null) {
				// Lines before the events section are collected here.
				if (!scanEvents) {
					everything.append(line);
				}

				// The section header is matched after trimming and ignoring case. Events are read
				// only after it.
				if (line.trim().toLowerCase().equals("[events]")) {
					scanEvents = true;
					continue;
				}

				if (!scanEvents) {
					continue;
				}

				final String lowerLine = line.trim().toLowerCase();
				if (lowerLine.startsWith("format:")) {
					if (line.length() > 10) {
						// Reload format variables according to
						// "Format: XXXX, YYYY, ..."
						format_: {
							// substring(8) skips "Format: ". The indexes found are positions among
							// the fields after that prefix.
							final String[] ss = line.toLowerCase().substring(8).split(",");
							for (int i = 0; i < ss.length; i++) {
								if (ss[i].trim().toLowerCase().equals("start")) {
									startIndex = i;
								} else if (ss[i].trim().toLowerCase().equals("end")) {
									endIndex = i;
								} else if (ss[i].trim().toLowerCase().equals("text")) {
									textIndex = i;
								} else if (ss[i].trim().toLowerCase().equals("style")) {
								}
							}
						}
					}
				} else {
					boolean isComment = false;
					final String fields[];
					// Check if we have a comment line over here.
					if (lowerLine.startsWith("dialogue:")) {
						// These offsets assume one space after the prefix ("Dialogue: ", "Comment:
						// ").
						fields = line.substring(10).split(",", -1);
					} else if (lowerLine.startsWith("comment:")) {
						isComment = true;
						fields = line.substring(9).split(",", -1);
					} else {
						continue;
					}
					// If a line has no start or end field, the value stays empty and
					// parseTimestamp throws on it.
					String sPStart = "";
					String sPEnd = "";
					String sPText = "";
					for (int i = 0; i < fields.length; i++) {
						if (i == startIndex) {
							sPStart = fields[i].trim();
						} else if (i == endIndex) {
							sPEnd = fields[i].trim();
						} else if (i == textIndex) {
							// Text is the last field and may contain commas, so every field after
							// it is joined back in.
							sPText = fields[i];
						} else if (i > textIndex) {
							sPText += "," + fields[i];
						}
					}
					final KaraokePage ta = new KaraokePage();
					ta.startTime = parseTimestamp(sPStart);
					ta.endTime = parseTimestamp(sPEnd);
					parseEventText(sPText, isComment, ta);
					ve.add(ta);
				}
			}
		} finally {
			try {
				rs.close();
			} catch (final IOException ex) {
			}
		}

		return ve;
	}

	/**
	 * Parses the Text portion of events. Dialog text is stripped of in-text formatting codes, keeping an internal count of the current
	 * offset to record word timings and links. Comments carry commands instead, such as images, breaks and page styles.
	 * 
	 * @param rawTextIn
	 *            The unparsed text, as stored in SSA.
	 * @param isComment
	 *            Whether this is a dialog or a comment.
	 * @param page
	 *            Karaoke page descriptor to be updated from the parse.
	 */
	private static void parseEventText(String rawTextIn, final boolean isComment, final KaraokePage page) {
		String rawText = rawTextIn;

		final StringBuffer cleanedText = new StringBuffer();

		// Remove trailing tags in curly brackets.
		while (rawText.endsWith("}")) {
			// First, find the last opening bracket.
			int pos = rawText.length() - 1;
			while (pos >= 0) {
				if (rawText.charAt(pos) == '{') {
					break;
				}
				pos -= 1;
			}
			if (pos == -1) { // No opening bracket, abort.
				break;
			}

			// Remove that from the remaining text. This should be the tail end.
			if (pos != -1) {
				rawText = rawText.substring(0, pos).trim();
			}
		}

		// Time to parse the comment's text.
		if (isComment) {
			// Images.
			if (rawText.trim().toLowerCase().startsWith("image:")) {
				int pos = rawText.indexOf(":");
				if (pos != -1) {
					// "image:pic.png|bottom" gives path "pic.png" at the bottom; with no '|', the
					// rest of the text is the path. Any option other than "bottom" keeps the
					// default, top.
					int eos = rawText.indexOf("|", 6);
					pos++;
					try {
						if (eos != -1) {
							page.imagePath = rawText.substring(pos, eos);

							pos = eos + 1;
							eos = rawText.length();
							final String options = rawText.substring(pos, eos).trim().toLowerCase();
							if (options.startsWith("bottom")) {
								page.imagePosition = KaraokePage.IMAGE_BOTTOM;
							}
						} else {
							page.imagePath = rawText.substring(pos, rawText.trim().length());
						}
					} catch (final Exception e) {
						// A malformed image command leaves the page without an image rather than
						// failing the parse.
						page.imagePath = null;
					}
				}
			} else if (rawText.trim().toLowerCase().startsWith("break")) {
				page.hasBreak = true;
			} else if (rawText.trim().toLowerCase().startsWith("parabreak")) {
				// mergePages recognises this exact text and adds no space after it.
				page.text = "\n\n";
			} else if (rawText.trim().toLowerCase().startsWith("start_read_it_yourself")) {
				page.startsReadItYourself = true;
			} else if (rawText.trim().toLowerCase().startsWith("page_style:")) {
				// 11 is the length of "page_style:".
				page.pageStyle = rawText.substring(11, rawText.length()).trim();
			}
		} else {
			// Pass the content of this line, by removing in-line formatting codes
			// and matching levels to text position.
			long k = page.startTime;
			int i = 0;
			while (i < rawText.length()) {
				// Highlight timings.
				if (rawText.substring(i).startsWith("{\\k")) {
					final int endPos = rawText.indexOf('}', i + 3);
					final int duration = Integer.parseInt(rawText.substring(i + 3, endPos));

					k += duration * 10;
					page.timings.add(new WordTiming(k, cleanedText.length()));
					// Together with the i++ below, this moves past the closing '}'.
					i += endPos - i;
				} else if (rawText.substring(i).startsWith("\\N")) {
					cleanedText.append('\n');
					i += 1;
				} else if (rawText.substring(i).startsWith("[[")) {
					// Hyperlinks.
					final int pos = rawText.indexOf(':', i + 2);
					final int pos2c = rawText.indexOf("]]", pos);
					final String linkText = rawText.substring(i + 2, pos);
					final String linkTarget = rawText.substring(pos + 1, pos2c);

					final LinkRange lr = new LinkRange(cleanedText.length(), linkText.length(), linkTarget);
					page.links.add(lr);
					cleanedText.append(linkText);
					// Lands on the second ']'; the i++ below steps past it.
					i += pos2c + 1 - i;
				} else {
					cleanedText.append(rawText.charAt(i));
				}
				i++;
			}
			page.text = cleanedText.toString();
		}
	}

	/**
	 * Joins several text blocks into a single text block. This simply involves keeping an internal counter for the current offset within
	 * this new page, from 0 to its last character, to which the offsets of the timings and links are moved.
	 * 
	 * @param pagesRaw
	 *            Text blocks to be merged into the new page.
	 * @return A descriptor of the new page.
	 */
	public static KaraokePage mergePages(final List pagesRaw) {
		final KaraokePage page = new KaraokePage();
		final StringBuffer sb = new StringBuffer();

		int offset = 0;
		for (final Iterator it = pagesRaw.iterator(); it.hasNext();) {
			final KaraokePage part = (KaraokePage) it.next();

			if (part.text != null) {
				// Only parts with text set the time span, so image and break comments don't shift
				// it.
				if (page.startTime == -1) {
					page.startTime = part.startTime;
				}

				page.endTime = part.endTime;
			}
			if (part.startsReadItYourself) {
				page.startsReadItYourself = true;
			}
			if (part.pageStyle != null) {
				page.pageStyle = part.pageStyle;
			}

			// Only the first image is kept. That part contributes no text, timings or links.
			if (page.imagePath == null && part.imagePath != null) {
				page.imagePath = part.imagePath;
				page.imagePosition = part.imagePosition;
			} else if (!part.hasBreak) {
				// Update KaraokePage, taking into account the new offsets.
				if (part.timings.size() > 0) {
					// Each word starts at the time of the previous timing (or at the
					// line start) and ends at the offset of the next one (or at the
					// end of the text).
					for (int i = 0; i < part.timings.size(); i++) {
						// Times shift one place: with start 1000 and timings (1200,0), (1500,3)
						// over "Hi there", "Hi " gets 1000 and "there" gets 1200, ending at 8.
						final WordTiming wt = new WordTiming(-1, -1);
						final int endOffset;
						if (i < part.timings.size() - 1) {
							endOffset = ((WordTiming) part.timings.get(i + 1)).endOffset;
						} else {
							endOffset = part.text.length();
						}
						wt.endOffset = endOffset + offset;
						if (i > 0) {
							wt.time = ((WordTiming) part.timings.get(i - 1)).time;
						} else {
							wt.time = part.startTime;
						}
						page.timings.add(wt);
					}
				} else {
					// A part without timings becomes one timing that covers its whole text.
					page.timings.add(new WordTiming(part.startTime, (part.text != null ? part.text.length() : 0) + offset));
				}

				// Change offset of link ranges.
				if (part.links.size() > 0) {
					for (int i = 0; i < part.links.size(); i++) {
						final LinkRange lr = (LinkRange) part.links.get(i);
						page.links.add(new LinkRange(lr.start + offset, lr.length, lr.target));
					}
				}

				// Merge text blocks into a single result text block.
				if (part.text != null) {
					sb.append(part.text);
					// Parts are joined with a space, except after a paragraph break. The offset
					// includes that space.
					if (!part.text.equals("\n\n")) {
						sb.append(' ');
					}
				}

				offset = sb.length();
			}
		}
		// Strip trailing space.
		if (sb.toString().endsWith(" ")) {
			sb.setLength(sb.length() - 1);
		}
		page.text = sb.toString();

		return page;
	}
}
