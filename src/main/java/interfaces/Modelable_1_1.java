package interfaces;

/**
 * Typ des Models der Version 1.1 fuer seinen Aufrufer.
 */
public interface Modelable_1_1 {
}
