/*
 * Tests TWCReader and TWCWriter. It reads the sample file from a path, a URL, a byte stream and a
 * character reader, builds a generated model from a size spec, and writes a model and reads it
 * back. It also parses small hand-written TWC texts with pipe-separated fields. Most of those
 * texts begin with HEAD, which holds the file version row and the card schema heading, and add
 * their own schema rows and card lines. The warning level decides whether a bad line is logged,
 * ignored or thrown.
 */
package com.taltarix.timewall.io.twc;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.*;

import org.junit.Test;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.DefaultTimeWallModel;
import com.taltarix.twcommon.CommonReaderClient;
import com.taltarix.twcommon.FilterList;
import com.taltarix.twcommon.FilterRange;

public class TWCReadWriteTest
{
	static final String SAMPLE = "example/sample.twc";

	static final String HEAD = "[TIMEWALL]\nFILEVERSION|BASEURL\n1.3|\n[CARD SCHEMA]\n";

	/**
	 * A later card with the same label replaces an earlier one in the map.
	 */
	static Map<String, DefaultCard> byLabel(DefaultTimeWallModel model)
	{
		Map<String, DefaultCard> cards = new HashMap<>();
		for (Iterator it = model.getCards(); it.hasNext();)
		{
			DefaultCard card = (DefaultCard) it.next();
			cards.put(card.getLabel(), card);
		}
		return cards;
	}

	/**
	 * log may be null, as the FAIL_ON_ERROR callers pass it.
	 */
	static DefaultTimeWallModel read(String text, int level, PrintStream log) throws IOException
	{
		TWCReader reader = new TWCReader();
		reader.setWarningLevel(level);
		reader.setLogStream(log);
		return reader.read(new StringReader(text));
	}

	@Test
	public void readsSampleInEveryForm() throws Exception
	{
		CommonReaderClient client = new CommonReaderClient();
		TWCReader reader = new TWCReader();
		reader.setClient(client);
		reader.setWarningLevel(TWCReader.FAIL_ON_ERROR);
		// FAIL_ON_ERROR makes any bad line throw, so the sample must parse without a single error.
		DefaultTimeWallModel model = (DefaultTimeWallModel) reader.read(SAMPLE);

		assertEquals(10, model.getCardCount());
		assertEquals(Arrays.asList("Design", "Build", "Test"), model.getYAxisValues());
		assertEquals(Timestamp.class, model.getXAxisClass());
		assertEquals(new Color(0xaa4400), model.getFloorColor());
		assertEquals(Color.blue, model.getSkyColor());
		assertEquals(new Color(0xbebebe), model.getWallColor());
		assertEquals("Team", model.getYAxisLabel());
		assertEquals(DefaultTimeWallModel.TEXT_ONLY, model.getImageDisplayOption());

		DefaultCard frame = byLabel(model).get("Frame");
		assertEquals("Build", frame.getYAxis());
		assertEquals(Color.red, frame.getCardColor());
		// Times are compared in seconds: Timestamp.valueOf uses the default time zone, and getTime
		// gives milliseconds, which are divided by 1000.
		assertEquals(Timestamp.valueOf("2004-03-10 12:00:00").getTime() / 1000, frame.getXAxisLong());
		assertEquals(Timestamp.valueOf("2004-03-20 12:00:00").getTime() / 1000, frame.getXAxisSpanLong());
		assertEquals("Bob", frame.getClientAttribute("owner"));
		// cost is read as a Double while owner stays a String.
		assertEquals(3000.0, frame.getClientAttribute("cost"));
		assertEquals("First sketch\nof the wall", byLabel(model).get("Sketch").getTooltip());
		assertTrue(byLabel(model).containsKey("Check, fix"));

		// Reading through the client registers filters: a FilterList for owner and a FilterRange
		// for the other.
		List filters = client.getFilters();
		assertEquals(2, filters.size());
		for (Object f : filters)
			assertEquals(((com.taltarix.twcommon.Filter) f).getName().equals("owner") ? FilterList.class : FilterRange.class, f.getClass());
		assertEquals(Arrays.asList("owner", "cost"), client.getPreviewableAttributes());

		File file = new File(SAMPLE);
		// The same file read as a URL, a byte stream and a UTF-8 reader gives the same card count.
		assertEquals(10, reader.read(file.toURI().toURL()).getCardCount());
		try (InputStream in = new FileInputStream(file))
		{
			assertEquals(10, reader.read(in).getCardCount());
		}
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
		{
			assertEquals(10, reader.read(in).getCardCount());
		}
	}

