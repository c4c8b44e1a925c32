/*
 * Wraps the medium type byte; get returns it unchanged, and no range is checked.
 */
package interfaces.container;

/**
 * Art eines Mediums: 0 unbekannt, 2 und 3 Schluessel, 4 Code.
 */
public class MediumType {

	private final byte type;

	public MediumType(byte type) {
		this.type = type;
	}

	public byte get() {
		return type;
	}

	public String toString() {
		return "MediumType[" + type + "]";
	}
}
