/*
 * Checks the access and error log pages over HTTP, and ReadLogFile's static readers directly.
 * entries cuts a page down to the trimmed, non-blank lines between the rule and the end of the pre
 * block, one element per shown log line. The access log is rewritten through a path relative to
 * the working directory before the pages are read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The access and error log pages, ReadAccessLog and ReadErrorLog, and ReadLogFile beneath them */
public class LogViewTest extends WebApp
{
	static final String accessLog = "sys:/apache/logs/access_log";

	static List<String> entries(String page)
	{
		return between(page, "<HR>", "<br><br>\n</pre>");
	}

	@Test
	public void accessLogShowsTheNewest25First() throws Exception
	{
		List<String> log = new ArrayList<String>();
		for (int i = 1; i <= 36; i++)
			log.add("line " + i);
		write(accessLog, log);
		List<String> shown = entries(get("ReadAccessLog"));
		assertEquals(25, shown.size());
		assertEquals("line 36", shown.get(0));
		assertEquals("line 12", shown.get(24));
		// numEntries=all is expected to act like the default, not to list all 36 lines.
		assertEquals(shown, entries(get("ReadAccessLog?numEntries=all")));
	}

	@Test
	public void accessLogFilterKeepsMatchingLinesAndCountStopsAt500() throws Exception
	{
		// 900 is over the cap, so the form comes back with 500. The filter decodes to "GET /Admin,
		// a plain substring of the raw line. It keeps only the AdminSettings request, whose quotes
		// are then escaped on the page.
		String page = post("ReadAccessLog", "numEntries=900&filter=%22GET+%2FAdmin");
		assertTrue(page.contains("name=\"numEntries\" value=\"500\""));
		assertEquals(Arrays.asList(
			"127.0.0.1 - - [01/Dec/2026:09:00:04 +0000] &quot;GET /AdminSettings HTTP/1.1&quot; 200 2048"),
			entries(page));
	}

	@Test
	public void errorLogShowsItsNewestLinesFirst() throws Exception
	{
		List<String> shown = entries(get("ReadErrorLog?numEntries=2"));
		assertEquals(Arrays.asList(
			"[Tue Dec 01 09:10:45 2026] [error] Client sent malformed Host header",
			"[Tue Dec 01 09:05:12 2026] [warn] Certificate SSL CertificateDNS expires in 30 days"), shown);
		// Two lines of the error log contain "[error]".
		assertEquals(2, entries(get("ReadErrorLog?filter=%5Berror%5D")).size());
		// a count that is not a number is the default, a negative one shows nothing
		assertEquals(4, entries(get("ReadErrorLog?numEntries=two")).size());
		assertEquals(0, entries(get("ReadErrorLog?numEntries=-2")).size());
	}

	@Test
	public void fewerLinesThanAskedComeNewestFirstThenEmpty() throws Exception
	{
		write(accessLog, Arrays.asList("A 1", "B 2", "A 3"));
		// The array always has the requested length. Slots past the file's three lines stay null.
		assertEquals(Arrays.asList("A 3", "B 2", "A 1", null, null),
			Arrays.asList(ReadLogFile.getLogEntries("logs/access_log", 5)));
		// Only "A 3" and "A 1" contain A, so the third slot of three stays null.
		assertEquals(Arrays.asList("A 3", "A 1", null),
			Arrays.asList(ReadLogFile.getLogEntriesWithFilter("logs/access_log", 3, "A")));
	}
}
