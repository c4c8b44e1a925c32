/*
 * Tests the 1.1 model's locks, master keys and security areas on a fresh mandant. Setup writes
 * three keys, of which 1 and 2 are master keys, three locks in storage 1024, their master-key
 * links and the areas Hall and Cellar, which the tests address as areas 1 and 2. Results are read
 * through the model's getters or, where none exists, through TestModel.value on the tables.
 */
package norneVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import interfaces.container.Lock;
import interfaces.container.MasterKey;
import interfaces.container.SecurityAreaNumber;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LocksAndMasterKeysTest {

	private TestModel model;

	@Before
	public void open() throws Exception {
		model = new TestModel();
		model.open_new_mandant("Test");
		model.sql("INSERT INTO Schluessel VALUES(1, 'Zeta', 1, '000001', '0000000001', '0000000011')");
		model.sql("INSERT INTO Schluessel VALUES(2, 'Alpha', 2, '000002', '0000000002', '0000000022')");
		model.sql("INSERT INTO Schluessel VALUES(3, 'User key', 1, '000003', '0000000003', '0000000033')");
		model.sql("INSERT INTO ProgrammierSchluessel VALUES(1)");
		model.sql("INSERT INTO ProgrammierSchluessel VALUES(2)");
		model.sql("INSERT INTO Schloss_Speicher VALUES(1024)");
		model.sql("INSERT INTO Schloss VALUES(1, '0003', 'Door A', 1024, 0, true, false, false, false, false)");
		model.sql("INSERT INTO Schloss VALUES(2, '0001', 'Door B', 1024, 0, true, false, false, false, false)");
		model.sql("INSERT INTO Schloss VALUES(3, '8000', 'Gate', 1024, 0, false, false, true, false, false)");
		// Read with the later assertions on lock number 8000, these rows tie locks 1 and 2 to
		// master key 2 and lock 3 to master key 1, so master key 1 holds the fewest locks.
		model.sql("INSERT INTO ProgrammierSchluessel_Schloss VALUES(1, 2)");
		model.sql("INSERT INTO ProgrammierSchluessel_Schloss VALUES(2, 2)");
		model.sql("INSERT INTO ProgrammierSchluessel_Schloss VALUES(3, 1)");
		model.insert_security_area("Hall", false);
		model.insert_security_area("Cellar", false);
	}

	@After
	public void close() throws Exception {
		model.close_mandant();
	}

	/**
	 * Takes a raw list of Lock or MasterKey objects and joins their IDs, each followed by a space;
	 * an empty list gives "".
	 */
	private String ids(ArrayList list) {
		String ids = "";
		for (Object o : list)
			ids += (o instanceof Lock ? ((Lock) o).get_id() : ((MasterKey) o).get_id()) + " ";
		return ids;
	}

	private String area(int id) throws Exception {
		return model.get_security_area(id).toString();
	}

	@Test
	public void areas_and_their_locks() throws Exception {
		assertFalse(model.security_area_have_EL_ELT(1));
		model.set_security_area_have_EL_ELT(1, true);
		assertTrue(model.security_area_have_EL_ELT(1));
		try {
			// No area has ID 0, and the model throws instead of answering false.
			model.security_area_have_EL_ELT(0);
			fail();
		} catch (HSQLDB_Local_Model_Exception_1_1 e) {
		}

		assertEquals(32, model.get_max_amount_locks_and_security_areas());
		assertEquals("1 2 ", ids(model.get_locks_with_EMA(false)));
		model.add_lock_to_security_area(1, 1);
		assertEquals("1 ", ids(model.get_locks_for_security_area(1)));
		// With lock 1 now in area 1, only lock 2 is left in the list for true.
		assertEquals("2 ", ids(model.get_locks_with_EMA(true)));
		// each lock of an area takes the lowest number still free in the area
		model.add_lock_to_security_area(1, 2);
		assertEquals(2, model.value("SELECT Schloss_AE_Nr FROM Schloss_AE_Zuordnung WHERE Schloss_ID=2"));
		model.sub_lock_from_security_area(2);
		model.sub_lock_from_security_area(1);
		assertEquals("", ids(model.get_locks_for_security_area(1)));
		// Removing both locks restores the list to what it held before either was added.
		assertEquals("1 2 ", ids(model.get_locks_with_EMA(true)));
	}

	@Test
	public void master_keys_and_area_numbers() throws Exception {
		// Argument 1 lists master key 2 before 1, while 2 and 40 list them in ID order; key 3
		// never appears since it has no ProgrammierSchluessel row.
		assertEquals("2 1 ", ids(model.get_list_of_master_keys((byte) 1)));
		assertEquals("1 2 ", ids(model.get_list_of_master_keys((byte) 2)));
		assertEquals("1 2 ", ids(model.get_list_of_master_keys((byte) 40)));

		// both areas go to the master key with the fewest locks
		model.auto_bind_masterkeys_to_security_areas();
		assertEquals(1, model.get_security_area(2).get_prog_key_id());
		// Both areas are now bound to master key 1 and neither has an area number yet.
		assertEquals(2, model.get_numberless_security_areas_for_master(1).length);

		model.set_security_area_nr(1, new SecurityAreaNumber(new byte[] { 0, 5 }));
		assertEquals(2, model.get_numberless_security_areas_for_master(1)[0].get_ID());
		// The used numbers for master key 1 are area 1's new number 0005 and lock 3's number 8000.
		assertEquals("[0005, 8000]", model.get_used_lock_and_sa_nrs_for_master(1).toString());
		// The 15 bytes are area number 0005 followed by master key 1's three values from setup, 3,
		// 5 and 5 bytes long; area number 0006 matches no area and gives -1.
		assertEquals(1, model.get_security_areas_id(new byte[] { 0, 5, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0x11 }));
		assertEquals(-1, model.get_security_areas_id(new byte[] { 0, 6, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0x11 }));

		// an area without master key, and no master key to bind it to
		model.insert_security_area("Attic", false);
		model.sql("DELETE FROM ProgrammierSchluessel");
		try {
			model.auto_bind_masterkeys_to_security_areas();
			fail();
		} catch (HSQLDB_Local_Model_Exception_1_1 e) {
		}
	}

	@Test
	public void load_flags_of_areas() throws Exception {
		model.sql("UPDATE Auswerteeinheit SET datas_are_modified=true");
		model.set_security_areas_data_is_loaded(1);
		model.set_security_area_is_initialised(1);
		assertTrue(area(1), area(1).endsWith("initialized=true, datas_are_modified=true, datas_are_loaded=true]"));
		// Receiving data clears the modified and loaded flags but keeps initialized.
		model.set_security_area_have_data_recived(1);
		assertTrue(area(1), area(1).endsWith("initialized=true, datas_are_modified=false, datas_are_loaded=false]"));
	}

	@Test
	public void delete_master_and_user_key() throws Exception {
		model.auto_bind_masterkeys_to_security_areas();
		model.set_security_area_is_initialised(1);
		model.delete_key(1);
		// Deleting master key 1 resets its lock 3 from 8000 to 0000 and unbinds area 1, which
		// becomes uninitialised and modified.
		assertEquals(1, model.value("SELECT COUNT(*) FROM Schloss WHERE ID=3 AND Nummer='0000'"));
		assertTrue(area(1), area(1).endsWith("prog_key_id=0, multirow=false, initialized=false, datas_are_modified=true, datas_are_loaded=false]"));

		model.sql("INSERT INTO Person VALUES(1, 'Doe', 'Jane')");
		model.sql("INSERT INTO Person_Schluessel_Zuordnung VALUES(1, 3)");
		model.sql("INSERT INTO Alarm_Anlagen_Berechtigung VALUES(null, 1, 2, 1)");
		// Key 3 is a user key held by person 1, who also has a permission row naming area 2;
		// deleting it removes the key and marks area 2 modified.
		model.delete_key(3);
		assertEquals(0, model.value("SELECT COUNT(*) FROM Schluessel WHERE ID=3"));
		assertTrue(area(2), area(2).endsWith("datas_are_modified=true, datas_are_loaded=false]"));
	}
}
