/*
 * Runs one pass through the service: create a database, add a table, insert two rows, read them
 * back, list the databases and drop the database again. Each step prints its outcome, and the
 * order matters because each statement needs what the one before it made.
 */
import cht.cdp.rdbmgr.api.IRdbService;
import cht.cdp.rdbmgr.mysql.MySQLService;
import cht.cdp.rdbmgr.mysql.Result;

public class Example {

	private static final IRdbService service = new MySQLService();

	public static void main(String[] args) {
		print("createDatabase", service.createDatabase("shop", "ann", "secret"));
		print("createTable", service.createTable("shop", "ann", "secret", "CREATE TABLE item (id INT, name VARCHAR(20))"));
		print("updateRecord", service.updateRecord("shop", "ann", "secret", "INSERT INTO item VALUES (1, 'pen'), (2, 'ink')"));
		print("queryRecord", service.queryRecord("shop", "ann", "secret", "SELECT id, name FROM item ORDER BY id"));
		print("showDatabase", service.showDatabase());
		print("dropDatabase", service.dropDatabase("shop", "ann", "secret"));
	}

	private static void print(String call, Result result) {
		// A null result means the call gave no answer to read, so the service's own error text is
		// printed instead.
		System.out.println(call + ": " + (result == null ? "null, " + service.getErrMsg() : result.getCode() + " " + result.getMessage()));
	}

	/**
	 * This overload is fully qualified because both result classes are named Result. Java picks it
	 * for queryRecord and showDatabase by their declared return type.
	 */
	private static void print(String call, cht.cdp.rdbmgr.mysql.select.Result result) {
		System.out.println(call + ": " + (result == null ? "null, " + service.getErrMsg() : result.getCode() + " " + result.getMessage()));
		if (result != null) {
			// Prints one line per record as its column list, for example [1, pen].
			result.getRecord().forEach(record -> System.out.println("  " + record.getColumn()));
		}
	}
}
