/*
 * Serves the network settings page for the port, the security switch and the active certificate.
 * It reads the tree name from NetworkSettings and lists up to five key material objects in that
 * tree through NdsBean before applying any submitted port, security or alias values. The current
 * certificate is read after the update, so the select marks the submitted alias. The form posts
 * back to this servlet, showing the values NetworkSettings reports.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminSettings extends HttpServlet
{
    protected void service(HttpServletRequest req, HttpServletResponse res)
    			throws ServletException, IOException {

	    String charset = LocaleBean.getCharset(Locale.getDefault());
	    if (charset != null)
            res.
    				setContentType("text/html; charset=" + charset);
	    else
		    res.setContentType("text/html");
		PrintWriter out = res.getWriter();

		NdsBean ndsTreeBean = new NdsBean();

		LocaleBean resources = new LocaleBean();

		NetworkSettings settings = new NetworkSettings();

		boolean valueChanged = false;

		// Get 'port' parameter from html form data
		String newPort = req.getParameter("port");

		// Get 'security' parameter from html form data
		String newSecurity = req.getParameter("security");

		// Get 'alias' parameter from html form data
		String newActiveCert = req.getParameter("alias");

		// Hold the name of the current tree
        String tree = settings.getNdsTree();

		// Hold the available certificates objects in the tree
		String[] certificateObjs = ndsTreeBean.getNdsObjects(tree,
									"NDSPKI:Key Material", 5);

		//
		// begin HTML
		//
		out.println("<html>");
		out.println("<head>");
		out.println("<title>");
        out.println(resources.getString("s1"));
        out.println("</title>");
        out.println("</head>");

        out.println("<body bgcolor=\"#FFFFFF\" " +
			"link=\"#0000EE\" vlink=\"#551A8B\" alink=\"#FF0000\" >");
		out.println("<br>");

		out.println("<center>");
        out.println("<table border=0 width=100%>");
        out.println("   <tr>");
        out.println("       <td align=center width=100%>");
        out.println("           <font size=+2>");
		out.println("               <b>" + resources.getString("s1") +
					"</b>");
        out.println("            </font>");
        out.println("       </td>");
        out.println("   </tr>");
        out.println("</table>");
		out.println("</center>");

        // Apply the submitted settings
        if (newPort != null)
        {
	        // valueChanged keeps the result of the last setter that ran, so when both are sent the
	        // security result replaces the port result.
	        valueChanged = settings.setPort(newPort);
        }
        if (newSecurity != null)
        {
			// Any value other than true, in any letter case, turns security off.
			valueChanged = settings.setSecurity(newSecurity.
											equalsIgnoreCase("true"));
		}
		if (newActiveCert != null)
		{
			// A certificate change alone does not set valueChanged, so it brings no confirm
			// dialog.
			settings.setCurrentCertificate(newActiveCert);
	    }

		String curActiveCert = settings.getCurrentCertificate();

	    if (valueChanged)
	    {
			out.println("<SCRIPT language='javascript'>confirm('" +
				resources.getString("s2") +"');</SCRIPT>");
		}

	    out.println("<br>");

		//
		// create form based on current configuration file information
		//
        out.println("<form method=\"POST\" action=\"AdminSettings\">");
        out.println("<table><tr><td width=\"10%\">&nbsp;</td>");
        out.println("<td width=\"90%\">");
		out.println("<b>" +
					resources.getString("s3") + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</b>" +
					"<INPUT type=\"text\" name=\"port\" value=\"" +
								settings.getPort() + "\" size=20>");
		out.println("<br><br>");
		out.println("<b>");
        out.println(resources.getString("s4"));
        out.println("<br></b>");

        // The checked radio button reflects the setting as read after the update.
        if (settings.getSecurity())
        {
		    out.println("<INPUT type=\"radio\" name=\"security\" value=\"true\" onclick=\"\"checked>" +
  							resources.getString("s5") +
							"<br>" +
							"<INPUT type=\"radio\" name=\"security\" value=\"false\" onclick=\"\">" +
  							resources.getString("s6"));
	    }
	    else
	    {
		    out.println("<INPUT type=\"radio\" name=\"security\" value=\"true\" onclick=\"\">" +
  							resources.getString("s5") +
							"<br>" +
							"<INPUT type=\"radio\" name=\"security\" value=\"false\" onclick=\"\"checked>" +
  							resources.getString("s6"));
		}

    	out.println("<br><br>");

		out.println("<b>");
        out.println(resources.getString("s7"));
		out.println("</b>&nbsp;&nbsp;&nbsp;&nbsp;<select name=\"alias\">");

		// A tree name of failed or an empty first slot yields a single NONE option, and the select
		// is closed on that same line.
		if (tree.equals("failed") || certificateObjs[0] == null ||
			certificateObjs[0].length() == 0)
		{
			out.println("<option value='NONE'> " + resources.getString("s8") +
									" </select>");
		}
		else
		{
			// The bound 5 matches the size requested from getNdsObjects; names fill the array from
			// the front, so the first empty slot ends the list.
			for (int i=0; i < 5; i++)
			{
				if (certificateObjs[i] == null || certificateObjs[i].length() == 0)
					break;
				// Selection is a substring test: any object whose name contains the current
				// certificate name is marked selected.
				if (certificateObjs[i].indexOf(curActiveCert) != -1)
				{
					out.println("<option value='" + certificateObjs[i] +
									"' selected>" + certificateObjs[i]);
				}
				else
				{
					out.println("<option value='" + certificateObjs[i] +
									"'>" + certificateObjs[i]);
				}
			}
			out.println("</select>");
		}
		out.println("</td></tr></table>");

		out.println("</pre>");
        out.println("<center>");
		out.println("<table border=0 width=100%>");
		out.println("   <tr>");
		out.println("       <td width=33% align=center>");
		out.println("           <input type=submit value=\"   " +
					resources.getString("s9") + "   \">");
		out.println("       </td>");
		out.println("       <td width=34% align=center>");
		// Neither submit button has a name, so both submit the same fields.
		out.println("           <input type=submit value=\"" +
					resources.getString("s10") + "\">");
		out.println("       </td>");
		out.println("   </tr>");
		out.println("</table>");
        out.println("</center>");

        out.println("</form>");
		out.println("</BODY>");
		out.println("</HTML>");
	}
}
