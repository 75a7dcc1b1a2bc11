/*
 * Builds an HTML page that lists services and their instances from the web application's
 * servers.xml file. doGet writes the page head and style sheet, then runs a SAX parse of that file
 * with myHandler, whose callbacks write the body as elements arrive: a titled table for each
 * service element and one row for each instance element. Service attributes set defaults that each
 * instance inherits unless it sets its own, and an instance's admin URL becomes a link after
 * AdminBean expands the name and id macros in it. Parser errors and a missing file are reported
 * inside the page before the closing tags.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class ServersAdmin extends HttpServlet
{
	/**
	 * Both tags are compared case-insensitively against the raw element names the parser reports,
	 * prefix included.
	 */
	final static String serviceTag 	 = "NovellWebMan:Service";
	final static String instanceTag = "NovellWebMan:ServiceInstance";


	/**
	 * A new handler is made for each request, so its fields hold that parse's state alone.
	 */
	static class myHandler extends HandlerBase
	{
		private final ServersAdmin servlet;

		myHandler( ServersAdmin servlet, HttpServletRequest request, PrintWriter out, AdminBean ab)
		{
			this.servlet 	 = servlet;
			currentElement = "";
			this.gOut 	 = null;

			this.request = request;
			gOut		 = out;
			gAb 		 = ab;

			resetAttributes();
		}

		HttpServletRequest request;

		/**
		 * startElement sets this to each element's name, and endElement resets it to serviceTag;
		 * characters uses it to decide where text goes.
		 */
		String		currentElement;
		PrintWriter     gOut;
		AdminBean		gAb;
		/**
		 * Counts the instances within the current service; resetAttributes sets it back to 0.
		 */
		int 			gnInstanceNum;

		String			serviceCode;
		String			displayName;

		// current attribute values
		String			gServiceName;		// tag attribute
		String			instanceName;		// tag attribute
		String			adminUrl;			// tag attribute
		String			statusImage;		// tag attribute
		String			statusAlt;			// tag attribute
		String			statusUrl;			// tag attribute

		// default attribute value
		String			gAdminUrl;			// tag attribute
		String			gStatusUrl; 		// tag attribute
		String			gStatusImage;		// tag attribute
		String			gStatusAlt; 		// tag attribute


		/**
		 * SAX may deliver one element's text in several chunks, so instance text is appended to
		 * displayName rather than replacing it. Text counted as service text is trimmed and
		 * written raw, and whitespace-only chunks are dropped.
		 */
		public void characters( char chars[], int start, int length)
		{
			String temp = new String(chars, start, length);
			if ( currentElement.equalsIgnoreCase(instanceTag) )
			{
				displayName = displayName + temp;
			}

			else if ( currentElement.equalsIgnoreCase(serviceTag) )
			{
				temp = temp.trim();
				if ( temp.length() > 0 )
					gOut.println(temp);
			}
		}




		public void endElement(String name)
		{
			if ( gOut == null )
				;  // Not initialized
			else
			{
				if ( name.equalsIgnoreCase(instanceTag) )
				{
					StringBuffer sb = new StringBuffer();

					displayName = gAb.quoteTrim(displayName);

					// macro values for the admin URL

					Hashtable h = new Hashtable(2);
					// Macro values: "name" is the instance's name attribute or "unknown", and "id"
					// is the service's id attribute or "unknown".
					h.put("name", instanceName);
					h.put("id", serviceCode);


					gOut.print("    <tr");
					// The count is raised at the start tag, so the first instance is 1; rows 1, 3
					// and 5 get the shaded background, and rows 2 and 4 stay plain.
					if ((gnInstanceNum % 2 ) != 0)
						gOut.print(" bgcolor=#efeee9");
					gOut.println(">");

					gOut.println("        <td>");
					gOut.print("        ");

					// adminUrl starts from the service default, which is "" unless set, so an
					// instance with neither attribute shows plain text with no link.
					if ( adminUrl.length() > 0 )
						gOut.print("<a href=\"" + gAb.processMacros(adminUrl, request, h) + "\" target=_top >");



					gOut.print("<div class='datalink1'>" + displayName + "</div>");


					if ( adminUrl.length() > 0 )
						gOut.print("</a>");

					gOut.println("\n        </td>");


					gOut.println("    </tr>");



				}

				else if ( name.equalsIgnoreCase(serviceTag) && (gServiceName != null) )
				{
					// This closes only the table that startElement opened, which happens only when
					// the service had a title.
					gOut.println("</TABLE>");
					gOut.println("<p></p>");
				}

			}

			// After any end tag, text counts as service text until the next start tag, so
			// whitespace between instances is trimmed away, while other text after a closing tag
			// is printed.
			currentElement = serviceTag;
		}


		/**
		 * Called from the constructor and at each service start, so no defaults or instance count
		 * carry over from one service to the next.
		 */
		private void resetAttributes()
		{
			// current attribute values
			gServiceName = null;
			serviceCode = "unknown";						// tag attribute

			// default attribute value
			gAdminUrl = "";		// tag attribute
			gStatusImage = "icons/enabled.gif";	// tag attribute
			gStatusAlt 	 = "Service Status";	// tag attribute
			gStatusUrl   = "";					// tag attribute

			gnInstanceNum = 0;
		}



		public void startElement(String name, AttributeList attrs )
		{
			// When the writer is null, neither callback writes anything, though endElement still
			// resets currentElement.
			if ( gOut == null )
				;  // Not initialized
			else
			{
				currentElement = name;
				int len = attrs.getLength();

				if ( name.equalsIgnoreCase(serviceTag) )
				{
					resetAttributes();

					for ( int i=0; i<len; i++)
					{
						String a = attrs.getName(i);
						String v = attrs.getValue(i);
						if ( a.equalsIgnoreCase("id") )
							serviceCode = v ;
						if ( a.equalsIgnoreCase("statusAlt") )
							gStatusAlt = v;
						else if ( a.equalsIgnoreCase("statusImg") )
							gStatusImage = v;
						else if ( a.equalsIgnoreCase("statusUrl") )
							gStatusUrl = v;
						else if ( a.equalsIgnoreCase("adminUrl") )
							gAdminUrl = v;
						else if ( a.equalsIgnoreCase("title") )
							gServiceName = gAb.quoteTrim(v);
					}

					// The header row and its opening TABLE tag are written only when the title
					// attribute is present; endElement checks the same field before writing the
					// closing tag.
					if  ( gServiceName != null )
					{
						gOut.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=3>");
						gOut.println("    <tr>");
						gOut.println("        <td align='left' bgcolor=#CCCC99 width=600>");
						gOut.println("            <div class='tablehead1'>");
						gOut.println("            " + gServiceName);
						gOut.println("            </div>\n        </td>\n    </tr>");
					}
				}

				if ( name.equalsIgnoreCase(instanceTag) )
				{
					instanceName = "unknown";			// tag attribute
					// Each instance starts from its service's defaults, and its own attributes
					// then override them; for example, a service adminUrl of "x" links every
					// instance that sets none to x.
					adminUrl     = gAdminUrl;			// tag attribute
					statusImage  = gStatusImage;			// tag attribute
					statusAlt    = gStatusAlt;			// tag attribute
					statusUrl    = gStatusUrl;			// tag attribute

					gnInstanceNum++;

					// Override default values with attributes, if specified
					for ( int i=0; i<len; i++)
					{
						String a = attrs.getName(i);
						String v = attrs.getValue(i);
						if ( a.equalsIgnoreCase("statusAlt") )
							statusAlt = v ;
						else if ( a.equalsIgnoreCase("statusImg") )
							statusImage = v ;
						else if ( a.equalsIgnoreCase("statusUrl") )
							statusUrl = v ;
						else if ( a.equalsIgnoreCase("adminUrl") )
							adminUrl = v ;
						else if ( a.equalsIgnoreCase("name") )
							instanceName = gAb.quoteTrim(v);
					}

					// Cleared here so that text from the previous instance does not carry over
					// into this one.
					displayName = "";
				}

			}
		}



	}	// end inner class



    /**
     * This is a servlet field, so one AdminBean serves every request to this servlet instance,
     * including requests that overlap.
     */
    AdminBean ab = new AdminBean();


    /**
     * Only GET is handled here; other methods fall back to HttpServlet's default responses.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
	/* set for UNICODE */
        String charset = LocaleBean.getCharset(Locale.getDefault());
        if(charset != null)
        {
            res.setContentType("text/html" + "; charset=" + charset);
        }
        else
        {
            res.setContentType("text/html");
        }

    	PrintWriter out = res.getWriter();
		File file = null;

		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			// The container resolves the file name against the web application's root directory.
			file = new File( req.getRealPath("servers.xml") );


			// this is at the top of each new html page //

			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("    <TITLE>Novell Service Manager</TITLE>");
			out.println("  <style type='text/css'>");
			out.println("      <!--");
			out.println("      .tablehead1    { color: black; font-weight: 800; letter-spacing: 2px; margin-left: 4px; font-family: \"Trebuchet MS\", Arial, Helvetica, Geneva }");
			out.println("      .tablecolumnhead1     { color: #663; font-style: normal; font-weight: bold; font-size: smaller; font-family: \"Trebuchet MS\", Arial, Helvetica, Geneva }");
			out.println("      .datalink1   { color: #039; font-style: normal; font-weight: normal; text-decoration: underline; margin-top: 2px; font-family: \"Trebuchet MS\", Arial, Helvetica, Geneva }");
			out.println("      td { font-family: \"Trebuchet MS\", Arial, Helvetica, Geneva }");
			out.println("      body     { color: black; line-height: 17px; font-family: \"Trebuchet MS\", Arial, Helvetica, Geneva }");
			out.println("      -->");
			out.println("  </style>");
			out.println("</HEAD>\n");
			out.println("<BODY>");

			// The handler streams HTML while parsing, so a parse error leaves a page that is only
			// partly written, with the error at its end.
			parser.parse(file, new myHandler(this, req, out, ab) );
		}
		catch ( ParserConfigurationException e )
		{
			// newSAXParser runs before any HTML is written, so this error text can appear ahead of
			// the <HTML> tag, followed only by the closing tags.
			out.println(WebManTop.escapeHtml(e.toString()));
		}
		catch ( SAXException e )
		{
			out.println(WebManTop.escapeHtml(e.toString()));
		}
		catch ( FileNotFoundException e)
		{
			// let the user know that servers.xml was not found
			out.println("                <tr>");
			out.println("                    <td colspan=6>");
			out.println("                    <FONT FACE='Helvetica,Arial,Lucidasans'><b>");
			// file is assigned before parse, the only call here that can raise
			// FileNotFoundException, so it is non-null at this point.
			out.println("                    " + file.getAbsolutePath() + " not found</b> </FONT>");
			out.println("                    </td>");
			out.println("                </tr>");

		}

		// this goes at the end of the document //
        out.println("</BODY>");
        // Other IOExceptions propagate out of doGet and skip these closing tags.
        out.println("</HTML>");

    }
}
