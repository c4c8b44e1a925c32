/*
 * Immutable permission of a person for one lock. The model uses lock_id to mark that lock as
 * modified whenever a permission is added or removed, uses id to delete the row, and inserts
 * is_permanent as the third value.
 */
package interfaces.container;

/**
 * Berechtigung einer Person fuer eine Sperre (Zeile in
 * Person_Schloss_Zuordnung).
 */
public class Person_Lock_Permission {

	private final int id;
	private final int lock_id;
	private final boolean permanent;

	public Person_Lock_Permission(int id, int lock_id, boolean permanent) {
		this.id = id;
		this.lock_id = lock_id;
		this.permanent = permanent;
	}

	public int get_id() {
		return id;
	}

	public int get_lock_id() {
		return lock_id;
	}

	public boolean is_permanent() {
		return permanent;
	}

	public String toString() {
		return "Person_Lock_Permission[id=" + id + ", lock_id=" + lock_id + ", permanent=" + permanent + "]";
	}
}
