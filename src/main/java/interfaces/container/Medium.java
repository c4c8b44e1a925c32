/*
 * Base medium with ID, name and type. Its toString starts with the runtime class name, so each
 * subclass that appends to it prints its own name first.
 */
package interfaces.container;

/**
 * Schluessel oder Code einer Person.
 */
public class Medium {

	private final int id;
	private final String name;
	private final MediumType type;

	public Medium(int id, String name, MediumType type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public int get_id() {
		return id;
	}

	public String get_name() {
		return name;
	}

	public MediumType get_type() {
		return type;
	}

	public String toString() {
		return getClass().getSimpleName() + "[id=" + id + ", name=" + name + ", type=" + type + "]";
	}
}
