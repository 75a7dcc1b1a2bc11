import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LogSettings extends Object
{

	public LogSettings()
	{
		super();
	}

	//////////////////////////////////////////////////////////////////////////
	//
	// Returns the path for either an access log file or an error log file.
	// logType = 1 for access log, logType = 2 for error log
	//
	//////////////////////////////////////////////////////////////////////////
	public static String getLogPath(int logType)
	{

		String ret = "No path specified";
		RandomAccessFile javaFile;
		String linechk;
		String logStr;

		if (logType == 1)
			logStr = "CustomLog";
		else if (logType == 2)
			logStr = "ErrorLog";
		else
		{
			System.out.println("getLogPath():  invalid logType.  Must " +
						"set either access(1) or error(2) logs.");
			return "-1";
		}

		try
		{
			javaFile = new RandomAccessFile(
				"sys:\\Apache\\conf\\adminserv.conf", "r");
			// Get line to start looping at
			while( (linechk = javaFile.readLine()) != null)
			{
				linechk = linechk.trim();
				if (linechk.indexOf("NetWare Web Manager config starts") != -1)
					break;
			}

			// Looping through entries for the one requested...
			while( (linechk = javaFile.readLine()) != null)
			{
				linechk = linechk.trim();
				if (linechk.indexOf(logStr) != -1)
				{
					// The line is trimmed and contains the keyword, so charAt(0) exists and a
					// leading '#' is found even after indentation.
					if (linechk.charAt(0) == '#')
						ret = "";
					else
					{
						linechk = linechk.substring(logStr.length()).trim();
						// Get first part until first space
						if (linechk.indexOf(' ') != -1)
							ret = linechk.substring(0,linechk.indexOf(' '));
						else
							ret = linechk;
					}

					break;
				}
			}

			javaFile.close();

		 }
		 catch(IOException ex)
		 {
			System.out.println("getLogPath():Could not open file " +
					"sys:\\Apache\\conf\\adminserv.conf");
			return "-1";
		 }

		 return ret;
	}

	//////////////////////////////////////////////////////////////////////////
	//
	// Set the log path for either an access log file or an error log file.
	// logType = 1 for access log, logType = 2 for error log
	//
	//////////////////////////////////////////////////////////////////////////
	public static boolean setLogPath(int logType, String logPath)
	{
		String linechk;
		String logStr, oldEntry;
		boolean turnOff = false;

		if (logType == 1)
		{
			oldEntry = getLogPath(1);
			logStr = "CustomLog";
		}
		else if (logType == 2)
		{
			oldEntry = getLogPath(2);
			logStr = "ErrorLog";
		}
		else
		{
			System.out.println("setLogPath():  invalid logType.  Must " +
						"set either access(1) or error(2) logs.");
			return false;
		}

		// Get rid of extra spaces
		logPath = logPath.trim();
		oldEntry = oldEntry.trim();

		// A log path must stay on its own configuration line
		if (logPath.indexOf('\r') != -1 || logPath.indexOf('\n') != -1 ||
			logPath.indexOf('\0') != -1)
		{
			System.out.println("setLogPath():  invalid log path.  Line " +
						"breaks are not allowed.");
			return false;
		}

		// If no change, just quit, now
		if (oldEntry.equalsIgnoreCase(logPath))
			return true;

		// Assign swap string for "" value and turn logging off
		if (logPath.length() == 0)
		{
			logPath = "Logging-Off";
			turnOff = true;
		}

		// Assign swap string for "" existing value
		if (oldEntry.length() == 0)
			oldEntry = "Logging-Off";

		try (RandomAccessFile javaFile = new RandomAccessFile( "sys:\\Apache\\conf\\adminserv.conf", "r");
			RandomAccessFile tempFile = new RandomAccessFile( "sys:\\Apache\\conf\\tempfile.conf", "rw"))
		{
			// Truncated so bytes from an earlier, longer temp file are not left at its end.
			tempFile.setLength(0);

			while ( (linechk = javaFile.readLine()) != null)
			{
				if (linechk.indexOf("NetWare Web Manager config starts") != -1)
				{
					// Every line is rewritten with CRLF endings. writeBytes keeps only the low
					// byte of each character.
					tempFile.writeBytes(linechk + (char) 13 + (char) 10);

					while ((linechk = javaFile.readLine()) != null)
					{
						if (linechk.indexOf(
							"NetWare Web Manager config ends") != -1)
						{
							tempFile.writeBytes(linechk + (char) 13 +
								(char) 10);
							break;
						}

						// Only the first matching line inside the block is rewritten. After the
						// break, the outer loop copies the remaining lines unchanged.
						if (linechk.indexOf(logStr) != -1)
						{
							if (turnOff != true)
							{
								// Unlike in getLogPath, the line is not trimmed here, so a '#'
								// after leading spaces is not removed.
								if (linechk.charAt(0) == '#')
									linechk = linechk.substring(1);
							}
							else
								linechk = '#' + linechk;
							// A line commented out by hand still names its own path, not
							// the placeholder: that path is the one replaced
							int from = linechk.indexOf(logStr) + logStr.length();
							if (linechk.indexOf(oldEntry, from) == -1)
							{
								oldEntry = linechk.substring(from).trim();
								if (oldEntry.indexOf(' ') != -1)
									oldEntry = oldEntry.substring(0,oldEntry.indexOf(' '));
							}
							// Only the first occurrence of the old path after the keyword is
							// replaced, and the rest of the line is kept. Example: CustomLog a.log
							// common with new path b.log becomes CustomLog b.log common.
							linechk = linechk.substring(0,linechk.
									indexOf(oldEntry, from)).concat(
									logPath + linechk.substring(
									linechk.indexOf(oldEntry, from)+oldEntry.length()));
							tempFile.writeBytes(linechk + (char) 13 +
									(char) 10);
							break;
						}
						else
							tempFile.writeBytes(linechk + (char) 13 +
									(char) 10);
					}
				}
				else
					tempFile.writeBytes(linechk + (char) 13 + (char) 10);
			}

			// Both files are closed before the delete and rename below, which can fail while a
			// file is still open.
			tempFile.close();
			javaFile.close();
		}
		catch(IOException ex)
		{
			System.out.println("setLogPath():Could not open file " +
					"sys:\\Apache\\conf\\adminserv.conf");
			return false;
		}

		File javaIOFile = new File("sys:\\Apache\\conf\\adminserv.conf");
		// File.renameTo may refuse to overwrite an existing file, so the original is deleted
		// first.
		if (!javaIOFile.delete())
			return false;

		javaIOFile = new File("sys:\\Apache\\conf\\tempfile.conf");
		if (!javaIOFile.renameTo(new File("sys:\\Apache\\conf\\adminserv.conf")))
			return false;

		return true;
	}
}
