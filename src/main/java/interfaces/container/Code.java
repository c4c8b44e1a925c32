/*
 * Immutable code string with a visibility flag; it implements Codeable, so callers read the code
 * through get_code.
 */
package interfaces.container;

import interfaces.Codeable;

/**
 * Code, wie er in der Tabelle Code steht.
 */
public class Code implements Codeable {

	private final String code;
	private final boolean visible;

	public Code(String code, boolean visible) {
		this.code = code;
		this.visible = visible;
	}

	public String get_code() {
		return code;
	}

	public String toString() {
		return "Code[code=" + code + ", visible=" + visible + "]";
	}
}