	@Test
	public void loadTestSpecBuildsModelInAnyLocale() throws Exception
	{
		Locale before = Locale.getDefault();
		try
		{
			for (Locale locale : new Locale[] { Locale.US, Locale.GERMANY })
			{
				Locale.setDefault(locale);
				// The comma-separated pair is taken as a spec rather than a path: 3,4 yields 3 * 4
				// = 12 cards over 4 categories. Germany uses a comma as its decimal separator, so
				// this shows the spec does not depend on the locale.
				DefaultTimeWallModel model = (DefaultTimeWallModel) new TWCReader().read("3,4");
				assertEquals(12, model.getCardCount());
				assertEquals(4, model.getYAxisValueCount());
			}
		}
		finally
		{
			// Restores the default locale even when an assertion fails.
			Locale.setDefault(before);
		}
	}

	@Test
	public void writtenModelReadsBackToSameCards() throws Exception
	{
		DefaultTimeWallModel model = (DefaultTimeWallModel) new TWCReader().read(SAMPLE);
		DefaultCard frame = byLabel(model).get("Frame");
		// An owner value holding a pipe, a newline, a backslash and a comma, so the writer must
		// escape each one and the reader must restore it.
		frame.setClientAttribute("owner", "Bob|Al\nand\\Cy, Di");
		// The x-axis bounds must also survive the round trip.
		model.setXAxisMinimum(Timestamp.valueOf("2004-02-01 00:00:00").getTime() / 1000);
		model.setXAxisMaximum(Timestamp.valueOf("2004-06-01 00:00:00").getTime() / 1000);

		StringWriter out = new StringWriter();
		new TWCWriter().write(out, model);
		// Read back at FAIL_ON_ERROR, so anything the writer emits that the reader rejects fails
		// the test.
		DefaultTimeWallModel back = read(out.toString(), TWCReader.FAIL_ON_ERROR, null);

		assertEquals(model.getCardCount(), back.getCardCount());
		assertEquals(model.getXAxisMinimum(), back.getXAxisMinimum());
		assertEquals(model.getXAxisMaximum(), back.getXAxisMaximum());
		Map<String, DefaultCard> cards = byLabel(back);
		for (Iterator it = model.getCards(); it.hasNext();)
		{
			DefaultCard a = (DefaultCard) it.next();
			DefaultCard b = cards.get(a.getLabel());
			assertEquals(a.getYAxis(), b.getYAxis());
			assertEquals(a.getTooltip(), b.getTooltip());
			assertEquals(a.getCardColor(), b.getCardColor());
			assertEquals(a.getXAxisLong(), b.getXAxisLong());
			assertEquals(a.getXAxisSpanLong(), b.getXAxisSpanLong());
			assertEquals(a.getClientAttribute("owner"), b.getClientAttribute("owner"));
			assertEquals(a.getClientAttribute("cost"), b.getClientAttribute("cost"));
		}
	}

