/*
 * open_mandant checks a mandant file's header and digest, decrypts it, verifies the SHA-1 of the
 * inner zip, unpacks it into a fresh temp directory and connects there through
 * HSQLDB_Local_Handler; save_mandant runs these steps backwards. Every change goes through
 * commit_changes, which runs its statements in order in one transaction and then commits or rolls
 * back. Most changes first flag the affected locks with datas_are_modified=true and
 * datas_are_loaded=false. Only close_mandant deletes the temp directory.
 */
package model_with_HSQLDB;

import exceptions.ModelException;

import interfaces.Controllable;
import interfaces.container.Lock;
import interfaces.container.LockNumber;
import interfaces.container.Medium;
import interfaces.container.MediumType;
import interfaces.container.Person_Lock_Permission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * Lokales HSQLDB-Model der Version 1.0: ein Mandant ist eine verschluesselte,
 * gezippte HSQLDB-Datenbank in einer Datei. Geoeffnet wird sie in einem
 * temp-Verzeichnis.
 * 
 */
public class HSQLDB_Local_Model {

	public static final String VERSION = "1.0";

	/** Ersteller (Edition), Produktversion und Build im Kopf der Mandant-Datei */
	protected static final String CREATOR = "Base Edition";
	/**
	 * These two values, the two parts of get_model_version and BUILD form the five header ints.
	 */
	protected static final int[] PRODUCT_VERSION = { 1, 1 };
	protected static final int BUILD = 187;

	/** Schloss_AE_Nummer haelt die Nummern 1 bis MAX_AMOUNT_LOCKS */
	private static final int MAX_AMOUNT_LOCKS = 32;

	/** Iterationszahl der PBE-Verschluesselung (unter 128, 1 Byte im Kopf) */
	private static final int PBE_ITERATIONS = 20;

	/** Kopf: 'SKM', Ersteller, 5 Zahlen, Sicherheitsstufe; dann Digest und PBE-Parameter */
	private static final int HEADER_LENGTH = 3 + 29 + 20 + 1;
	/**
	 * HEADER_LENGTH is 53: 3 bytes SKM, 29 creator bytes, five 4-byte ints, and at offset 52 a
	 * flag that is 1 when a file password was given. The SHA-1 file digest sits at 53 to 72, then
	 * 11 parameter bytes at 73 to 83 (the first 8 are the salt, the last is the iteration count),
	 * so the data starts at 84.
	 */
	private static final int DATA_START = HEADER_LENGTH + 20 + 11;

	/**
	 * Marks locks for reloading; callers append a condition on ID. OF_PERSONS narrows this to a
	 * person's locks but leaves its parenthesis open, so the caller must close it, as with =?).
	 */
	private static final String MARK_LOCKS = "UPDATE Schloss SET datas_are_modified=true, datas_are_loaded=false WHERE ID";
	private static final String OF_PERSONS = " IN (SELECT Schloss_ID FROM Person_Schloss_Zuordnung WHERE Person_ID";

	protected final String sep = File.separator;

	protected File dbfile;
	protected String file_password;
	protected File mandant_temp_dir;
	protected String dbname;
	protected HSQLDB_Local_Handler dbloha;
	protected Properties mandant_properties;
	/**
	 * Set true by every successful commit_changes and false after save_mandant; opening and
	 * closing do not touch it.
	 */
	protected boolean have_changes;
	protected boolean isNew;
	protected Controllable my_controll;

	public HSQLDB_Local_Model() {
	}

	/**
	 * Kopier-Konstruktor
	 */
	public HSQLDB_Local_Model(HSQLDB_Local_Model model) {
		// Both objects then share one handler and temp directory, so close_mandant on either one
		// shuts the database down under the other. init does not copy my_controll, which is why it
		// is taken here.
		init(model);
		my_controll = model.my_controll;
	}

	/**
	 * Der Aufrufer (Controller) reicht sich herein.
	 */
	public void set_controll(Controllable controll) {
		my_controll = controll;
	}

	public String get_model_version() {
		return VERSION;
	}

