/*
 * Drives the library from the caller's side. A stub controller is handed to a model, and a new
 * mandant gets two security areas. One area is renamed, a name check is printed, and the mandant
 * is saved to a temp file with a file password and closed. A second model then opens the file
 * twice, printing the result codes, before the file is removed.
 */
import interfaces.Controllable_1_1;
import interfaces.container.SecurityArea;

import java.io.File;

import norneVo.HSQLDB_Local_Model_1_1;

/**
 * Plays the library's caller: hands itself in as the Controllable_1_1, makes a
 * mandant with security areas, saves it and opens it again.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Stub controller: every setting lookup answers with its default, and every person-to-area
		// relation counts as usable.
		Controllable_1_1 controller = new Controllable_1_1() {
			public String getSKMProperty(String key, String default_value) {
				return default_value;
			}

			public boolean relation_is_usable(int person_id, int security_area_id) {
				return true;
			}
		};

		HSQLDB_Local_Model_1_1 model = new HSQLDB_Local_Model_1_1();
		model.set_controll(controller);
		model.open_new_mandant("Example");
		model.insert_security_area("Hall", false);
		model.insert_security_area("Cellar", true);
		System.out.println("security areas: " + model.mandant_have_security_areas());
		// Index 1 is the second element of the returned list; the cast assumes that element is a
		// SecurityArea.
		int hall = ((SecurityArea) model.get_list_of_security_areas().get(1)).get_ID();
		model.rename_security_area(hall, "Entrance");
		System.out.println("renamed area " + hall + ": " + model.get_security_area(hall).get_name());
		System.out.println("name 'Cellar' check: "
				+ model.check_new_security_area_name_precondition("Cellar").get_answer());

		File file = File.createTempFile("example", ".skm");
		model.save_mandant(file, "secret");
		System.out.println("saved to " + file);
		model.close_mandant();

		HSQLDB_Local_Model_1_1 reopened = new HSQLDB_Local_Model_1_1();
		reopened.set_controll(controller);
		// The second model gets the same controller; its first open passes null as the file
		// password, the second passes the one used when saving.
		System.out.println("open without file password: " + reopened.open_mandant(file, "sa", "", null));
		System.out.println("open with file password: " + reopened.open_mandant(file, "sa", "", "secret"));
		for (Object area : reopened.get_list_of_security_areas())
			System.out.println("  " + area);
		reopened.close_mandant();
		file.delete();
	}
}
