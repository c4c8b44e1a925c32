/*
 * Kind of rights as an int, plus a static check of whether a medium may hold a given kind.
 */
package interfaces.container;

/**
 * Berechtigungsart einer Person in einer AE (Tabelle
 * AlarmAnlagen_BerechtigungsArt, 0 bis 5).
 * <p>
 * Regel: 0 (keine Rechte) passt zu jedem Medium; ein Schluessel kann 0 bis 3
 * haben, ein Code 0 bis 5, aber nur ein 6-stelliger Code.
 */
public class SecurityAreasKindOfRights {

	private final int kind;

	public SecurityAreasKindOfRights(int kind) {
		this.kind = kind;
	}

	public int get() {
		return kind;
	}

	/**
	 * Kind 0 passes before any type check, even for a null medium. A key with kind 3 gives true
	 * and with kind 4 false; code 123456 with kind 5 gives true, code 12345 with kind 1 false, and
	 * any other medium false.
	 */
	public static boolean medium_can_have_rigts(AccessMedium medium, int kind) {
		if (kind == 0)
			return true;
		if (medium instanceof AccessKey)
			return kind > 0 && kind <= 3;
		if (medium instanceof AccessCode)
			return kind > 0 && kind <= 5 && ((AccessCode) medium).get_code().matches("[0-9]{6}");
		return false;
	}

	public String toString() {
		return "SecurityAreasKindOfRights[" + kind + "]";
	}
}
