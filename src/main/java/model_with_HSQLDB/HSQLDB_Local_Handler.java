/*
 * Thin JDBC wrapper around one in-process HSQLDB file database. The constructor loads the driver
 * and opens the connection with auto-commit off, so nothing is kept until the model issues COMMIT.
 * query and update send plain SQL when no values are given, and a prepared statement otherwise.
 */
package model_with_HSQLDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC-Verbindung zu einer HSQLDB-Dateidatenbank (in-process). Auto-Commit ist
 * aus: das Model bestaetigt (COMMIT) und verwirft (ROLLBACK) selbst.
 */
public class HSQLDB_Local_Handler {

	private final Connection connection;

	public HSQLDB_Local_Handler(String db_path, String user, String password) throws SQLException {
		try {
			Class.forName("org.hsqldb.jdbcDriver");
		} catch (ClassNotFoundException e) {
			throw new SQLException("HSQLDB driver not found", e);
		}
		// The path is appended to the jdbc:hsqldb:file: prefix unchanged; a wrong user or password
		// surfaces as the SQLException whose message open_mandant inspects.
		connection = DriverManager.getConnection("jdbc:hsqldb:file:" + db_path, user, password);
		connection.setAutoCommit(false);
	}

	/**
	 * Abfrage; 'values' fuellen die Platzhalter '?' der Reihe nach.
	 */
	public ResultSet query(String sql, Object... values) throws SQLException {
		if (values.length == 0)
			return connection.createStatement().executeQuery(sql);
		return prepare(sql, values).executeQuery();
	}

	/**
	 * Aenderung; liefert die Anzahl betroffener Zeilen.
	 */
	public int update(String sql, Object... values) throws SQLException {
		if (values.length == 0)
			return connection.createStatement().executeUpdate(sql);
		return prepare(sql, values).executeUpdate();
	}

	/**
	 * Fuehrt die Anweisungen des Scripts nacheinander aus.
	 */
	public void runScript(String[] script) throws SQLException {
		// The first failing statement ends the loop, and the statements before it are not
		// committed by this method.
		for (String statement : script)
			update(statement);
	}

	private PreparedStatement prepare(String sql, Object[] values) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		// JDBC parameters are 1-based, so values[0] fills the first placeholder.
		for (int i = 0; i < values.length; i++)
			statement.setObject(i + 1, values[i]);
		return statement;
	}
}
