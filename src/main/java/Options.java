/*
 * Servlet that renders a menu of the options in one category read from an XML file under the web
 * root, then writes a script that loads the chosen option's URL into the parent window's content
 * frame. The query string supplies the category (optionally followed by a space and an option id),
 * a starting URL and the XML file name. The first query values, the root element's attributes and
 * the chosen category are gathered into one macro table, which is used when the final URL is
 * processed. An option's URL comes from its url attribute or, when that is empty, from a
 * no-argument method called by reflection on a named class.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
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

public class Options extends HttpServlet {

	AdminBean ab = new AdminBean();
	static final String categoryTag = "NovellWebMan:Category";
	static final String optionTag = "NovellWebMan:Option";

	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// When the default locale has no charset, the content type is sent without a charset
		// parameter.
		String charset = LocaleBean.getCharset(Locale.getDefault());
		if (charset != null)
			res.setContentType("text/html; charset=" + charset);
		else
			res.setContentType("text/html");
		PrintWriter out = res.getWriter();

		// write out styles
		out.println("<html>");
		out.println("    <head>");
		out
				.println("        <style type='text/css'>");
		out
				.println("a { color: #039; font-family: 'Trebuchet MS', Arial, Helvetica, Geneva, Swiss, SunSans-Regular; text-decoration: underline }");
		out
				.println("            .indent1    { margin-top: 4px; font-size: 0.8em; margin-left: 7px; overflow: hidden }");
		out
				.println("            .indent2    { font-size: 1.2em; margin-top: 10px; margin-bottom: 7px; margin-left: 7px; overflow: hidden }");
		out
				.println("            body     { color: black; font-family: 'Trebuchet MS', Arial, Helvetica, Geneva, Swiss, SunSans-Regular; }");
		out.println("        </style>");
		out.println("    </head>");
		out.println("    <body bgcolor=#dfddd5>");
		String queryString = req.getQueryString();
		// parseQueryString maps each decoded key to an array of its values. Only the first value
		// of a repeated key enters the macro table, while the forwarded links carry all of them.
		Hashtable query = queryString != null ? HttpUtils
				.parseQueryString(queryString) : new Hashtable();
		String selectedCategory = null;
		String url = null;
		String selectedOption = "";

		Hashtable macroTable = new Hashtable(5);
		for (Enumeration e = query.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			String[] values = (String[]) query.get(key.toString());
			macroTable.put(key, values[0]);
			// Keys match case-insensitively here, so "cat=Tools opt2" selects category Tools and
			// option id opt2.
			if (key.toString().equalsIgnoreCase("cat")) {
				int nIndex = values[0].indexOf(' ');
				if (nIndex < 0) {
					selectedCategory = values[0];
				} else {
					selectedCategory = values[0].substring(0, nIndex);
					selectedOption = values[0].substring(nIndex + 1);
				}
			} else if (key.toString().equalsIgnoreCase("url")) {
				url = values[0];
			}
		}
		

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		
		
		// This lookup is case-sensitive, so only a key spelled exactly "file" picks the XML file;
		// without it webman.xml is read.
		String filename = (String) macroTable.get("file");
		if (filename == null)
			filename = "webman.xml";

		// A name that leads outside the root has no real path here; the name itself then fails
		// the containment check below
		String realPath = req.getRealPath(filename);
		File xmlFile = new File(realPath != null ? realPath : filename);

		try {

			DocumentBuilder builder = factory.newDocumentBuilder();
			// When the container gives no real path for the root, the containment check is
			// skipped. A file that fails the check is reported like a missing file by the catch
			// below.
			String root = req.getRealPath("/");
			if (root != null && !isWithin(new File(root), xmlFile))
				throw new java.io.FileNotFoundException(filename);
			Document doc = builder.parse(xmlFile);
			Element xmlTop = doc.getDocumentElement();

			// Root attributes are stored after the query values, so an attribute overrides a query
			// parameter of the same name in the macro table.
			NamedNodeMap attrs = xmlTop.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node n = attrs.item(i); // attribute node
				macroTable.put(n.getNodeName(), n.getNodeValue());
			}

			// With no cat in the query, the first category found is selected. Only the first
			// category that matches is rendered, because of the break after its options.
			NodeList categories = xmlTop.getElementsByTagName(categoryTag);
			int categoryCount = categories.getLength();
			for (int cat = 0; cat < categoryCount; cat++) {
				Node n = categories.item(cat);
				String thisCategory = ((Element) n).getAttribute("cat");
				if (selectedCategory == null)
					selectedCategory = thisCategory;

				if (thisCategory.equalsIgnoreCase(selectedCategory)) {
					macroTable.put("cat", thisCategory);
					NodeList options = ((Element) n)
							.getElementsByTagName(optionTag);
					int optionCount = options.getLength();

					for (int item = 0; item < optionCount; item++) {
						Element xmlOption = (Element) options.item(item);

						// Options without child nodes produce no output at all. Otherwise the
						// display name joins the values of the children that have one, such as
						// text nodes, since element children report a null value.
						if (xmlOption.hasChildNodes()) {
							String displayName = "";
							NodeList displayNames = xmlOption.getChildNodes();
							int nameCount = displayNames.getLength();
							for (int j = 0; j < nameCount; j++) {
								String source = displayNames.item(j)
										.getNodeValue();

								if (source != null)
									displayName += ab.quoteTrim(source);
							}

							if (displayName.length() > 0) {
								String optionUrl = xmlOption.getAttribute("url");
								String optionId = xmlOption.getAttribute("id");
								// getAttribute returns an empty string for a missing attribute, so
								// an option without a url falls through to the bean lookup.
								if (optionUrl == null
										|| optionUrl.length() == 0) {
									String beanName = xmlOption
											.getAttribute("bean");
									if (beanName != null && beanName.length() > 0) {
										// The class needs a public no-argument constructor and a
										// public no-argument method that returns a String. Any
										// failure is printed and leaves the option without a URL,
										// so it renders as plain text; a bean with no method
										// attribute has the same effect.
										try {
											Object o;
											Method m;
											Class[] args = new Class[0];
											String methodName = xmlOption
													.getAttribute("method");
											if (methodName != null && methodName.length() > 0) {
												Class c = Class
														.forName(beanName);
												m = c.getMethod(methodName,
														args);
												o = c.newInstance();
												optionUrl = (String) m.invoke(
														o, args);
											}
										} catch (Exception e) {
											e.printStackTrace();
											optionUrl = null;
										}
									}
								}

								if (optionUrl != null
										&& optionUrl.length() != 0) {
									// With no url in the query, the first option that has a URL
									// becomes the target, and that option is then also shown as
									// selected.
									if (url == null) {
										url = optionUrl;
									}

									// Without an option id, the selected entry is the one whose
									// URL matches the current url ignoring case; with an id, only
									// the id is compared. The selected entry is drawn as a heading
									// and its URL replaces url, so an id choice decides what
									// loads.
									if ((selectedOption.length() == 0 && optionUrl
											.equalsIgnoreCase(url))
											|| (selectedOption.length() > 0 && selectedOption
													.equalsIgnoreCase(optionId))) {
										out
												.println("    <div class='indent2'>\n        "
														+ displayName);
										url = optionUrl;
									} else {
										// The link repeats every query value except url, each
										// UTF-8 encoded and followed by '&', so appending url=
										// gives for example "?cat=Tools&url=/page". The option URL
										// itself is added unencoded before the whole href is
										// escaped.
										String forwardQuery = "";
										for (Enumeration e = query.keys(); e
												.hasMoreElements();) {
											String k = (String) e.nextElement();
											if (!k
													.equalsIgnoreCase("url")) {
												String[] v = (String[]) query
														.get(k);
												for (int i = 0; i < v.length; i++) {
													forwardQuery += URLEncoder.encode(k, "UTF-8") + "="
														+ URLEncoder.encode(v[i], "UTF-8") + "&";
												}
											}
										}
										out.println("    <div class='indent1'>");
										out
												.println("        <A href='"
														+ WebManTop.escapeHtml(req.getRequestURI()
														+ "?"
														+ forwardQuery
														+ "url="
														+ optionUrl)
														+ "' target=options>"
														+ displayName + "</A>");
									}
								} else {
									out.println("    <div>\n        "
											+ displayName);
								}
							} else {
								// An option whose children give no text renders as a spacer image.
								out.println("    <div>");
								out
										.println("        <img WIDTH=160 HEIGHT=4>");
							}
							out.println("    </div>");
						}
					}
					break;
				}
			}
			// The macro table is complete only at this point, after the loop has stored cat and
			// possibly replaced url. With no url from the query or the chosen category, no script
			// is written.
			if (url != null) {
				url = ab.processMacros(url, req, macroTable);
				out
						.println("\n    <script language=JavaScript>");
				out.println("    parent.content.location='"
						+ WebManTop.escapeScript(WebManTop.safeLink(url)) + "'");
				out.println("    </script>");
			}
		} catch (ParserConfigurationException x) {
			out.print(x);
		} catch (org.xml.sax.SAXException x) {
			out.print(x);
		} catch (java.io.FileNotFoundException x) {
			// Both a missing file and one outside the root end up here. Other IOExceptions,
			// including those from resolving canonical paths, propagate to the container.
			out.println("        <tr>");
			out
					.println("            <td colspan=6>");
			out
					.println("            <FONT FACE='Helvetica,Arial,Lucidasans'><b>");
			out.println("            "
					+ WebManTop.escapeHtml(xmlFile.getAbsolutePath())
					+ " not found</b> </FONT>");
			out.println("            </td>");
			out.println("        </tr>");
		}
		out.println("        </body>");
		out.println("    </html>");
	}

	/**
	 * Compares canonical paths, which resolve ".." and links, and requires a separator after the
	 * base, so /srv/web2/x is not counted as inside /srv/web. The base path itself counts as
	 * inside.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}
}
