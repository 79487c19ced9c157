/*
 * Checks MYSQLConnector against a database whose host, port, schema, user and password come from
 * DataConnectorConfig under mysql. keys. Before each test the books table is rebuilt with three
 * rows, so every count starts from the same data. Reads come back as JSON under records, keyed by
 * column alias with string values. Writes answer the number of affected rows.
 */
package test.dataconnector.mysqlconnector;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import test.dataconnector.sapconnector.DataConnectorConfig;

/**
 * Against the MariaDB that scripts/setup.sh starts, with the settings of DataConnectorConfig.properties.
 */
public class MYSQLConnectorTest {

	private static String setting(String key) {
		return DataConnectorConfig.getInstance().getKeyValue("mysql." + key);
	}

	private static MYSQLConnector connector(String password) {
		return new MYSQLConnector(setting("user"), password, setting("schema"), setting("host"), setting("port"));
	}

	@BeforeMethod
	public void freshBooks() throws Exception {
		// The table is rebuilt over plain JDBC, so the seed data does not depend on the connector
		// under test.
		try (Connection db = DriverManager.getConnection("jdbc:mysql://" + setting("host") + ":" + setting("port") + "/"
				+ setting("schema"), setting("user"), setting("password"))) {
			db.createStatement().execute("DROP TABLE IF EXISTS books");
			db.createStatement().execute("CREATE TABLE books (id INT PRIMARY KEY, title VARCHAR(100), author VARCHAR(100))");
			PreparedStatement insert = db.prepareStatement("INSERT INTO books VALUES (?, ?, ?)");
			String[][] books = { { "1", "Dune", "Frank Herbert" }, { "2", "Emma", "Jane Austen" }, { "3", "Persuasion", "Jane Austen" } };
			for (String[] book : books) {
				insert.setInt(1, Integer.parseInt(book[0]));
				insert.setString(2, book[1]);
				insert.setString(3, book[2]);
				insert.executeUpdate();
			}
		}
	}

	@Test
	public void recordsAreFetchedCreatedUpdatedAndDeleted() throws Exception {
		MYSQLConnector books = connector(setting("password"));
		assertEquals(books.connect().getString("Status"), "Success");
		assertEquals(books.fetchRecords("SELECT title AS name, author FROM books WHERE id = 1").toString(),
				"{\"records\":[{\"name\":\"Dune\",\"author\":\"Frank Herbert\"}]}");
		// each call closes the connection and the next one reconnects
		assertEquals(books.updateRecords("UPDATE books SET author = 'J. Austen' WHERE author = 'Jane Austen'"), 2);
		// createRecords and deleteRecords get null as the first argument and the statement as the
		// second; the insert affects one row.
		assertEquals(books.createRecords(null, "INSERT INTO books VALUES (4, 'Ubik', 'Philip K. Dick')"), 1);
		// Both books renamed to J. Austen are deleted, which leaves ids 1 and 4.
		assertEquals(books.deleteRecords(null, "DELETE FROM books WHERE author = 'J. Austen'"), 2);
		// Integer ids come back as JSON strings, such as "1".
		assertEquals(books.fetchRecords("SELECT id FROM books ORDER BY id").toString(), "{\"records\":[{\"id\":\"1\"},{\"id\":\"4\"}]}");
	}

	@Test
	public void wrongPasswordAndBadStatements() throws Exception {
		// A wrong password answers Status Failure instead of an exception.
		assertEquals(connector("wrong").connect().getString("Status"), "Failure");
		MYSQLConnector books = connector(setting("password"));
		books.connect();
		// A bad column leaves records out of the answer, and writes to a missing table answer 0
		// rows.
		assertFalse(books.fetchRecords("SELECT nothing FROM books").has("records"));
		assertEquals(books.createRecords(null, "INSERT INTO nowhere VALUES (1)"), 0);
		assertEquals(books.deleteRecords(null, "DELETE FROM nowhere"), 0);
	}
}
