/*
 * Master key as a Medium with three byte arrays, the count of locks and areas assigned to it, and
 * an optional deactivation date. It extends Medium directly rather than AccessMedium, so it has no
 * owner or deletion date, and SecurityAreasKindOfRights.medium_can_have_rigts cannot take it. The
 * arrays are stored as passed and printed as uppercase hex.
 */
package interfaces.container;

import java.util.Date;

/**
 * Masterschluessel (Programmierschluessel) mit der Anzahl der ihm zugeordneten
 * Sperren und AEs.
 */
public class MasterKey extends Medium {

	private final byte[] internal_number;
	private final byte[] random_number;
	private final byte[] answer;
	private final int assigned_locks_and_areas;
	private final Date deactivated_on;

	public MasterKey(int id, String name, MediumType type, byte[] internal_number, byte[] random_number,
			byte[] answer, int assigned_locks_and_areas, Date deactivated_on) {
		super(id, name, type);
		this.internal_number = internal_number;
		this.random_number = random_number;
		this.answer = answer;
		this.assigned_locks_and_areas = assigned_locks_and_areas;
		this.deactivated_on = deactivated_on;
	}

	public String toString() {
		return super.toString() + "[internal_number=" + LockNumber.hex(internal_number) + ", random_number="
				+ LockNumber.hex(random_number) + ", answer=" + LockNumber.hex(answer)
				+ ", assigned_locks_and_areas=" + assigned_locks_and_areas + ", deactivated_on=" + deactivated_on
				+ "]";
	}
}
