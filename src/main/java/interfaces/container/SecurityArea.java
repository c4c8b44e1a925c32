/*
 * Read-only snapshot of one security area: raw number bytes, name, flags and counts. Getters exist
 * only for the ID, name, relation count and programming key ID. The other fields appear only in
 * toString, where the number is printed as uppercase hex or as null.
 */
package interfaces.container;

/**
 * Auswerteeinheit (AE).
 */
public class SecurityArea {

	private final int id;
	private final byte[] number;
	private final String name;
	private final boolean have_EL_ELT;
	private final int relations;
	private final int prog_key_id;
	private final boolean multirow;
	private final boolean initialized;
	private final boolean datas_are_modified;
	private final boolean datas_are_loaded;

	public SecurityArea(int id, byte[] number, String name, boolean have_EL_ELT, int relations, int prog_key_id,
			boolean multirow, boolean initialized, boolean datas_are_modified, boolean datas_are_loaded) {
		this.id = id;
		// The array is stored as passed, so later changes the caller makes to it show up here.
		this.number = number;
		this.name = name;
		this.have_EL_ELT = have_EL_ELT;
		this.relations = relations;
		this.prog_key_id = prog_key_id;
		this.multirow = multirow;
		this.initialized = initialized;
		this.datas_are_modified = datas_are_modified;
		this.datas_are_loaded = datas_are_loaded;
	}

	/**
	 * This getter is spelled get_ID, unlike get_id on Lock and Medium.
	 */
	public int get_ID() {
		return id;
	}

	public String get_name() {
		return name;
	}

	public int get_relations() {
		return relations;
	}

	public int get_prog_key_id() {
		return prog_key_id;
	}

	public String toString() {
		return "SecurityArea[id=" + id + ", number=" + LockNumber.hex(number) + ", name=" + name + ", have_EL_ELT="
				+ have_EL_ELT + ", relations=" + relations + ", prog_key_id=" + prog_key_id + ", multirow=" + multirow
				+ ", initialized=" + initialized + ", datas_are_modified=" + datas_are_modified
				+ ", datas_are_loaded=" + datas_are_loaded + "]";
	}
}
