/*
 * Security area number with exactly the ordering and hex output of LockNumber.
 */
package interfaces.container;

/**
 * Nummer einer AE; Sperren- und AE-Nummern teilen sich einen Bereich je
 * Masterschluessel.
 */
public class SecurityAreaNumber extends LockNumber {

	public SecurityAreaNumber(byte[] number) {
		super(number);
	}
}
