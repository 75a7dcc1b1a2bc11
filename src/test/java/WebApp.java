/*
 * Base class for the HTTP tests. One Jetty server per test class serves src/main/webapp at the
 * root on a loopback port that the system picks, and site holds its base URL. Before each test the
 * working directory is emptied and refilled from stubs/volume, so a config that one test rewrites
 * cannot leak into the next. send returns a page body as text; lines, write and between read files
 * and cut pages for the assertions.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs the web app in Jetty on a free loopback port, as the container joins it from its web.xml.
 * The tests' working directory is target/volume: before each test it gets a fresh copy of the
 * stand-in volume, stubs/volume, so the servlets' fixed paths resolve there.
 */
public abstract class WebApp
{
	/**
	 * With no basedir property, the default climbs two levels, from target/volume back to the
	 * project root.
	 */
	static final String basedir = System.getProperty("basedir", "../..");
	/**
	 * lines and write hand this straight to Paths.get, so it resolves against the working
	 * directory that freshVolume refills.
	 */
	static final String conf = "sys:\\Apache\\conf\\adminserv.conf";

	static Server server;
	static String site;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 asks for any free port; the one actually bound is read back after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(new WebAppContext(basedir + "/src/main/webapp", "/"));
		server.start();
		// The connector's local port is known only once start has bound it, so site is built
		// afterwards.
		site = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	@Before
	public void freshVolume() throws IOException
	{
		Path here = Paths.get("").toAbsolutePath();
		List<Path> old;
		try (Stream<Path> s = Files.walk(here))
		{
			// The working directory itself is kept; only its contents are removed.
			old = s.filter(p -> !p.equals(here)).collect(Collectors.toList());
		}
		// walk lists a directory before its contents. Reversing the list puts children first, so
		// each directory is empty by the time it is deleted.
		Collections.reverse(old);
		for (Path p : old)
			Files.delete(p);
		Path volume = Paths.get(basedir, "stubs", "volume");
		List<Path> files;
		try (Stream<Path> s = Files.walk(volume))
		{
			files = s.filter(p -> !p.equals(volume)).collect(Collectors.toList());
		}
		for (Path p : files)
			Files.copy(p, here.resolve(volume.relativize(p).toString()));
	}

	static String get(String path) throws IOException
	{
		return send(path, null);
	}

	/** Posts a form, name=value pairs already encoded */
	static String post(String path, String form) throws IOException
	{
		return send(path, form);
	}

	static String send(String path, String form) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(site + "/" + path).openConnection();
		if (form != null)
		{
			// Enabling output turns the request into a POST; with a null form it stays a GET.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream())
			{
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getResponseCode sends the request. Any status other than 200 becomes an IOException, so
		// an error page fails the test instead of being returned.
		if (c.getResponseCode() != 200)
			throw new IOException(path + " answered " + c.getResponseCode());
		try (InputStream in = c.getInputStream())
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			// The body is decoded as UTF-8 whatever charset the page declares.
			return body.toString("UTF-8");
		}
	}

	static List<String> lines(String file) throws IOException
	{
		return Files.readAllLines(Paths.get(file));
	}

	static void write(String file, List<String> lines) throws IOException
	{
		Files.write(Paths.get(file), lines);
	}

	/** The page's lines between the given marks, trimmed */
	static List<String> between(String page, String from, String to)
	{
		// Uses the first occurrence of each mark, so the to mark must appear after the end of the
		// from mark.
		String part = page.substring(page.indexOf(from) + from.length(), page.indexOf(to));
		List<String> out = new ArrayList<String>();
		// Blank lines are dropped, so layout whitespace does not change the list.
		for (String line : part.split("\n"))
			if (line.trim().length() > 0)
				out.add(line.trim());
		return out;
	}
}
