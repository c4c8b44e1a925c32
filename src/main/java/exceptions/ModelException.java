/*
 * Base exception whose stored text is a lookup key. getMessage resolves that key for the default
 * locale in the resource bundle named by getPropertiesPath, and returns the key itself when the
 * bundle has no entry for it. Subclasses can point to another bundle by overriding
 * getPropertiesPath.
 */
package exceptions;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Basis aller Model-Fehler. Der Fehlertext ist ein Schluessel; die Meldung ist
 * sein Text aus dem Bundle der Klasse (oder der Schluessel selbst, wenn es dort
 * keinen Text gibt).
 */
public class ModelException extends Exception {

	private final String error_text;

	public ModelException(String error_text, Throwable base_exception) {
		super(error_text, base_exception);
		this.error_text = error_text;
	}

	@Override
	public String getMessage() {
		// The bundle is read anew on every call; if no bundle by that name exists,
		// ResourceBundle.getBundle throws MissingResourceException.
		return getProperties(getPropertiesPath(), Locale.getDefault()).getProperty(error_text, error_text);
	}

	/**
	 * Kopiert die Eintraege des Bundles 'properties_file_name' in neue Properties.
	 */
	protected Properties getProperties(String properties_file_name, Locale locale) {
		Properties properties = new Properties();
		ResourceBundle resources = ResourceBundle.getBundle(properties_file_name, locale);
		for (Enumeration<String> keys = resources.getKeys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			properties.setProperty(key, resources.getString(key));
		}
		return properties;
	}

	protected String getPropertiesPath() {
		return "exceptions.ModelException";
	}
}
