/*
 * Reads delimited, optionally quoted tokens with backslash escapes and expands $(...) macros in
 * page text. getQuotedString skips whitespace and reads a quoted or plain token through
 * getEscapedString, which copies characters into the caller's buffer up to a delimiter.
 * processMacros reads each macro name the same way with ')' as the delimiter, and the name field
 * keeps the last NAME value between calls on one instance.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class AdminBean extends Object
{

	String name = "UNKNOWN";

	public AdminBean()
	{
		super();
	}

	/**
	 * Returns the index just past the delimiter, or the length if none is found; for the text
	 * a\,b,c with ',' from index 0, the buffer gets a,b and 5 is returned.
	 */
	public int getEscapedString(StringBuffer buf, int delim,
					String cmdline, int index)
	{
		buf.setLength(0);
		int len = cmdline.length();
		char c = (index < len) ? cmdline.charAt(index) : 0;
		while((c != delim) && (index < len))
		{
			// a backslash at the very end escapes nothing and stays as it is
			if ((c == '\\') && (index + 1 < len))
			{
				index ++;
				c = cmdline.charAt(index);
				buf.append(c);
			}
			else
				buf.append(c);
			index ++;
			if (len > index)
				c = cmdline.charAt(index);
		}

		if (index < len)
			index++;

		return index;
	}

	public int getQuotedString(StringBuffer buf, int delim,
					String cmdline, int index) throws IOException
	{
		int len = cmdline.length();

		while((index < len) && Character.isWhitespace(cmdline.charAt(index)))
			index++;

		// Only whitespace is left, so -1 tells the caller there is no token.
		if (index >= len)
			return -1;
	   	else
		{
			if (cmdline.charAt(index) == '"')
			{
				index++;
				index = getEscapedString(buf, '"', cmdline, index);
				while((index < len) && (cmdline.charAt(index) != delim))
					index++;
				if (index < len)
					index++;
				return index;
			}
			else
				return getEscapedString(buf, delim, cmdline, index);
		}
	}

	public String processMacros(String orig, HttpServletRequest req,
			Hashtable param)
	{
		StringBuffer buf = new StringBuffer();
		StringBuffer subbuf;
		int index = 0;
		int end = 0;
		String s;

		end = orig.indexOf("$(");
		while (end >= 0)
		{
			subbuf = new StringBuffer();
			buf.append(orig.substring(index,end));
			index = getEscapedString(subbuf, ')', orig, end+2);
			// Names other than host, port and amp are looked up in param, taking the first element
			// of an array value; an absent name adds nothing unless it is NAME, which falls back
			// to the stored name.
			if (subbuf.toString().equalsIgnoreCase("host"))
			{
				buf.append(req.getServerName());
			}
			else if (subbuf.toString().equalsIgnoreCase("port"))
			{
				buf.append(req.getServerPort());
			}
			else if (subbuf.toString().equalsIgnoreCase("amp"))
			{
				buf.append("&");
			}
			else if (param != null)
			{
				Object o = param.get(subbuf.toString());
				if (o != null)
				{
					if (o instanceof String)
						s = (String) o;
					else if (o instanceof String[])
						s = ((String[]) o)[0];
					else
						s = subbuf.toString();
					if (subbuf.toString().equalsIgnoreCase("NAME"))
						name = s;
					buf.append(s);
				}
				else if (subbuf.toString().equalsIgnoreCase("NAME"))
				{
					buf.append(name);
				}
			}
			end = orig.indexOf("$(",index);
		}
		if (index < orig.length())
			buf.append(orig.substring(index));

		return buf.toString();
	}

	public String quoteTrim(String s)
	{
		s = s.trim();

		int start = 0;
		int end;

		start = s.indexOf('"');
		if (start < 0)
			start = 0;
		else
			start++;
		end = s.lastIndexOf('"');
		// no closing quote after the opening one: keep the rest of the string
		if ((end < 0) || (end < start))
			end = s.length();
		s = s.substring(start, end);
		return s;
	}
}