	@Test
	public void badLinesAreReportedOrThrownByWarningLevel() throws Exception
	{
		// An unknown section before the header, then a schema of time and label, and one card.
		String text = "[NOT A SECTION]\n" + HEAD + "XAXISVALUE|4|0|0\nLABEL|12|0|0\n[CARDS]\n5|five\n";
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// At LOG_ERRORS the bad section is logged, yet the card still loads.
		assertEquals(1, read(text, TWCReader.LOG_ERRORS, new PrintStream(log, true)).getCardCount());
		assertTrue(log.toString().contains("Bad section name: [NOT A SECTION]"));

		log.reset();
		read(text, TWCReader.IGNORE_ERRORS, new PrintStream(log, true));
		// IGNORE_ERRORS writes nothing to the log.
		assertEquals("", log.toString());

		try
		{
			// The same text must throw IllegalArgumentException at this level.
			read(text, TWCReader.FAIL_ON_ERROR, null);
			fail("a bad section must throw at FAIL_ON_ERROR");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void cardFieldsAreUnescapedAndColoursDecoded() throws Exception
	{
		// In the file text the label reads a\cb\nc\fd\\e, which unescapes to a,b newline c|d\e: \c
		// gives a comma, \n a newline, \f a pipe and a doubled backslash one backslash.
		String text = HEAD + "XAXISVALUE|4|0|0\nLABEL|12|0|0\nCOLOR|12|0|0\n[CARDS]\n"
				+ "1|a\\cb\\nc\\fd\\\\e|Magenta\n2|two|00ff00\n3|three|#00ff00\n";
		DefaultTimeWallModel model = read(text, TWCReader.IGNORE_ERRORS, null);
		Map<String, DefaultCard> cards = byLabel(model);
		// A colour name and bare hex digits both decode; with a leading # the card's colour is
		// left null.
		assertEquals(Color.magenta, cards.get("a,b\nc|d\\e").getCardColor());
		assertEquals(Color.green, cards.get("two").getCardColor());
		assertNull(cards.get("three").getCardColor());
	}

	@Test
	public void clientValuesKeepTheirColumns() throws Exception
	{
		String bad = HEAD + "XAXISVALUE|4|0|0\nYAXISVALUE|12|0|0\n_n|4|0|0\nLABEL|12|0|0\n[CARDS]\n100|A|x|one\n";
		DefaultCard card = (DefaultCard) read(bad, TWCReader.IGNORE_ERRORS, null).getCards().next();
		assertEquals("one", card.getLabel());
		assertNull(card.getClientAttribute("n"));

		// A version 1.0 schema with a plain owner column: its value is kept as a client attribute.
		String old = "[TIMEWALL]\nFILEVERSION|BASEURL\n1.0|\n[CARD SCHEMA]\nXAXISVALUE|4|0|0\nLABEL|12|0|0\nowner|12|1|1\n[CARDS]\n7|seven|Ann\n";
		card = (DefaultCard) read(old, TWCReader.FAIL_ON_ERROR, null).getCards().next();
		assertEquals("Ann", card.getClientAttribute("owner"));
	}

	@Test
	public void trailingBackslashesAndAxisFontCharsetRead() throws Exception
	{
		// In the file, the date format ends in a single trailing backslash, and the label is
		// C:\\temp\ with a doubled backslash and a lone trailing one.
		String text = "[TIMEWALL]\nFILEVERSION|BASEURL\n1.3|\n[WALL]\nAXISFONTNAME|AXISFONTCHARSET|XAXISDATEFORMAT\nSerif|0|yyyy\\\n"
				+ "[CARD SCHEMA]\nXAXISVALUE|4|0|0\nLABEL|12|0|0\n[CARDS]\n1|C:\\\\temp\\\n";
		DefaultTimeWallModel model = read(text, TWCReader.FAIL_ON_ERROR, null);
		assertEquals("Serif", model.getWallAxisFontName());
		// The pattern keeps its trailing backslash.
		assertEquals("yyyy\\", ((java.text.SimpleDateFormat) model.getXAxisDateFormat()).toPattern());
		// The doubled backslash becomes one, and the lone trailing backslash stays as it is.
		assertEquals("C:\\temp\\", ((DefaultCard) model.getCards().next()).getLabel());
	}
}
