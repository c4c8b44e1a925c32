/*
 * Gives the tests a 1.1 model with raw SQL access: sql runs one statement and commits it, value
 * reads one cell, and rejected_relation steers the relation_is_usable callback.
 */
package norneVo;

import interfaces.Controllable_1_1;

import java.sql.ResultSet;

/**
 * The 1.1 model as its caller uses it, with the test's own Controllable_1_1
 * handed in, and the handler reached for the test's own data.
 */
class TestModel extends HSQLDB_Local_Model_1_1 {

	/** relation (person_id, security_area_id) that relation_is_usable rejects */
	int[] rejected_relation = { 0, 0 };

	TestModel() throws Exception {
		set_controll(new Controllable_1_1() {
			public String getSKMProperty(String key, String default_value) {
				// Hands back the caller's default for every property key.
				return default_value;
			}

			public boolean relation_is_usable(int person_id, int security_area_id) {
				// Rejects only the exact pair; the default {0, 0} matches no ID the tests use.
				return person_id != rejected_relation[0] || security_area_id != rejected_relation[1];
			}
		});
	}

	void sql(String statement, Object... values) throws Exception {
		dbloha.update(statement, values);
		dbloha.update("COMMIT");
	}

	/** first column of the first row */
	Object value(String query, Object... values) throws Exception {
		ResultSet rs = dbloha.query(query, values);
		// Gives null when the query returns no row.
		return rs.next() ? rs.getObject(1) : null;
	}
}
