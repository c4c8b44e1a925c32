/*
 * Opens a password-protected mandant file into a local HSQLDB database and manages security areas
 * (AEs), their locks, master-key bindings and person-AE permissions on top of the base local
 * model. open_mandant does the heavy lifting in a fixed order: it checks the SHA digest of the
 * whole file, reads the creator version, decrypts the body, checks a second digest, unzips it into
 * a temp directory and then opens the database through dbloha. Every other method builds SQL
 * strings, runs them through dbloha and on success sets have_changes. Multi-step writes COMMIT
 * together or issue ROLLBACK together. Overrides of base mutators first mark the affected AEs as
 * modified and not loaded, then delegate to super. All of this assumes an open mandant, and some
 * methods also need my_controll to implement Controllable_1_1.
 */
package norneVo;

import exceptions.ModelException;

import interfaces.Codeable;
import interfaces.Controllable_1_1;
import interfaces.Modelable_1_1;
import interfaces.container.AccessCode;
import interfaces.container.AccessKey;
import interfaces.container.AccessMedium;
import interfaces.container.AnswerToCheckPrecondition_1_1;
import interfaces.container.Code;
import interfaces.container.LoadableCode;
import interfaces.container.LoadableKey;
import interfaces.container.Lock;
import interfaces.container.LockNumber;
import interfaces.container.LocksPermission;
import interfaces.container.MasterKey;
import interfaces.container.Medium;
import interfaces.container.MediumType;
import interfaces.container.PersonSecurityArea_Relation;
import interfaces.container.Person_Lock_Permission;
import interfaces.container.SecurityArea;
import interfaces.container.SecurityAreaNumber;
import interfaces.container.SecurityAreasKindOfRights;
import interfaces.container.SecurityAreasRelation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.security.AlgorithmParameters;
import java.security.DigestInputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import model_with_HSQLDB.HSQLDB_Local_Handler;
import model_with_HSQLDB.HSQLDB_Local_Model;
import model_with_HSQLDB.HSQLDB_Local_Model_Exception;

/**
 * 
 * Lokales HSQLDB-Model der Version 1.1, erweitert um Auswerteeinheiten (AE)
 * und die Person-AE Berechtigungen.
 * 
 */
public class HSQLDB_Local_Model_1_1 extends HSQLDB_Local_Model implements Modelable_1_1, Script_new_Mandant_1_1 {
	public static final String ID = "$Id: HSQLDB_Local_Model_1_1.java 283 2013-01-16 16:35:33Z devuser $";

	public static final String HEAD_URL = "$HeadURL: file:///home/devuser/shared/T4-2/devuser/SVN_Repository/SVN_1_4/SKM/trunk/NBP/SKM/src/de/acme/SKM/lib/norneVo/norneVo/HSQLDB_Local_Model_1_1.java $";

	public static final String REVISION = "$Rev: 283 $";

	/**
	 * Model version as major.minor. open_mandant splits it at the dot through get_model_version
	 * and compares major with mandant_creator_version[2] and minor with [3]. So "1.1" accepts
	 * files up to x.x.1.1 and rejects e.g. x.x.1.2 or x.x.2.0 as newer.
	 */
	public static final String VERSION = "1.1";

	/**
	 * Static, so one switch covers every instance. When true, the methods print queries, digests,
	 * parameter bytes and result lists to standard output.
	 */
	public static boolean _DEBUG_ = false;

	/**
	 * 
	 * Version des Erstellers des geoeffneten Mandanten (5 Zahlen, die letzte
	 * ist die Build-Nummer).
	 * 
	 */
	protected int[] mandant_creator_version = new int[5];

	/**
	 * 
	 * Wenn beim Import eines alten Mandanten multible-lock-adress-usage
	 * festgestellt wird, so wird in diesem Container alle verdaechtige sperren
	 * angelegt.
	 * 
	 */
	protected ArrayList locks_to_readress;

	/**
	 * Standard constructor
	 * 
	 * @throws MalformedURLException
	 * 
	 */
	public HSQLDB_Local_Model_1_1() throws RuntimeException, MalformedURLException, ModelException {
		// All setup is left to the base constructor. mandant_creator_version stays all zeros until
		// open_mandant reads a file header.
		super();
	}

	/**
	 * Kopier-Konstruktor
	 * 
	 * @param model
	 *            , Referenz auf das HSQLDB_Local_Model_1_1 das geklont werden
	 *            muss.
	 */
	public HSQLDB_Local_Model_1_1(HSQLDB_Local_Model_1_1 model) {
		// Base state is copied first. Then _init copies the five version numbers element by
		// element into this object's own array, so the clone does not share the source's array.
		super(model);
		_init(model);
	}

	/**
	 * Gibt die Version des Erstellers des geoeffneten Mandanten zurück.
	 * 
	 * @return, Versionsnummern des Mandanten
	 */
	public int[] get_mandant_creator_version(){
		// Returns the internal array itself, not a copy. A caller that writes into it changes the
		// version numbers this model holds.
		return mandant_creator_version;
	}

	public String get_model_version() {
		// open_mandant parses this value with a StringTokenizer on "." and two Integer.parseInt
		// calls, so it must stay two dot-separated integers.
		return VERSION;
	}

	/**
	 * 
	 * Wenn beim Import eines alten Mandanten multible-lock-adress-usage
	 * festgestellt wird, so liefert diese Methode eine ArrayList, die alle
	 * Sperren beinhaltet, die am gleichen Mandanten aber verschiedenen
	 * Schliessanlagen zugeordnet waren.
	 * 
	 * @return
	 */
	public ArrayList get_locks_to_readress() {
		// Set only by an open_mandant call that takes the 1.0 path. Every other open that gets
		// past the version check resets it to null, and before any open it is null too, so callers
		// must check for null.
		return locks_to_readress;
	}

	/**
	 * Erzeugt ein neues Mandant mit dem vorgegebenen Namen und oeffnet dieses.
	 * 
	 * @param name
	 *            , Mandantname
	 * @throws ModelException
	 */
	public void open_new_mandant(String name) throws ModelException {
		// The base helper does the creation. It is handed the 1.1 creation script from
		// Script_new_Mandant_1_1 as the script to build the new database with.
		_open_new_mandant(name, SCR_NEW_MANDANT_1_1);
	}

