/*
 * Abstract medium that adds an owner and optional deactivation and deletion dates to the ID, name
 * and type of Medium. Its toString appends these to the Medium text, so subclasses extend one
 * chain.
 */
package interfaces.container;

import java.util.Date;

/**
 * Medium, mit dem eine Person Zugang hat (Schluessel oder Code).
 */
public abstract class AccessMedium extends Medium {

	private final String owner;
	private final Date deactivated_on;
	private final Date deleted_on;

	public AccessMedium(int id, String name, MediumType type, String owner, Date deactivated_on, Date deleted_on) {
		super(id, name, type);
		this.owner = owner;
		this.deactivated_on = deactivated_on;
		this.deleted_on = deleted_on;
	}

	public String toString() {
		return super.toString() + "[owner=" + owner + ", deactivated_on=" + deactivated_on + ", deleted_on="
				+ deleted_on + "]";
	}
}
