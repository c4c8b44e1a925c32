/*
 * Lock number held as bytes. It sorts by unsigned byte value, with the shorter array first when
 * the common prefix is equal, and hex, also used by other container classes, prints it.
 */
package interfaces.container;

/**
 * Nummer einer Sperre (2 Bytes), sortiert nach ihren Bytes (ohne Vorzeichen).
 */
public class LockNumber implements Comparable<LockNumber> {

	private final byte[] number;

	public LockNumber(byte[] number) {
		this.number = number;
	}

	public int compareTo(LockNumber other) {
		for (int i = 0; i < Math.min(number.length, other.number.length); i++) {
			// The 0xFF mask makes bytes compare as 0 to 255: 0x80 against 0x7F gives 128 - 127 =
			// 1, whereas signed bytes would sort 0x80 first.
			int difference = (number[i] & 0xFF) - (other.number[i] & 0xFF);
			if (difference != 0)
				return difference;
		}
		return number.length - other.number.length;
	}

	/**
	 * Hex-Ziffern der Nummer, wie sie im SQL steht (z.B. '0001').
	 */
	public String toString() {
		return hex(number);
	}

	static String hex(byte[] bytes) {
		if (bytes == null)
			return "null";
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02X", b & 0xFF));
		return hex.toString();
	}
}
