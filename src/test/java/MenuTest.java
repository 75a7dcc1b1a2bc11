import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The start page's frames, the top frame WebManTop, the options frame Options and ServersAdmin */
public class MenuTest extends WebApp
{
	static int count(String page, String part)
	{
		return page.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void startPageHoldsTheFramesThatTheScriptsUse() throws Exception
	{
		String start = get("");
		assertTrue(start.contains("var optloaded = 0;"));
		assertTrue(start.contains("<frame name=\"tabs\" src=\"WebManTop?file=webman.xml\""));
		assertTrue(start.contains("<frame name=\"category\" src=\"category.html\">"));
		String category = get("category.html");
		assertTrue(category.contains("onload=\"parent.optloaded = 1\""));
		assertTrue(category.contains("<frame name=\"options\"") && category.contains("<frame name=\"content\""));
		assertTrue(get("WebManTop?file=webman.xml").contains("newStr='Options?file=webman.xml\\u0026cat=server';"));
		assertTrue(get("Options?file=webman.xml&cat=server").contains("parent.content.location="));
	}

	@Test
	public void topFrameHasATabPerCategoryAndLoadsTheOptions() throws Exception
	{
		String page = get("WebManTop?file=webman.xml&cat=logs");
		assertEquals(1, count(page, "<A href='javascript:passey()'"));
		assertTrue(page.contains("<img name='logs' alt='Logs' width=24 src='images/logs3.gif' border=0>"));
		assertEquals(2, count(page, "<A href='/WebManTop?file=webman.xml&cat=server'"));
		assertTrue(page.contains("<a href=\"/\""));
		assertTrue(page.contains("<a href=\"help.html\" target=content"));
		assertTrue(page.contains("newStr='Options?file=webman.xml\\u0026cat=logs';"));
		assertTrue(page.contains("top.category.options.location=newStr;"));
		// no query at all: the first category of webman.xml
		assertTrue(get("WebManTop").contains("newStr='Options?\\u0026cat=server';"));
		// a link from the query that runs script is not written
		assertTrue(get("WebManTop?file=webman.xml&apply=javascript:passey()").contains("<a href=\"#\" target=content"));
	}

	@Test
	public void optionsFrameListsTheCategorysOptionsAndSendsTheContentFrame() throws Exception
	{
		String page = get("Options?file=webman.xml&cat=server&url=http://$(host):$(port)/AdminLogSettings");
		assertTrue(page.contains("<div class='indent2'>\n        Log Settings"));
		assertTrue(page.contains("url=http://$(host):$(port)/AdminSettings' target=options>Network Settings</A>"));
		assertTrue(page.contains("url=/admin-serv/bin/genscree?dscruser' target=options>Users and Groups</A>"));
		assertFalse(page.contains("Access Log"));
		assertTrue(page.contains("parent.content.location='" + site + "/AdminLogSettings'"));
		// query values keep their quotes and ampersands inside the links and the script
		page = get("Options?file=webman.xml&cat=server&x=a%26b&url=/AdminSettings?name=O'Brien");
		assertTrue(page.contains("x=a%26b&amp;"));
		assertTrue(page.contains("parent.content.location='/AdminSettings?name=O\\u0027Brien'"));
	}

	@Test
	public void servicesPageHasATablePerServiceAndARowPerInstance() throws Exception
	{
		String page = get("ServersAdmin");
		assertEquals(2, count(page, "<TABLE"));
		assertEquals(3, count(page, "class='datalink1'"));
		assertTrue(page.contains("<a href=\"" + site + "/?service=http&server=WEBSERVER2\" target=_top >"
			+ "<div class='datalink1'>WEBSERVER2, port 8009</div></a>"));
		assertTrue(page.contains("<div class='datalink1'>ADMIN_TREE</div>\n"));
	}

	@Test
	public void aFileOutsideTheRootIsNotFound() throws Exception
	{
		for (String servlet : Arrays.asList("WebManTop", "Options"))
		{
			for (String file : Arrays.asList("../pom.xml", "WEB-INF/../../../pom.xml"))
			{
				String page = get(servlet + "?file=" + file);
				assertTrue(page.contains("pom.xml not found"));
				assertFalse(page.contains("NovellWebMan"));
			}
			assertTrue(get(servlet + "?file=R%26D.xml").contains("R&amp;D.xml not found"));
		}
	}

	@Test
	public void usersAndGroupsUrlFollowsDbswitchConf() throws Exception
	{
		String dbswitch = "sys:\\Novonyx\\suitespot\\userdb\\dbswitch.conf";
		DSConfigBean bean = new DSConfigBean();
		assertEquals("/admin-serv/bin/genscree?dscruser", bean.GetUsersAndGroupsURL());
		write(dbswitch, Arrays.asList("ldapdb://localhost/o=example"));
		assertEquals("/admin-serv/bin/genscree?dscruser", bean.GetUsersAndGroupsURL());
		write(dbswitch, Arrays.asList("nds://ADMIN_TREE"));
		assertEquals("/slapd-nds/bin/idx-slap", bean.GetUsersAndGroupsURL());
		write(dbswitch, Arrays.asList("file://nothing"));
		assertEquals("Failed", bean.GetUsersAndGroupsURL());
	}
}
