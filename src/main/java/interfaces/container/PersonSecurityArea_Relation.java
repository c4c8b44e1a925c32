/*
 * Relation of a person to a security area, carrying the area's ID and name, the kind of rights and
 * a modified flag. Only the kind of rights can change after construction, through
 * set_kind_of_rights. The modified flag is fixed at construction, and that setter does not update
 * it.
 */
package interfaces.container;

/**
 * Beziehung einer Person zu einer AE mit ihrer Berechtigungsart.
 */
public class PersonSecurityArea_Relation {

	private final int id;
	private final int security_areas_id;
	private final String security_areas_name;
	private SecurityAreasKindOfRights kind_of_rights;
	private final boolean modified;

	public PersonSecurityArea_Relation(int id, int security_areas_id, String security_areas_name,
			SecurityAreasKindOfRights kind_of_rights, boolean modified) {
		this.id = id;
		this.security_areas_id = security_areas_id;
		this.security_areas_name = security_areas_name;
		this.kind_of_rights = kind_of_rights;
		this.modified = modified;
	}

	public int get_id() {
		return id;
	}

	public int get_security_areas_id() {
		return security_areas_id;
	}

	public SecurityAreasKindOfRights get_kind_of_rights() {
		return kind_of_rights;
	}

	public void set_kind_of_rights(SecurityAreasKindOfRights kind_of_rights) {
		this.kind_of_rights = kind_of_rights;
	}

	public String toString() {
		return "PersonSecurityArea_Relation[id=" + id + ", security_areas_id=" + security_areas_id
				+ ", security_areas_name=" + security_areas_name + ", kind_of_rights=" + kind_of_rights
				+ ", modified=" + modified + "]";
	}
}
