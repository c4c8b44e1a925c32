/*
 * Immutable result of a precondition check: a numeric answer read through get_answer, and a detail
 * object that only shows up in toString.
 */
package interfaces.container;

/**
 * Antwort einer Vorbedingungspruefung: 0 frei, 7000 Name schon vergeben.
 */
public class AnswerToCheckPrecondition_1_1 {

	private final int answer;
	private final Object detail;

	public AnswerToCheckPrecondition_1_1(int answer, Object detail) {
		this.answer = answer;
		this.detail = detail;
	}

	public int get_answer() {
		return answer;
	}

	public String toString() {
		return "AnswerToCheckPrecondition_1_1[answer=" + answer + ", detail=" + detail + "]";
	}
}
