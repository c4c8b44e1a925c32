/*
 * Contract for objects that hand out a code string through get_code.
 */
package interfaces;

/**
 * Ein Code, wie ihn get_code liefert.
 */
public interface Codeable {

	String get_code();
}
