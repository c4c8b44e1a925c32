/*
 * Access medium for a code that is always created with medium type 4; it adds the code string and
 * a visibility flag to the shared owner and date fields.
 */
package interfaces.container;

import java.util.Date;

/**
 * Code (Medientyp 4).
 */
public class AccessCode extends AccessMedium {

	private final String code;
	private final boolean visible;

	public AccessCode(int id, String name, String code, boolean visible, String owner, Date deactivated_on,
			Date deleted_on) {
		super(id, name, new MediumType((byte) 4), owner, deactivated_on, deleted_on);
		this.code = code;
		this.visible = visible;
	}

	public String get_code() {
		return code;
	}

	public String toString() {
		return super.toString() + "[code=" + code + ", visible=" + visible + "]";
	}
}
