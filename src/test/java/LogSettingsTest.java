/*
 * Drives AdminLogSettings over HTTP and checks both the form fields it renders and the CustomLog
 * and ErrorLog lines it writes into conf. Each test starts from a fresh copy of the volume, so the
 * paths begin as logs/access_log and logs/error_log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The log settings page, AdminLogSettings, over the stand-in volume's config */
public class LogSettingsTest extends WebApp
{
	@Test
	public void showsAndChangesBothLogPaths() throws Exception
	{
		assertTrue(get("AdminLogSettings").contains("name=\"accessPath\" value=\"logs/access_log\""));
		String page = post("AdminLogSettings", "accessPath=logs/web.log&errorPath=logs/web.err");
		assertTrue(page.contains("name=\"accessPath\" value=\"logs/web.log\""));
		assertTrue(page.contains("name=\"errorPath\" value=\"logs/web.err\""));
		List<String> config = lines(conf);
		assertTrue(config.contains("CustomLog logs/web.log common"));
		assertTrue(config.contains("ErrorLog logs/web.err"));
		// %22 decodes to a double quote, which the page must escape as &quot; inside the value
		// attribute.
		page = post("AdminLogSettings", "errorPath=logs/%22new%22.err");
		assertTrue(page.contains("name=\"errorPath\" value=\"logs/&quot;new&quot;.err\""));
	}

	@Test
	public void anEmptyPathTurnsTheLogOffAndANewPathBackOn() throws Exception
	{
		String page = post("AdminLogSettings", "accessPath=");
		assertTrue(page.contains("name=\"accessPath\" value=\"\""));
		// An empty access path is expected to comment the line out with the placeholder path
		// Logging-Off rather than delete it, so a later path can be written back in place.
		assertTrue(lines(conf).contains("#CustomLog Logging-Off common"));
		post("AdminLogSettings", "accessPath=logs/again.log");
		assertTrue(lines(conf).contains("CustomLog logs/again.log common"));

		// a line commented out by hand, with its path still on it
		List<String> config = lines(conf);
		// indexOf returns -1 for a missing line and set would then throw, so this step needs the
		// copied config to hold exactly that line.
		config.set(config.indexOf("ErrorLog logs/error_log"), "#ErrorLog logs/error_log");
		write(conf, config);
		post("AdminLogSettings", "errorPath=logs/new.err");
		assertTrue(lines(conf).contains("ErrorLog logs/new.err"));
	}

	@Test
	public void aPathWithALineBreakIsRefused() throws Exception
	{
		List<String> before = lines(conf);
		// %0D%0A decodes to CR LF. The page must show no save confirmation and the file must stay
		// byte for byte as before, so the injected Listen line never reaches the config.
		String page = post("AdminLogSettings", "errorPath=logs/x%0D%0AListen+80");
		assertFalse(page.contains("confirm("));
		assertEquals(before, lines(conf));
	}
}
