import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocaleBean extends Object
{

	static final String bundleName = "LocaleResources";

	ResourceBundle bundle;

	public LocaleBean()
	{
		super();
		// The bundle is fixed at construction to the JVM's default locale; getString throws
		// MissingResourceException for a key the bundle lacks.
		bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault());
	}

	// The charset that the pages declare for this locale, or null when its
	// bundle names none
	public static String getCharset(Locale locale)
	{
		try
		{
			return ResourceBundle.getBundle(bundleName, locale).getString("charset");
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}

	public String getString(String key)
	{
		return bundle.getString(key);
	}
}
