import java.io.IOException;
import java.io.RandomAccessFile;

public class DSConfigBean extends Object
{

	public DSConfigBean()
	{
		super();
	}

	// Determine whether to retrieve the correct users and groups url
	// based on whether idx-slap is setup
	public String GetUsersAndGroupsURL()
	{

		String ret = "Failed";
		RandomAccessFile javaFile;
		String ndsidx = "nds://";
		String dscruser = "ldap://";
		String dscruserldapdb = "ldapdb://";
		String linechk;
		String ndsurl = "/slapd-nds/bin/idx-slap";
		String ldapurl = "/admin-serv/bin/genscree?dscruser";

		try
		{
		  javaFile = new RandomAccessFile(
				"sys:\\Novonyx\\suitespot\\userdb\\dbswitch.conf", "r");

		  // Get first line of dbswitch.conf
		  linechk = javaFile.readLine();
		  if (linechk == null)
			linechk = "";

		if (linechk.indexOf(ndsidx) != -1)
		{
			ret = ndsurl;
		}

		if (linechk.indexOf(dscruser) != -1 ||
		    linechk.indexOf(dscruserldapdb) != -1)
		{
			ret = ldapurl;
		}

		javaFile.close();
		  }
		  catch(IOException ex)
		  {
			System.out.println("GetUsersAndGroups(): Could not open dbswitch.conf!");
		  }

		return ret;
	}
}
