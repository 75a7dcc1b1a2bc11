/*
 * Serves the log settings page: it applies any submitted access and error log paths, then renders
 * a form showing the paths now in the configuration. The accessPath and errorPath parameters go to
 * LogSettings.setLogPath with types 1 and 2. The form fields are filled by getLogPath afterwards,
 * so they show the result of the update. The form posts back to this servlet, and every label
 * comes from LocaleBean by key.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminLogSettings extends HttpServlet
{
    protected void service(HttpServletRequest req, HttpServletResponse res)
    			throws ServletException, IOException {

	    boolean valueChanged = false;

	    // The page charset follows the default locale, with plain text/html when LocaleBean
	    // returns null.
	    String charset = LocaleBean.getCharset(Locale.getDefault());
	    if (charset != null)
            res.
    				setContentType("text/html; charset=" + charset);
	    else
		    res.setContentType("text/html");
		PrintWriter out = res.getWriter();

		LocaleBean resource = new LocaleBean();

		// The LogSettings methods are static; this instance is only used to call getLogPath.
		LogSettings logs = new LogSettings();

		// Get 'accessPath' parameter from html form data
		String newAccessLogPath = req.getParameter("accessPath");

		// Get 'errorPath' parameter from html form data
		String newErrorLogPath = req.getParameter("errorPath");

		//
		// begin HTML
		//
		out.println("<HTML>");
		out.println("<HEAD>");
		out.println("<TITLE>");
        out.println(resource.getString("s11"));
        out.println("</TITLE>");
        out.println("</HEAD>");

        out.println("<BODY bgcolor=\"#FFFFFF\" " +
			"link=\"#0000EE\" vlink=\"#551A8B\" alink=\"#FF0000\" >");
        out.println("");
	    out.println("<center>");
		out.println("<br>");
        out.println("<table border=0 width=100%>");
        out.println("   <tr>");
        out.println("       <td align=center width=100%>");
        out.println("           <font size=+2><b>");
		out.println("               " + resource.getString("s11"));
        out.println("           </b></font>");
        out.println("       </td>");
        out.println("   </tr>");
        out.println("</table>");
	    out.println("</center>");

        // Apply the submitted log paths
        if (newAccessLogPath != null)
        {
		    // valueChanged holds the result of whichever setLogPath call ran last, and setLogPath
		    // also returns true when the submitted path equals the current one.
		    valueChanged = LogSettings.setLogPath(1, newAccessLogPath);
	    }
        if (newErrorLogPath != null)
        {
		    valueChanged = LogSettings.setLogPath(2, newErrorLogPath);
	    }

	    if (valueChanged)
	    {
			// The localized message is placed directly inside a quoted JavaScript string.
			out.println("<SCRIPT language='javascript'>confirm('" +
				resource.getString("s2") +"');</SCRIPT>");
		}

		//
		// create form based on current configuration file information
		//
        out.println("<form method=\"POST\" action=\"AdminLogSettings\">");
        out.println("<table>");
		out.println("   <tr>");
        out.println("       <td width=\"5%\">&nbsp;</td>");
        out.println("       <td width=\"20%\">");
        out.println("           <b>");
		out.println("           " + resource.getString("s12"));
        out.println("           &nbsp&nbsp&nbsp</b>");
        out.println("           <br><br>");
        out.println("       </td>");
		out.println("");
		out.println("       <td width=\"75%\" valign=\"top\">");
		// getLogPath returns -1 when the configuration cannot be read, an empty string when the
		// line is commented out, and a placeholder when no entry is found; escaping keeps quotes
		// in a path from ending the attribute.
		out.println("           <INPUT type=\"text\" name=\"accessPath\" value=\"" +
								WebManTop.escapeHtml(logs.getLogPath(1)) + "\" size=40>");
		out.println("           <br><br>");
        out.println("       </td>");
        out.println("   </tr>");
		out.println("");
		out.println("   <tr>");
        out.println("       <td width=\"5%\">&nbsp;</td>");
        out.println("       <td width=\"20%\">");
        out.println("           <b>");
		out.println("           " + resource.getString("s13"));
        out.println("           &nbsp&nbsp&nbsp</b>");
        out.println("       </td>");
		out.println("");
		out.println("       <td width=\"75%\" valign=\"top\">");
		out.println("           <INPUT type=\"text\" name=\"errorPath\" value=\"" +
								WebManTop.escapeHtml(logs.getLogPath(2)) + "\" size=40>");
        out.println("       </td>");
        out.println("   </tr>");
		out.println("");
        out.println("</table>");
		out.println("");
        out.println("<br><br>");
        out.println("<center>");
		out.println("<table border=0 width=100%>");
		out.println("    <tr>");
		out.println("        <td width=33% align=center>");
		// Neither submit button has a name, so the request does not tell which one was pressed;
		// both post the two text fields.
		out.println("           <input type=submit value=\"   " +
					resource.getString("s9") + "   \">");
		out.println("        </td>");
		out.println("        <td width=34% align=center>");
		out.println("           <input type=submit value=\"" +
					resource.getString("s10") + "\">");
		out.println("        </td>");
		out.println("    </tr>");
		out.println("</table>");
        out.println("</center>");
        out.println("</form>");
		out.println("");
		out.println("</BODY>");
		out.println("</HTML>");
	}
}
