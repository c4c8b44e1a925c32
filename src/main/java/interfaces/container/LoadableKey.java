/*
 * Immutable key record, as loaded into a lock or area, made of three byte arrays and a deactivated
 * flag. The arrays are stored as passed, and toString shows them as uppercase hex through
 * LockNumber.hex, with null printed as null.
 */
package interfaces.container;

/**
 * Schluessel, wie er in eine Sperre oder AE geladen wird.
 */
public class LoadableKey {

	private final byte[] internal_number;
	private final byte[] random_number;
	private final byte[] answer;
	private final boolean deactivated;

	public LoadableKey(byte[] internal_number, byte[] random_number, byte[] answer, boolean deactivated) {
		this.internal_number = internal_number;
		this.random_number = random_number;
		this.answer = answer;
		this.deactivated = deactivated;
	}

	public String toString() {
		return "LoadableKey[internal_number=" + LockNumber.hex(internal_number) + ", random_number="
				+ LockNumber.hex(random_number) + ", answer=" + LockNumber.hex(answer) + ", deactivated="
				+ deactivated + "]";
	}
}
