/*
 * Immutable code with shared and deactivated flags, as loaded into a lock or area; its fields are
 * visible only through toString.
 */
package interfaces.container;

/**
 * Code, wie er in eine Sperre oder AE geladen wird.
 */
public class LoadableCode {

	private final String code;
	private final boolean shared;
	private final boolean deactivated;

	public LoadableCode(String code, boolean shared, boolean deactivated) {
		this.code = code;
		this.shared = shared;
		this.deactivated = deactivated;
	}

	public String toString() {
		return "LoadableCode[code=" + code + ", shared=" + shared + ", deactivated=" + deactivated + "]";
	}
}
