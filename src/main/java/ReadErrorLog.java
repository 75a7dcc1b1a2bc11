/*
 * Renders the same log-viewer page as the access-log servlet, but for the path that LogSettings
 * returns for 2, and its form posts back to ReadErrorLog. service turns the numEntries and filter
 * parameters into a count between 0 and 500 and an optional substring. It writes both back into
 * the form, then prints the matching log lines that ReadLogFile returns, newest first. Every log
 * line and the echoed filter are HTML-escaped by the private escapeHtml.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads the error log
 */
public class ReadErrorLog extends HttpServlet
{
    /**
     * Because service is overridden, the form's POST and a plain GET are handled identically.
     */
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        /* set for UNICODE */
        String charset = LocaleBean.getCharset(Locale.getDefault());
        // The charset has to be applied before getWriter is called for the writer to use it; a
        // null result leaves the container's default encoding in place.
        if(charset != null)
        {
            res.setContentType("text/html" + "; charset=" + charset);
        }
        else
        {
            res.setContentType("text/html");
        }

        PrintWriter output  = res.getWriter();
        LocaleBean l        = new LocaleBean();
        LogSettings ls      = new LogSettings();
        ReadLogFile rlf     = new ReadLogFile();
        // A parameter missing from the request yields null, which the code below treats like an
        // empty value.
        String strNewNumber = req.getParameter( "numEntries" );
        String strFilter    = req.getParameter( "filter" );
        // This initial 0 is never used, because the branches below always reassign the count.
        Integer nNewEntries = new Integer( 0 );

        output.println("<HTML>");
        output.println("<HEAD>");
        output.println("<TITLE>");
        output.println(l.getString("s18"));
        output.println("</TITLE>");
        output.println("</HEAD>");
        output.println("<BODY bgcolor=\"#FFFFFF\" link=\"#0000EE\" vlink=\"#551A8B\" alink=\"#FF0000\" >");
        output.println("<br>");
        output.println("<center>");
        output.println("<table border=0 width=100%>");
        output.println("\t<tr>");
        output.println("\t\t<td align=center width=100%>");
        output.println("\t\t\t<font size=+2><b>");
        output.println("           " + l.getString("s18"));
        output.println("\t\t\t</b></font>");
        output.println("\t\t</td>");
        output.println("\t</tr>");
        output.println("</table>");
        output.println("</center>");
        output.println("<form method=\"POST\" action=\"ReadErrorLog\">");
        output.println("<table>");
        output.println("   <tr>");
        output.println("       <td width=\"5%\">&nbsp;</td>");
        output.println("       <td width=\"25%\">");
        output.println("           <b>");
        output.println("           " + l.getString("s15"));
        output.println("           </b>");
        output.println("           <br><br>");
        output.println("       </td>");
        output.println("       <td width=\"70%\">");

        if( strNewNumber == null )  // if it is never been set
            strNewNumber = "";

        if( !strNewNumber.equals("") )
        {
            // Input that is not a number counts as the default, 25. Values are kept between 0
            // and 500.
            Integer nTmp;
            try
            {
                // Worked values: "40" gives 40, "x" or " 40" throws and gives 25, "700" is cut to
                // 500 and "-1" is raised to 0.
                nTmp = Integer.valueOf( strNewNumber );
            }
            catch( NumberFormatException e )
            {
                nTmp = 25;
            }
            nNewEntries  = nTmp;
            if( nNewEntries > 500 )
                nNewEntries = 500;
            if( nNewEntries < 0 )
                nNewEntries = 0;
        }
        else
            nNewEntries = 25;

        // The echoed number is the clamped one, so the next submit sends a value already in range.
        output.println("           <INPUT type=\"integer\" name=\"numEntries\" value=\"" + nNewEntries + "\" size=40>");
        output.println("           <br><br>");
        output.println("       </td>");
        output.println("   </tr>");
        output.println("   <tr>");
        output.println("       <td width=\"5%\">&nbsp;</td>");
        output.println("       <td width=\"25%\">");
        output.println("           <b>");
        output.println("           " + l.getString("s16"));
        output.println("           </b>");
        output.println("       </td>");
        output.println("       <td width=\"70%\">");

        if( strFilter == null )  // if it is never been set
            strFilter = "";

        // The filter is escaped here only for display, so a value such as <b> appears in the box
        // as typed.
        if( !strFilter.equals("") )
            output.println("           <INPUT type=\"text\" name=\"filter\" value=\"" + escapeHtml(strFilter) + "\" size=40>");
        else
            output.println("           <INPUT type=\"text\" name=\"filter\" value=\"\" size=40>");

        output.println("       </td>");
        output.println("   </tr>");
        output.println("</table>");
        output.println("<br><br>");
        output.println("<center>");
        output.println("<table border=0 width=100%>");
        output.println("\t<tr>");
        output.println("\t\t<td width=33% align=center>");
        output.println("           <input type=submit value=\"   " + l.getString("s9") + "   \">");
        output.println("\t\t</td>");
        output.println("\t\t<td width=34% align=center>");
        output.println("           <input type=submit value=\"" + l.getString("s10") + "\">");
        output.println("\t\t</td>");
        output.println("\t</tr>");
        output.println("</table>");
        output.println("</center>");
        output.println("</form>");
        output.println("<pre>");
        output.println("<center><b>");
        output.print(l.getString("s17"));
        output.println("<br>");
        output.println("</b></center><HR>");

        // Find the logfile and grab the last nNewEntries into an array
        String[] strErrorLogEntries;

        // The unescaped filter is matched as a plain, case-sensitive substring of each line, and
        // the last nNewEntries matching lines are kept.
        if( !strFilter.equals("") )
            strErrorLogEntries = rlf.getLogEntriesWithFilter( ls.getLogPath(2) , nNewEntries.intValue(), strFilter );
        else
            strErrorLogEntries = rlf.getLogEntries( ls.getLogPath(2) , nNewEntries.intValue() );

        /* output log entries to user in reverse order */
        for( int i = 0; i < nNewEntries.intValue(); i++ )
        {
            // Slots past the number of lines found stay null, as do all slots when the file cannot
            // be read or nothing matches, so they are skipped; a count of 0 prints nothing.
            if( strErrorLogEntries[i] != null )
                output.println("  " + escapeHtml(strErrorLogEntries[i]));
        }
        output.println("<br><br>");
        output.println("</pre>");
        output.println("</BODY>");
        output.println("</HTML>");
    }

    /* escape text so it can be written safely into HTML */
    private static String escapeHtml( String s )
    {
        // Replacing & before the other characters keeps the entities produced by the later steps
        // from being escaped a second time; the callers never pass null.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
