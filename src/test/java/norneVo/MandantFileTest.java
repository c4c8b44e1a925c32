/*
 * Tests saving a mandant to a file and opening it in a second model. Setup saves two areas with
 * file password "secret" and creates reader, an unopened TestModel, which each test uses on that
 * file, a changed copy or a foreign file. Header changes go through rewrite_header, which renews
 * the stored SHA-1 digest, so only the version checks react to them.
 */
package norneVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import exceptions.ModelException;
import interfaces.container.Lock;
import interfaces.container.SecurityArea;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import model_with_HSQLDB.HSQLDB_Local_Model;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MandantFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TestModel model;
	private TestModel reader;
	private File file;

	@Before
	public void save() throws Exception {
		model = new TestModel();
		model.open_new_mandant("Test");
		model.insert_security_area("Hall", false);
		model.insert_security_area("Cellar", false);
		file = folder.newFile("test.skm");
		model.save_mandant(file, "secret");
		reader = new TestModel();
	}

	@After
	public void close() throws Exception {
		model.close_mandant();
		reader.close_mandant();
	}

	/**
	 * Joins the names of reader's areas; Cellar before Hall shows they come back sorted by name,
	 * not in insert order.
	 */
	private String names() throws Exception {
		String names = "";
		for (Object area : reader.get_list_of_security_areas())
			names += ((SecurityArea) area).get_name() + " ";
		return names;
	}

	@Test
	public void saved_mandant_opens_again() throws Exception {
		model.close_mandant();
		assertEquals(0, reader.open_mandant(file, "sa", "", "secret"));
		assertEquals("Cellar Hall ", names());
	}

	@Test
	public void return_codes_of_open() throws Exception {
		// Return codes: 2 for no file password although the file has one, 3 for a wrong file
		// password, 1 when the third argument is wrong.
		assertEquals(2, reader.open_mandant(file, "sa", "", null));
		assertEquals(3, reader.open_mandant(file, "sa", "", "wrong"));
		assertEquals(1, reader.open_mandant(file, "sa", "wrong", "secret"));
	}

	@Test
	public void foreign_and_changed_files_are_refused() throws Exception {
		File foreign = folder.newFile("foreign.skm");
		// Text beginning with PK, as a ZIP archive does, but holding no mandant.
		Files.write(foreign.toPath(), "PK this is no mandant".getBytes());
		assert_refused(foreign, "file_isnt_skm_mandant");

		byte[] data = Files.readAllBytes(file.toPath());
		// One flipped bit, left without a renewed digest, makes the file count as corrupt rather
		// than foreign.
		data[data.length - 5] ^= 1;
		Files.write(file.toPath(), data);
		assert_refused(file, "mandantfile_is_corrupt");
	}

	private void assert_refused(File f, String key) throws Exception {
		try {
			reader.open_mandant(f, "sa", "", "secret");
			fail();
		} catch (HSQLDB_Local_Model_Exception_1_1 e) {
			// Builds the expected text from the same key, so the test follows the bundle instead
			// of fixing the wording.
			assertEquals(new HSQLDB_Local_Model_Exception_1_1(key, null).getMessage(), e.getMessage());
		}
	}

	@Test
	public void mandant_without_file_password_opens_with_none() throws Exception {
		// Overwrites the setup file without a file password; it then opens with null as file
		// password.
		model.save_mandant(file, null);
		assertEquals(0, reader.open_mandant(file, "sa", "", null));
		assertEquals("Cellar Hall ", names());
	}

	@Test
	public void mandant_1_0_is_imported() throws Exception {
		// An anonymous subclass whose initializer builds a mandant from the 1.0 schema script,
		// adds two master keys and two locks, saves it with "secret" and closes it, so reader must
		// import the older format.
		new HSQLDB_Local_Model() {
			{
				// The resource is read line by line and each line passed as one script statement.
				_open_new_mandant("Old", Files.readAllLines(Paths.get(getClass().getResource("/mandant_1_0.sql").toURI()))
						.toArray(new String[0]));
				dbloha.runScript(new String[] { "INSERT INTO Schluessel VALUES(1, 'M1', 1, '000001', '0000000001', '0000000001')",
						"INSERT INTO Schluessel VALUES(2, 'M2', 1, '000002', '0000000002', '0000000002')",
						"INSERT INTO ProgrammierSchluessel VALUES(1)", "INSERT INTO ProgrammierSchluessel VALUES(2)",
						"INSERT INTO Schloss_Speicher VALUES(1024)",
						"INSERT INTO Schloss VALUES(1, '0001', 'Door A', 1024, 0, true, false, false, false, false)",
						"INSERT INTO Schloss VALUES(2, '0002', 'Door B', 1024, 0, true, false, false, false, false)",
						"INSERT INTO ProgrammierSchluessel_Schloss VALUES(1, 1)",
						"INSERT INTO ProgrammierSchluessel_Schloss VALUES(1, 2)",
						"INSERT INTO ProgrammierSchluessel_Schloss VALUES(2, 1)", "COMMIT" });
				save_mandant(file, "secret");
				close_mandant();
			}
		};
		assertEquals(0, reader.open_mandant(file, "sa", "", "secret"));
		reader.insert_security_area("Hall", false);
		assertEquals("Hall ", names());
		ArrayList locks = reader.get_locks_to_readress();
		assertEquals(1, locks.size());
		// Lock 1 is the lock listed under both master keys, and it is the only one to readdress.
		assertEquals(1, ((Lock) locks.get(0)).get_id());
	}

	@Test
	public void too_old_and_too_new_versions_are_refused() throws Exception {
		rewrite_header(44, 9);
		rewrite_header(40, 0);
		try {
			reader.open_mandant(file, "sa", "", "secret");
			fail();
		} catch (HSQLDB_Local_Model_Exception_1_1 e) {
			assertEquals("Mandants of version 1.1.0.9 (Build 187) cannot be imported.", e.getCause().getMessage());
		}
		rewrite_header(40, 1);
		// Values 1 and 2 at offsets 40 and 44 make a version newer than the model, refused with a
		// plain ModelException.
		rewrite_header(44, 2);
		try {
			reader.open_mandant(file, "sa", "", "secret");
			fail();
		} catch (ModelException e) {
			assertEquals("The mandant was made by a newer version than this model can open.", e.getMessage());
		}
	}

	@Test
	public void relations_of_old_builds_are_recounted() throws Exception {
		model.sql("INSERT INTO Person VALUES(1, 'Doe', 'Jane')");
		model.sql("INSERT INTO Alarm_Anlagen_Berechtigung VALUES(null, 1, 1, 1)");
		model.save_mandant(file, "secret");
		// 100 at offset 48 marks the file as an older build, so opening recounts area 1's
		// relations from the one permission row.
		rewrite_header(48, 100);
		assertEquals(0, reader.open_mandant(file, "sa", "", "secret"));
		assertEquals(1, reader.get_security_area(1).get_relations());
	}

	/** writes 'value' into the header at 'offset', and the file's digest anew */
	private void rewrite_header(int offset, int value) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		// putInt writes big-endian at an absolute offset and leaves the other bytes as they are.
		ByteBuffer.wrap(data).putInt(offset, value);
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		// The digest covers bytes 0 to 52 and 73 to the end, skipping the 20 bytes at 53 where it
		// is stored itself.
		sha.update(data, 0, 53);
		sha.update(data, 73, data.length - 73);
		System.arraycopy(sha.digest(), 0, data, 53, 20);
		Files.write(file.toPath(), data);
	}
}
