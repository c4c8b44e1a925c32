/*
 * Read-only snapshot of one lock row, filled by the model's queries. It holds the lock number as
 * raw bytes, counts for memory, relations and profiles, and several state flags. Only the ID has a
 * getter; every other field is visible through toString, which prints the number as uppercase hex.
 */
package interfaces.container;

/**
 * Sperre (Schloss).
 */
public class Lock {

	private final int id;
	private final byte[] number;
	private final String name;
	private final int memory_size;
	private final int relations;
	/**
	 * In handle_multiple_lockadress_usage this is true only when a Schloesser_mit_ZF row with a
	 * positive ID matches. Without one, the LEFT JOIN yields NULL, which getInt reads as 0, so the
	 * flag is false.
	 */
	private final boolean have_time_zones;
	private final int week_profiles;
	private final int block_day_profiles;
	private final boolean is_EMA_compatible;
	/**
	 * There it is the smallest Schluessel_ID in ProgrammierSchluessel_Schloss for this lock, or 0
	 * when none exists.
	 */
	private final int prog_key_id;
	private final boolean multirow;
	private final boolean initialized;
	private final boolean datas_are_modified;
	private final boolean datas_are_loaded;

	public Lock(int id, byte[] number, String name, int memory_size, int relations, boolean have_time_zones,
			int week_profiles, int block_day_profiles, boolean is_EMA_compatible, int prog_key_id,
			boolean multirow, boolean initialized, boolean datas_are_modified, boolean datas_are_loaded) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.memory_size = memory_size;
		this.relations = relations;
		this.have_time_zones = have_time_zones;
		this.week_profiles = week_profiles;
		this.block_day_profiles = block_day_profiles;
		this.is_EMA_compatible = is_EMA_compatible;
		this.prog_key_id = prog_key_id;
		this.multirow = multirow;
		this.initialized = initialized;
		this.datas_are_modified = datas_are_modified;
		this.datas_are_loaded = datas_are_loaded;
	}

	public int get_id() {
		return id;
	}

	public String toString() {
		return "Lock[id=" + id + ", number=" + LockNumber.hex(number) + ", name=" + name + ", memory_size="
				+ memory_size + ", relations=" + relations + ", have_time_zones=" + have_time_zones
				+ ", week_profiles=" + week_profiles + ", block_day_profiles=" + block_day_profiles
				+ ", is_EMA_compatible=" + is_EMA_compatible + ", prog_key_id=" + prog_key_id + ", multirow="
				+ multirow + ", initialized=" + initialized + ", datas_are_modified=" + datas_are_modified
				+ ", datas_are_loaded=" + datas_are_loaded + "]";
	}
}
