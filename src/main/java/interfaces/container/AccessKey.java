/*
 * Access medium for a key that keeps three byte arrays beside the shared owner and date fields.
 * The arrays are stored as passed, and toString prints each one as uppercase hex through
 * LockNumber.hex, or as null.
 */
package interfaces.container;

import java.util.Date;

/**
 * Schluessel: interne Nummer (3 Bytes), Zufallszahl und Antwort (je 5 Bytes).
 */
public class AccessKey extends AccessMedium {

	private final byte[] internal_number;
	private final byte[] random_number;
	private final byte[] answer;

	public AccessKey(int id, String name, MediumType type, byte[] internal_number, byte[] random_number,
			byte[] answer, String owner, Date deactivated_on, Date deleted_on) {
		super(id, name, type, owner, deactivated_on, deleted_on);
		this.internal_number = internal_number;
		this.random_number = random_number;
		this.answer = answer;
	}

	public String toString() {
		return super.toString() + "[internal_number=" + LockNumber.hex(internal_number) + ", random_number="
				+ LockNumber.hex(random_number) + ", answer=" + LockNumber.hex(answer) + "]";
	}
}
