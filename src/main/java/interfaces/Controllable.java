package interfaces;

/**
 * Der Aufrufer des Models (Controller); er reicht sich dem Model mit
 * set_controll herein.
 */
public interface Controllable {

	/**
	 * Einstellung 'key' des Programms, sonst 'default_value'.
	 */
	String getSKMProperty(String key, String default_value);
}
