/*
 * Tests AdminBean's text helpers directly, without the server. processMacros expands $(...) names
 * from a request and a parameter table. quoteTrim and getQuotedString pull text out of quoted and
 * escaped input. One AdminBean instance serves both tests, so any state it keeps carries over from
 * one call to the next.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/** AdminBean's string helpers, which the menu and services pages rest on */
public class AdminBeanTest
{
	AdminBean ab = new AdminBean();

	@Test
	public void processMacrosExpandsKnownMacrosAndDropsUnknownOnes()
	{
		// The proxy answers getServerName with "example.test" and every other request method with
		// the Integer 8080, so $(host) becomes example.test and $(port) becomes 8080.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { HttpServletRequest.class },
			(proxy, method, args) -> method.getName().equals("getServerName") ? "example.test" : 8080);
		Hashtable<String, Object> param = new Hashtable<String, Object>();
		param.put("id", "http");
		// NAME holds an array, and the expected text uses its first element, WEBSERVER.
		param.put("NAME", new String[] { "WEBSERVER", "other" });
		// $(amp) is expected to become "&", and the unknown $(nothing) to become empty, which
		// leaves the URL ending in "x=".
		assertEquals("http://example.test:8080/?service=http&server=WEBSERVER&x=", ab.processMacros(
			"http://$(host):$(port)/?service=$(id)$(amp)server=$(NAME)$(amp)x=$(nothing)", req, param));

		// an escaped ')' stays in the macro's name; NAME keeps the last value it was given
		Hashtable<String, Object> other = new Hashtable<String, Object>();
		other.put("a)b", "c");
		// The Java literal is a backslash followed by ')' in the template, so the key looked up is
		// "a)b", which gives c.
		assertEquals("WEBSERVER-c", ab.processMacros("$(NAME)-$(a\\)b)", req, other));
		// A null parameter table is accepted, and $(id) expands to nothing.
		assertEquals("a-b", ab.processMacros("a-$(id)b", req, null));
	}

	@Test
	public void quoteTrimAndGetQuotedStringTakeQuotedAndEscapedText() throws Exception
	{
		// The surrounding blanks and the newline go first, then the pair of quotes.
		assertEquals("Network Settings", ab.quoteTrim("  \"Network Settings\"\n "));
		assertEquals("plain", ab.quoteTrim(" plain "));
		assertEquals("open", ab.quoteTrim("\"open"));

		StringBuffer buf = new StringBuffer();
		String line = "  \"a \\\"b\\\" c\" x, next";
		// The returned index points just past the separator, so the rest starts with the space
		// before "next". The text after the closing quote, " x", does not reach buf.
		assertEquals(" next", line.substring(ab.getQuotedString(buf, ',', line, 0)));
		assertEquals("a \"b\" c", buf.toString());
		line = "x\\,y,z";
		// A backslash escapes the separator outside quotes too. buf shows only "x,y", so the call
		// replaces what the buffer held before.
		assertEquals("z", line.substring(ab.getQuotedString(buf, ',', line, 0)));
		assertEquals("x,y", buf.toString());
		// -1 when only blanks remain, and when the start index equals the line's length, as 2 does
		// for "x,".
		assertEquals(-1, ab.getQuotedString(buf, ',', "   ", 0));
		assertEquals(-1, ab.getQuotedString(buf, ',', "x,", 2));
	}
}
