/*
 * Immutable pairing of a loadable medium with its week and block-day profile numbers, a permanent
 * flag and the kind of rights that apply in one lock. The medium is typed Object, so any value is
 * accepted; toString prints it through its own toString.
 */
package interfaces.container;

/**
 * Ladbares Medium (LoadableKey oder LoadableCode) mit seinen Profilen in einer
 * Sperre.
 */
public class LocksPermission {

	private final Object medium;
	private final int week_profile;
	private final int block_day_profile;
	private final boolean permanent;
	private final SecurityAreasKindOfRights kind_of_rights;

	public LocksPermission(Object medium, int week_profile, int block_day_profile, boolean permanent,
			SecurityAreasKindOfRights kind_of_rights) {
		this.medium = medium;
		this.week_profile = week_profile;
		this.block_day_profile = block_day_profile;
		this.permanent = permanent;
		this.kind_of_rights = kind_of_rights;
	}

	public String toString() {
		return "LocksPermission[medium=" + medium + ", week_profile=" + week_profile + ", block_day_profile="
				+ block_day_profile + ", permanent=" + permanent + ", kind_of_rights=" + kind_of_rights + "]";
	}
}
