/*
 * Tests persons, their keys and codes, area relations and lock permissions in the 1.1 model. Setup
 * writes seven persons, five keys and three codes, gives persons 1, 3, 4 and 6 keys 1 to 4 and
 * persons 2 and 5 codes 1 and 2, leaves person 7 without a medium, and puts lock 1 into area 1.
 * Tests build relations with relate, clear the change flags with reset_flags, call the model and
 * read the flags back with modified as "area lock".
 */
package norneVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import interfaces.container.Medium;
import interfaces.container.MediumType;
import interfaces.container.PersonSecurityArea_Relation;
import interfaces.container.Person_Lock_Permission;
import interfaces.container.SecurityAreasKindOfRights;
import java.util.ArrayList;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PersonsAndMediaTest {

	/**
	 * Start of key 1's toString: its byte columns print as hex, so an answer of 17 reads
	 * 0000000011.
	 */
	private static final String KEY_1 = "LoadableKey[internal_number=000001, random_number=0000000001, answer=0000000011";

	private TestModel model;

	@Before
	public void open() throws Exception {
		model = new TestModel();
		model.open_new_mandant("Test");
		String[] names = { "Roe", "Doe", "Poe", "Moe", "Loe", "Koe", "Noe" };
		for (int i = 1; i <= names.length; i++)
			model.sql("INSERT INTO Person VALUES(?, ?, 'X')", i, names[i - 1]);
		for (int i = 1; i <= 5; i++)
			model.sql("INSERT INTO Schluessel VALUES(?, 'K', 1, ?, ?, ?)", i, new byte[] { 0, 0, (byte) i },
					new byte[] { 0, 0, 0, 0, (byte) i }, new byte[] { 0, 0, 0, 0, (byte) (i * 17) });
		model.sql("INSERT INTO Code VALUES(1, '123456', true, null)");
		model.sql("INSERT INTO Code VALUES(2, '654321', true, null)");
		model.sql("INSERT INTO Code VALUES(3, '111111', false, null)");
		model.sql("INSERT INTO Person_Schluessel_Zuordnung VALUES(1, 1)");
		model.sql("INSERT INTO Person_Code_Zuordnung VALUES(2, 1)");
		model.sql("INSERT INTO Person_Schluessel_Zuordnung VALUES(3, 2)");
		model.sql("INSERT INTO Person_Schluessel_Zuordnung VALUES(4, 3)");
		model.sql("INSERT INTO Person_Code_Zuordnung VALUES(5, 2)");
		model.sql("INSERT INTO Person_Schluessel_Zuordnung VALUES(6, 4)");
		model.sql("INSERT INTO Schloss_Speicher VALUES(1024)");
		model.sql("INSERT INTO Schloss VALUES(1, '0001', 'Door', 1024, 0, true, false, false, false, false)");
		model.insert_security_area("Hall", false);
		model.insert_security_area("Cellar", false);
		model.add_lock_to_security_area(1, 1);
	}

	@After
	public void close() throws Exception {
		model.close_mandant();
	}

	private void relate(int person_id, int area_id, int kind) throws Exception {
		// Relation ID 0 and an empty third argument; kind is the number wrapped in
		// SecurityAreasKindOfRights.
		model.insert_person_security_area_relation(person_id, new PersonSecurityArea_Relation(0, area_id, "",
				new SecurityAreasKindOfRights(kind), false));
	}

	private PersonSecurityArea_Relation relation_of(int person_id) throws Exception {
		return (PersonSecurityArea_Relation) model.get_person_security_areas_relations(person_id).get(0);
	}

	private void reset_flags() throws Exception {
		// hat_Verknuepfungen is set to a known 5 so a later drop by one reads as 4.
		model.sql("UPDATE Auswerteeinheit SET datas_are_modified=false, hat_Verknuepfungen=5");
		model.sql("UPDATE Schloss SET datas_are_modified=false");
	}

	/** datas_are_modified of area 1 and of lock 1 */
	private String modified() throws Exception {
		return model.value("SELECT datas_are_modified FROM Auswerteeinheit WHERE ID=1") + " "
				+ model.value("SELECT datas_are_modified FROM Schloss WHERE ID=1");
	}

	@Test
	public void person_area_relations() throws Exception {
		relate(1, 1, 2);
		relate(2, 1, 1);
		assertEquals(2, model.get_security_area(1).get_relations());
		// Relations mark area 1 as modified but leave lock 1 untouched.
		assertEquals("true false", modified());

		PersonSecurityArea_Relation relation = relation_of(1);
		assertEquals(1, relation.get_security_areas_id());
		assertEquals(2, relation.get_kind_of_rights().get());
		relation.set_kind_of_rights(new SecurityAreasKindOfRights(3));
		model.update_person_security_area_relation(relation);
		assertEquals(3, relation_of(1).get_kind_of_rights().get());
		// Person 2 (Doe) comes before person 1 (Roe), matching an order by name.
		assertEquals("[2, 1]", model.get_persons_ids_for_security_area(1).toString());

		model.delete_person_security_area_relation(relation);
		assertEquals(1, model.get_security_area(1).get_relations());
		// Deleting the relation lowers the area's count by one and removes the person's only
		// relation.
		assertEquals(0, model.get_person_security_areas_relations(1).size());
	}

	@Test
	public void relations_for_area_leave_out_what_cannot_be_loaded() throws Exception {
		relate(1, 1, 2); // key: in
		relate(2, 1, 5); // 6-digit code: in
		relate(3, 1, 4); // a key can't hold 4
		relate(4, 1, 1); // deactivated key
		relate(5, 1, 1); // deleted code
		relate(6, 1, 1); // rejected by the caller
		model.key_set_deactivated(3, new Date());
		model.delete_code(2);
		// Read by TestModel's relation_is_usable, so the model drops the pair person 6, area 1.
		model.rejected_relation = new int[] { 6, 1 };
		ArrayList relations = model.get_relations_for_security_area(1);
		// Only person 1's key and person 2's code survive, the key listed first.
		assertEquals(2, relations.size());
		assertEquals("SecurityAreasRelation[medium=" + KEY_1
				+ ", deactivated=false], kind_of_rights=SecurityAreasKindOfRights[2]]", relations.get(0).toString());
		assertEquals("SecurityAreasRelation[medium=LoadableCode[code=123456, shared=false, deactivated=false],"
				+ " kind_of_rights=SecurityAreasKindOfRights[5]]", relations.get(1).toString());
	}

	@Test
	public void media_are_assigned_and_revoked() throws Exception {
		assertEquals("111111", model.get_code(3).get_code());
		relate(7, 1, 5);
		// Medium type 2 is used for key 5 here and type 4 for code 3 below, and get_persons_medium
		// reports the type back.
		model.assign_medium_to_person(new Medium(5, "K", new MediumType((byte) 2)), 7);
		assertEquals(0, relation_of(7).get_kind_of_rights().get()); // a key can't hold 5
		assertEquals(5, model.get_persons_medium(7).get_id());
		assertEquals(2, model.get_persons_medium(7).get_type().get());

		model.revoke_persons_medium(7);
		// After revoking, the person has no medium, so a code can be assigned in its place.
		assertNull(model.get_persons_medium(7));
		model.assign_medium_to_person(new Medium(3, "111111", new MediumType((byte) 4)), 7);
		assertEquals(4, model.get_persons_medium(7).get_type().get());
	}

	@Test
	public void deactivation_and_deletion_mark_areas_and_locks() throws Exception {
		relate(1, 1, 2);
		relate(2, 1, 5);
		// Person 1's permission on lock 1 is flagged true, person 2's false, which the toString in
		// permissions_for_lock shows as permanent.
		model.insert_person_lock_permission(1, new Person_Lock_Permission(0, 1, true));
		model.insert_person_lock_permission(2, new Person_Lock_Permission(0, 1, false));

		reset_flags();
		// Deactivating key 1 marks area 1 and lock 1 modified and records a
		// Person_Schluessel_Sperre row; passing null removes it again.
		model.key_set_deactivated(1, new Date());
		assertEquals("true true", modified());
		assertEquals(1, model.value("SELECT COUNT(*) FROM Person_Schluessel_Sperre WHERE Schluessel_ID=1"));
		model.key_set_deactivated(1, null);
		assertEquals(0, model.value("SELECT COUNT(*) FROM Person_Schluessel_Sperre"));

		reset_flags();
		model.code_set_deactivated(1, new Date());
		assertEquals("true true", modified());
		assertEquals(1, model.value("SELECT COUNT(*) FROM Person_Code_Sperre WHERE Code_ID=1"));

		reset_flags();
		model.delete_code(1);
		assertEquals("true true", modified());
		// delete_code keeps the row and fills Deleted_on instead.
		assertNotNull(model.value("SELECT Deleted_on FROM Code WHERE ID=1"));

		reset_flags();
		model.delete_person(1);
		assertEquals("true true", modified());
		// The count goes from the 5 set by reset_flags to 4, as person 1's relation goes with the
		// person.
		assertEquals(4, model.get_security_area(1).get_relations());
		assertEquals(0, model.value("SELECT COUNT(*) FROM Person WHERE ID=1"));
	}

	@Test
	public void permissions_for_lock() throws Exception {
		relate(1, 1, 2);
		model.insert_person_lock_permission(1, new Person_Lock_Permission(0, 1, true));
		model.insert_person_lock_permission(2, new Person_Lock_Permission(0, 1, false));
		// The ID of person 1's lock permission row, used to attach week profile 3 and block-day
		// profile 4 to it.
		int id = (Integer) model.value("SELECT ID FROM Person_Schloss_Zuordnung WHERE Person_ID=1");
		model.sql("INSERT INTO Person_Schloss_Wochenprofil VALUES(?, 3)", id);
		model.sql("INSERT INTO Person_Schloss_Sperrtagesprofil VALUES(?, 4)", id);
		String code = "LocksPermission[medium=LoadableCode[code=123456, shared=false, deactivated=false],"
				+ " week_profile=0, block_day_profile=0, permanent=false, kind_of_rights=SecurityAreasKindOfRights[0]]";
		// Key first, then code; person 1's key carries kind 2 from its area relation, while person
		// 2 has no relation here and its code shows kind 0.
		assertEquals("[LocksPermission[medium=" + KEY_1 + ", deactivated=false], week_profile=3, block_day_profile=4,"
				+ " permanent=true, kind_of_rights=SecurityAreasKindOfRights[2]], " + code + "]",
				model.get_permissions_for_lock(1).toString());

		model.key_set_deactivated(1, new Date());
		// Once deactivated, the key keeps its place but loses both profiles, shown as 0.
		assertEquals("[LocksPermission[medium=" + KEY_1 + ", deactivated=true], week_profile=0, block_day_profile=0,"
				+ " permanent=true, kind_of_rights=SecurityAreasKindOfRights[2]], " + code + "]",
				model.get_permissions_for_lock(1).toString());

		reset_flags();
		// Removes by the row ID read above; afterwards only the code's permission remains.
		model.delete_person_lock_permission(new Person_Lock_Permission(id, 1, true));
		assertEquals("[" + code + "]", model.get_permissions_for_lock(1).toString());
		assertEquals("true true", modified()); // the person's area relation loses the lock
	}
}
