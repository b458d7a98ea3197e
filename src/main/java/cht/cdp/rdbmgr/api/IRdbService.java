/*
 * Declares the operations of a relational-database manager: server start, stop and status;
 * database create, show and drop; table creation; and SQL query and update. Each returns a Result,
 * and two getters report a result code and error message.
 */
package cht.cdp.rdbmgr.api;

import cht.cdp.rdbmgr.mysql.Result;

public interface IRdbService {	
	public int getResultCode();
	
	public String getErrMsg();
	
	public Result startMySQL();
	
	public Result stopMySQL();
	
	public Result statusMySQL();
	
	public Result createDatabase(String DatabaseName, String Account, String Password);
	
	public Result createTable(String DatabaseName, String Account, String Password, String SqlStmt);
	
	public cht.cdp.rdbmgr.mysql.select.Result queryRecord(String DatabaseName, String Account, String Password, String SqlStmt);
	
	public Result updateRecord(String DatabaseName, String Account, String Password, String SqlStmt);
	
	public cht.cdp.rdbmgr.mysql.select.Result showDatabase();
	
	public Result dropDatabase(String DatabaseName, String Account, String Password);
}
