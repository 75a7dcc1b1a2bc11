/*
 * Lists the names of directory objects of one class through JNDI. getNdsObjects stores the given
 * context name in the contextName field, which createInitialContext then uses as the provider URL,
 * so that field must be set before a context is created. The search covers the whole subtree and
 * stops after the requested number of names.
 */
import java.util.Hashtable;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class NdsBean extends Object
{

    String contextName;
    String defaultFilter = "(Object Class = NDSPKI:Key Material)";

	// Create initial context
	private DirContext createInitialContext( )
	{
		Hashtable<String, String> env = new Hashtable<String, String>( );
		env.put( "java.naming.factory.initial","com.novell.service.nds.naming.NdsInitialContextFactory" );
		env.put("java.naming.provider.url", contextName );
		DirContext ic = null;
		try
		{
			// On failure the error is printed and null is returned, which getNdsObjects reports
			// instead of searching.
			ic = new InitialDirContext( env );
		}
		catch ( NamingException e )
		{
			System.out.println("Could not create Initial Dir Context " + e);
		}
		return ic;
	}

    public String[] getNdsObjects( String contextName,
    				   String objectClass,
    				   int numItems )
    {
		DirContext root;
		NamingEnumeration results = null;
		NameClassPair pair;
		SearchControls controlObject = new SearchControls( );
		// Slots beyond the names found stay null, and the array is returned even after an
		// exception.
		String [] nameArray = new String[numItems];
		String filter = defaultFilter;

		// Set default context to contextName passed in
		this.contextName = contextName;

		try
		{
			// create a context on the current network
			root = createInitialContext( );
			if( root != null)
			{
				controlObject.setSearchScope( SearchControls.SUBTREE_SCOPE );
				if( objectClass != null)
				{
					// A null class keeps the default key material filter.
					filter = "(Object Class = " + objectClass + ")";
				}
				results = root.search("", filter, controlObject);

				int count = 0;
				while( results != null && results.hasMore( ) )
				{
					pair = (SearchResult)results.next( );
					nameArray[count++] = pair.getName();

					if(count == numItems)
					{
						break;
					}
				}
				if( results != null )
					results.close( );
				root.close( );
			}
			else
			{
				System.out.println("\r\nDidn't find a DirContext called "
					+ this.contextName);
			}
		}
		catch (Exception e)
		{
			System.out.println("Received " + e + " while searching "
				+ "for DirContext " + this.contextName + ".");
		}

		return nameArray;

    } // getNdsObjects
}