	/**
	 * 
	 * Oeffnet Mandant.
	 * 
	 * Mandanten der Version 1.0 werden mit dem alten Model geoeffnet und danach
	 * auf 1.1 umstrukturiert.
	 * 
	 * @param f
	 * @param username
	 * @param password
	 * @param file_password
	 * @return 0 = geoeffnet, 1 = Zugriff verweigert, 2 = Dateipasswort
	 *         erforderlich, 3 = Daten stimmen nicht (evtl. falsches
	 *         Dateipasswort)
	 * @throws ModelException
	 */
	@Override
	@SuppressWarnings("deprecation")
	public int open_mandant(File f, String username, String password, String file_password) throws ModelException {
		// All null checks run before close_mandant, so a bad call leaves a currently open mandant
		// untouched. Only file_password may be null; for an encrypted file that leads to return
		// value 2.
		if (f == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", new Exception(
					"f must be != null"));
		if (username == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", new Exception(
					"username must be != null"));
		if (password == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", new Exception(
					"password must be != null"));
		// Any open mandant is closed before the new file is even inspected. dbfile and
		// file_password are overwritten at once, so after a failure below no mandant stays open.
		close_mandant();
		this.dbfile = f;
		this.file_password = file_password;

		// The buffer must hold at least the 81 bytes of the header read further down. 4096 bytes
		// cover that and serve as the copy chunk for decryption and unzipping.
		final int BUFFER_SIZE = 4 * 1024; // 4KByte-Puffer

		byte[] buffer = new byte[BUFFER_SIZE]; // anlegen des Puffers.
		int len; // haelt waehrend des einlesens, die anzahl aktuell
		// gelesener bytes.
		long readed = 0; // Anzahl bytes die bis jetzt eingelesen wurden.
		// Root of the temp area from the base class. Each open creates its own sub-directory under
		// it to hold the decrypted and unpacked mandant.
		String pfad = get_temp_path() + sep;
		if (_DEBUG_)
			System.out.println(f.getAbsolutePath());
		/**
		 * Sicheres Oeffnen des Mandanten
		 */
		FileInputStream finp_stream;

		// open file for processing...
		DigestInputStream diginp_stream;
		try {
			finp_stream = new FileInputStream(f);
			// While switched on, the DigestInputStream feeds every byte it reads into SHA. The
			// first 53 bytes are 3 signature bytes, a 29-byte creator field, 20 version bytes and
			// 1 security-level byte, and all of them are digested.
			diginp_stream = new DigestInputStream(finp_stream, MessageDigest.getInstance("SHA"));

			// Kopf der Datei einlesen...
			readed = diginp_stream.read(buffer, 0, 3 + 20 + 20 + 10);
		} catch (Exception e) {
			// falls eine Exception auftritt...
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", e);
		}
		// An empty file makes read return -1 and a 1- or 2-byte file fails the test, so both fall
		// to the final else as file_isnt_skm_mandant. A correct signature with only 3 to 52 bytes
		// is reported as corrupt instead.
		if (readed > 2) { // mindestens die 3 Bytes 'SKM'
			try {
				if (new String(buffer, 0, 3, "US-ASCII").compareTo("SKM") != 0)
					throw new HSQLDB_Local_Model_Exception_1_1("file_isnt_skm_mandant", null);
				else
				if (readed < 3 + 20 + 20 + 10)
					throw new HSQLDB_Local_Model_Exception_1_1("file_is_corrupt_or_not_skm_mandant", null);
			} // end of inner try
			catch (Exception e) {
				// The model's own exceptions are rethrown unchanged so their specific message keys
				// survive. Only unexpected errors, such as an unsupported charset, become
				// problem_by_open_mandant.
				if (e instanceof HSQLDB_Local_Model_Exception)
					throw (HSQLDB_Local_Model_Exception) e;
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", e);
			}

			// digest... lesen...
			byte[] file_data_digest = new byte[20]; // ...erstellen...
			byte[] calculated_file_data_digest = null;
			try {
				// gespeicherten Digest lesen, ohne ihn in die Berechnung
				// einzubeziehen.
				diginp_stream.on(false);
				// The stored digest sits at file offsets 53..72 and is read with digesting off.
				// The computed SHA therefore covers bytes 0..52 plus everything from offset 73 on,
				// but never the digest itself.
				readed += diginp_stream.read(file_data_digest);
				diginp_stream.on(true);

				// den Rest der Datei durch den Digest lesen...
				while (diginp_stream.available() > 0)
					readed += diginp_stream.read(buffer);

				// ein Digest bekommen...
				calculated_file_data_digest = diginp_stream.getMessageDigest().digest();
				if (_DEBUG_) {
					System.out
							.println("file_data_digest:            " + bytes_to_string(file_data_digest));
					System.out.println("calculated_file_data_digest: "
							+ bytes_to_string(calculated_file_data_digest));
				}
				// This ends the first pass over the file. The file is reopened below for the
				// header parse and decryption, so it is read twice in total.
				diginp_stream.close();
				finp_stream.close();
			} // end of try
			catch (Exception e) {
				// readed counts the bytes consumed so far. A failure in a file of under 100 bytes
				// is reported as a broken or foreign file rather than a read problem.
				if (readed < 100) // die Datei hat Keine 100 bytes
					throw new HSQLDB_Local_Model_Exception_1_1("file_is_corrupt_or_not_skm_mandant", e);
				else
					throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", e);
			}
			// Digest vergleichen.
			if (calculated_file_data_digest == null
					|| calculated_file_data_digest.length < 20)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", null);

			// Compares the two 20-byte SHA digests byte by byte. Any difference means the stored
			// content does not match, and nothing is decrypted.
			boolean equals = true;
			for (int i = 0; i < 20; i++) {
				if (file_data_digest[i] != calculated_file_data_digest[i]) {
					equals = false;
					break;
				}
			} // ende von for
			if (!equals)
				throw new HSQLDB_Local_Model_Exception_1_1("mandantfile_is_corrupt", null);

			/**
			 * 
			 * Ersteller und Version der Mandant-Datei lesen.
			 */
			try {
				// A second stream over the same file. After skip(3) and the 81-byte read it sits
				// at file offset 84, and it is later wrapped by the CipherInputStream, so
				// decryption starts there.
				finp_stream = new FileInputStream(f);
				// 'SKM' ueberspringen
				finp_stream.skip(3L);

				// Going by the code, buffer[0..28] holds the creator text and buffer[29..48] the
				// five version numbers. buffer[49] is the security level and buffer[70..80] the
				// eleven header bytes used for alg_init. These are file offsets 3..31, 32..51, 52
				// and 73..83.
				finp_stream.read(buffer, 0, 81);
				// buffer[0] .. buffer[29] ==> CREATOR
				// buffer[29] .. buffer[49] ==> MANDANT_VERSION
				String creator_engine = new String(buffer, 0, 29, "US-ASCII");
				byte[] tmp_byte = new byte[4];
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 29, 20);
				// Each bais.read fills tmp_byte with the next four bytes, so indexes 0..4 follow
				// file order. Index 2 and 3 act as major and minor in the checks below, and index
				// 4 is the build number tested against 187.
				for (int k = 0; k < 5; k++) {
					bais.read(tmp_byte);
					mandant_creator_version[k] = bytearr_to_int(tmp_byte);
				} // ende von for
				bais.close();

				/*
				 * Mandanten dieser alten Versionen koennen nicht importiert werden.
				 */
				if (mandant_creator_version[2] < 1) {
					// A version with index 2 below 1, e.g. x.x.0.9, cannot be imported. The stream
					// is closed here because the surrounding catch only rethrows.
					finp_stream.close();
					Object[] messageArguments = { ""
							+ mandant_creator_version[0] + "." + mandant_creator_version[1] + "."
							+ mandant_creator_version[2] + "." + mandant_creator_version[3] + " (Build "
							+ mandant_creator_version[4] + ") " };

					// The localized message text comes from the norneVo/HSQLDB_Local_Model_1_1
					// bundle, key exception.no_import_implemented.text, filled with the version
					// string built above.
					ResourceBundle rb = ResourceBundle
							.getBundle("norneVo/HSQLDB_Local_Model_1_1");
					MessageFormat formatter = new MessageFormat("");
					Locale locale = new Locale(my_controll.getSKMProperty("language", System
							.getProperty("user.language", "de")));
					formatter.setLocale(locale);
					throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", new Exception(
							MessageFormat.format(rb.getString("exception.no_import_implemented.text"),
									messageArguments)));

				}
					/*
					 * Mandanten der Version 1.0 werden mit dem alten Model geoeffnet
					 * und danach umstrukturiert.
					 */
					if (mandant_creator_version[2] == 1 && mandant_creator_version[3] == 0) {
						// Only version x.x.1.0 takes this path. The base model opens and verifies
						// the file itself, this model takes over its state and the AE tables are
						// rebuilt. The base model's return code (0, 1, 2 or 3) is passed through
						// unchanged, and on a non-zero code nothing is taken over.
						finp_stream.close();
						HSQLDB_Local_Model hlm = new HSQLDB_Local_Model(this);
						int ret_value = hlm.open_mandant(f, username, password, file_password);
						if (ret_value == 0) {
							// Lock-address conflicts are collected from the base model while the
							// 1.0 tables still exist. The restructure script below drops and
							// recreates the AE-related tables.
							this.locks_to_readress = hlm.handle_multiple_lockadress_usage();

							// Order matters here. State from hlm is taken over first, and only
							// then does restruct_DB_from_1_0_to_1_1 run its script through this
							// model's dbloha.
							init(hlm);
							restruct_DB_from_1_0_to_1_1();
						}
						return ret_value;
					} else {
						// A non-legacy open clears any list left over from an earlier 1.0 import.
						locks_to_readress = null;

						// read model's version
						StringTokenizer st = new StringTokenizer(get_model_version(), ".");
						// For model "1.1", major and minor are both 1, so the test below is true
						// for file versions x.x.1.2 and up or x.x.2.0 and up.
						int major = Integer.parseInt(st.nextToken());
						int minor = Integer.parseInt(st.nextToken());
						// Mandant ist neuer als das Model
						if (major < mandant_creator_version[2]
								|| (major == mandant_creator_version[2] && minor < mandant_creator_version[3])) {
							// The file was written by a newer model. The stream is closed before
							// the ModelException, which the catch below rethrows unchanged so its
							// message key mandants_version_is_newer_as_model reaches the caller.
							finp_stream.close();

							// truncating creator_engine
							st = new StringTokenizer(creator_engine, " ", false);
							String truncated_ce = "";
							while (st.hasMoreTokens()) {
								truncated_ce += (st.nextToken() + " ");
							}

							if (truncated_ce.equals("Base Edition "))
								truncated_ce = "";

							throw new ModelException("mandants_version_is_newer_as_model",
									new Exception(" ACME Key Manager " + truncated_ce + " "
											+ mandant_creator_version[0] + "." + mandant_creator_version[1] + "."
											+ mandant_creator_version[2] + "." + mandant_creator_version[3] + " (Build "
											+ mandant_creator_version[4] + ") "));
						} // end if
					} // end else
			 } // Ende von try
			catch (Exception exc) {
				// Both model exception types pass through with their own keys. Anything else, such
				// as an IOException from the second read, is wrapped as problem_by_open_mandant.
				if (exc instanceof HSQLDB_Local_Model_Exception)
					throw (HSQLDB_Local_Model_Exception) exc;
				if (exc instanceof ModelException)
					throw (ModelException) exc;
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", exc);
			}
			/**
			 * Sicherheitsebene der Mandant-Datei bestimmen.
			 */
			byte my_act_sec_level = buffer[49];
			// verschluesselter Mandant ohne Dateipasswort
			if (my_act_sec_level > 0 && file_password == null) {
				// A positive security level byte means the body needs a file password. Without one
				// the caller gets 2 and can retry, and since no temp directory exists yet nothing
				// has to be cleaned up.
				try {
					finp_stream.close();
				} catch (Exception e) {
					throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", e);
				}
				return 2;
			}

			/**
			 * temp-Verzeichnis anlegen, um darin mandant zu erstellen...
			 */
			try {
				// temp-Directory erstellen zum Entpacken und Entschluesseln...
				mandant_temp_dir = File.createTempFile("skm", null, new File(pfad));
				// Name des tmp-Files in den Name des neuen Directorys uebernehmen...
				String name = mandant_temp_dir.getName();
				// File loeschen - wir brauchen es nicht mehr.
				mandant_temp_dir.delete();
				// Directory unter selbigem Namen erstellen.
				mandant_temp_dir = new File(pfad, name);
				// createTempFile only reserves a unique name under the temp root. That file is
				// deleted and a directory of the same name is made in its place, giving this open
				// its own workspace.
				mandant_temp_dir.mkdir();
			} // Ende von try
			catch (Exception e) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_creating_temp_directory", e);
			}

			// DER-kodierte PBE-Parameter (Salt und Iterationszahl) aus dem Kopf
			byte[] alg_init = new byte[15];
			// The first four bytes are a fixed prefix. The loop below fills bytes 4..14 from
			// buffer[70..80], i.e. file offsets 73..83, which follow directly after the stored
			// file digest.
			alg_init[0] = 48;
			alg_init[1] = 13;
			alg_init[2] = 4;
			alg_init[3] = 8;

			// mit diesen bytes wird der init statt finden.
			for (int k = 4; k < 15; k++) {
				alg_init[k] = buffer[k + 66];
			}
			if (_DEBUG_)
				System.out.println("alg_init:            " + bytes_to_string(alg_init));

			byte[] zipfile_data_digest = new byte[20]; // ...erstellen...
			byte[] calculated_zipfile_data_digest = null;

			File temp_zipped_file = null;
			len = 0;

			try {
				// The decrypted ZIP goes into a temp file inside the mandant's own directory, so
				// clear_directory on a wrong password also removes the partly written data.
				temp_zipped_file = File.createTempFile("dat", null, new File(mandant_temp_dir
						.getAbsolutePath()));
				// The key bytes come from file_password, or from a fixed built-in password string
				// when none was given (the case for security level 0). The same PBEWithMD5AndDES
				// name is used for the key, the cipher and the parameters.
				FileOutputStream fout_stream = new FileOutputStream(temp_zipped_file);

				// schluessel... vorbereiten
				// PBE-Algorithmus anlegen... sowie Schluessel....
				Key myKey = new SecretKeySpec((file_password == null ? "default password" : file_password)
						.getBytes(), "PBEWithMD5AndDES");

				// Schluessel und Algorithmus mit einbeziehen...
				Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");

				// Algorithmusparameter (alg_init - bytes initialisieren...
				AlgorithmParameters algParams = AlgorithmParameters.getInstance("PBEWithMD5AndDES");
				// AlgorithmParameters parses the 15 assembled bytes. If they cannot be parsed,
				// init throws and the catch below ends in problem_by_open_mandant.
				algParams.init(alg_init);

				// Entschluesselungsmodus einschalten...
				cipher.init(Cipher.DECRYPT_MODE, myKey, algParams);
				// The cipher stream reads from finp_stream, which stands at file offset 84.
				// Decryption therefore covers everything after the 84-byte plain header.
				CipherInputStream cipinp_stream = new CipherInputStream(finp_stream, cipher);

				// The first 20 decrypted bytes are the stored digest of the ZIP data, read before
				// the digest stream is set up so they are not hashed. Fewer than 20 bytes means
				// the body is too short.
				len = cipinp_stream.read(zipfile_data_digest);

				if (len < 20)
					throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", null);

				// Digest ueber die entschluesselten Daten bilden
				diginp_stream = new DigestInputStream(cipinp_stream, MessageDigest.getInstance("SHA"));

				// entschluesseln... zum Erstellen vom ZIP-file
				while ((len = diginp_stream.read(buffer)) > 0) {
					// Everything decrypted after those 20 bytes is hashed by the DigestInputStream
					// as it is copied chunk by chunk into temp_zipped_file.
					fout_stream.write(buffer, 0, len);
				}

				// ein digest bekommen...
				calculated_zipfile_data_digest = diginp_stream.getMessageDigest().digest();
				diginp_stream.close();
				cipinp_stream.close();

				finp_stream.close();
				fout_stream.close();
			}// end of try{...}
			catch (Exception e) {
				// Exceptions the model threw itself keep their key. An error whose cause is a
				// padding failure is treated like a wrong password. Other errors become
				// problem_by_open_mandant.
				if (e instanceof HSQLDB_Local_Model_Exception)
					throw (HSQLDB_Local_Model_Exception) e;
				// falsches Dateipasswort: die Entschluesselung endet mit falscher Auffuellung
				if (e.getCause() instanceof BadPaddingException) {
					// Removes the whole temp directory, including the partly written ZIP, before
					// returning 3, so a retry with another password starts clean.
					clear_directory(mandant_temp_dir);
					mandant_temp_dir.delete();
					return 3;
				}
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", e);
			}
			// digests auswerten...
			if (calculated_zipfile_data_digest == null
					|| calculated_zipfile_data_digest.length < 20) {
				temp_zipped_file.delete();
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_open_mandant", null);
			} else {
				if (_DEBUG_) {
					System.out.println("zipfile_data_digest:            "
							+ bytes_to_string(zipfile_data_digest));
					System.out.println("calculated_zipfile_data_digest: "
							+ bytes_to_string(calculated_zipfile_data_digest));
				}
			} // ende von else
			// Second digest check, comparing the digest stored inside the encrypted stream with
			// the SHA of the decrypted ZIP bytes. A wrong password that happens to decrypt without
			// a padding error is caught here and also yields 3.
			equals = true;
			for (int i = 0; i < 20; i++) {
				if (zipfile_data_digest[i] != calculated_zipfile_data_digest[i]) {
					equals = false;
					break;
				}
			} // ende von for
			if (!equals) { // evtl. falsches password...
				clear_directory(mandant_temp_dir);
				mandant_temp_dir.delete();
				return 3;
			}

			/** ZIP-File entpacken... */
			try {
				// Puffer erstellen
				buffer = new byte[BUFFER_SIZE];
				// Reads back the verified ZIP file. Each entry is copied to a file of the same
				// name inside the mandant's temp directory.
				finp_stream = new FileInputStream(temp_zipped_file);
				// Input file-stream zum Lesen eines Eintrags...
				ZipInputStream in = new ZipInputStream(finp_stream);
				// alle Eintraege nacheinander extrahieren...
				ZipEntry entry;
				// The trailing separator makes the prefix test exact. With directory /tmp/skm1, an
				// entry resolving to /tmp/skm12/x does not pass.
				String temp_dir_canonical = mandant_temp_dir.getCanonicalPath() + File.separator;
				while ((entry = in.getNextEntry()) != null) {
					// Eintrag extrahieren...
					File entry_file = new File(mandant_temp_dir.getPath() + sep + entry.getName());
					// An entry whose canonical path leaves the temp directory, e.g. one named
					// ../x, stops unpacking, and the catch below turns it into
					// problem_by_mandant_inflating.
					if (!entry_file.getCanonicalPath().startsWith(temp_dir_canonical))
						throw new Exception("zip entry lies outside of the mandant directory: "
								+ entry.getName());
					FileOutputStream out = new FileOutputStream(entry_file);
					while ((len = in.read(buffer)) > 0)
						out.write(buffer, 0, len);

					// Schliessen...
					out.close();
					in.closeEntry();
				} // end of while(...)
				// The temp ZIP file is deleted only after all entries were written. On an error it
				// stays inside mandant_temp_dir.
				in.close();
				finp_stream.close();

				// temporaere ZIP-Datei loeschen...
				temp_zipped_file.delete();
			} // end of try...
			catch (Exception e) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_mandant_inflating", e);
			} // end of catch

			/* Datenbank oeffnen */
			StringTokenizer st = new StringTokenizer(dbfile.getName(), ".");
			// dbname is the file name up to its first dot. For example kunde.skm gives kunde and
			// a.b.skm gives a.
			dbname = st.nextToken();
			try {
				// The archive must contain the database as mandant_db files. username and password
				// are checked when the handler connects, which is where return value 1 comes from.
				dbloha = new HSQLDB_Local_Handler(mandant_temp_dir.getPath() + sep + "mandant_db",
						username, password);
				// Scriptformat ggf. auf komprimiert umstellen.
				Properties props = new Properties();
				FileInputStream fis_db_props = new FileInputStream(mandant_temp_dir.getPath() + sep
						+ "mandant_db.properties");
				props.load(fis_db_props);
				fis_db_props.close();
				// Reads hsqldb.script_format from mandant_db.properties. Any value other than 3,
				// including a missing key, triggers SET SCRIPTFORMAT COMPRESSED and a COMMIT.
				if (props.getProperty("hsqldb.script_format", "").compareTo("3") != 0) {
					dbloha.update("SET SCRIPTFORMAT COMPRESSED");
					dbloha.update("COMMIT");
				}
			} catch (SQLException e) {
				// Only an SQLException whose message is exactly "Access is denied" counts as wrong
				// credentials and returns 1. Any other SQL error becomes problem_by_db_open.
				if (e.getMessage().equals("Access is denied"))
					return 1;
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_db_open", e);
			} catch (Exception e) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_db_open", e);
			}

			/* Mandant_properties feststellen */
			mandant_properties = new Properties();
			// mandant.properties is optional in the archive. When it is absent the properties
			// start empty, and the file is created in the next step.
			File props = new File(mandant_temp_dir.getPath() + sep + "mandant.properties");
			// laden der properties

			try {
				if (props.exists()) {
					FileInputStream fis_props = new FileInputStream(props);
					mandant_properties.load(fis_props);
					fis_props.close();
				}
			} catch (Exception e) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_opening_mandant_properties", e);
			}

			// und Speichern in Datei props
			try {
				if (!props.exists())
					props.createNewFile();
				// The current file name is written back on every open, so mandant.filename always
				// names the file the mandant was last opened from.
				mandant_properties.setProperty("mandant.filename", this.dbfile.getName());
				FileOutputStream fos_props = new FileOutputStream(props);
				mandant_properties.store(fos_props, null);
				fos_props.close();
			} catch (Exception e) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_saving_mandant_properties", e);
			}

			// Files with a build number (index 4) below 187 get their AE relation counters
			// recounted from the permission rows. If that fails the mandant is closed again, so it
			// is never left half-opened.
			if (mandant_creator_version[4] < 187) {
				try {
					recalculate_sa_relations_counters();
				} catch (ModelException me) {
					close_mandant();
					throw me;
				}
			}

			// Reached only after both digest checks, decryption, unpacking, the database open and
			// the properties write all succeeded.
			return 0;
		} // ende von if
		else
			throw new HSQLDB_Local_Model_Exception_1_1("file_isnt_skm_mandant", null);
	}

	/**
	 * Maximale Anzahl von Sperren in einer AE und von Sperren, die dieser AE
	 * hinzugefuegt werden
	 * 
	 * @return
	 */
	public int get_max_amount_locks_and_security_areas() {
		// The same limit is used for locks per AE as for locks in general. The value comes from
		// get_max_amount_locks in the base model.
		return get_max_amount_locks();
	}

	/**
	 * Liefert die Anzahl der AEs des Mandanten
	 * 
	 * @return
	 * @throws ModelException
	 */
	public int mandant_have_security_areas() throws ModelException {
		try {
			// Despite the name, the method returns the AE count, with 0 meaning none. COUNT(*)
			// always yields exactly one row, so rs.next() is not checked.
			String query_str = "SELECT COUNT(*) FROM Auswerteeinheit";
			ResultSet rs = dbloha.query(query_str);
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			e.printStackTrace();
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_mandant_have_security_areas", e);
		}
	}

	/**
	 * Auswertseinheiten feststellen
	 * 
	 * @return
	 * @throws ModelException
	 */
	public ArrayList get_list_of_security_areas() throws ModelException {
		ArrayList sareas = new ArrayList();
		// The LEFT JOIN keeps AEs that have no master-key binding. For them Nummer and
		// Schluessel_ID are NULL.
		String query_str = "SELECT A.ID, P.Nummer, A.Bezeichnung, A.hat_ELTs, A.hat_Verknuepfungen, P.Schluessel_ID,"
				+ " A.MultiRow, A.initialized, A.datas_are_modified, A.datas_are_loaded"
				+ " FROM Auswerteeinheit AS A LEFT JOIN (SELECT * FROM ProgrammierSchluessel_AE) AS P"
				+ " ON P.AE_ID=A.ID ORDER BY A.Bezeichnung";

		try {
			ResultSet rs = dbloha.query(query_str);
			while (rs.next()) {
				// A NULL number becomes two zero bytes, the size of the BINARY(2) column. A NULL
				// Schluessel_ID reads as 0 through getInt, and
				// auto_bind_masterkeys_to_security_areas relies on that to find unbound AEs.
				byte[] nummer = rs.getBytes(2);
				if (nummer == null)
					nummer = new byte[2];
				// The column indexes 1..10 follow the SELECT list one to one. Changing the query
				// means changing these indexes too.
				sareas.add(new SecurityArea(rs.getInt(1), nummer, rs.getString(3), rs.getBoolean(4),
						rs.getInt(5), rs.getInt(6), rs.getBoolean(7), rs.getBoolean(8), rs.getBoolean(9),
						rs.getBoolean(10)));
			}

			if (_DEBUG_) {
				Iterator iterator = sareas.iterator();
				while (iterator.hasNext()) {
					System.out.println(iterator.next());
				}
			}
		} // Ende von try {
		catch (Exception e) {
			e.printStackTrace();
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_list_of_security_areas", e);
		}
		if (_DEBUG_) {
			System.out.println("************* security areas end ****************");
		}
		return sareas;
	}

	/**
	 * Auswertseinheit fuer vorgegebene ID feststellen.
	 * 
	 * @param areas_id
	 * @return
	 * @throws ModelException
	 */
	public SecurityArea get_security_area(int areas_id) throws ModelException {
		// IDs below 1 are rejected up front because the identity columns start at 1.
		if (areas_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_security_area", new Exception(
					"areas_id must be > 0"));
		String query_str = "SELECT A.ID, P.Nummer, A.Bezeichnung, A.hat_ELTs, A.hat_Verknuepfungen, P.Schluessel_ID,"
				+ " A.MultiRow, A.initialized, A.datas_are_modified, A.datas_are_loaded"
				+ " FROM Auswerteeinheit AS A LEFT JOIN (SELECT * FROM ProgrammierSchluessel_AE) AS P"
				+ " ON P.AE_ID=A.ID" + " WHERE A.ID=" + areas_id;
		try {
			ResultSet rs = dbloha.query(query_str);
			// An unknown ID yields null, not an exception, so callers must check the result.
			if (!rs.next())
				return null;

			byte[] nummer = rs.getBytes(2);
			if (nummer == null)
				nummer = new byte[2];
			return new SecurityArea(rs.getInt(1), nummer, rs.getString(3), rs.getBoolean(4),
					rs.getInt(5), rs.getInt(6), rs.getBoolean(7), rs.getBoolean(8), rs.getBoolean(9),
					rs.getBoolean(10));
		} catch (Exception e) {
			e.printStackTrace();
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_security_area", e);
		}
	}

	/**
	 * Ueberprueft ob vorgegebene Name fuer neue AE einzigartig ist.
	 * 
	 * @param new_name
	 * @return
	 * @throws ModelException
	 */
	public AnswerToCheckPrecondition_1_1 check_new_security_area_name_precondition(String new_name)
			throws ModelException {

		// The null, empty and over-64 checks match Bezeichnung VARCHAR(64) NOT NULL. Invalid names
		// are reported as exceptions, not as precondition codes.
		if (new_name == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_check_new_security_area_precondition",
					new Exception("new_name must be != null"));

		if (new_name.length() == 0)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_check_new_security_area_precondition",
					new Exception("new_name.length() must be > 0"));

		if (new_name.length() > 64)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_check_new_security_area_precondition",
					new Exception("new_name.length() must be < 65"));

		// Single quotes are doubled so that a name like O'Neil is compared as literal text inside
		// the SQL string.
		String query_str = "SELECT ID FROM Auswerteeinheit WHERE Bezeichnung='" + new_name.replace("'", "''") + "'";
		try {
			ResultSet rs = dbloha.query(query_str);
			// Answer code 7000 reports a name already taken by some AE, and 0 means the name is
			// free. The column is also UNIQUE, so the insert itself would fail on a duplicate as
			// well.
			if (rs.next())
				return new AnswerToCheckPrecondition_1_1(7000, null);
		} // Ende von try
		catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_check_new_security_area_precondition",
					e);
		}
		return new AnswerToCheckPrecondition_1_1(0, null);
	}

	/**
	 * Um zu erstellen AE mit name 'new_name'
	 * 
	 * @param new_name
	 * @param multirow
	 * @throws ModelException
	 */
	public void insert_security_area(String new_name, boolean multirow) throws ModelException {
		// These are the same length rules as in check_new_security_area_name_precondition. A
		// duplicate name is not checked here and only fails at the UNIQUE constraint.
		if (new_name == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_new_security_area",
					new Exception("new_name must be != null"));

		if (new_name.length() == 0)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_new_security_area",
					new Exception("new_name.length() must be > 0"));

		if (new_name.length() > 64)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_new_security_area",
					new Exception("new_name.length() must be < 65"));

		// haben keine Relationen, am Anfang....
		String expression = "INSERT INTO Auswerteeinheit VALUES(null, '" + new_name.replace("'", "''")
				+ "', false, 0, " + multirow + ", false, false, false)";
		if (_DEBUG_)
			System.out.println(expression);

		// The values map to ID (null lets the identity column assign the next number),
		// Bezeichnung, hat_ELTs=false, hat_Verknuepfungen=0, MultiRow, then initialized,
		// datas_are_modified and datas_are_loaded, all false. This is the column order the
		// restructure script creates.
		try {
			int ret = dbloha.update(expression);
			// A -1 from dbloha.update is treated as failure. Every write in this class follows the
			// same pattern: check for -1, COMMIT, then set have_changes.
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_new_security_area",
						new Exception("HSQLDB_Local_Model_1_1.insert_security_area(new_name:" + new_name
								+ ", multirow:" + multirow + ")"));

			dbloha.update("COMMIT");
			have_changes = true;
		} // Ende von try
		catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_new_security_area", e);
		}
	}

	/**
	 * 
	 * AE mit ID 'id' auf Namen 'new_name' uebenennen
	 * 
	 * @param id
	 * @param new_name
	 * @throws ModelException
	 */
	public void rename_security_area(int id, String new_name) throws ModelException {
		// An ID below 1 is rejected. A positive ID with no matching row is not checked for.
		if (id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_rename_security_area", new Exception(
					"id must be > 0"));

		if (new_name == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_rename_security_area",
					new Exception("new_name must be != null"));

		if (new_name.length() == 0)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_rename_security_area",
					new Exception("new_name.length() must be > 0"));

		if (new_name.length() > 64)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_rename_security_area",
					new Exception("new_name.length() must be < 65"));

		// Only Bezeichnung changes, with quotes doubled as on insert. A name used by another AE
		// fails at the UNIQUE constraint and ends as problem_by_rename_security_area.
		String expression = "UPDATE Auswerteeinheit SET Bezeichnung='" + new_name.replace("'", "''") + "'" + " WHERE ID=" + id;
		try {
			int ret = dbloha.update(expression);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_rename_security_area",
						new Exception("HSQLDB_Local_Model_1_1.rename_security_area(id:" + id + ", new_name:"
								+ new_name + ")"));

			dbloha.update("COMMIT");
			have_changes = true;
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_rename_security_area", e);
		}

	}

	/**
	 * EL feststellen
	 * 
	 * @param security_areas_id
	 * @return
	 * @throws ModelException
	 */
	public boolean security_area_have_EL_ELT(int security_areas_id) throws ModelException {
		if (security_areas_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_security_area_have_el_elt",
					new Exception("security_areas_id must be > 0."));
		// Reads only the hat_ELTs flag of one AE.
		String query_str = "SELECT hat_ELTs FROM Auswerteeinheit WHERE ID=" + security_areas_id;

		try {
			ResultSet rs = dbloha.query(query_str);
			// An unknown ID is an error here, not false. The exception thrown inside the try is
			// caught and wrapped once more under the same key.
			if (rs.next()) {
				if (rs.getBoolean(1))
					return true;
				else
					return false;
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_security_area_have_el_elt", new Exception(
					"security area with ID=" + security_areas_id + " can't be found."));
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_security_area_have_el_elt", e);
		}
	}

	/**
	 * 'hat ELT'-Eigenschaft von AE mit vorgegebener ID auf 'value' festlegen.
	 * 
	 * @param id
	 * @param value
	 * @throws ModelException
	 */
	public void set_security_area_have_EL_ELT(int id, boolean value) throws ModelException {
		if (id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_have_EL_ELT",
					new Exception("id must be > 0"));
		// Only hat_ELTs changes; datas_are_modified and datas_are_loaded of the AE are left as
		// they are.
		String expression = "UPDATE Auswerteeinheit SET hat_ELTs='" + value + "' WHERE ID=" + id;
		try {
			int ret = dbloha.update(expression);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_have_EL_ELT",
						new Exception("HSQLDB_Local_Model_1_1.set_security_area_have_EL_ELT(id:" + id
								+ ", value:" + value + ")"));
			dbloha.update("COMMIT");
			have_changes = true;
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_rename_security_area", e);
		}
	}

	/**
	 * Sperre 'lock_id' von AE loesen
	 * 
	 * @param lock_id
	 * @throws ModelException
	 */
	public void sub_lock_from_security_area(int lock_id) throws ModelException {
		if (lock_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_sub_lock_from_security_area",
					new Exception("lock_id must be > 0"));
		// Schloss_ID is the primary key of Schloss_AE_Zuordnung, so a lock belongs to at most one
		// AE, and deleting by lock ID alone removes that one assignment. A lock without an AE
		// deletes nothing and still commits.
		String expression = "DELETE FROM Schloss_AE_Zuordnung WHERE Schloss_ID=" + lock_id;
		try {
			int ret = dbloha.update(expression);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_sub_lock_from_security_area",
						new Exception("HSQLDB_Local_Model.sub_lock_from_security_area(lock_id:" + lock_id
								+ ")"));

			dbloha.update("COMMIT");
			have_changes = true;
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_sub_lock_from_security_area", e);
		}
	}

	/**
	 * Sperre mit ID lock_id der AE mit ID security_areas_id zuordnen
	 * 
	 * @param security_areas_id
	 * @param lock_id
	 * @throws ModelException
	 */
	public void add_lock_to_security_area(int security_areas_id, int lock_id) throws ModelException {

		if (security_areas_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_add_lock_to_security_area",
					new Exception("security_areas_id must be > 0"));

		if (lock_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_add_lock_to_security_area",
					new Exception("lock_id must be > 0"));

		// The lock's number inside the AE is the smallest Schloss_Nr in Schloss_AE_Nummer not yet
		// used in this AE. With 1, 2 and 4 taken it gets 3. If every number is taken, MIN yields
		// NULL and the NOT NULL column rejects the insert; a lock already in any AE violates the
		// primary key.
		String expression = "INSERT INTO Schloss_AE_Zuordnung VALUES(" + lock_id + ","
				+ "(SELECT MIN(Schloss_Nr) " + "FROM Schloss_AE_Nummer "
				+ "WHERE Schloss_Nr NOT IN " + "(SELECT Schloss_AE_Nr " + "FROM Schloss_AE_Zuordnung "
				+ "WHERE AE_ID=" + security_areas_id + ")), " + security_areas_id + ")";
		if (_DEBUG_)
			System.out.println(expression);
		try {
			int ret = dbloha.update(expression);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_add_lock_to_security_area",
						new Exception(
								"HSQLDB_Local_Model_1_1.add_lock_to_security_area(security_areas_id:"
										+ security_areas_id + ", lock_id:" + lock_id + ")"));

			dbloha.update("COMMIT");
			have_changes = true;
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_add_lock_to_security_area", e);
		}
	}

	/**
	 * AE mit ID security_area_id aus DB loeschen
	 * 
	 * @param security_area_id
	 * @throws ModelException
	 */
	public void delete_security_area(int security_area_id) throws ModelException {

		if (security_area_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_security_area_deletion", new Exception(
					"security_area_id must be > 0"));

		// The foreign keys with ON DELETE CASCADE remove the AE's master-key binding, its lock
		// assignments and the person permissions together with the AE row.
		String expression = "DELETE FROM Auswerteeinheit WHERE ID=" + security_area_id;
		try {
			int ret = dbloha.update(expression);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_security_area_deletion",
						new Exception("HSQLDB_Local_Model.delete_security_area(security_area_id:"
								+ security_area_id + ")"));

			dbloha.update("COMMIT");
			have_changes = true;

		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_security_area_deletion", e);
		}
	}

	/**
	 * Alle Relationen, die fuer AE mit ID security_area_id vorliegen...
	 * 
	 * @param security_area_id
	 * @return
	 * @throws ModelException
	 */
	public ArrayList get_relations_for_security_area(int security_area_id) throws ModelException {
		if (security_area_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_relations_for_security_area",
					new Exception("security_area_id must be > 0"));
		ArrayList relations = new ArrayList();

		// Selects the keys of persons who hold a permission for this AE, skipping keys listed in
		// Person_Schluessel_Sperre. The derived table B supplies Person_ID and the kind of rights,
		// so a key without a matching B row reads both as 0.
		String query_str_for_keys = "SELECT B.Person_ID, S.Interne_Nummer, S.Zufallszahl,"
				+ " S.Antwort_auf_ZufZahl, B.AlAn_Berechtigungsart FROM"
				+ " Schluessel AS S LEFT JOIN" + " (SELECT PSZ.Schluessel_ID, AAB.Person_ID,"
				+ " AAB.AlAn_Berechtigungsart FROM Alarm_Anlagen_Berechtigung AS AAB LEFT JOIN"
				+ "(SELECT Person_ID, Schluessel_ID FROM Person_Schluessel_Zuordnung) AS PSZ ON"
				+ " PSZ.Person_ID=AAB.Person_ID WHERE AAB.AE_ID=" + security_area_id + " AND"
				+ " PSZ.Person_ID IS NOT NULL) AS B " + "ON S.ID=B.Schluessel_ID "
				+ "WHERE S.ID IN (SELECT Schluessel_ID " + "FROM Person_Schluessel_Zuordnung "
				+ "WHERE Person_ID IN (SELECT Person_ID " + "FROM Alarm_Anlagen_Berechtigung "
				+ "WHERE AE_ID=" + security_area_id + ")) " + "AND S.ID NOT IN (SELECT Schluessel_ID "
				+ "FROM Person_Schluessel_Sperre) ";

		// Same shape as the key query, for codes. It also drops codes with a Deleted_on date,
		// codes in Person_Code_Sperre and codes whose length is not exactly 6.
		String query_str_for_codes = "SELECT B.Person_ID, C.Code, B.AlAn_Berechtigungsart"
				+ " FROM Code AS C LEFT JOIN" + " (SELECT PCZ.Code_ID, AAB.Person_ID,"
				+ " AAB.AlAn_Berechtigungsart FROM Alarm_Anlagen_Berechtigung AS AAB LEFT JOIN"
				+ "(SELECT Person_ID, Code_ID FROM Person_Code_Zuordnung) AS PCZ ON"
				+ " PCZ.Person_ID=AAB.Person_ID WHERE AAB.AE_ID=" + security_area_id + " AND"
				+ " PCZ.Person_ID IS NOT NULL) AS B " + "ON C.ID=B.Code_ID " + "WHERE C.ID IN"
				+ " (SELECT Code_ID FROM Person_Code_Zuordnung WHERE Person_ID IN"
				+ " (SELECT Person_ID FROM Alarm_Anlagen_Berechtigung WHERE AE_ID="
				+ security_area_id + ")) AND C.ID NOT IN (SELECT Code_ID FROM Person_Code_Sperre) AND"
				+ " C.Deleted_on IS NULL AND LENGTH(C.Code)=6";

		// The cast happens before the try, so a controller that is not a Controllable_1_1 throws
		// ClassCastException directly instead of a model exception.
		Controllable_1_1 c = (Controllable_1_1) my_controll;

		try {
			ResultSet rs = dbloha.query(query_str_for_keys);
			// A placeholder key of medium type 2, created once and reused for every key row. Only
			// its type is of use to medium_can_have_rigts here; the ID, name and byte arrays are
			// dummies.
			AccessKey k = new AccessKey(0, " ", new MediumType((byte) 2), new byte[3], new byte[5],
					new byte[5], " ", null, null);
			while (rs.next()) {
				int kind_of_rights = rs.getInt(5);
				// A row passes three filters: rights 0 is skipped, the controller must call the
				// person-AE relation usable, and the medium type must allow the rights. Passing
				// rows become LoadableKey relations built from internal number, random number and
				// answer.
				if (kind_of_rights != 0
						&& c.relation_is_usable(rs.getInt(1), security_area_id)
						&& SecurityAreasKindOfRights.medium_can_have_rigts(k, kind_of_rights)) {
					LoadableKey lk = new LoadableKey(rs.getBytes(2), rs.getBytes(3), rs.getBytes(4), false);
					SecurityAreasKindOfRights kr = new SecurityAreasKindOfRights(kind_of_rights);
					relations.add(new SecurityAreasRelation(lk, kr));
				}
			}

			rs = dbloha.query(query_str_for_codes);
			while (rs.next()) {
				int kind_of_rights = rs.getInt(3);
				// For codes, the actual code string goes into the AccessCode, so the rights check
				// sees the real code, and the same string is reused for the LoadableCode.
				AccessCode ac = new AccessCode(0, " ", rs.getString(2), false, " ", null, null);
				if (kind_of_rights != 0
						&& c.relation_is_usable(rs.getInt(1), security_area_id)
						&& SecurityAreasKindOfRights.medium_can_have_rigts(ac, kind_of_rights)) {
					LoadableCode lc = new LoadableCode(ac.get_code(), false, false);
					SecurityAreasKindOfRights kr = new SecurityAreasKindOfRights(kind_of_rights);
					relations.add(new SecurityAreasRelation(lc, kr));
				}
			}
		} // Ende von try
		catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_relations_for_security_area", e);
		}

		if (_DEBUG_) {
			int i = 0;
			while (i < relations.size()) {
				System.out.println(relations.get(i));
				i++;
			} // ende von while
		}
		return relations;
	}

	/**
	 * 
	 * Liefert eine Liste mit alle Schloesse mit EMA.
	 * <p>
	 * Bei 'only_not_bounded' nur die freien Schloesse bzgl. AE_ID)
	 * 
	 * @param only_not_bounded
	 * @return
	 * @throws ModelException
	 */
	public ArrayList get_locks_with_EMA(boolean only_not_bounded) throws ModelException {

		ArrayList locks = new ArrayList();

		// Queries only when the mandant has locks. Otherwise the empty list is returned without
		// touching the database.
		if (mandant_have_locks() > 0) {
			// The inner join on memory size keeps only EMA-compatible locks whose Speichergroesse
			// has a Schloss_Speicher row. The LEFT JOINs add the master key and time-function
			// data, which read as 0 where absent.
			String query_str = "SELECT S.ID, S.Nummer, S.Bezeichnung, SP.Groesse, S.hat_Verknuepfungen, SZF.ID,"
					+ " SZF.hat_Wochenprofile, SZF.hat_Sperrtagesprofile, S.ist_EMA_kompatibel,"
					+ " PSS.Schluessel_ID, S.Multirow, S.initialized, S.datas_are_modified, S.datas_are_loaded"
					+ " FROM Schloss AS S, Schloss_Speicher AS SP LEFT JOIN"
					+ " ProgrammierSchluessel_Schloss AS PSS ON S.ID=PSS.Schloss_ID"
					+ " LEFT JOIN Schloesser_mit_ZF AS SZF ON S.ID=SZF.ID WHERE"
					+ " S.Speichergroesse=SP.Groesse AND S.ist_EMA_kompatibel=true "
					+
					// noch die weitere Auswahl zum SQL string hinzufuegen
					(only_not_bounded ? " AND S.ID NOT IN (SELECT Schloss_ID FROM Schloss_AE_Zuordnung) "
							: "");

			// The base query ends with "true " and the optional filter with a space, so ORDER BY
			// is always separated from the text before it.
			query_str += "ORDER BY S.Bezeichnung";
			if (_DEBUG_)
				System.out.println(query_str);
			try {
				ResultSet rs = dbloha.query(query_str);
				// Named column indexes for the 14 SELECT columns. They must follow the SELECT list
				// if it changes.
				final int // hier werden die spaltennummern definiert,
						// um die Lesbarkeit des codes zu erhoehen
						Schloss_ID = 1,
						Schloss_Nr = 2,
						Bezeichnung = 3,
						MemGroesse = 4,
						hat_Verknuepfungen = 5,
						SZF_ID = 6,
						hat_Wochenprofile = 7,
						hat_Sperrtagesprofile = 8,
						ist_EMA_kompatibel = 9,
						Prg_Schluessel = 10,
						Multirow = 11,
						initialized = 12,
						datas_are_modified = 13,
						datas_are_loaded = 14;
				while (rs.next()) {
					// rs.getInt(SZF_ID) > 0 turns the presence of a Schloesser_mit_ZF row (NULL
					// reads as 0) into the lock's time-function boolean.
					locks.add(new Lock(rs.getInt(Schloss_ID), rs.getBytes(Schloss_Nr),
							rs.getString(Bezeichnung), rs.getInt(MemGroesse), rs.getInt(hat_Verknuepfungen),
							rs.getInt(SZF_ID) > 0, rs.getInt(hat_Wochenprofile),
							rs.getInt(hat_Sperrtagesprofile), rs.getBoolean(ist_EMA_kompatibel),
							rs.getInt(Prg_Schluessel), rs.getBoolean(Multirow), rs.getBoolean(initialized),
							rs.getBoolean(datas_are_modified), rs.getBoolean(datas_are_loaded)));
				}
				if (_DEBUG_) {
					Iterator iterator = locks.iterator();
					while (iterator.hasNext()) {
						System.out.println(iterator.next());
					}
				} // ende von if(_DEBUG_)
			} // Ende von try {
			catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_locks_with_EMA", ee);
			}
		} // Ende von if (mandant_have_locks()>0)
		if (_DEBUG_)
			System.out.println("****************");
		return locks;
	}

	/***************************************************************************
	 * Liefert Liste alle Schloesser die der AE zugeordnet sind.
	 * 
	 * @param area_id
	 * @return
	 * @throws ModelException
	 */
	public ArrayList get_locks_for_security_area(int area_id) throws ModelException {
		if (area_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_locks_for_security_area",
					new Exception("area_id must be > 0"));
		ArrayList locks = new ArrayList();

		if (mandant_have_locks() > 0) {
			// Same columns and joins as get_locks_with_EMA, restricted to the EMA-compatible locks
			// assigned to this AE in Schloss_AE_Zuordnung.
			String query_str = "SELECT S.ID, S.Nummer, S.Bezeichnung, SP.Groesse, S.hat_Verknuepfungen,"
					+ " SZF.ID, SZF.hat_Wochenprofile, SZF.hat_Sperrtagesprofile,"
					+ " S.ist_EMA_kompatibel, PSS.Schluessel_ID, S.Multirow, S.initialized,"
					+ " S.datas_are_modified, S.datas_are_loaded FROM"
					+ " Schloss AS S, Schloss_Speicher AS SP LEFT JOIN"
					+ " ProgrammierSchluessel_Schloss AS PSS ON S.ID=PSS.Schloss_ID LEFT JOIN"
					+ " Schloesser_mit_ZF AS SZF ON S.ID=SZF.ID" + " WHERE"
					+ " S.Speichergroesse=SP.Groesse AND S.ist_EMA_kompatibel=true AND S.ID"
					+ " IN (SELECT Schloss_ID FROM Schloss_AE_Zuordnung WHERE AE_ID=" + area_id + ")";

			query_str += "ORDER BY S.Bezeichnung";
			if (_DEBUG_)
				System.out.println(query_str);
			try {
				ResultSet rs = dbloha.query(query_str);
				// Column indexes identical to those in get_locks_with_EMA. Both methods build Lock
				// objects the same way.
				final int Schloss_ID = 1,
				 Schloss_Nr = 2,
				 Bezeichnung = 3,
				 MemGroesse = 4,
				 hat_Verknuepfungen = 5,
				 SZF_ID = 6,
				 hat_Wochenprofile = 7,
				 hat_Sperrtagesprofile = 8,
				 ist_EMA_kompatibel = 9,
				 Prg_Schluessel = 10,
				 Multirow = 11,
				 initialized = 12,
				 datas_are_modified = 13,
				 datas_are_loaded = 14;
				while (rs.next()) {
					locks.add(new Lock(rs.getInt(Schloss_ID), rs.getBytes(Schloss_Nr),
							rs.getString(Bezeichnung), rs.getInt(MemGroesse), rs.getInt(hat_Verknuepfungen),
							rs.getInt(SZF_ID) > 0, rs.getInt(hat_Wochenprofile),
							rs.getInt(hat_Sperrtagesprofile), rs.getBoolean(ist_EMA_kompatibel),
							rs.getInt(Prg_Schluessel), rs.getBoolean(Multirow), rs.getBoolean(initialized),
							rs.getBoolean(datas_are_modified), rs.getBoolean(datas_are_loaded)));
				}
				if (_DEBUG_) {
					Iterator iterator = locks.iterator();
					while (iterator.hasNext()) {
						System.out.println(iterator.next());
					}
				}
			} catch (Exception e) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_locks_with_EMA", e);
			}
		}
		if (_DEBUG_)
			System.out.println("##########");
		return locks;
	}

	/***************************************************************************
	 * Liefert alle Personen-AE Beziehungen fuer Person mit ID 'person_id'
	 * 
	 * @param person_id
	 * @return
	 * @throws ModelException
	 */
	public ArrayList get_person_security_areas_relations(int person_id) throws ModelException {
		if (person_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_person_security_areas_relations",
					new Exception("person_id must be > 0"));

		ArrayList relations = new ArrayList();

		// The LEFT JOIN adds the AE name, and the rows are ordered by it. Each row is one
		// Alarm_Anlagen_Berechtigung entry of the person.
		String query_str = "SELECT B.ID, B.AE_ID, A.Bezeichnung, B.AlAn_Berechtigungsart"
				+ " FROM Alarm_Anlagen_Berechtigung AS B LEFT JOIN"
				+ " (SELECT ID, Bezeichnung FROM Auswerteeinheit) AS A ON B.AE_ID=A.ID"
				+ " WHERE B.Person_ID=" + person_id + " " + "ORDER BY A.Bezeichnung";

		try {
			ResultSet rs = dbloha.query(query_str);
			while (rs.next()) {
				final int sa_id = 2;

				// The relation carries the permission row ID, the AE ID, the AE name and the
				// rights read as a byte. The final flag is always false for relations read here.
				relations.add(new PersonSecurityArea_Relation(rs.getInt(1), rs.getInt(sa_id), rs
						.getString(3), new SecurityAreasKindOfRights(rs.getByte(4)), false));
			}
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_person_security_areas_relations", e);
		}
		return relations;
	}

	/***************************************************************************
	 * Neue Person-AE Beziehung 'relation' fuer person_id anlegen
	 * 
	 * @param person_id
	 * @param relation
	 * @throws ModelException
	 */
	public void insert_person_security_area_relation(int person_id,
			PersonSecurityArea_Relation relation) throws ModelException {
		if (person_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_person_security_area_relation",
					new Exception("peson_id must be > 0"));

		if (relation == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_person_security_area_relation",
					new Exception("relation must be != null"));

		if (relation.get_security_areas_id() < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_person_security_area_relation",
					new Exception("relation.get_security_areas_id() must be > 0"));

		// Inserts the permission (ID taken from the identity column) and raises the AE counter in
		// one transaction. UNIQUE(Person_ID, AE_ID) rejects a second permission of the same person
		// for the same AE, and the rollback then undoes the failed step.
		String set_permission = "INSERT INTO Alarm_Anlagen_Berechtigung VALUES" + "( null, " + person_id
				+ "," + relation.get_security_areas_id() + "," + (byte) relation.get_kind_of_rights().get()
				+ ")";

		// Besides raising hat_Verknuepfungen, the same statement marks the AE as modified and not
		// loaded. The counter matches the permission rows only while every insert and delete goes
		// through these methods or recalculate_sa_relations_counters.
		String inc_relations_counter = "UPDATE Auswerteeinheit SET "
				+ "hat_Verknuepfungen = hat_Verknuepfungen + 1, "
				+ "datas_are_modified=true, datas_are_loaded=false WHERE " + "ID="
				+ relation.get_security_areas_id();

		// Built up front so that every -1 check below throws the same descriptive exception. The
		// catch then wraps it once more.
		HSQLDB_Local_Model_Exception_1_1 my_exception = new HSQLDB_Local_Model_Exception_1_1(
				"problem_by_insert_person_security_area_relation", new Exception(
						"HSQLDB_Local_Model_1_1.insert_person_security_area_relation(person_id:" + person_id
								+ " relation:"
								+ relation
								+ ")"));

		try {
			// Permission einfuegen
			int ret = dbloha.update(set_permission);
			if (ret == -1)
				throw my_exception;
			// counter der Relationen erhoehen
			ret = dbloha.update(inc_relations_counter);
			if (ret == -1)
				throw my_exception;

			ret = dbloha.update("COMMIT");
			if (ret == -1)
				throw my_exception;
			have_changes = true;
		} catch (Exception e) {
			try {
				// ROLLBACK undoes whichever statements already ran. If the rollback itself fails,
				// that error is thrown instead of the original one.
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_insert_person_security_area_relation", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_person_security_area_relation",
					e);
		}
	}

	/***************************************************************************
	 * Person-AE Beziehungs-Eigenschaften aendern.
	 * 
	 * @param relation
	 * @throws ModelException
	 */
	public void update_person_security_area_relation(PersonSecurityArea_Relation relation)
			throws ModelException {
		if (relation == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_update_person_security_area_relation",
					new Exception("relation must be != null"));

		if (relation.get_id() < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_update_person_security_area_relation",
					new Exception("relation.get_id() must be > 0"));

		HSQLDB_Local_Model_Exception_1_1 my_exception = new HSQLDB_Local_Model_Exception_1_1(
				"problem_by_update_person_security_area_relation", new Exception(
						"HSQLDB_Local_Model_1_1.update_person_security_area_relation(relation:" + relation
								+ ")"));

		try {
			// The AE is marked modified and not loaded first. The flag update and the rights
			// update commit together or are rolled back together.
			String notify_security_area = "UPDATE Auswerteeinheit SET "
					+ "datas_are_modified=true, datas_are_loaded=false WHERE ID="
					+ relation.get_security_areas_id();
			int ret = dbloha.update(notify_security_area);
			if (ret == -1)
				throw my_exception;

			// The rights value is narrowed to byte for the TINYINT column. The foreign key limits
			// it to the values 0..5 stored in AlarmAnlagen_BerechtigungsArt.
			String set_kind_of_rights = "UPDATE Alarm_Anlagen_Berechtigung SET "
					+ "AlAn_Berechtigungsart=" + (byte) relation.get_kind_of_rights().get() + " WHERE ID="
					+ relation.get_id();
			ret = dbloha.update(set_kind_of_rights);
			if (ret == -1)
				throw my_exception;

			ret = dbloha.update("COMMIT");
			if (ret == -1)
				throw my_exception;
			have_changes = true;
		} catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_update_person_security_area_relation", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_update_person_security_area_relation",
					e);
		}
	}

	/***************************************************************************
	 * Person-AE Beziehung loeschen
	 * 
	 * @param relation
	 * @throws ModelException
	 */
	public void delete_person_security_area_relation(PersonSecurityArea_Relation relation)
			throws ModelException {
		if (relation == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_delete_person_security_area_relation",
					new Exception("relation must be != null"));

		if (relation.get_id() < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_delete_person_security_area_relation",
					new Exception("relation.get_id() must be > 0"));

		HSQLDB_Local_Model_Exception_1_1 my_exception = new HSQLDB_Local_Model_Exception_1_1(
				"problem_by_delete_person_security_area_relation", new Exception(
						"HSQLDB_Local_Model.delete_person_security_area_relation(relation:"
								+ relation
								+ ")"));
		try {
			// Deletes the permission row by its own ID and lowers the AE counter in the same
			// transaction, mirroring insert_person_security_area_relation.
			String del_relation = "DELETE FROM Alarm_Anlagen_Berechtigung WHERE ID="
					+ relation.get_id();
			int ret = dbloha.update(del_relation);
			if (ret == -1)
				throw my_exception;

			// The counter lowered is that of relation.get_security_areas_id(), not one looked up
			// from the deleted row. The relation object must therefore carry the correct AE ID.
			String dec_relations_counter = "UPDATE Auswerteeinheit SET "
					+ "hat_Verknuepfungen = hat_Verknuepfungen - 1, "
					+ "datas_are_modified=true, datas_are_loaded=false WHERE " + "ID="
					+ relation.get_security_areas_id();
			ret = dbloha.update(dec_relations_counter);
			if (ret == -1)
				throw my_exception;

			ret = dbloha.update("COMMIT");
			if (ret == -1)
				throw my_exception;
			have_changes = true;
		} catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_delete_person_security_area_relation", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_delete_person_security_area_relation",
					e);
		}
	}

	/***************************************************************************
	 * Liefert Ids aller Personen fuer vorgegebene AE
	 * 
	 * @param area_id
	 * @return
	 * @throws ModelException
	 */
	public ArrayList get_persons_ids_for_security_area(int area_id) throws ModelException {
		if (area_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_persons_ids_for_security_area",
					new Exception("area_id must be > 0"));

		ArrayList person_ids = new ArrayList();

		// The LEFT JOIN to Person exists only so that the IDs can be ordered by Name and then
		// Vorname.
		String query_str = "SELECT Person_ID FROM Alarm_Anlagen_Berechtigung"
				+ " LEFT JOIN (SELECT ID, Name, Vorname FROM Person) AS P ON P.ID=Person_ID" + " WHERE "
				+ "AE_ID=" + area_id + " " + "ORDER BY Name, Vorname";
		try {
			ResultSet rs = dbloha.query(query_str);
			while (rs.next()) {
				person_ids.add(new Integer(rs.getInt(1)));
			}
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_persons_ids_for_security_area", e);
		}
		return person_ids;
	}

	/***************************************************************************
	 * Liefert Code mit ID 'code_id'
	 * 
	 * @param code_id
	 * @return
	 * @throws ModelException
	 */
	public Codeable get_code(int code_id) throws ModelException {
		if (code_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_code", new Exception(
					"code_id must be > 0"));

		// Returns null for an unknown code ID. A match gives a Code built from the code text and
		// its Visible flag.
		String query_str = "SELECT Code, Visible FROM Code WHERE ID=" + code_id;
		try {
			ResultSet rs = dbloha.query(query_str);
			if (rs.next())
				return new Code(rs.getString(1), rs.getBoolean(2));
		} catch (Exception ex) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_code", ex);
		}
		return null;
	}

	/**
	 * Weist der Person das Medium zu. Berechtigungen fuer AEs, die das neue
	 * Medium nicht haben kann, werden vorher zurueckgesetzt.
	 * 
	 * @param medium
	 * @param person_id
	 * @throws ModelException
	 */
	@Override
	public void assign_medium_to_person(Medium medium, int person_id) throws ModelException {
		if (medium == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_medium_assigning", new Exception(
					"medium must be != null"));
		if (person_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_medium_assigning", new Exception(
					"person_id must be > 0"));

		// Only medium types 2 and 4 can be assigned here, while revoke_persons_medium also accepts
		// type 3.
		if ((medium.get_type().get() != 2 && medium.get_type().get() != 4))
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_medium_assigning", new Exception(
					"medium type is unknown"));

		// Before the medium changes, every AE permission of the person is checked against the new
		// medium. Rights it cannot hold are set to 0 through update_person_security_area_relation,
		// which commits each change on its own.
		ArrayList relations = get_person_security_areas_relations(person_id);
		if (relations != null && relations.size() > 0) {
			AccessMedium m;
			if (medium.get_type().get() == 2)
				m = new AccessKey(medium.get_id(), medium.get_name(), medium.get_type(), null, null,
						null, "", null, null);
			else
				m = new AccessCode(0, "", "000000", true, "", null, null);

			PersonSecurityArea_Relation r;
			for (int i = 0; i < relations.size(); i++) {
				r = (PersonSecurityArea_Relation) relations.get(i);

				// A refused permission is set to rights 0 but kept as a row, so the AE's relation
				// counter does not change.
				if (!SecurityAreasKindOfRights.medium_can_have_rigts(m, r.get_kind_of_rights().get())) {
					// Berechtigung ist fuer dieses Medium nicht moeglich
					r.set_kind_of_rights(new SecurityAreasKindOfRights(0));
					update_person_security_area_relation(r);
				}
			} // end of for
		}
		// The base model performs the assignment itself only after the resets. A failure there
		// leaves those resets already committed.
		super.assign_medium_to_person(medium, person_id);
	}

	/**
	 * Schluessel oder Code von Person 'person_id' loesen
	 * 
	 * @param person_id
	 * @throws ModelException
	 */
	public void revoke_persons_medium(int person_id) throws ModelException {
		if (person_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_medium_revoking", new Exception(
					"person_id must be > 0"));

		// get_persons_medium returning null, i.e. a person without a medium, ends in the final
		// else with a model exception.
		Medium medium = get_persons_medium(person_id);
		if (medium != null) {
			String expression = null;
			// Types 2 and 3 are keys and remove the key assignment; type 4 is a code and removes
			// the code assignment. Any other type leaves expression null and ends as an
			// unknown-medium error.
			if (medium.get_type().get() == 2
					|| medium.get_type().get() == 3)
				expression = "DELETE FROM Person_Schluessel_Zuordnung WHERE Person_ID=" + person_id;
			else if (medium.get_type().get() == 4)
				expression = "DELETE FROM Person_Code_Zuordnung WHERE Person_ID=" + person_id;
			if (expression != null) {
				// Marks every lock the person has a permission on, and every AE the person is
				// related to, as modified and not loaded.
				String expression2 = "UPDATE Schloss SET datas_are_modified=true, "
						+ "datas_are_loaded=false WHERE ID IN " + "(SELECT Schloss_ID "
						+ "FROM Person_Schloss_Zuordnung " + "WHERE Person_ID=" + person_id + ")";
				String expression3 = "UPDATE Auswerteeinheit SET datas_are_modified=true, "
						+ "datas_are_loaded=false WHERE ID IN " + "(SELECT AE_ID "
						+ "FROM Alarm_Anlagen_Berechtigung " + "WHERE Person_ID=" + person_id + ")";
				HSQLDB_Local_Model_Exception_1_1 my_exception = new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_medium_revoking", new Exception(
								"HSQLDB_Local_Model_1_1.revoke_persons_medium(person_id:" + person_id + ")"));

				// The AE update, the lock update and the assignment delete commit together. A -1
				// or an exception at any step rolls all three back.
				try {
					int ret = dbloha.update(expression3);
					if (ret == -1)
						throw my_exception;
					ret = dbloha.update(expression2);
					if (ret == -1)
						throw my_exception;
					ret = dbloha.update(expression);
					if (ret == -1)
						throw my_exception;

					dbloha.update("COMMIT");
					have_changes = true;
				} catch (Exception exc) {
					try {
						dbloha.update("ROLLBACK");
					} catch (Exception ee) {
						throw new HSQLDB_Local_Model_Exception_1_1("problem_by_medium_revoking", ee);
					}
					throw new HSQLDB_Local_Model_Exception_1_1("problem_by_medium_revoking", exc);
				}

			} // end of if(expression != null)
			// medium_type was unknown
			else
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_medium_revoking",
						new Exception("HSQLDB_Local_Model_1_1.revoke_persons_medium(person_id:" + person_id
								+ "): person has an unknown medium"));
		} // end of if(medium != null) --->>> person hat kein medium - exception
		else
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_medium_revoking", new Exception(
					"HSQLDB_Local_Model_1_1.revoke_persons_medium(person_id:" + person_id
							+ "): person has'nt a medium"));
	}

	/**
	 * Liste von alle Masterschluesseln
	 * 
	 * @param sort_by
	 * @return
	 * @throws ModelException
	 */
	public ArrayList get_list_of_master_keys(byte sort_by) throws ModelException {
		// Allowed values: 1 orders by name, 2 by key type, 40 by assigned lock count. With
		// assertions disabled, any other value leaves the ORDER BY clause empty, the query fails
		// and the method throws.
		assert (sort_by == 1
				|| sort_by == 2 || sort_by == 40);

		ArrayList list = new ArrayList();
		// Two derived tables count, per master key, the locks (D) and AEs (G) it programs. The
		// outer WHERE keeps only keys listed in ProgrammierSchluessel.
		String query_str = "SELECT S.ID, S.Name, S.Schluessel_Art, S.Interne_Nummer,"
				+ " S.Zufallszahl, S.Antwort_auf_ZufZahl, "
				+ "D.Assigned_Locks, G.Assigned_AEs FROM "
				+ "Schluessel AS S LEFT JOIN " + "(SELECT DISTINCT "
				+ "A.Schluessel_ID, "
				+ "(SELECT COUNT (B.Schluessel_ID) "
				+ "FROM ProgrammierSchluessel_Schloss AS B "
				+ "WHERE A.Schluessel_ID=B.Schluessel_ID) AS Assigned_Locks "
				+ "FROM ProgrammierSchluessel_Schloss AS A) AS D "
				+ "ON S.ID=D.Schluessel_ID LEFT JOIN " + "(SELECT DISTINCT "
				+ "E.Schluessel_ID, "
				+ "(SELECT COUNT (F.Schluessel_ID) "
				+ "FROM ProgrammierSchluessel_AE AS F "
				+ "WHERE E.Schluessel_ID=F.Schluessel_ID) AS Assigned_AEs "
				+ "FROM ProgrammierSchluessel_AE AS E) AS G "
				+ "ON S.ID=G.Schluessel_ID "
				+ "WHERE S.ID IN (SELECT ID FROM ProgrammierSchluessel) ";

		query_str += "ORDER BY ";
		if (sort_by == 1)
			query_str += "S.Name";
		else if (sort_by == 2)
			query_str += "S.Schluessel_Art";
		else if (sort_by == 40)
			query_str += "D.Assigned_Locks";
		try {
			ResultSet rs = dbloha.query(query_str);
			while (rs.next()) {
				MediumType mt;
				// Maps Schluessel_Art to the MediumType passed to MasterKey: 1 gives type 2, 2
				// gives type 3, and anything else gives type 0.
				if (rs.getInt(3) == 1)
					mt = new MediumType((byte) 2);
				else if (rs.getInt(3) == 2)
					mt = new MediumType((byte) 3);
				else
					mt = new MediumType((byte) 0);

				// The count passed on is assigned locks plus assigned AEs. A key with neither has
				// NULL counts, which getInt reads as 0.
				list.add(new MasterKey(rs.getInt(1), rs.getString(2), mt, rs.getBytes(4), rs.getBytes(5),
						rs.getBytes(6), (rs.getInt(7) + rs.getInt(8)), null));
			}
		} // Ende von try {
		catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_list_of_master_keys", e);
		}
		if (_DEBUG_) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				System.out.println(iterator.next());
			}
			System.out.println("************");
		}
		return list;
	}

	/**
	 * Ordnet allen AEs ohne Masterschluessel den Masterschluessel mit den
	 * wenigsten zugeordneten Sperren zu.
	 * 
	 * @throws ModelException
	 * 
	 */
	public void auto_bind_masterkeys_to_security_areas() throws ModelException {
		// Binds every AE without a master key to one master key in a single transaction.
		ArrayList areas_list = get_list_of_security_areas();
		// Wir muessen alle AE's, die keine Masterschluessel zugeordnet haben,
		// identifizieren

		for (int i = areas_list.size() - 1; i > -1; i--)
			if (((SecurityArea) areas_list.get(i)).get_prog_key_id() > 0)
				areas_list.remove(i);
		// Iterating backwards lets remove(i) drop bound AEs without skipping entries. If no
		// unbound AE remains, the method returns without writing anything.
		if (areas_list.size() == 0)
			return;

		// Sort key 40 orders by assigned lock count, so index 0 is the key listed first by that
		// count. No keys at all is an error.
		ArrayList masterkeys = get_list_of_master_keys((byte) 40);
		if (masterkeys.size() == 0)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_auto_bind_masterkeys_to_security_areas",
					new Exception("no master key"));
		// The same master key is used for every unbound AE in this call, because the counts are
		// not re-read between the inserts.
		int masterkey_id = ((MasterKey) masterkeys.get(0)).get_id();

		HSQLDB_Local_Model_Exception_1_1 my_exception = new HSQLDB_Local_Model_Exception_1_1(
				"problem_by_auto_bind_masterkeys_to_security_areas", new Exception(
						"HSQLDB_Local_Model_1_1.auto_bind_masterkeys_to_security_areas()"));

		String bind_str = "INSERT INTO ProgrammierSchluessel_AE VALUES(";

		try {
			for (int i = 0; i < areas_list.size(); i++) {
				// Each row binds an AE to the key with a NULL number. Numbers are set later
				// through set_security_area_nr, and such AEs are what
				// get_numberless_security_areas_for_master finds.
				int ret = dbloha.update(bind_str + ((SecurityArea) areas_list.get(i)).get_ID() + ","
						+ masterkey_id + ", NULL)");
				if (ret == -1)
					throw my_exception;
			}
			dbloha.update("COMMIT");
			have_changes = true;
		} // Ende von try
		catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_auto_bind_masterkeys_to_security_areas", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1(
					"problem_by_auto_bind_masterkeys_to_security_areas", e);
		}
	}

	/**
	 * Liefert die nicht-nummerierten AEs fuer vorgegebenen Masterschluessel
	 * 
	 * @param master_key_id
	 * @return
	 * @throws ModelException
	 */
	public SecurityArea[] get_numberless_security_areas_for_master(int master_key_id)
			throws ModelException {
		if (master_key_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_numberless_security_areas_for_master",
					new Exception("master_key_id must be > 0"));

		ArrayList sareas = new ArrayList();
		// Selects AEs bound to this master key whose number is still NULL, each built the same way
		// as in get_list_of_security_areas.
		String query_str = "SELECT A.ID, P.Nummer, A.Bezeichnung, A.hat_ELTs, A.hat_Verknuepfungen, P.Schluessel_ID,"
				+ " A.MultiRow, A.initialized, A.datas_are_modified, A.datas_are_loaded FROM"
				+ " Auswerteeinheit AS A LEFT JOIN (SELECT * FROM ProgrammierSchluessel_AE) AS P"
				+ " ON P.AE_ID=A.ID"
				+ " WHERE " + "A.ID IN " + "(SELECT AE_ID " + "FROM ProgrammierSchluessel_AE "
				+ "WHERE Schluessel_ID=" + master_key_id + ") " + "AND P.Nummer IS NULL "
				+ "ORDER BY A.Bezeichnung";
		try {
			ResultSet rs = dbloha.query(query_str);
			while (rs.next()) {
				byte[] nummer = rs.getBytes(2);
				if (nummer == null)
					nummer = new byte[2];
				sareas.add(new SecurityArea(rs.getInt(1), nummer, rs.getString(3), rs.getBoolean(4),
						rs.getInt(5), rs.getInt(6), rs.getBoolean(7), rs.getBoolean(8), rs.getBoolean(9),
						rs.getBoolean(10)));
			}

			if (_DEBUG_) {
				Iterator iterator = sareas.iterator();
				while (iterator.hasNext()) {
					System.out.println(iterator.next());
				}
			}
		} // Ende von try {
		catch (Exception e) {
			e.printStackTrace();
			throw new HSQLDB_Local_Model_Exception_1_1(
					"problem_by_get_numberless_security_areas_for_master", e);
		}

		if (_DEBUG_) {
			System.out.println("************* security areas end ****************");
		}

		// Returned as an array, not an ArrayList. It is empty when the master key has no
		// numberless AE.
		return (SecurityArea[]) sareas.toArray(new SecurityArea[sareas.size()]);
	}

	/**
	 * Liefert alle fuer den Masterschluessel schon vergebenen Sperren- und
	 * AE-Nummern, sortiert.
	 * 
	 * @param master_key_id
	 * @return
	 * @throws ModelException
	 */
	public ArrayList get_used_lock_and_sa_nrs_for_master(int master_key_id) throws ModelException {
		if (master_key_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_used_lock_and_sa_nrs_for_master",
					new Exception("master_key_id must be > 0"));

		ArrayList list = new ArrayList();
		// The UNION joins the distinct lock numbers of the master's locks (excluding '0000') with
		// the non-NULL AE numbers bound to it. A number used by both a lock and an AE therefore
		// appears once.
		String query_str = "SELECT * FROM("
				+ "SELECT DISTINCT Nummer "
				+ "FROM Schloss "
				+ "WHERE ID IN "
				+ // lock id's von master
				"(SELECT Schloss_ID "
				+ "FROM ProgrammierSchluessel_Schloss "
				+ "WHERE Schluessel_ID=" + master_key_id + ") "
				+ "AND NOT Nummer='0000' UNION " + "SELECT Nummer " + "FROM ProgrammierSchluessel_AE "
				+ "WHERE Schluessel_ID=" + master_key_id + " " + "AND NOT Nummer IS NULL)";
		try {
			ResultSet rs = dbloha.query(query_str);
			while (rs.next()) {
				list.add(new LockNumber(rs.getBytes(1)));
			}

			// The list is sorted by the ordering LockNumber defines, so callers get the used
			// numbers in order rather than in query order.
			Collections.sort(list);
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_used_lock_and_sa_nrs_for_master",
					e);
		}
		return list;
	}

	/**
	 * Setzt die Schliesanlagennummer auf den Wert 'number'
	 * 
	 * @param security_area_id
	 * @param number
	 * @throws ModelException
	 */
	public void set_security_area_nr(int security_area_id, SecurityAreaNumber number)
			throws ModelException {
		if (security_area_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_nr", new Exception(
					"security_area_id must be > 0"));
		if (number == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_nr", new Exception(
					"number must be != null"));

		// Writes number.toString() as a string literal into ProgrammierSchluessel_AE.Nummer. An AE
		// without a binding row matches no row, and UNIQUE(Schluessel_ID, Nummer) rejects a number
		// another AE of the same master key already has.
		String expression = "UPDATE ProgrammierSchluessel_AE " + "SET Nummer='" + number.toString()
				+ "' " + "WHERE AE_ID=" + security_area_id;

		try {
			int ret = dbloha.update(expression);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_nr", new Exception(
						"HSQLDB_Local_Model_1_1.set_security_area_nr(security_area_id: "
								+ security_area_id + ", nummer: " + number.toString() + ")"));

			dbloha.update("COMMIT");
			have_changes = true;
		} catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_nr", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_nr", e);
		}
	}

	/**
	 * Markiert die Daten der AE als geladen
	 * 
	 * @param security_areas_id
	 * @throws ModelException
	 */
	public void set_security_areas_data_is_loaded(int security_areas_id) throws ModelException {
		if (security_areas_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_areas_data_is_loaded",
					new Exception("security_areas_id must be > 0"));
		try {
			// Sets only datas_are_loaded. datas_are_modified stays as it is until
			// set_security_area_have_data_recived clears both flags.
			int ret = dbloha.update("UPDATE Auswerteeinheit " + "SET " + "datas_are_loaded=true "
					+ "WHERE ID=" + security_areas_id);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_areas_data_is_loaded",
						new Exception(
								"HSQLDB_Local_Model_1_1.set_security_areas_data_is_loaded(security_areas_id: "
										+ security_areas_id + ")"));

			dbloha.update("COMMIT");
			have_changes = true;
		} catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_set_security_areas_data_is_loaded", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_areas_data_is_loaded",
					e);
		}
	}

	/**
	 * Markiert die Auswerteeinheit mit id security_areas_id als initialisiert
	 * 
	 * @param security_areas_id
	 * @throws ModelException
	 */
	public void set_security_area_is_initialised(int security_areas_id) throws ModelException {
		if (security_areas_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_is_initialised",
					new Exception("security_areas_id must be > 0"));
		try {
			// Sets initialized to true. delete_key resets it to false for AEs of a deleted master
			// key.
			int ret = dbloha.update("UPDATE Auswerteeinheit " + "SET " + "initialized=true "
					+ "WHERE ID=" + security_areas_id);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_set_security_area_is_initialised", new Exception(
								"HSQLDB_Local_Model_1_1.set_security_area_is_initialized(security_areas_id: "
										+ security_areas_id + ")"));

			dbloha.update("COMMIT");
			have_changes = true;
		} catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_set_security_area_is_initialised", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_is_initialised", e);
		}
	}

	/**
	 * Setzt die Flags 'geladen' und 'geaendert' der AE zurueck
	 * 
	 * @param security_areas_id
	 * @throws ModelException
	 */
	public void set_security_area_have_data_recived(int security_areas_id) throws ModelException {

		if (security_areas_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_have_data_recived",
					new Exception("security_areas_id must be > 0"));
		try {
			// Clears both flags. This undoes the marking most write methods in this class apply,
			// which sets datas_are_modified true and datas_are_loaded false.
			int ret = dbloha.update(
					"UPDATE Auswerteeinheit " + "SET "
							+ "datas_are_loaded=false, datas_are_modified=false " + "WHERE ID="
							+ security_areas_id);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_set_security_area_have_data_recived", new Exception(
								"HSQLDB_Local_Model_1_1.set_security_area_have_data_recived(security_areas_id: "
										+ security_areas_id + ")"));

			dbloha.update("COMMIT");
			have_changes = true;
		} catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_set_security_area_have_data_recived", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_set_security_area_have_data_recived",
					e);
		}
	}

	/**
	 * Liefert die ID der AE zur Adresse (AE-Nummer und Masterschluessel), oder
	 * -1 wenn keine gefunden wird.
	 * 
	 * @param areas_adress
	 * @return
	 * @throws ModelException
	 */
	public int get_security_areas_id(byte[] areas_adress) throws ModelException {
		if (areas_adress == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_security_areas_id", new Exception(
					"areas_adress must be != null"));

		// Cuts the converted address string into fixed fields: 0..3 is the AE number, 4..9 the
		// key's internal number, 10..19 the random number and 20..29 its answer. A string shorter
		// than 30 characters makes substring throw before the query runs.
		String adress_str = bytes_to_string(areas_adress);
		String query_str = "SELECT AE_ID " + "FROM ProgrammierSchluessel_AE " + "WHERE Nummer='"
				+ adress_str.substring(0, 4) + "' " + "AND Schluessel_ID IN "
				+ "(SELECT ID FROM ProgrammierSchluessel WHERE ID IN "
				+ "(SELECT ID FROM Schluessel WHERE Interne_Nummer='" + adress_str.substring(4, 10)
				+ "' AND " + "Zufallszahl='" + adress_str.substring(10, 20) + "' AND "
				+ "Antwort_auf_ZufZahl='" + adress_str.substring(20, 30) + "' ))";
		try {
			ResultSet rs = dbloha.query(query_str);
			if (rs.next())
				return rs.getInt(1);
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_security_areas_id", e);
		}
		// -1 means no AE matches this number under a master key with these three key fields.
		return -1;
	}

	/**
	 * 
	 * Loescht Code mit ID code_id.
	 * 
	 * @param code_id
	 * @throws ModelException
	 */
	@Override
	public void delete_code(int code_id) throws ModelException {
		if (code_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_code_deletion", new Exception(
					"code_id must be > 0"));

		// Marks every AE that a person holding this code has a permission for, before the base
		// model deletes the code.
		String expression = "UPDATE Auswerteeinheit SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN "
				+ "(SELECT AE_ID "
				+ "FROM Alarm_Anlagen_Berechtigung "
				+ "WHERE Person_ID IN (SELECT Person_ID FROM Person_Code_Zuordnung WHERE Code_ID="
				+ code_id + "))";

		// No COMMIT is issued in this method. If the base deletion throws, the ROLLBACK also drops
		// the AE update made here.
		try {
			int ret = dbloha.update(expression);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_code_deletion", new Exception(
						"HSQLDB_Local_Model_1_1.delete_code(code_id:" + code_id + ")"));

			// delete_code in Model-Klasse.
			super.delete_code(code_id);
		} catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_code_deletion", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_code_deletion", e);
		}
	}

	/**
	 * 
	 * Deaktiviert den Code; die betroffenen AEs werden als geaendert markiert.
	 * 
	 * @param code_id
	 * @param deactivated_on
	 * @throws ModelException
	 */
	@Override
	public void code_set_deactivated(int code_id, Date deactivated_on) throws ModelException {
		if (code_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_code_deactivation", new Exception(
					"code_id must be > 0"));
		// Marks the same AEs as delete_code does, because the persons using the code keep their
		// permissions while the code is deactivated.
		String expression = "UPDATE Auswerteeinheit SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN "
				+ "(SELECT AE_ID "
				+ "FROM Alarm_Anlagen_Berechtigung "
				+ "WHERE Person_ID IN (SELECT Person_ID FROM Person_Code_Zuordnung WHERE Code_ID="
				+ code_id + "))";

		// As in delete_code, no COMMIT is issued here. A failure in the base call rolls back the
		// AE update as well.
		try {
			int ret = dbloha.update(expression);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_code_deactivation", new Exception(
						"HSQLDB_Local_Model_1_1.code_set_deactivated(code_id:" + code_id
								+ ", deactivated_on:"
								+ (deactivated_on == null ? "<null>" : new Timestamp(deactivated_on.getTime()))
								+ ")"));

			// code_set_deactivated in Model-Klasse
			super.code_set_deactivated(code_id, deactivated_on);
		} catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_code_deactivation", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_code_deactivation", e);
		}
	}

	/**
	 * Loescht den Schluessel 'key_id' (Master- oder Benutzerschluessel)
	 * 
	 * @param key_id
	 * @throws ModelException
	 */
	public void delete_key(int key_id) throws ModelException {
		if (key_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_key_deletion", new Exception(
					"key_id must be > 0"));

		String expression2, expression3;
		HSQLDB_Local_Model_Exception_1_1 my_exception = new HSQLDB_Local_Model_Exception_1_1(
				"problem_by_key_deletion", new Exception(
						"HSQLDB_Local_Model_1_1.delete_key(key_id:" + key_id + ")"));

		/**
		 * Es wird vorher abgefragt, ob es sich um einen Masterschluessel oder um
		 * einen Benutzerschluessel handelt.
		 */
		String query_str = "SELECT ID FROM ProgrammierSchluessel WHERE ID=" + key_id;
		// A row in ProgrammierSchluessel means a master key; otherwise the key is treated as a
		// user key.
		try {
			ResultSet rs = dbloha.query(query_str);
			// masterschluessel
			String expression;
			if (rs.next()) {
				// For a master key, its locks get number '0000' and lose their initialized flag,
				// as do its AEs. get_used_lock_and_sa_nrs_for_master skips '0000', so those
				// numbers count as free again.
				expression = "UPDATE Schloss SET Nummer='0000', initialized=false, datas_are_modified=true, datas_are_loaded=false WHERE ID IN "
						+ "(SELECT Schloss_ID " + "FROM ProgrammierSchluessel_Schloss "
						+ "WHERE Schluessel_ID=" + key_id + ")";
				expression2 = "UPDATE Auswerteeinheit SET initialized=false, datas_are_modified=true, datas_are_loaded=false WHERE ID IN "
						+ "(SELECT AE_ID " + "FROM ProgrammierSchluessel_AE " + "WHERE Schluessel_ID="
						+ key_id + ")";

			} else {
				// nur ein nutzerschluessel
				expression = "UPDATE Schloss SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN "
						+ "(SELECT Schloss_ID "
						+ "FROM Person_Schloss_Zuordnung "
						+ "WHERE Person_ID IN (SELECT Person_ID FROM Person_Schluessel_Zuordnung WHERE Schluessel_ID="
						+ key_id + "))";
				// For a user key, only the locks and AEs reachable through the persons holding
				// this key are marked modified and not loaded.
				expression2 = "UPDATE Auswerteeinheit SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN "
						+ "(SELECT AE_ID "
						+ "FROM Alarm_Anlagen_Berechtigung "
						+ "WHERE Person_ID IN (SELECT Person_ID FROM Person_Schluessel_Zuordnung WHERE Schluessel_ID="
						+ key_id + "))";
			}
			expression3 = "DELETE FROM Schluessel WHERE ID=" + key_id;

			// Both marking updates run before the DELETE, because their subqueries find the
			// affected locks and AEs through the key's own assignment rows. All three statements
			// commit or roll back together.
			int ret = dbloha.update(expression);
			if (ret == -1)
				throw my_exception;
			ret = dbloha.update(expression2);
			if (ret == -1)
				throw my_exception;
			ret = dbloha.update(expression3);
			if (ret == -1)
				throw my_exception;

			dbloha.update("COMMIT");
			have_changes = true;
		} catch (Exception ee) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception eee) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_key_deletion", eee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_key_deletion", ee);
		}
	}

	/**
	 * Marks the AEs of persons holding this key as modified and not loaded, then lets the base
	 * model deactivate the key. No COMMIT is issued here, and any failure rolls back.
	 */
	@Override
	public void key_set_deactivated(int key_id, Date deactivated_on) throws ModelException {
		if (key_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_key_deactivation", new Exception(
					"key_id must be > 0"));
		// betroffene AEs als geaendert markieren
		String expression = "UPDATE Auswerteeinheit SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN "
				+ "(SELECT AE_ID "
				+ "FROM Alarm_Anlagen_Berechtigung "
				+ "WHERE Person_ID IN (SELECT Person_ID FROM Person_Schluessel_Zuordnung WHERE Schluessel_ID="
				+ key_id + "))";

		try {
			int ret = dbloha.update(expression);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_key_deactivation", new Exception(
						"HSQLDB_Local_Model_1_1.key_set_deactivated(key_id:" + key_id + ", deactivated_on:"
								+ (deactivated_on == null ? "<null>" : new Timestamp(deactivated_on.getTime()))
								+ ")"));

			// key_set_deactivated in Model-Klasse
			super.key_set_deactivated(key_id, deactivated_on);
		} catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_key_deactivation", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_key_deactivation", e);
		}
	}

	/**
	 * 
	 * Loescht die Person; die AEs, zu denen sie Beziehungen hat, werden als
	 * geaendert markiert und ihre Relationenzaehler verringert.
	 * 
	 * @param person_id
	 * @throws ModelException
	 */
	@Override
	public void delete_person(int person_id) throws ModelException {
		if (person_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_person_deletion", new Exception(
					"person_id must be > 0"));

		// Each AE the person has a permission for loses one from its counter. This must run before
		// super.delete_person, because deleting the person cascades to the
		// Alarm_Anlagen_Berechtigung rows the subquery relies on.
		String notify_areas = "UPDATE "
				+ "Auswerteeinheit"
				+ " SET datas_are_modified = true, datas_are_loaded = false, "
				+ "hat_Verknuepfungen = hat_Verknuepfungen - 1 WHERE ID IN (SELECT AE_ID FROM "
				+ "Alarm_Anlagen_Berechtigung" + " WHERE Person_ID=" + person_id + ")";

		try {
			int ret = dbloha.update(notify_areas);
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_person_deletion", new Exception(
						"HSQLDB_Local_Model_1_1.delete_person(person_id:" + person_id + ")"));

			super.delete_person(person_id);
		} catch (Exception e) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_person_deletion", ee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_person_deletion", e);
		}
	}

	/**
	 * Sperrenzuweisungen
	 */
	@Override
	public void insert_person_lock_permission(int person_id, Person_Lock_Permission permission)
			throws ModelException {
		if (person_id < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_person_lock_permission",
					new Exception("person_id must be > 0"));
		if (permission == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_person_lock_permission",
					new Exception("permission must be != null"));

		// Looks for the AE that contains this lock, has no ELT and in which the person already has
		// a permission. Schloss_ID is unique in Schloss_AE_Zuordnung, so there is at most one such
		// row.
		String query_str = "SELECT AE_ID FROM Schloss_AE_Zuordnung WHERE Schloss_ID="
				+ permission.get_lock_id() + " AND "
				+ "AE_ID IN (SELECT AE_ID FROM Alarm_Anlagen_Berechtigung WHERE Person_ID=" + person_id
				+ ") AND " + "AE_ID IN (SELECT ID FROM Auswerteeinheit WHERE hat_ELTs=false)";
		try {
			ResultSet rs = dbloha.query(query_str);
			if (rs.next()) {
				int AE_ID = rs.getInt(1);
				// relation_is_usable is asked before the base class inserts the lock permission.
				// Only a relation that is not usable at that moment causes the AE to be marked
				// modified; a usable one leaves the AE flags alone.
				if (!((Controllable_1_1) my_controll).relation_is_usable(person_id, AE_ID)) {
					String expression = "UPDATE Auswerteeinheit SET datas_are_modified=true, datas_are_loaded=false WHERE ID="
							+ AE_ID;
					int ret = dbloha.update(expression);
					if (ret == -1)
						throw new HSQLDB_Local_Model_Exception_1_1(
								"problem_by_insert_person_lock_permission", new Exception(
										"HSQLDB_Local_Model_1_1.insert_person_lock_permission(person_id:" + person_id
												+ " permission:" + permission + ")"));
				} // end if ! usable...
			} // end if contains...
			super.insert_person_lock_permission(person_id, permission);
		} catch (Exception ee) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception eee) {
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_insert_person_lock_permission", eee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_insert_person_lock_permission", ee);
		}
	}

	/**
	 * Sperrenberechtigung einer Person loeschen
	 * 
	 * @param permission
	 * @throws ModelException
	 */
	@Override
	public void delete_person_lock_permission(Person_Lock_Permission permission) throws ModelException {
		if (permission == null)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_delete_person_lock_permission",
					new Exception("permission must be != null"));
		if (permission.get_id() < 1)
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_delete_person_lock_permission",
					new Exception("permission.get_id() must be > 0"));

		// Finds the lock's AE (one without ELT) together with the person owning this lock
		// permission, but only if that person also has a permission for the AE.
		String query_str = "SELECT Z.AE_ID, B.Person_ID FROM "
				+ "Schloss_AE_Zuordnung AS Z LEFT JOIN"
				+ " (SELECT AE_ID, Person_ID FROM Alarm_Anlagen_Berechtigung WHERE Person_ID"
				+ " IN (SELECT Person_ID FROM Person_Schloss_Zuordnung WHERE ID="
				+ permission.get_id() + ")) AS B "
				+ "ON Z.AE_ID=B.AE_ID" + " WHERE Z.Schloss_ID=" + permission.get_lock_id()
				+ " AND " + "Z.AE_ID IN (SELECT ID FROM Auswerteeinheit WHERE hat_ELTs=false) AND"
				+ " B.Person_ID IS NOT NULL";
		try {
			ResultSet rs = dbloha.query(query_str);
			if (rs.next()) {
				int AE_ID = rs.getInt(1);
				int person_id = rs.getInt(2);
				// die nutzbare Verknuepfung verliert mit der Berechtigung die Sperre
				if (((Controllable_1_1) my_controll).relation_is_usable(person_id, AE_ID)) {
					String expression = "UPDATE Auswerteeinheit SET datas_are_modified=true, datas_are_loaded=false WHERE ID="
							+ AE_ID;
					int ret = dbloha.update(expression);
					if (ret == -1)
						throw new HSQLDB_Local_Model_Exception_1_1(
								"problem_by_delete_person_lock_permission", new Exception(
										"HSQLDB_Local_Model_1_1.delete_person_lock_permission(permission:"
												+ permission + ")"));
				} // end if usable
			} // end if contains
			super.delete_person_lock_permission(permission);
		} catch (Exception ee) {
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception eee) {
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_delete_person_lock_permission", eee);
			}
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_delete_person_lock_permission", ee);
		}
	}

	/***************************************************************************
	 * Liefert alle Berechtigungen (Schluessel und Codes) fuer die Sperre
	 * 'lock_id'
	 * 
	 * @param lock_id
	 * @return
	 * @throws ModelException
	 */
	public ArrayList get_permissions_for_lock(int lock_id) throws ModelException {
		assert (lock_id > 0);

		ArrayList permissions = new ArrayList();
		// For each key of a person with a permission on this lock, selects internal number, random
		// number, answer, week profile ID (C), blocking-day profile ID (E), the Permanent flag
		// (F), and Deactivated, true when the key is in Person_Schluessel_Sperre (G). It also
		// selects the rights (J) from AEs containing the lock.
		String query_str_for_keys = "SELECT S.Interne_Nummer, S.Zufallszahl, S.Antwort_auf_ZufZahl,"
				+ " C.Wochenprofil_ID, E.Sperrtagesprofil_ID, F.Permanent, CASE COALESCE(G.Schluessel_ID,"
				+ " 0) WHEN 0 THEN FALSE ELSE TRUE END AS Deactivated, J.AlAn_Berechtigungsart FROM"
				+ " Schluessel AS S LEFT JOIN (SELECT W.Wochenprofil_ID, B.Schluessel_ID FROM"
				+ " Person_Schloss_Wochenprofil AS W LEFT JOIN (SELECT ID, PSZ.Schluessel_ID FROM"
				+ " Person_Schloss_Zuordnung LEFT JOIN(SELECT Person_ID, Schluessel_ID FROM"
				+ " Person_Schluessel_Zuordnung) AS PSZ ON PSZ.Person_ID=Person_Schloss_Zuordnung.Person_ID"
				+ " WHERE Schloss_ID="
				+ lock_id
				+ " AND PSZ.Person_ID IS NOT NULL) AS B ON W.Person_Schloss_ID=B.ID WHERE"
				+ "  B.ID IS NOT NULL) AS C ON S.ID=C.Schluessel_ID LEFT JOIN"
				+ " (SELECT Y.Sperrtagesprofil_ID, D.Schluessel_ID FROM"
				+ " Person_Schloss_Sperrtagesprofil AS Y LEFT JOIN"
				+ " (SELECT ID, PSZ.Schluessel_ID FROM"
				+ " Person_Schloss_Zuordnung LEFT JOIN(SELECT Person_ID, Schluessel_ID"
				+ " FROM Person_Schluessel_Zuordnung) AS PSZ ON"
				+ " PSZ.Person_ID=Person_Schloss_Zuordnung.Person_ID"
				+ " WHERE Schloss_ID="
				+ lock_id
				+ " AND PSZ.Person_ID IS NOT NULL) AS D ON Y.Person_Schloss_ID=D.ID"
				+ " WHERE  D.ID IS NOT NULL) AS E ON S.ID=E.Schluessel_ID LEFT JOIN"
				+ " (SELECT Permanent, PSZ.Schluessel_ID FROM Person_Schloss_Zuordnung LEFT JOIN"
				+ "(SELECT Person_ID, Schluessel_ID FROM Person_Schluessel_Zuordnung) AS PSZ"
				+ " ON PSZ.Person_ID=Person_Schloss_Zuordnung.Person_ID WHERE Schloss_ID="
				+ lock_id
				+ " AND PSZ.Person_ID IS NOT NULL) AS F ON S.ID=F.Schluessel_ID LEFT JOIN"
				+ " (SELECT Schluessel_ID FROM Person_Schluessel_Sperre) AS G ON S.ID=G.Schluessel_ID LEFT JOIN"
				+ " (SELECT H.Schluessel_ID, AAB.AlAn_Berechtigungsart FROM Person_Schluessel_Zuordnung AS H LEFT JOIN"
				+ " (SELECT Person_ID, AlAn_Berechtigungsart FROM Alarm_Anlagen_Berechtigung WHERE"
				+ " AE_ID IN(SELECT AE_ID FROM Schloss_AE_Zuordnung WHERE Schloss_ID="
				+ lock_id
				+ ")) AS AAB ON H.Person_ID=AAB.Person_ID WHERE Person_ID IN"
				+ " (SELECT Person_ID FROM Person_Schloss_Zuordnung WHERE Schloss_ID="
				+ lock_id
				+ ")) AS J ON S.ID=J.Schluessel_ID"
				+ " WHERE S.ID IN (SELECT Schluessel_ID FROM Person_Schluessel_Zuordnung"
				+ " WHERE Person_ID IN (SELECT Person_ID FROM Person_Schloss_Zuordnung"
				+ " WHERE Schloss_ID=" + lock_id + "))";
		// Same shape for codes but without a Permanent column. Codes with a Deleted_on date are
		// excluded, and Deactivated is true when the code is in Person_Code_Sperre.
		String query_str_for_codes = "SELECT S.Code, C.Wochenprofil_ID, E.Sperrtagesprofil_ID,"
				+ " CASE COALESCE(F.Code_ID, 0) WHEN 0 THEN FALSE ELSE TRUE END AS Deactivated,"
				+ " J.AlAn_Berechtigungsart FROM Code AS S LEFT JOIN (SELECT W.Wochenprofil_ID, B.Code_ID FROM"
				+ " Person_Schloss_Wochenprofil AS W LEFT JOIN (SELECT ID, PSZ.Code_ID FROM"
				+ " Person_Schloss_Zuordnung LEFT JOIN(SELECT Person_ID, Code_ID FROM"
				+ " Person_Code_Zuordnung) AS PSZ ON PSZ.Person_ID=Person_Schloss_Zuordnung.Person_ID"
				+ " WHERE Schloss_ID="
				+ lock_id
				+ " AND PSZ.Person_ID IS NOT NULL) AS B ON W.Person_Schloss_ID=B.ID WHERE  B.ID IS NOT NULL) AS C"
				+ " ON S.ID=C.Code_ID LEFT JOIN (SELECT Y.Sperrtagesprofil_ID, D.Code_ID FROM"
				+ " Person_Schloss_Sperrtagesprofil AS Y LEFT JOIN (SELECT ID, PSZ.Code_ID"
				+ " FROM Person_Schloss_Zuordnung LEFT JOIN(SELECT Person_ID, Code_ID FROM"
				+ " Person_Code_Zuordnung) AS PSZ ON PSZ.Person_ID=Person_Schloss_Zuordnung.Person_ID"
				+ " WHERE Schloss_ID="
				+ lock_id
				+ " AND PSZ.Person_ID IS NOT NULL) AS D ON Y.Person_Schloss_ID=D.ID"
				+ " WHERE  D.ID IS NOT NULL) AS E ON S.ID=E.Code_ID LEFT JOIN (SELECT Code_ID"
				+ " FROM Person_Code_Sperre) AS F ON S.ID=F.Code_ID LEFT JOIN (SELECT H.Code_ID,"
				+ " AAB.AlAn_Berechtigungsart FROM Person_Code_Zuordnung AS H LEFT JOIN"
				+ " (SELECT Person_ID, AlAn_Berechtigungsart FROM Alarm_Anlagen_Berechtigung"
				+ " WHERE AE_ID IN(SELECT AE_ID FROM Schloss_AE_Zuordnung WHERE Schloss_ID="
				+ lock_id
				+ "))"
				+ " AS AAB ON H.Person_ID=AAB.Person_ID WHERE Person_ID IN"
				+ " (SELECT Person_ID FROM Person_Schloss_Zuordnung WHERE Schloss_ID="
				+ lock_id
				+ ")) AS J ON S.ID=J.Code_ID"
				+ " WHERE S.ID IN (SELECT Code_ID FROM Person_Code_Zuordnung WHERE Person_ID"
				+ " IN (SELECT Person_ID FROM Person_Schloss_Zuordnung"
				+ " WHERE Schloss_ID=" + lock_id + ")) AND S.Deleted_on IS NULL";
		try {
			ResultSet rs = dbloha.query(query_str_for_keys);

			// For a deactivated key (column 7), both profile IDs are forced to 0 and the
			// LoadableKey is flagged deactivated. Column 6, Permanent, is passed as read.
			while (rs.next())
				permissions.add(new LocksPermission(new LoadableKey(rs.getBytes(1), rs.getBytes(2), rs
						.getBytes(3), rs.getBoolean(7)), rs.getBoolean(7) ? 0 : rs.getInt(4), rs
						.getBoolean(7) ? 0 : rs.getInt(5), rs.getBoolean(6),
						new SecurityAreasKindOfRights(rs.getInt(8))));

			rs = dbloha.query(query_str_for_codes);

			// Codes follow the same rule with column 4 as the deactivated flag. Their permanent
			// flag is always false.
			while (rs.next())
				permissions.add(new LocksPermission(new LoadableCode(rs.getString(1), false, rs
						.getBoolean(4)), rs.getBoolean(4) ? 0 : rs.getInt(2), rs.getBoolean(4) ? 0
						: rs.getInt(3), false, new SecurityAreasKindOfRights(rs.getInt(5))));
		} catch (Exception e) {
			throw new HSQLDB_Local_Model_Exception("problem_by_get_permissions_for_lock", e);
		}

		if (_DEBUG_) {
			int i = 0;
			while (i < permissions.size()) {
				System.out.println(permissions.get(i));
				i++;
			} // ende von while
		}
		return permissions;
	}

	/**
	 * 
	 * Fuehrt die Umstrukturierung der DB von Version 1.0 auf 1.1 durch.
	 * 
	 * @throws ModelException
	 */
	protected void restruct_DB_from_1_0_to_1_1() throws ModelException {
		try {
			// The script first adds UNIQUE(Name, Vorname) on Person, so 1.0 data with duplicate
			// person names fails here. It then drops and recreates all AE tables, so AE data from
			// the 1.0 file is not carried over. Finally it fills the rights table with values
			// 0..5, sets it read-only, and ends with COMMIT and CHECKPOINT.
			dbloha.runScript(SCR_RESTRUCT_DB_FROM_1_0_to_1_1);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dbloha.update("ROLLBACK");
			} catch (Exception ee) {
				throw new HSQLDB_Local_Model_Exception_1_1("problem_by_restruct_db_from_1_0_to_1_1", ee);
			}
			// After a failed script the mandant is closed, so the caller never keeps a
			// half-converted database open.
			close_mandant();
			// und ein Fehler werfen, dass der Import nicht funktioniert hat.
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_restruct_db_from_1_0_to_1_1", e);
		}

		// Both flags are set only when the whole script ran.
		have_changes = true;
		isNew = true;
	}

	/**
	 * Macht ein Exception des Typs der jetztigen Modelgenaration.
	 * 
	 * @param kind_of_exception
	 * @param caused_by
	 * @return
	 */
	private ModelException make_exception(String kind_of_exception, Exception caused_by) {
		// Wraps the message key and cause in the 1.1 exception type used throughout this class.
		return new HSQLDB_Local_Model_Exception_1_1(kind_of_exception, caused_by);
	}

	/**
	 * Uebernimmt die Mandant-Version aus dem vorgegebenen Model.
	 * 
	 * @param model
	 */
	private void _init(HSQLDB_Local_Model_1_1 model) {
		// Copies element by element into this object's existing five-element array, so later
		// changes to the source model do not show up here.
		for (int i = 0; i < mandant_creator_version.length; i++)
			mandant_creator_version[i] = model.mandant_creator_version[i];
	}

	/**
	 * 
	 * Berechnet die Relationenzaehler aller AEs neu (fuer Mandanten aelterer
	 * Builds).
	 * 
	 * @throws ModelException
	 */
	protected void recalculate_sa_relations_counters() throws ModelException {
		/*
		 * all sa_ids.
		 */
		ArrayList sa_ids = new ArrayList();
		try {
			// Collects the IDs of all AEs first. With no AE, the method returns without writing.
			ResultSet rs = dbloha.query("SELECT ID FROM Auswerteeinheit");
			while (rs.next())
				sa_ids.add(new Integer(rs.getInt(1)));
		} catch (Exception e) {
			e.printStackTrace();
			throw new HSQLDB_Local_Model_Exception_1_1("problem_by_get_list_of_security_areas", e);
		}

		if (sa_ids.size() == 0)
			return;

		int[] counters = new int[sa_ids.size()];

		ResultSet rs;
		try {
			int i = 0;
			// Every count is read before anything is written. An AE with more than 255 permissions
			// aborts with security_area_have_to_match_relations and leaves all counters unchanged;
			// for counts 3, 0 and 256 the third AE stops the run.
			while (i < counters.length) {
				rs = dbloha.query("SELECT COUNT(*) FROM Alarm_Anlagen_Berechtigung "
						+ "WHERE AE_ID=" + sa_ids.get(i));
				if (rs.next()) {
					counters[i] = rs.getInt(1);
					if (counters[i] > 255)
						throw new HSQLDB_Local_Model_Exception_1_1(
								"security_area_have_to_match_relations", null);
				} // end inner-if
				else
					throw new HSQLDB_Local_Model_Exception_1_1(
							"problem_by_recalculate_sa_relations_counters", null);

				i++;
			} // end while(...)
		} catch (Exception e) {
			if (e instanceof ModelException)
				throw (ModelException) e;
			throw new HSQLDB_Local_Model_Exception_1_1(
					"problem_by_recalculate_sa_relations_counters", e);
		}

		try {
			int i = 0;
			while (i < counters.length) {
				// Second pass: each AE's hat_Verknuepfungen is overwritten with its counted value,
				// and all updates commit together.
				String expression = "UPDATE Auswerteeinheit " + "SET hat_Verknuepfungen=" + counters[i]
						+ " WHERE ID=" + sa_ids.get(i);
				int ret = dbloha.update(expression);
				if (ret == -1)
					throw new HSQLDB_Local_Model_Exception_1_1(
							"problem_by_recalculate_sa_relations_counters", null);

				i++;
			} // end while(...)
			int ret = dbloha.update("COMMIT");
			if (ret == -1)
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_recalculate_sa_relations_counters", null);
			have_changes = true;
		} // end of try{...}
		catch (Exception ee) {
			try {
				// A failure in the update pass rolls back all counters written so far. A
				// ModelException keeps its own key; anything else is wrapped.
				dbloha.update("ROLLBACK");
			} catch (Exception eee) {
				throw new HSQLDB_Local_Model_Exception_1_1(
						"problem_by_recalculate_sa_relations_counters", eee);
			}

			if (ee instanceof ModelException)
				throw (ModelException) ee;
			throw new HSQLDB_Local_Model_Exception_1_1(
					"problem_by_recalculate_sa_relations_counters", ee);
		}
	}

	/**
	 * Script zur Umstrukturierung der DB von Version 1.0 auf 1.1.
	 */
	private static final String[] SCR_RESTRUCT_DB_FROM_1_0_to_1_1 = { "ALTER TABLE Person ADD CONSTRAINT CheckPersonsNameUnique UNIQUE(Name,Vorname);",
			// alte Tabellen rund um die Auswerteeinheiten entfernen
			"DROP TABLE SharCode_AlAnBer IF EXISTS;", "DROP TABLE Alarm_Anlagen_Berechtigung IF EXISTS;",
			"DROP TABLE AlarmAnlagen_BerechtigungsArt IF EXISTS;", "DROP TABLE Schloss_AE_Zuordnung IF EXISTS;",
			"DROP TABLE Auswerteeinheit IF EXISTS;",
			// Tabellen neu anlegen
			"CREATE TABLE Auswerteeinheit(" + "ID INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1),"
					+ "Bezeichnung VARCHAR(64) NOT NULL,"
					+ "hat_ELTs BOOLEAN NOT NULL,"
					+ "hat_Verknuepfungen INT NOT NULL,"
					+ "MultiRow BOOLEAN NOT NULL,"
					+ "initialized BOOLEAN NOT NULL,"
					+ "datas_are_modified BOOLEAN NOT NULL,"
					+ "datas_are_loaded BOOLEAN NOT NULL,"
					+ "UNIQUE(Bezeichnung));",
			"CREATE TABLE ProgrammierSchluessel_AE(" + "AE_ID INT PRIMARY KEY,"
					+ "Schluessel_ID INT NOT NULL,"
					+ "Nummer BINARY(2),"
					+ "UNIQUE(Schluessel_ID, Nummer)," + "FOREIGN KEY (AE_ID) REFERENCES " + "Auswerteeinheit"
					+ "(ID) ON DELETE CASCADE," + "FOREIGN KEY (Schluessel_ID) REFERENCES "
					+ "ProgrammierSchluessel" + "(ID) ON DELETE CASCADE);",
			"CREATE TABLE Schloss_AE_Zuordnung(" + "Schloss_ID INT PRIMARY KEY,"
					+ "Schloss_AE_Nr TINYINT NOT NULL," + "AE_ID INT NOT NULL,"
					+ "FOREIGN KEY (Schloss_ID) REFERENCES " + "Schloss" + "(ID) ON DELETE CASCADE,"
					+ "FOREIGN KEY (Schloss_AE_Nr) REFERENCES Schloss_AE_Nummer(Schloss_Nr) ON DELETE CASCADE,"
					+ "FOREIGN KEY (AE_ID) REFERENCES " + "Auswerteeinheit" + "(ID) ON DELETE CASCADE);",
			"CREATE TABLE AlarmAnlagen_BerechtigungsArt(" + "ID TINYINT PRIMARY KEY);",
			"INSERT INTO AlarmAnlagen_BerechtigungsArt VALUES(0);",
			"INSERT INTO AlarmAnlagen_BerechtigungsArt VALUES(1);",
			"INSERT INTO AlarmAnlagen_BerechtigungsArt VALUES(2);",
			"INSERT INTO AlarmAnlagen_BerechtigungsArt VALUES(3);",
			"INSERT INTO AlarmAnlagen_BerechtigungsArt VALUES(4);",
			"INSERT INTO AlarmAnlagen_BerechtigungsArt VALUES(5);",
			"SET TABLE AlarmAnlagen_BerechtigungsArt READONLY TRUE;",
			"CREATE TABLE Alarm_Anlagen_Berechtigung(" + "ID INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1),"
					+ "Person_ID INT NOT NULL," + "AE_ID INT NOT NULL,"
					+ "AlAn_Berechtigungsart TINYINT NOT NULL,"
					+ "UNIQUE(Person_ID, AE_ID)," + "FOREIGN KEY (Person_ID) REFERENCES " + "Person"
					+ "(ID) ON DELETE CASCADE," + "FOREIGN KEY (AE_ID) REFERENCES " + "Auswerteeinheit"
					+ "(ID) ON DELETE CASCADE,"
					+ "FOREIGN KEY (AlAn_Berechtigungsart) REFERENCES AlarmAnlagen_BerechtigungsArt(ID));",
			"CREATE TABLE SharCode_AlAnBer(" + "ID INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1),"
					+ "SharedCode_ID INT NOT NULL," + "AuswerteEinheit_ID INT NOT NULL,"
					+ "AlAnBer_BerArt TINYINT NOT NULL," + "UNIQUE(SharedCode_ID, AuswerteEinheit_ID),"
					+ "FOREIGN KEY (SharedCode_ID) REFERENCES " + "Shared_Code" + "(Code_ID) ON DELETE CASCADE,"
					+ "FOREIGN KEY (AuswerteEinheit_ID) REFERENCES " + "Auswerteeinheit" + "(ID) ON DELETE CASCADE,"
					+ "FOREIGN KEY (AlAnBer_BerArt) REFERENCES AlarmAnlagen_BerechtigungsArt(ID));",
			"COMMIT;", "CHECKPOINT;" };
}