	/**
	 * Uebernimmt den geoeffneten Mandanten des anderen Models.
	 */
	protected void init(HSQLDB_Local_Model model) {
		dbfile = model.dbfile;
		file_password = model.file_password;
		mandant_temp_dir = model.mandant_temp_dir;
		dbname = model.dbname;
		dbloha = model.dbloha;
		mandant_properties = model.mandant_properties;
		have_changes = model.have_changes;
		isNew = model.isNew;
	}

	/**
	 * Faehrt die Datenbank herunter und loescht das temp-Verzeichnis.
	 */
	public void close_mandant() throws ModelException {
		try {
			// With nothing open there is nothing to shut down, but the finally block still runs
			// and removes any temp directory left by a failed open.
			if (dbloha != null)
				dbloha.update("SHUTDOWN");
		} catch (SQLException e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_closing_mandant", e);
		} finally {
			dbloha = null;
			if (mandant_temp_dir != null) {
				clear_directory(mandant_temp_dir);
				mandant_temp_dir.delete();
				mandant_temp_dir = null;
			}
		}
	}

	/**
	 * Legt einen neuen Mandanten mit dem Script an und oeffnet ihn.
	 */
	protected void _open_new_mandant(String name, String[] script) throws ModelException {
		// Any open mandant is closed first, and the new database always uses user sa with an empty
		// password.
		close_mandant();
		mandant_temp_dir = create_temp_dir();
		try {
			dbloha = new HSQLDB_Local_Handler(mandant_temp_dir.getPath() + sep + "mandant_db", "sa", "");
			dbloha.runScript(script);
		} catch (SQLException e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_new_mandant", e);
		}
		dbfile = null;
		dbname = name;
		mandant_properties = new Properties();
		isNew = true;
	}

