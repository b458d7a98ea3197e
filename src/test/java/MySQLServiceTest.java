/*
 * Tests the service end to end against MySQLMgrServer, which is started once on port 8280 before
 * any test. NAME_ASCENDING makes test1 to test9 run in that order, and they rely on it: test2
 * creates the database that tests 3 to 8 use, test8 drops it, and test9 stops the HTTP server, so
 * it must run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import cht.cdp.rdbmgr.api.IRdbService;
import cht.cdp.rdbmgr.mysql.MySQLService;
import cht.cdp.rdbmgr.mysql.Result;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MySQLServiceTest {

	/**
	 * Uses a fresh name on each run from the millisecond clock, so a database left over from an
	 * earlier failed run does not clash.
	 */
	private static final String db = "t" + System.currentTimeMillis();
	private static final String account = "tester";
	/**
	 * Contains an ampersand, a space and a slash, all of which must be escaped in a URL path, so
	 * the round trip of credentials is exercised.
	 */
	private static final String password = "p&ss w/rd";
	private static HttpServer server;
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own service and its
	 * own error state.
	 */
	private final IRdbService service = new MySQLService();

	@BeforeClass
	public static void startServer() throws Exception {
		server = MySQLMgrServer.start();
	}

	private static void assertDone(Result result) {
		// Passes the server's message as the failure text, so a failed assertion shows why.
		assertEquals(result.getMessage(), 0, result.getCode());
	}

	private List<String> databases() {
		List<String> names = new ArrayList<String>();
		cht.cdp.rdbmgr.mysql.select.Result result = service.showDatabase();
		assertEquals(0, result.getCode());
		result.getRecord().forEach(r -> names.add(r.getColumn().get(0)));
		return names;
	}

	@Test
	public void test1StopStatusStart() {
		assertDone(service.stopMySQL());
		// Only the non-zero code is checked, because a stopped server reports a failing status.
		assertNotEquals(0, service.statusMySQL().getCode());
		assertDone(service.startMySQL());
		assertDone(service.statusMySQL());
	}

	@Test
	public void test2CreateDatabase() {
		assertDone(service.createDatabase(db, account, password));
	}

	@Test
	public void test3CreateTable() {
		assertDone(service.createTable(db, account, password, "CREATE TABLE person (id INT, name VARCHAR(20))"));
	}

	@Test
	public void test4UpdateRecord() {
		assertDone(service.updateRecord(db, account, password, "INSERT INTO person VALUES (1, 'Ann'), (2, 'Bob')"));
	}

	@Test
	public void test5QueryRecord() {
		cht.cdp.rdbmgr.mysql.select.Result result = service.queryRecord(db, account, password, "SELECT name, id FROM person ORDER BY id");
		assertEquals(0, result.getCode());
		assertEquals(2, result.getRecord().size());
		// Columns follow the SELECT list, name before id, and all values arrive as strings.
		assertEquals(List.of("Ann", "1"), result.getRecord().get(0).getColumn());
		assertEquals(List.of("Bob", "2"), result.getRecord().get(1).getColumn());
	}

	@Test
	public void test6ShowDatabase() {
		assertTrue(databases().contains(db));
	}

	@Test
	public void test7RefusedSql() {
		Result result = service.updateRecord(db, account, password, "DELETE FROM nosuchtable");
		// 1146 is the MySQL/MariaDB error code for a missing table. It is passed through as the
		// result code.
		assertEquals(1146, result.getCode());
		assertTrue(result.getMessage(), result.getMessage().contains("nosuchtable"));
	}

	@Test
	public void test8DropDatabase() {
		assertDone(service.dropDatabase(db, account, password));
		assertFalse(databases().contains(db));
	}

	@Test
	public void test9ServerErrors() {
		// An empty database name leaves an empty path segment, which the server answers with a 404
		// and no body. The test expects a null result, result code 31 and the status in the error
		// text.
		assertNull(service.createDatabase("", account, password));
		assertEquals(31, service.getResultCode());
		assertTrue(service.getErrMsg().contains("404"));
		// After the HTTP server stops, calls cannot connect, so the failure appears only through
		// null and the error message.
		server.stop(0);
		assertNull(service.statusMySQL());
		assertTrue(service.getErrMsg(), service.getErrMsg().contains("ConnectException"));
	}
}
