/*
 * Drives AdminSettings over HTTP and reads adminserv.conf back to check how the port, the SSL
 * switch and the certificate alias are shown and written. The certificate list comes from the
 * directory tree named by the config's AuthNDSTree line, read through the JNDI provider on the
 * test classpath. Each test starts from a fresh copy of the config: port 8008, SSL off, DNS
 * certificate selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The network settings page, AdminSettings, over the stand-in volume and directory tree */
public class NetworkSettingsTest extends WebApp
{
	@Test
	public void showsTheConfigsSettingsWithTheBundlesTexts() throws Exception
	{
		String page = get("AdminSettings");
		assertTrue(page.contains("<title>\nNetwork Settings\n</title>"));
		assertTrue(page.contains("name=\"port\" value=\"8008\""));
		assertTrue(page.contains("value=\"false\" onclick=\"\"checked>Secure connections (SSL) off"));
		// between returns the trimmed, non-blank lines after the select tag: the two certificate
		// options and then the closing tag.
		assertEquals(Arrays.asList("<option value='SSL CertificateDNS' selected>SSL CertificateDNS",
			"<option value='SSL CertificateIP'>SSL CertificateIP", "</select>"),
			between(page, "<select name=\"alias\">", "</td></tr></table>"));
	}

	@Test
	public void postingPortAndSecurityRewritesTheSectionAndBackAgain() throws Exception
	{
		List<String> before = lines(conf);
		String page = post("AdminSettings", "port=8010&security=true&alias=SSL+CertificateDNS");
		assertTrue(page.contains("confirm('The new settings have been saved.')"));
		assertTrue(page.contains("name=\"port\" value=\"8010\""));
		assertTrue(page.contains("value=\"true\" onclick=\"\"checked>"));
		List<String> after = lines(conf);
		// Only indices 2, 3, 4 and 6 are checked. Turning SSL on comments out the plain Listen,
		// uncomments SecureListen with the quoted alias, moves VirtualHost to the new port and
		// sets AuthNDSRequireSSL On.
		assertEquals(Arrays.asList("#Listen 8010", "SecureListen 8010 \"SSL CertificateDNS\"",
			"<VirtualHost _default_:8010>", "AuthNDSRequireSSL On"),
			Arrays.asList(after.get(2), after.get(3), after.get(4), after.get(6)));

		post("AdminSettings", "port=8008&security=false&alias=SSL+CertificateDNS");
		// Posting the original values must restore the file line for line, so every other line
		// stays untouched across both rewrites.
		assertEquals(before, lines(conf));
	}

	@Test
	public void postingAnotherCertificateRewritesSecureListenAndSelectsIt() throws Exception
	{
		String page = post("AdminSettings", "port=8008&security=false&alias=SSL+CertificateIP");
		// With SSL off, the SecureListen line stays commented out but still carries the chosen
		// alias.
		assertTrue(lines(conf).contains("#SecureListen 8008 \"SSL CertificateIP\""));
		assertTrue(page.contains("<option value='SSL CertificateIP' selected>"));
		assertFalse(page.contains("<option value='SSL CertificateDNS' selected>"));
	}

	@Test
	public void securityRewritesTheConfigAsItStands() throws Exception
	{
		// AuthNDSRequireSSL already On, and a longer temp file left from an earlier run
		List<String> config = lines(conf);
		config.set(config.indexOf("AuthNDSRequireSSL Off"), "AuthNDSRequireSSL On");
		write(conf, config);
		List<String> stale = new ArrayList<String>(config);
		stale.addAll(config);
		// The leftover temp file is twice the config's length. The final equality shows that none
		// of its extra lines end up in conf.
		write("sys:\\Apache\\conf\\tempfile.conf", stale);
		post("AdminSettings", "port=8008&security=true&alias=SSL+CertificateDNS");
		// Only Listen and SecureListen change. AuthNDSRequireSSL was already On and stays so, and
		// VirtualHost keeps 8008 because the port did not change.
		config.set(2, "#Listen 8008");
		config.set(3, "SecureListen 8008 \"SSL CertificateDNS\"");
		assertEquals(config, lines(conf));
	}

	@Test
	public void aTreeWithNoDataOffersOnlyTheNoCertificateEntry() throws Exception
	{
		List<String> config = lines(conf);
		// OTHER_TREE is expected to yield no certificate objects, so the select holds only the
		// NONE option, closed on the same line.
		config.set(config.indexOf("AuthNDSTree ADMIN_TREE"), "AuthNDSTree OTHER_TREE");
		write(conf, config);
		assertEquals(Arrays.asList("<option value='NONE'> No certificate found </select>"),
			between(get("AdminSettings"), "<select name=\"alias\">", "</td></tr></table>"));
	}
}
