/*
 * Renders an HTML page that shows the most recent lines of a log file, with a form to choose how
 * many lines to show and a substring to filter them by. service reads the numEntries and filter
 * parameters, clamps the count, and echoes both back into the form. It then asks ReadLogFile for
 * the lines of the path that LogSettings returns for 1; those lines come back newest first. The
 * form posts back to this servlet, so each submit redraws the page with the new settings, and both
 * the filter text and every log line pass through escapeHtml before they are written.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads the access log
 */
public class ReadAccessLog extends HttpServlet
{
    /**
     * Overriding service means GET, the form's POST and any other method all run this same code.
     */
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        /* set for UNICODE */
        String charset = LocaleBean.getCharset(Locale.getDefault());
        // The content type is set before getWriter so that the writer encodes with this charset;
        // when LocaleBean gives no charset, the container's default applies.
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
        // Both parameters are null on a first visit, and the page then shows 25 lines with no
        // filter.
        String strNewNumber = req.getParameter( "numEntries" );
        String strFilter    = req.getParameter( "filter" );
        // This is only a placeholder, because every branch below assigns a new value.
        Integer nNewEntries = new Integer( 0 );

        output.println("<HTML>");
        output.println("<HEAD>");
        output.println("<TITLE>");
        output.println(l.getString("s14"));
        output.println("</TITLE>");
        output.println("</HEAD>");
        output.println("<BODY bgcolor=\"#FFFFFF\" link=\"#0000EE\" vlink=\"#551A8B\" alink=\"#FF0000\" >");
        output.println("<br>");
        output.println("<center>");
        output.println("<table border=0 width=100%>");
        output.println("    <tr>");
        output.println("        <td align=center width=100%>");
        output.println("            <font size=+2><b>");
        output.println("               " + l.getString("s14"));
        output.println("            </b></font>");
        output.println("        </td>");
        output.println("    </tr>");
        output.println("</table>");
        output.println("</center>");
        output.println("");
        output.println("<form method=\"POST\" action=\"ReadAccessLog\">");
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
            // A value that is not a number counts as the default, 25.
            Integer nTmp;
            try
            {
                // Integer.valueOf rejects surrounding spaces, decimals and values outside the int
                // range, so " 40", "2.5" and "9999999999" all become 25, while "900" becomes 500
                // and "-3" becomes 0 below.
                nTmp = Integer.valueOf( strNewNumber );
            }
            catch( NumberFormatException e )
            {
                nTmp = 25;
            }
            nNewEntries  = nTmp;
            // Values above 500 are cut down to 500, and negative ones up to 0.
            if( nNewEntries > 500 )
                nNewEntries = 500;
            if( nNewEntries < 0 )
                nNewEntries = 0;
        }
        else
            nNewEntries = 25;

        // The box shows the clamped count, so a submitted 900 comes back as 500.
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

        // The filter is escaped so that a double quote in it cannot end the value attribute; for
        // example, a"b is written as a&quot;b.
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
        output.println("    <tr>");
        output.println("        <td width=33% align=center>");
        output.println("           <input type=submit value=\"   " + l.getString("s9") + "   \">");
        output.println("        </td>");
        output.println("        <td width=34% align=center>");
        output.println("           <input type=submit value=\"" + l.getString("s10") + "\">");
        output.println("        </td>");
        output.println("    </tr>");
        output.println("</table>");
        output.println("</center>");
        output.println("</form>");
        output.println("<pre>");
        output.println("<center><b>");
        output.print(l.getString("s17"));
        output.println("<br>");
        output.println("</b></center><HR>");

        // Find the logfile and grab the last nNewEntries into an array
        String[] strAccessLogEntries;

        // The raw filter is passed on, and getLogEntriesWithFilter keeps lines that contain it as
        // an exact, case-sensitive substring, then takes the last nNewEntries of those.
        if( !strFilter.equals("") )
            strAccessLogEntries = rlf.getLogEntriesWithFilter( ls.getLogPath(1) , nNewEntries.intValue(), strFilter );
        else
            strAccessLogEntries = rlf.getLogEntries( ls.getLogPath(1) , nNewEntries.intValue() );

        // The array has exactly nNewEntries slots, filled newest first; slots beyond the available
        // lines are null, and all of them are null when the file cannot be opened or no line
        // matches. A count of 0 skips the loop.
        for( int i = 0; i < nNewEntries.intValue(); i++)
        {
            if( strAccessLogEntries[i] != null )
                output.println("  " + escapeHtml(strAccessLogEntries[i]));
        }
        output.println("<br><br>");
        output.println("</pre>");
        output.println("</BODY>");
        output.println("</HTML>");
    }

    /* escape text so it can be written safely into HTML */
    private static String escapeHtml( String s )
    {
        // The & is replaced first so that entities made by the later replacements are not escaped
        // again; "<" becomes "&lt;", whereas replacing & last would turn it into "&amp;lt;".
        // Callers pass only non-null strings.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
