/*
 * Tests writing, renaming, reading and deleting security areas in the 1.1 model, the name check
 * for new areas, and the mapping of error keys to message texts. Each test starts on a new, empty
 * mandant that is closed afterwards.
 */
package norneVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import interfaces.container.SecurityArea;
import java.util.ArrayList;
import model_with_HSQLDB.HSQLDB_Local_Model_Exception;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SecurityAreasTest {

	private TestModel model;

	@Before
	public void open() throws Exception {
		model = new TestModel();
		model.open_new_mandant("Test");
	}

	@After
	public void close() throws Exception {
		model.close_mandant();
	}

	@Test
	public void areas_are_written_and_read_back() throws Exception {
		model.insert_security_area("Hall", false);
		model.insert_security_area("Cellar", true);
		ArrayList areas = model.get_list_of_security_areas();
		assertEquals(2, model.mandant_have_security_areas());
		// The list comes back sorted by name, so Cellar, inserted second, is first and Hall is at
		// index 1.
		assertEquals("Cellar", ((SecurityArea) areas.get(0)).get_name());
		int hall = ((SecurityArea) areas.get(1)).get_ID();

		model.rename_security_area(hall, "Attic");
		// Renamed to Attic, the former Hall now sorts before Cellar.
		assertEquals("Attic", ((SecurityArea) model.get_list_of_security_areas().get(0)).get_name());

		// relation count and master key each in its place
		model.sql("INSERT INTO Schluessel VALUES(7, 'Master', 1, '000001', '0000000001', '0000000002')");
		model.sql("INSERT INTO ProgrammierSchluessel VALUES(7)");
		// Makes key 7 a master key and binds it to Hall through ProgrammierSchluessel_AE.
		model.sql("INSERT INTO ProgrammierSchluessel_AE VALUES(?, 7, NULL)", hall);
		model.sql("UPDATE Auswerteeinheit SET hat_Verknuepfungen=3 WHERE ID=?", hall);
		SecurityArea area = model.get_security_area(hall);
		assertEquals(3, area.get_relations());
		assertEquals(7, area.get_prog_key_id());
		// A single area read by ID has the same toString as the list entry, relation count and
		// master key included.
		assertEquals(area.toString(), model.get_list_of_security_areas().get(0).toString());

		model.delete_security_area(hall);
		assertEquals(1, model.mandant_have_security_areas());
		// After deletion the count drops to 1 and reading the ID gives null, not an exception.
		assertNull(model.get_security_area(hall));
	}

	@Test
	public void new_name_precondition() throws Exception {
		model.insert_security_area("Hall", false);
		// 7000 answers a name already in use, 0 a free one; an empty name throws.
		assertEquals(7000, model.check_new_security_area_name_precondition("Hall").get_answer());
		assertEquals(0, model.check_new_security_area_name_precondition("Cellar").get_answer());
		try {
			model.check_new_security_area_name_precondition("");
			fail();
		} catch (HSQLDB_Local_Model_Exception_1_1 e) {
			assertEquals("Problem while checking the new security area's name.", e.getMessage());
		}
	}

	@Test
	public void error_texts_come_from_the_bundles() {
		assertEquals("Problem while renaming the security area.", new HSQLDB_Local_Model_Exception_1_1(
				HSQLDB_Local_Model_Exception_1_1.PROBLEM_BY_RENAME_SECURITY_AREA, null).getMessage());
		assertEquals("Problem while opening the mandant.",
				new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", null).getMessage());
		assertEquals("Problem while opening the mandant.",
				new HSQLDB_Local_Model_Exception("problem_by_open_mandant", null).getMessage());
		// A key missing from the bundle comes back unchanged as the message.
		assertEquals("unknown_key", new HSQLDB_Local_Model_Exception_1_1("unknown_key", null).getMessage());
	}
}
