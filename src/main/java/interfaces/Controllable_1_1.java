package interfaces;

/**
 * Controller fuer Models ab Version 1.1 (Auswerteeinheiten).
 */
public interface Controllable_1_1 extends Controllable {

	/**
	 * Ob die Beziehung der Person zur AE genutzt werden kann.
	 */
	boolean relation_is_usable(int person_id, int security_area_id);
}
