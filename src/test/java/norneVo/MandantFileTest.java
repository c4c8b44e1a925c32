package norneVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import interfaces.container.SecurityArea;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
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
		assertEquals(2, reader.open_mandant(file, "sa", "", null));
		assertEquals(3, reader.open_mandant(file, "sa", "", "wrong"));
		assertEquals(1, reader.open_mandant(file, "sa", "wrong", "secret"));
	}

	@Test
	public void foreign_and_changed_files_are_refused() throws Exception {
		File foreign = folder.newFile("foreign.skm");
		Files.write(foreign.toPath(), "PK this is no mandant".getBytes());
		assert_refused(foreign, "file_isnt_skm_mandant");

		byte[] data = Files.readAllBytes(file.toPath());
		data[data.length - 5] ^= 1;
		Files.write(file.toPath(), data);
		assert_refused(file, "mandantfile_is_corrupt");
	}

	private void assert_refused(File f, String key) throws Exception {
		try {
			reader.open_mandant(f, "sa", "", "secret");
			fail();
		} catch (HSQLDB_Local_Model_Exception_1_1 e) {
			assertEquals(new HSQLDB_Local_Model_Exception_1_1(key, null).getMessage(), e.getMessage());
		}
	}

	@Test
	public void mandant_without_file_password_opens_with_none() throws Exception {
		model.save_mandant(file, null);
		assertEquals(0, reader.open_mandant(file, "sa", "", null));
		assertEquals("Cellar Hall ", names());
	}
}
