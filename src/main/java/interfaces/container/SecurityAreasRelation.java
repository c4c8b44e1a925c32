/*
 * Immutable pairing of a loadable medium, typed Object and therefore unchecked, with its kind of
 * rights in one security area; both are visible only through toString.
 */
package interfaces.container;

/**
 * Ladbares Medium (LoadableKey oder LoadableCode) mit seiner Berechtigungsart
 * in einer AE.
 */
public class SecurityAreasRelation {

	private final Object medium;
	private final SecurityAreasKindOfRights kind_of_rights;

	public SecurityAreasRelation(Object medium, SecurityAreasKindOfRights kind_of_rights) {
		this.medium = medium;
		this.kind_of_rights = kind_of_rights;
	}

	public String toString() {
		return "SecurityAreasRelation[medium=" + medium + ", kind_of_rights=" + kind_of_rights + "]";
	}
}
