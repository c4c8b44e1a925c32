/*
 * A ModelException that turns its error_text key into a message text from the bundle named below,
 * keeping the causing exception.
 */
package model_with_HSQLDB;

import exceptions.ModelException;

/**
 * Fehler des lokalen HSQLDB-Models; Texte aus
 * model_with_HSQLDB/HSQLDB_Local_Model_Exception.properties.
 */
public class HSQLDB_Local_Model_Exception extends ModelException {

	public HSQLDB_Local_Model_Exception(String error_text, Throwable base_exception) {
		super(error_text, base_exception);
	}

	@Override
	protected String getPropertiesPath() {
		return "model_with_HSQLDB.HSQLDB_Local_Model_Exception";
	}
}
