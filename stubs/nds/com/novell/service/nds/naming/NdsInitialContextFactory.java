// Stand-in for the directory tree's JNDI provider, which can't be had here. The context it gives
// answers NdsBean's search from the data file named after the tree (<tree>.tree on the
// classpath), one object a line: its name, a tab, its class.
package com.novell.service.nds.naming;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.spi.InitialContextFactory;

public class NdsInitialContextFactory implements InitialContextFactory
{
	public Context getInitialContext(Hashtable<?, ?> env) throws NamingException
	{
		String tree = (String) env.get(Context.PROVIDER_URL);
		InputStream in = getClass().getResourceAsStream("/" + tree + ".tree");
		if (in == null)
			throw new NameNotFoundException("No directory tree named " + tree);

		List<String[]> objects = new ArrayList<String[]>();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String line; (line = reader.readLine()) != null;)
				if (!line.startsWith("#") && line.indexOf('\t') > 0)
					objects.add(line.split("\t", 2));
			reader.close();
		}
		catch (IOException e)
		{
			throw new ServiceUnavailableException("Cannot read directory tree " + tree);
		}
		return new TreeContext(objects);
	}

	// A context over the tree's objects; search is the one member it answers itself
	static class TreeContext extends InitialDirContext
	{
		List<String[]> objects;

		TreeContext(List<String[]> objects) throws NamingException
		{
			super(true);
			this.objects = objects;
		}

		// Every object of the class that a filter "(Object Class = <class>)" names
		public NamingEnumeration<SearchResult> search(String name, String filter,
				SearchControls controls) throws NamingException
		{
			int equals = filter.indexOf('=');
			if (!filter.startsWith("(") || !filter.endsWith(")") || equals < 0 ||
				!filter.substring(1, equals).trim().equalsIgnoreCase("Object Class"))
				throw new InvalidSearchFilterException(filter);
			String objectClass = filter.substring(equals + 1, filter.length() - 1).trim();

			List<SearchResult> found = new ArrayList<SearchResult>();
			for (String[] object : objects)
				if (object[1].trim().equalsIgnoreCase(objectClass))
					found.add(new SearchResult(object[0].trim(), null,
						new BasicAttributes("Object Class", object[1].trim())));
			final Iterator<SearchResult> it = found.iterator();
			return new NamingEnumeration<SearchResult>()
			{
				public boolean hasMore() { return it.hasNext(); }
				public SearchResult next() { return it.next(); }
				public boolean hasMoreElements() { return it.hasNext(); }
				public SearchResult nextElement() { return it.next(); }
				public void close() { }
			};
		}
	}
}