	/**
	 * Oeffnet Mandant (ohne Versionspruefung).
	 * 
	 * @return 0 = geoeffnet, 1 = Zugriff verweigert, 2 = Dateipasswort
	 *         erforderlich, 3 = Daten stimmen nicht (evtl. falsches
	 *         Dateipasswort)
	 */
	public int open_mandant(File f, String username, String password, String file_password) throws ModelException {
		if (f == null || username == null || password == null)
			throw new HSQLDB_Local_Model_Exception("problem_by_open_mandant", new Exception(
					"f, username and password must be != null"));
		// Closing before reading means a failed or refused open leaves no database open, yet
		// dbfile and file_password already hold the new values.
		close_mandant();
		this.dbfile = f;
		this.file_password = file_password;

		byte[] data;
		try {
			data = Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_open_mandant", e);
		}
		// Checks run in order: the magic text first, then the minimum length of 84 bytes so that
		// the digest and parameter reads stay in bounds, then the file digest.
		if (data.length < 3 || !new String(data, 0, 3, StandardCharsets.US_ASCII).equals("SKM"))
			throw new HSQLDB_Local_Model_Exception("file_isnt_skm_mandant", null);
		if (data.length < DATA_START)
			throw new HSQLDB_Local_Model_Exception("file_is_corrupt_or_not_skm_mandant", null);
		if (!Arrays.equals(Arrays.copyOfRange(data, HEADER_LENGTH, HEADER_LENGTH + 20), file_digest(data)))
			throw new HSQLDB_Local_Model_Exception("mandantfile_is_corrupt", null);
		// verschluesselter Mandant ohne Dateipasswort
		if (data[HEADER_LENGTH - 1] > 0 && file_password == null)
			return 2;

		byte[] plain;
		try {
			// The salt is bytes 73 to 80 and the iteration count is byte 83. A file saved without
			// a password has flag 0 but is encrypted with the built-in fallback password. Opening
			// it with any file password therefore decrypts with the wrong key and ends as 3,
			// through bad padding or the digest check.
			plain = mandant_cipher(Cipher.DECRYPT_MODE, file_password, Arrays.copyOfRange(data,
					HEADER_LENGTH + 20, HEADER_LENGTH + 28), data[DATA_START - 1]).doFinal(data, DATA_START,
					data.length - DATA_START);
			// The plaintext is the 20-byte SHA-1 of the zip followed by the zip itself; a wrong
			// password that happens to pass the padding check is caught here.
			if (plain.length < 20
					|| !Arrays.equals(Arrays.copyOf(plain, 20), digest(plain, 20, plain.length - 20)))
				return 3;
		} catch (BadPaddingException e) {
			return 3; // falsches Dateipasswort
		} catch (GeneralSecurityException e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_open_mandant", e);
		}

		mandant_temp_dir = create_temp_dir();
		// The 20 digest bytes are skipped. Only the last name part of each entry is used, so every
		// file lands directly in the temp directory. Files.copy fails on a name that already
		// exists, so duplicate entries end as problem_by_mandant_inflating.
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(plain, 20, plain.length - 20))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
				Files.copy(in, new File(mandant_temp_dir, new File(entry.getName()).getName()).toPath());
		} catch (IOException e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_mandant_inflating", e);
		}

		dbname = f.getName().split("\\.")[0];
		try {
			dbloha = new HSQLDB_Local_Handler(mandant_temp_dir.getPath() + sep + "mandant_db", username, password);
		} catch (SQLException e) {
			// This depends on the exact driver message; any other failure is thrown as an
			// exception, not returned as code 1.
			if ("Access is denied".equals(e.getMessage()))
				return 1;
			throw new HSQLDB_Local_Model_Exception("problem_by_db_open", e);
		}

		mandant_properties = new Properties();
		File props = new File(mandant_temp_dir, "mandant.properties");
		try {
			if (props.exists())
				try (FileInputStream in = new FileInputStream(props)) {
					mandant_properties.load(in);
				}
			mandant_properties.setProperty("mandant.filename", f.getName());
			store_mandant_properties();
		} catch (IOException e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_opening_mandant_properties", e);
		}
		return 0;
	}

	/**
	 * Schreibt den geoeffneten Mandanten in die Datei f, in dem Format, das
	 * open_mandant liest.
	 */
	public void save_mandant(File f, String file_password) throws ModelException {
		if (f == null)
			throw new HSQLDB_Local_Model_Exception("problem_by_saving_mandant", new Exception("f must be != null"));
		try {
			// CHECKPOINT makes HSQLDB write its data into the files that are zipped next; with
			// nothing open, dbloha is null and the save ends as problem_by_saving_mandant.
			dbloha.update("CHECKPOINT");
			store_mandant_properties();

			// ZIP der Datenbank-Dateien und der Mandant-Properties (ohne Lock-Datei)
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
				for (File file : mandant_temp_dir.listFiles()) {
					String name = file.getName();
					// The .lck file belongs to the running database and is left out; any other
					// files in the temp directory are skipped as well.
					if (file.isFile() && !name.endsWith(".lck")
							&& (name.startsWith("mandant_db.") || name.equals("mandant.properties"))) {
						zip.putNextEntry(new ZipEntry(name));
						Files.copy(file.toPath(), zip);
						zip.closeEntry();
					}
				}
			}
			byte[] zip_data = zipped.toByteArray();

			byte[] salt = new byte[8];
			new SecureRandom().nextBytes(salt);
			Cipher cipher = mandant_cipher(Cipher.ENCRYPT_MODE, file_password, salt, PBE_ITERATIONS);
			// open_mandant reads the salt and the iteration count back from the positions where
			// the last 11 bytes of this encoding are written. PBE_ITERATIONS must therefore stay
			// below 128 to fit in one positive byte.
			byte[] parameters = cipher.getParameters().getEncoded();

			ByteArrayOutputStream head = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(head);
			out.write("SKM".getBytes(StandardCharsets.US_ASCII));
			// Pads the creator with spaces to 29 bytes; a creator longer than 29 characters would
			// shift every later offset.
			out.write(String.format("%-29s", CREATOR).getBytes(StandardCharsets.US_ASCII));
			// The version must be two dot-separated integers: 1.0 becomes the ints 1 and 0, and
			// anything else throws in parseInt and ends as problem_by_saving_mandant.
			String[] model_version = get_model_version().split("\\.");
			out.writeInt(PRODUCT_VERSION[0]);
			out.writeInt(PRODUCT_VERSION[1]);
			out.writeInt(Integer.parseInt(model_version[0]));
			out.writeInt(Integer.parseInt(model_version[1]));
			out.writeInt(BUILD);
			out.write(file_password == null ? 0 : 1);
			out.write(new byte[20]); // Platz fuer den Digest
			out.write(parameters, parameters.length - 11, 11);
			// update and doFinal continue one cipher stream, so the digest and the zip are
			// encrypted together and decrypt to the digest followed by the zip.
			out.write(cipher.update(digest(zip_data, 0, zip_data.length)));
			out.write(cipher.doFinal(zip_data));

			byte[] data = head.toByteArray();
			// The digest covers the whole file except its own 20 bytes, which were zero until this
			// point.
			System.arraycopy(file_digest(data), 0, data, HEADER_LENGTH, 20);
			Files.write(f.toPath(), data);
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_saving_mandant", e);
		}
		dbfile = f;
		this.file_password = file_password;
		have_changes = false;
		isNew = false;
	}

	/**
	 * Sperren, die mehr als einem Masterschluessel zugeordnet sind.
	 */
	public ArrayList handle_multiple_lockadress_usage() throws ModelException {
		ArrayList locks = new ArrayList();
		// Lists locks whose ID appears in more than one ProgrammierSchluessel_Schloss row, sorted
		// by Bezeichnung. getInt reads SQL NULL as 0, so locks without a time zone row or without
		// a programming key get 0 in those columns.
		String query_str = "SELECT S.ID, S.Nummer, S.Bezeichnung, S.Speichergroesse, S.hat_Verknuepfungen, SZF.ID,"
				+ " SZF.hat_Wochenprofile, SZF.hat_Sperrtagesprofile, S.ist_EMA_kompatibel,"
				+ " (SELECT MIN(Schluessel_ID) FROM ProgrammierSchluessel_Schloss WHERE Schloss_ID=S.ID),"
				+ " S.Multirow, S.initialized, S.datas_are_modified, S.datas_are_loaded"
				+ " FROM Schloss AS S LEFT JOIN Schloesser_mit_ZF AS SZF ON S.ID=SZF.ID WHERE S.ID IN"
				+ " (SELECT Schloss_ID FROM ProgrammierSchluessel_Schloss GROUP BY Schloss_ID HAVING COUNT(*) > 1)"
				+ " ORDER BY S.Bezeichnung";
		try {
			ResultSet rs = dbloha.query(query_str);
			while (rs.next())
				locks.add(new Lock(rs.getInt(1), rs.getBytes(2), rs.getString(3), rs.getInt(4), rs.getInt(5),
						rs.getInt(6) > 0, rs.getInt(7), rs.getInt(8), rs.getBoolean(9), rs.getInt(10),
						rs.getBoolean(11), rs.getBoolean(12), rs.getBoolean(13), rs.getBoolean(14)));
		} catch (SQLException e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_handle_multiple_lockadress_usage", e);
		}
		return locks;
	}

	public int get_max_amount_locks() {
		return MAX_AMOUNT_LOCKS;
	}

	/**
	 * Anzahl der Sperren des Mandanten
	 */
	public int mandant_have_locks() throws ModelException {
		try {
			ResultSet rs = dbloha.query("SELECT COUNT(*) FROM Schloss");
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_mandant_have_locks", e);
		}
	}

	/**
	 * Schluessel (Typ 2 oder 3) oder Code (Typ 4) der Person, sonst null.
	 */
	public Medium get_persons_medium(int person_id) throws ModelException {
		try {
			// Keys are tried before codes, and only the first row counts. Schluessel_Art 1 maps to
			// type 2, 2 maps to type 3, and any other value maps to 0.
			ResultSet rs = dbloha.query("SELECT S.ID, S.Name, S.Schluessel_Art FROM Schluessel AS S,"
					+ " Person_Schluessel_Zuordnung AS Z WHERE S.ID=Z.Schluessel_ID AND Z.Person_ID=?", person_id);
			if (rs.next())
				return new Medium(rs.getInt(1), rs.getString(2), new MediumType((byte) (rs.getInt(3) == 1 ? 2
						: rs.getInt(3) == 2 ? 3 : 0)));
			rs = dbloha.query("SELECT C.ID, C.Code FROM Code AS C, Person_Code_Zuordnung AS Z"
					+ " WHERE C.ID=Z.Code_ID AND Z.Person_ID=?", person_id);
			if (rs.next())
				return new Medium(rs.getInt(1), rs.getString(2), new MediumType((byte) 4));
		} catch (SQLException e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_get_persons_medium", e);
		}
		return null;
	}

	/**
	 * Weist der Person den Schluessel (Typ 2/3) oder Code (Typ 4) zu.
	 */
	public void assign_medium_to_person(Medium medium, int person_id) throws ModelException {
		// Only type 4 goes to the code table; types 2 and 3, and even 0, go to the key table.
		String table = medium.get_type().get() == 4 ? "Person_Code_Zuordnung" : "Person_Schluessel_Zuordnung";
		// The insert and the marking of the person's locks share one transaction, so both take
		// effect or neither does.
		commit_changes("problem_by_medium_assigning",
				new Object[] { "INSERT INTO " + table + " VALUES(?, ?)", person_id, medium.get_id() },
				new Object[] { MARK_LOCKS + OF_PERSONS + "=?)", person_id });
	}

	/**
	 * Markiert den Code als geloescht; der Code bleibt.
	 */
	public void delete_code(int code_id) throws ModelException {
		// Marks the locks of every person who holds the code, then stamps Deleted_on with the
		// current time; both are committed together.
		commit_changes("problem_by_code_deletion", new Object[] { mark_locks_of("Code"), code_id },
				new Object[] { "UPDATE Code SET Deleted_on=? WHERE ID=?", new Timestamp(System.currentTimeMillis()),
						code_id });
	}

	/**
	 * Sperrt den Code ab 'deactivated_on'; null hebt die Sperre auf.
	 */
	public void code_set_deactivated(int code_id, Date deactivated_on) throws ModelException {
		set_deactivated("problem_by_code_deactivation", "Code", code_id, deactivated_on);
	}

	/**
	 * Sperrt den Schluessel ab 'deactivated_on'; null hebt die Sperre auf.
	 */
	public void key_set_deactivated(int key_id, Date deactivated_on) throws ModelException {
		set_deactivated("problem_by_key_deactivation", "Schluessel", key_id, deactivated_on);
	}

	/**
	 * Loescht die Person (ihre Zuordnungen folgen per ON DELETE CASCADE).
	 */
	public void delete_person(int person_id) throws ModelException {
		// Locks are marked first, while the person's Person_Schloss_Zuordnung rows still exist; if
		// those rows go with the person, marking afterwards would find no locks.
		commit_changes("problem_by_person_deletion", new Object[] { MARK_LOCKS + OF_PERSONS + "=?)", person_id },
				new Object[] { "DELETE FROM Person WHERE ID=?", person_id });
	}

	public void insert_person_lock_permission(int person_id, Person_Lock_Permission permission)
			throws ModelException {
		commit_changes("problem_by_insert_person_lock_permission", new Object[] {
				"INSERT INTO Person_Schloss_Zuordnung VALUES(null, ?, ?, ?)", person_id, permission.get_lock_id(),
				permission.is_permanent() }, new Object[] { MARK_LOCKS + "=?", permission.get_lock_id() });
	}

	public void delete_person_lock_permission(Person_Lock_Permission permission) throws ModelException {
		// The lock is marked by lock_id and the row is deleted by the permission's own ID, so both
		// fields must be filled.
		commit_changes("problem_by_delete_person_lock_permission", new Object[] { MARK_LOCKS + "=?",
				permission.get_lock_id() }, new Object[] { "DELETE FROM Person_Schloss_Zuordnung WHERE ID=?",
				permission.get_id() });
	}

	/**
	 * System-temp-Verzeichnis
	 */
	protected String get_temp_path() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Zwei Hex-Ziffern (gross) je Byte, ohne Trennzeichen.
	 */
	protected String bytes_to_string(byte[] bytes) {
		return new LockNumber(bytes).toString();
	}

	/**
	 * 4 Bytes (big-endian) als int.
	 */
	protected int bytearr_to_int(byte[] bytes) {
		// Needs at least 4 bytes and ignores the rest: 00 00 01 02 gives 258, and FF FF FF FF
		// gives -1. The masks stop the lower bytes from sign-extending.
		return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
	}

	/**
	 * Loescht den Inhalt des Verzeichnisses.
	 */
	protected void clear_directory(File directory) {
		File[] files = directory.listFiles();
		// listFiles returns null for a non-directory or on an I/O error; subdirectories are
		// emptied before they are deleted.
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				clear_directory(file);
			file.delete();
		}
	}

	private File create_temp_dir() throws ModelException {
		try {
			File dir = File.createTempFile("skm", null, new File(get_temp_path()));
			dir.delete();
			dir.mkdir();
			return dir;
		} catch (IOException e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_creating_temp_directory", e);
		}
	}

	private void store_mandant_properties() throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(mandant_temp_dir, "mandant.properties"))) {
			mandant_properties.store(out, null);
		}
	}

	/**
	 * SQL, das die Sperren der Personen mit dem Medium (Code oder Schluessel)
	 * als geaendert markiert.
	 */
	private static String mark_locks_of(String medium) {
		// For Code the appended condition is IN (SELECT Schloss_ID FROM Person_Schloss_Zuordnung
		// WHERE Person_ID IN (SELECT Person_ID FROM Person_Code_Zuordnung WHERE Code_ID=?)); the
		// last parenthesis closes the one OF_PERSONS left open.
		return MARK_LOCKS + OF_PERSONS + " IN (SELECT Person_ID FROM Person_" + medium + "_Zuordnung WHERE "
				+ medium + "_ID=?))";
	}

	private void set_deactivated(String error_key, String medium, int medium_id, Date deactivated_on)
			throws ModelException {
		// The medium name becomes part of table and column names, so it must be Code or
		// Schluessel. For example, code 7 with null marks the locks, deletes the row and skips the
		// null third statement; with a date, the row is replaced.
		String table = "Person_" + medium + "_Sperre";
		commit_changes(error_key, new Object[] { mark_locks_of(medium), medium_id },
				new Object[] { "DELETE FROM " + table + " WHERE " + medium + "_ID=?", medium_id },
				deactivated_on == null ? null : new Object[] { "INSERT INTO " + table + " VALUES(?, ?)", medium_id,
						new Timestamp(deactivated_on.getTime()) });
	}

	/**
	 * Fuehrt die Anweisungen (SQL, dann seine Werte) aus, bestaetigt sie
	 * (COMMIT) und merkt die Aenderung; bei einem Fehler ROLLBACK.
	 */
	private void commit_changes(String error_key, Object[]... statements) throws ModelException {
		try {
			// Each array holds the SQL followed by its values, and null arrays are skipped. All
			// statements run in one transaction because auto-commit is off.
			for (Object[] statement : statements)
				if (statement != null)
					dbloha.update((String) statement[0], Arrays.copyOfRange(statement, 1, statement.length));
			dbloha.update("COMMIT");
			have_changes = true;
		} catch (SQLException e) {
			try {
				// If ROLLBACK itself fails, its exception is the one wrapped, and the original
				// exception is dropped.
				dbloha.update("ROLLBACK");
			} catch (SQLException ee) {
				throw new HSQLDB_Local_Model_Exception(error_key, ee);
			}
			throw new HSQLDB_Local_Model_Exception(error_key, e);
		}
	}

	private static Cipher mandant_cipher(int mode, String file_password, byte[] salt, int iterations)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		// A null file password falls back to a fixed built-in password, so every mandant file is
		// encrypted; the flag byte records only whether a password was given.
		cipher.init(mode, new SecretKeySpec((file_password == null ? "default password" : file_password).getBytes(),
				"PBEWithMD5AndDES"), new PBEParameterSpec(salt, iterations));
		return cipher;
	}

	/**
	 * SHA-1 ueber alle Bytes der Mandant-Datei ausser dem Digest selbst.
	 */
	private static byte[] file_digest(byte[] data) {
		MessageDigest sha = sha();
		// Skips bytes 53 to 72, the digest itself, so the same function works both before and
		// after the digest is written.
		sha.update(data, 0, HEADER_LENGTH);
		sha.update(data, HEADER_LENGTH + 20, data.length - HEADER_LENGTH - 20);
		return sha.digest();
	}

	private static byte[] digest(byte[] data, int offset, int length) {
		MessageDigest sha = sha();
		sha.update(data, offset, length);
		return sha.digest();
	}

	private static MessageDigest sha() {
		try {
			return MessageDigest.getInstance("SHA");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
