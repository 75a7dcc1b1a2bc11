/*
 * Renders the top frame of an admin page as HTML, built from an XML description chosen by the
 * request's file parameter (webman.xml by default). doGet copies the first value of each query
 * parameter into one table and then adds the root element's attributes, and that table decides
 * which home, help and apply buttons, logo and banner appear. Category elements become a row of
 * tab icons, and the current tab is taken from the cat parameter or else the first category. The
 * static escape helpers and safeLink are applied to values written into HTML, CSS or script, and
 * isInside keeps the XML file under the web root.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WebManTop extends HttpServlet {
	AdminBean ab = new AdminBean();

	/**
	 * Qualified tag names given to getElementsByTagName, which compares them with each element's
	 * full name including the prefix, so the XML has to use exactly these prefixes.
	 */
	static final String categoryTag = 
		"NovellWebMan:Category";  // xml category tag
	static final String optionTag = 
		"NovellWebMan:Option";  // xml option tag

	/**
	 * Replaces the five characters that are special in HTML text and in attributes quoted with '
	 * or " by entities, and returns null for null; for example a<b'c becomes a&lt;b&#39;c. Callers
	 * use it both for element text and for quoted attribute values.
	 */
	static String escapeHtml(String s)
	{
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&':  sb.append("&amp;"); break;
				case '<':  sb.append("&lt;"); break;
				case '>':  sb.append("&gt;"); break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

	static String escapeScript(String s)
	{
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20)
			{
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) sb.append('0');
				sb.append(hex);
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * A link that has a scheme of its own other than http or https (javascript: for one) becomes
	 * "#", so following it runs nothing. Browsers skip control characters and spaces in a scheme,
	 * so they are skipped here too.
	 */
	static String safeLink(String s)
	{
		// Only this stripped, lower-cased copy is examined, and the untouched s is what gets
		// returned; s must not be null. Example: " JavaScript:x" strips to javascript:x and yields
		// #.
		String t = s.replaceAll("[\\x00-\\x20]", "").toLowerCase();
		int colon = t.indexOf(':');
		// A string with no colon is relative, and a colon that comes after a /, ? or # is not a
		// scheme separator, so values like a/b:c or ?t=1:2 are kept.
		if (colon < 0 || t.startsWith("http:") || t.startsWith("https:")
			|| t.substring(0, colon).matches(".*[/?#].*"))
			return s;
		return "#";
	}

	/**
	 * Writes each listed character as a CSS hex escape followed by a space, which ends the escape
	 * so that a following hex digit is not taken into it; for example ( is 0x28 and becomes \28
	 * plus a space. Used for the banner inside url('...'), where quotes or parentheses would
	 * otherwise end the value.
	 */
	private static String escapeCss(String s)
	{
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '(' || c == ')' || c < 0x20 || c == 0x7f)
				sb.append('\\').append(Integer.toHexString(c)).append(' ');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Compares canonical paths, which resolve .. segments and links, so base/../x is judged by
	 * where it really lands. The separator is added before the prefix test so that a sibling such
	 * as /web-old is not counted as inside /web. A failing canonicalisation throws IOException to
	 * the caller.
	 */
	private static boolean isInside(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException 
	{
		// The charset comes from the server's default locale, not from the request; when there is
		// none, the content type has no charset parameter.
		String enc	= LocaleBean.getCharset(Locale.getDefault());

		if (enc!=null)
			resp.setContentType("text/html; charset="+enc);
		else
			resp.setContentType("text/html");

		PrintWriter out			= resp.getWriter();
		String	curCat			= null;
		NamedNodeMap	attrs	= null;   
		Node	itemNode		= null;
		int 	maxOptions		= 0;
		// Each value in the parsed table is a String array with every occurrence of that
		// parameter; without a query string the table is empty.
		Hashtable	queryTable	= req.getQueryString() != null ?
			HttpUtils.parseQueryString(req.getQueryString()) : new Hashtable();
		String	filename		= "webman.xml";
		// Name-to-value table that drives the page and is handed to processMacros with each link.
		// It is filled first from the query and then from the root attributes.
		Hashtable holdtable 	= new Hashtable(5);

		for (Enumeration e = queryTable.keys() ; e.hasMoreElements() ;) 
		{
			Object	key = e.nextElement();
			String	val[] = (String[])queryTable.get(key.toString());

			// Only the first value of a repeated parameter is kept. The file key is matched
			// case-insensitively, so FILE=x.xml also selects the document; among several case
			// variants, the one enumerated last wins.
			holdtable.put(key, val[0]);
            if ( key.toString().equalsIgnoreCase("file") )  filename = val[0];

		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the prefixed tag names; with validation off, the
		// document need not match a DTD.
		dbf.setNamespaceAware(true);
		dbf.setValidating(false);

		// A name that leads outside the root has no real path here; the name itself then fails
		// the containment check below
		String realPath = req.getRealPath(filename);
		// When getRealPath gives null, the raw name is used, and a relative name resolves against
		// the process's working directory.
		File topXML = new File(realPath != null ? realPath : filename);
		try
		{
			String root = req.getRealPath("/");
			// When the container reports no real path for the root, no containment test is made. A
			// file outside the root raises the same FileNotFoundException as a missing one, so
			// both get the same not-found page.
			if (root != null && !isInside(new File(root), topXML))
				throw new FileNotFoundException(filename);
			// the file name comes from the request, so external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder parser = dbf.newDocumentBuilder();
			// A missing file makes parse throw FileNotFoundException, which the last catch
			// handles; other IOExceptions leave doGet.
			Document doc = parser.parse(topXML);
			Element docElement = doc.getDocumentElement();

			// get attributes and hold them in our hash
			attrs = docElement.getAttributes();
			// Root attributes are stored after the query parameters, so an attribute such as home
			// or banner overrides a query value of the same name.
			for (int i = 0 ; i < attrs.getLength() ; i++)
			{
				itemNode = attrs.item(i);
				holdtable.put(itemNode.getNodeName(), itemNode.getNodeValue());
			}

			out.println("<html>");
			out.println("<head>");
			out.println("<title>WebManTop Frame</title>");
			out.println("<script type='text/javascript'>");
			out.println("<!--");
			// show_hint and hide_hint toggle the hint element and, unless the image id is the
			// string 'empty', the hover image as well, using document.layers for Netscape and
			// document.all otherwise.
			out.println("function show_hint( hintID, imageID )");
			out.println("{");
			out.println("    var browser = navigator.appName;");
			out.println("    if (browser == 'Netscape')");
			out.println("    {");
			out.println("        if (imageID != 'empty')");
			out.println("            document.layers[imageID].visibility = 'visible'");
			out.println("        document.layers[hintID].visibility = 'visible'");
			out.println("    }");
			out.println("    else");
			out.println("    {");
			out.println("        if (imageID != 'empty')");
			out.println("            document.all[imageID].style.visibility = 'visible'");
			out.println("        document.all[hintID].style.visibility = 'visible'");
			out.println("    }");
			out.println("}");
			out.println("function hide_hint( hintID, imageID )");
			out.println("{");
			out.println("    var browser = navigator.appName;");
			out.println("    if (browser == 'Netscape')");
			out.println("    {");
			out.println("        if (imageID != 'empty')");
			out.println("            document.layers[imageID].visibility = 'hidden'");
			out.println("        document.layers[hintID].visibility = 'hidden'");
			out.println("    }");
			out.println("    else");
			out.println("    {");
			out.println("        if (imageID != 'empty')");
			out.println("            document.all[imageID].style.visibility = 'hidden'");
			out.println("        document.all[hintID].style.visibility = 'hidden'");
			out.println("    }");
			out.println("}");
			// Empty function used as the link target of the current tab, so clicking that tab does
			// nothing.
			out.println("function passey(  )");
			out.println("{");
			out.println("}");
			out.println("// -->");
			out.println("</script>");

			// Running x position in pixels of the next toolbar icon: each icon advances it by 28,
			// and 16 px gaps set off the category group. Example with home, help, two categories
			// and apply: home 220, help 248, categories 292 and 320, apply 364.
			int iconLeft = 220;

			out.println("<style type='text/css'><!--");
			out.println("    #abouthint { position: absolute; top: 2px; left: 225px; width: 400px; height: 16px; font-size: smaller; visibility: hidden }");
			out.println("    #title1   { position: absolute; z-index: 0; top: 0px; left: 0px; visibility: visible }");
			out.println("    #title2   { position: absolute; z-index: 1; top: 0px; left: 0px; visibility: hidden }");
			out.println("    #Subtitle { position: absolute; top: 55px; left: 12px; width: 500px; height: 20px; visibility: visible }");
			out.println("    #logo     { text-align: right; position: absolute; z-index: 0; top: 30px; left: 0px; width: 100%; visibility: visible }");
			out.println("    #nohint   { position: absolute; top: 35px; left: 490px; width: 160px; height: 24px; visibility: hidden }");

			NodeList categories = docElement.getElementsByTagName(categoryTag);
			int 	 catCount   = categories.getLength();
            // All hints share one x position that grows with the category count; for example 3
            // categories give 350 + 3*28 = 434 px.
            int 	 hintLeft   = 350+(catCount*28);

			// The markup further down tests the same home, help and apply entries, so an id gets a
			// style rule only when its div is also written.
			if (holdtable.get("home") != null)
			{
				out.println("    #homebut  { position: absolute; z-index: 0; top: 28px; left: "+iconLeft+"px; width: 24px; height: 24px; visibility: visible }");
			out.println("    #homebut2 { position: absolute; z-index: 1; top: 28px; left: "+ iconLeft+"px; width: 24px; height: 24px; visibility: hidden }");
			out.println("    #homehint { position: absolute; top: 30px; left: "+hintLeft+"px; width: 160px; height: 14px; visibility: hidden; font-size: smaller }");
				iconLeft += 28;
			}

			if (holdtable.get("help") != null)
			{
				out.println("    #helpbut  { position: absolute; z-index: 0; top: 28px; left: "+iconLeft+"px; width: 24px; height: 24px; visibility: visible }");
				out.println("    #helpbut2 { position: absolute; z-index: 1; top: 28px; left: "+iconLeft+"px; width: 24px; height: 24px; visibility: hidden }");
				out.println("    #helphint { position: absolute; top: 30px; left: "+hintLeft+"px; width: 160px; height: 14px; visibility: hidden; font-size: smaller }");
				iconLeft += 28;
			}

			String	subtitle = "";
            // origCat records whether cat was given at all; the closing script uses it to decide
            // whether to append the defaulted category.
            String origCat[] = ((String [])queryTable.get("cat"));
            if (origCat!=null) curCat = origCat[0];

			iconLeft += 16;
			for (int i = 0 ; i < catCount ; i++)
			{
				Node category 		= categories.item(i);
				String tabName 		= ((Element)category).getAttribute("cat");
				// Without a cat parameter, the first category becomes current: curCat is set on
				// the first pass and not changed after. A cat value that matches no category
				// leaves subtitle empty and no tab current.
				if (curCat==null)
					curCat = tabName;

				if ( tabName.equals(curCat ) )
				{
					subtitle	= ((Element)category).getAttribute("tab");
				}
			// Rules are written for every category, including the but2 id that the current tab
			// does not get in the markup.
			out.println("    #"+tabName+"but1 { position: absolute; top: 28px; left: "+iconLeft+"px; width: 24px; visibility: visible }");
			out.println("    #"+tabName+"but2 { position:absolute; top: 28px; left: "+iconLeft+"px; width: 24px; visibility: hidden }");
			out.println("    #"+tabName+"hint { position:absolute; top: 30px; left: "+hintLeft+"px; height: 44px; visibility: hidden; font-size: smaller }");
				iconLeft += 28;
			}
			if (holdtable.get("apply") != null)
			{
				iconLeft += 16;
				out.println("    #applybut  { position: absolute; z-index: 0; top: 28px; left: "+iconLeft+"px; width: 24px; height: 24px; visibility: visible }");
				out.println("    #applybut2 { position: absolute; z-index: 1; top: 28px; left: "+iconLeft+"px; width: 24px; height: 24px; visibility: hidden }");
				out.println("    #applyhint { position: absolute; top: 30px; left: "+hintLeft+"px; width: 160px; height: 14px; visibility: hidden; font-size: smaller }");
			}
			String banner = (String)holdtable.get("banner");
			// Fallback image when neither the query nor the root element names a banner.
			if ( banner == null ) banner = "/WebAdmin/Images/NetWare_H1.gif";
			out.println("    body  { background: white url('"+escapeCss(banner)+"') no-repeat }");
			out.println("-->");
			out.println("</style>");

			out.println("</head>");
			out.println("<body bgcolor='white'> ");
			String logourl;
			String logoalt;

			// The logo value is a template: a # after the first character becomes 1 for the normal
			// image and 2 for the hover image, so logo#.gif gives logo1.gif and logo2.gif. With no
			// #, or a # at index 0, both images use the name unchanged. logourl is then reused for
			// the separate link target, and without one the anchor has no href.
			if ((logourl=(String)holdtable.get("logo"))!=null)
			{
			StringBuffer logo = new StringBuffer(logourl);
			int nHash = logo.toString().indexOf('#');
			if ( nHash > 0 ) logo.setCharAt(nHash, '1');
			logourl=(String)holdtable.get("logourl");
			logoalt=(String)holdtable.get("logoalt");

			out.println("    <div id='title1'>");
			out.print("        <a ");
			if ( logourl != null ) {
				// safeLink judges the text after processMacros, so the scheme it checks is the one
				// that ends up in the page; escapeHtml comes last to fit the quoted attribute.
				out.println("href='"+escapeHtml(safeLink(ab.processMacros(logourl, req, holdtable)))+"' target='content' ");
			}

			out.println("    onmouseover=\"show_hint('abouthint','title2')\"     onmouseout=\"hide_hint('abouthint','title2')\">");
			out.print("    <img src='"+escapeHtml(logo.toString())+"' ");
			if ( logoalt != null )
			out.print("alt='"+escapeHtml(logoalt)+"' ");
			out.println("border=0 name='title_1'></a>");
			out.println("    </div>");
			out.println("    <div id=\"title2\">");
			out.print("        <a ");
			if ( logourl != null )
			out.print("href='"+escapeHtml(safeLink(ab.processMacros(logourl, req, holdtable)))+"' target='content' ");
			if ( nHash > 0 ) logo.setCharAt(nHash, '2');
			out.println("onmouseover=\"show_hint('abouthint','title2')\" onmouseout=\"hide_hint('abouthint','title2')\">");
			out.println("        <img src='"+escapeHtml(logo.toString())+"' border=0 name='title_2'></a>");
			out.println("    </div>");
			out.println("    <div id=\"abouthint\" class=\"hint1\">");
			if ( logoalt != null )
			out.println("        "+escapeHtml(logoalt));
			out.println("    </div>");
			}
			out.println("    <div id=\"Subtitle\" class=\"subtitle\">");
			// subtitle is the tab attribute of the current category, or empty when no category
			// matched.
			out.println("        "+subtitle);
			out.println("    </div>");
			out.println("    <div id=\"logo\">");
			out.println("        <table border=0 cellpadding=0 cellspacing=0 width=122>");
			out.println("            <tr>");
			out.println("                <td>");
			out.println("                <img src=\"/WebAdmin/Images/1px_spacer.gif\" width=600 height=20 border=0>");
			out.println("                    <img src=\"/WebAdmin/Images/1px_spacer.gif\" width=1 height=1 border=0 align=\"left\">");
			out.println("            </td>");
			out.println("                <td>");
			out.println("                    <a href=\"http://www.novell.com\" target=\"_top\">");
			out.println("                    <img height=22 width=100 src=\"/WebAdmin/Images/Novellogo.gif\" border=0>");
			out.println("                    </a>");
			out.println("                </td>");
			out.println("            </tr>");
			out.println("        </table>");
			out.println("    </div>");

			String buttonUrl;
			String buttonAlt;
			// Home opens in _top and replaces the whole frameset, while help and apply load into
			// the frame named content. The alt text defaults to Home and also serves as the hint
			// text.
			if ( (buttonUrl=(String)holdtable.get("home"))!= null) {
			if ((buttonAlt=(String)holdtable.get("homealt"))== null) buttonAlt="Home";
			out.println("    <div id=\"homebut\">");
			out.println("        <a href=\""+escapeHtml(safeLink(ab.processMacros(buttonUrl, req, holdtable)))+"\"");
			out.println("        onmouseover=\"show_hint('homehint','homebut2')\"");
			out.println("        onmouseout=\"hide_hint('homehint','homebut2')\"");
			out.println("        target=\"_top\">");
			out.println("        <img name='Home' height=24 width=24 alt='"+escapeHtml(buttonAlt)+"' src='/WebAdmin/Images/But_Home1.gif' border=0></a>");
			out.println("    </div>");
			out.println("    <div id=\"homebut2\">");
			out.println("        <a href=\""+escapeHtml(safeLink(ab.processMacros(buttonUrl, req, holdtable)))+"\"");
			out.println("        onmouseover=\"show_hint('homehint','homebut2')\"");
			out.println("        onmouseout=\"hide_hint('homehint','homebut2')\"");
			out.println("        target=\"_top\">");
			out.println("        <img name='Home2' height=24 width=24 src='/WebAdmin/Images/But_Home2.gif' border=0></a>");
			out.println("    </div>");
			out.println("    <div id=\"homehint\" class=\"hint1\">");
			out.println("        "+escapeHtml(buttonAlt));
			out.println("    </div>");
			}
			// Same pattern as home, with the Help default and the content frame as target.
			if ((buttonUrl=(String)holdtable.get("help"))!= null) {
			if ((buttonAlt=(String)holdtable.get("helpalt"))== null) buttonAlt="Help";
			out.println("    <div id=\"helpbut\">");
			out.println("        <a href=\""+escapeHtml(safeLink(ab.processMacros(buttonUrl, req, holdtable)))+"\" target=content\n");
			out.println("        onmouseover=\"show_hint('helphint','helpbut2')\"");
			out.println("        onmouseout=\"hide_hint('helphint','helpbut2')\">");
			out.println("        <img name='help' height=24 width=24 alt='"+escapeHtml(buttonAlt)+"' src='/WebAdmin/Images/But_help1.gif' border='0'>");
			out.println("        </a>");
			out.println("    </div>");
			out.println("    <div id=\"helpbut2\">");
			out.println("        <a href=\""+escapeHtml(safeLink(ab.processMacros(buttonUrl, req, holdtable)))+"\" target=content\n");
			out.println("        onmouseover=\"show_hint('helphint','helpbut2')\"");
			out.println("        onmouseout=\"hide_hint('helphint','helpbut2')\" >");
			out.println("        <img name='help' height=24 width=24 src='/WebAdmin/Images/But_help2.gif' border=0>");
			out.println("        </a>");
			out.println("    </div>");
			out.println("    <div id=\"helphint\" class=\"hint1\">");
			out.println("        "+escapeHtml(buttonAlt));
			out.println("    </div>");
			}
			// Written only when an apply entry exists, matching the extra 16 px gap and styles
			// added earlier.
			if ((buttonUrl=(String)holdtable.get("apply"))!= null) {
			if ((buttonAlt=(String)holdtable.get("applyalt"))== null) buttonAlt="Apply Changes";
			out.println("    <div id=\"applybut\">");
			out.println("        <a href=\""+escapeHtml(safeLink(ab.processMacros(buttonUrl, req, holdtable)))+"\" target=content\n");
			out.println("        onmouseover=\"show_hint('applyhint','applybut2')\"");
			out.println("        onmouseout=\"hide_hint('applyhint','applybut2')\">");
			out.println("        <img name='apply' height=24 width=24 alt='"+escapeHtml(buttonAlt)+"' src='/WebAdmin/Images/But_apply1.gif' border='0'>");
			out.println("        </a>");
			out.println("    </div>");
			out.println("    <div id=\"applybut2\">");
			out.println("        <a href=\""+escapeHtml(safeLink(ab.processMacros(buttonUrl, req, holdtable)))+"\" target=content\n");
			out.println("        onmouseover=\"show_hint('applyhint','applybut2')\"");
			out.println("        onmouseout=\"hide_hint('applyhint','applybut2')\">");
			out.println("        <img name='apply' height=24 width=24 src='/WebAdmin/Images/But_apply2.gif' border=0>");
			out.println("        </a>");
			out.println("    </div>");
			out.println("    <div id=\"applyhint\" class=\"hint1\">");
			out.println("        "+escapeHtml(buttonAlt));
			out.println("    </div>");
			}
                // Extra query text for the Options frame, filled only when the current category
                // was defaulted.
                String plusStr="";
			for (int i = 0 ; i < catCount ; i++)
			{
				Node category 			= categories.item(i);
				String tabName 			= ((Element)category).getAttribute("cat");
				// The label is used as the image alt text and as the hint text below.
				String tabLabel		= ab.quoteTrim(((Element)category).getAttribute("tab"));
				StringBuffer tabIcon	= new StringBuffer(((Element)category).getAttribute("tabIcon"));

				NodeList options = ((Element)category).getElementsByTagName(optionTag);
				int 	 optCount   = options.getLength();
				if ( optCount > maxOptions )
				{
					maxOptions = optCount;
				}


				if (tabName.equals(curCat))
				{
					Node option		 = options.item(0);
					String nodeValue = ((Element) option).getAttribute("url");
					ab.processMacros(nodeValue, req, holdtable);
				}
				// A tab gets a reload link when it is not current, and also when it is current but
				// its icon has no # after the first character, because only a # template can
				// supply the third, selected image.
				int nHash = tabIcon.toString().indexOf('#');

				// if its not current category then reload the page
				if ( !tabName.equals(curCat) || nHash <= 0)
				{
                    // Rebuilds the query from every value of every parameter except cat and url
                    // (matched case-insensitively), URL-encoded, with each pair ending in &, so
                    // cat=tabName can be appended directly. Example: file=a.xml&cat=x gives
                    // file=a.xml&cat=tabName.
                    String forwardQuery  = "";
					Enumeration allKeys		= queryTable.keys();
					while (allKeys.hasMoreElements())
					{
						String paramName = (String)allKeys.nextElement();
						if ( !paramName.equalsIgnoreCase("cat") && !paramName.equalsIgnoreCase("url") )
						{
							String paramVal[] = (String[])queryTable.get(paramName);
							for (int j = 0 ; j < paramVal.length ; j++)
							forwardQuery += URLEncoder.encode(paramName, "UTF-8")+"="+URLEncoder.encode(paramVal[j], "UTF-8")+"&";
						}
					}

					// but1 shows the 1 variant and but2 the 2 variant, and both reload this
					// servlet with the new cat.
					if ( nHash > 0 ) tabIcon.setCharAt(nHash, '1');
					out.println("    <div id='"+tabName+"but1'>");
					out.println("        <A href='"+escapeHtml(req.getRequestURI())+"?"+forwardQuery+"cat="+tabName+"'");
					out.println("        onmouseover=\"show_hint('"+tabName+"hint','"+tabName+"but2')\"");
					out.println("        onmouseout=\"hide_hint('"+tabName+"hint','"+tabName+"but2')\">");
					out.println("        <img name='"+tabName+"' alt='"+tabLabel+"' width=24 src='"+tabIcon.toString()+"' border=0>");
					out.println("        </A>");
					out.println("    </div>");

					if ( nHash > 0 ) tabIcon.setCharAt(nHash, '2');
					out.println("    <div id='"+tabName+"but2'>");
					out.println("        <A href='"+escapeHtml(req.getRequestURI())+"?"+forwardQuery+"cat="+tabName+"'");
					out.println("        onmouseover=\"show_hint('"+tabName+"hint','"+tabName+"but2')\"");
					out.println("        onmouseout=\"hide_hint('"+tabName+"hint','"+tabName+"but2')\">");
					out.println("        <img name='"+tabName+"' width=24 src='"+tabIcon.toString()+"' border=0>");
					out.println("        </A>");
					out.println("    </div>");
				}
				// else don't reload
				else
				{
					// The current tab shows only the 3 variant, passes 'empty' so no hover image
					// is toggled, and links to passey so nothing reloads.
					if ( nHash > 0 ) tabIcon.setCharAt(nHash, '3');
					out.println("    <div id='"+tabName+"but1'>");
					out.println("        <A href='javascript:passey()'");
					out.println("        onmouseover=\"show_hint('"+tabName+"hint','empty')\"");
					out.println("        onmouseout=\"hide_hint('"+tabName+"hint','empty')\">");
					out.println("        <img name='"+tabName+"' alt='"+tabLabel+"' width=24 src='"+tabIcon.toString()+"' border=0>");
					out.println("        </A>");
					out.println("    </div>");
				}
				// Every tab gets a hint div, whether it is current or not.
				out.println("    <div id='"+tabName+"hint' class='hint1'>");
				out.println("        "+tabLabel);
				out.println("    </div>");
			}
			// The script polls every 100 ms until the parent frame's optloaded flag is nonzero,
			// then points the options frame at the Options page with this request's query.
			out.println("    <SCRIPT type='text/javascript'>");
			out.println("    function openOptWin()");
			out.println("    {");
			out.println("        if(parent.optloaded==0)");
			out.println("        {");
			out.println("            setTimeout(\"openOptWin()\", 100);");
			out.println("        }");
			out.println("        else\n");
			out.println("        {");
            // When cat was absent, the defaulted category is appended so that Options sees the
            // same current tab; for example, with no query and a first category net, newStr
            // becomes Options?&cat=net.
            if (origCat==null)
				plusStr = "&cat="+curCat;
			out.print("            newStr='Options?");
			if ( req.getQueryString() != null )
				out.print(escapeScript(req.getQueryString()));
			out.print(escapeScript(plusStr));
			out.println("';");
			out.print("            top.category.options.location=newStr;");
			out.println("        }");
			out.println("    }");
			out.println("    openOptWin();");
			out.println("    </SCRIPT>\n</body>");

			out.println("</html>");
		}
		catch (ParserConfigurationException e)
		{
			// Both parser exceptions arise before any markup is written, so the reply holds only
			// the escaped message, which is also logged to standard output.
			System.out.println(e);
			out.println(escapeHtml(e.toString()));
		}
		catch (SAXException e) 
		{ 
			// XML syntax errors are handled the same way: the message is logged and its escaped
			// text is the whole reply.
			System.out.println(e);
			out.println(escapeHtml(e.toString()));
		}
		catch (java.io.FileNotFoundException e)
		{
			// Reached for a missing file and for a file outside the web root; the page names the
			// absolute path that was tried.
			out.println("<html>");
			out.println("    <body>");
			out.println("        <tr>");
			out.println("            <td colspan=6>");
			out.println("            <FONT FACE='Helvetica,Arial,Lucidasans'><b>");
			out.println("            "+ escapeHtml(topXML.getAbsolutePath()) + " not found</b> </FONT>");
			out.println("            </td>");
			out.println("        </tr>");
			out.println("    </body>");
			out.println("</html>");
		}
	}  
}
