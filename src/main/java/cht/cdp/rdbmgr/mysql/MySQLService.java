/*
 * Forwards each operation as an HTTP GET to a REST service at a fixed host and port. It unmarshals
 * the XML response body with JAXB into a Result, using the select subpackage for queryRecord and
 * showDatabase and this package for the rest. Every call first resets code to 99901 and errMsg to
 * a message naming the method. A non-200 status then sets code to 31, while an exception changes
 * only errMsg. Both cases return null. Because code and errMsg are instance fields, the getters
 * report only the most recent call on this instance, and a successful call still leaves code at
 * 99901.
 */
package cht.cdp.rdbmgr.mysql;

import cht.cdp.rdbmgr.api.IRdbService;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

public class MySQLService implements IRdbService {

	/**
	 * Path prefix shared by every endpoint; each method appends either a server/... or a
	 * manage/... suffix to it.
	 */
	private static final String restUrl = "/JADP_MySQLMgr/mysql/";
	private static final String myRDB = "my-rdb";
	private static final String rdbPort = ":8280";
	
	/**
	 * Base scheme, host and port; every request URL is rdbURL followed by restUrl and the endpoint
	 * suffix, so all calls reach the same fixed server.
	 */
	private static final String rdbURL = "http://" + myRDB + rdbPort; 

	/**
	 * Holds 999 only until the first operation runs, since every operation overwrites it with
	 * 99901 at its start.
	 */
	int code = 999;
	String errMsg = "initial";
	
	/**
	 * Reports the code left by the last operation: 99901 after success or an exception, and 31
	 * after a non-200 HTTP status.
	 */
	public int getResultCode() {
		return code;
	}
	
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * Requests the server/start endpoint with no parameters and returns the unmarshalled Result,
	 * or null when the status is not 200 or any step throws.
	 */
	@Override
	public Result startMySQL() {
		StringBuffer sbUrl = new StringBuffer();
		this.code = 99901;
		this.errMsg = "初始化startMySQL";
		sbUrl.append(restUrl);
		
		sbUrl.append("server/start");
		// The URL is built before the try block, so the catch message always contains it, unlike
		// the methods that encode arguments inside the try.
		String urlStr = rdbURL + sbUrl;
		
		Result finalResult = null;
		
		try {
			URL url = new URL(urlStr);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();  
			httpCon.setRequestMethod("GET");  
			httpCon.connect();
			int status = httpCon.getResponseCode();
			// Only 200 counts as success; any other status, including other 2xx codes, takes the
			// failure branch and leaves the result null.
			if (status == HttpURLConnection.HTTP_OK) {
				try (InputStream is = httpCon.getInputStream()) {
					// A new JAXB context is built from this class's package on every call; JAXB
					// needs binding information in that package (an ObjectFactory or jaxb.index)
					// to recognise Result.
					JAXBContext jc = JAXBContext.newInstance(this.getClass().getPackage().getName());
					Unmarshaller unmarshaller = jc.createUnmarshaller();
					// If the XML root maps to some other class, the cast throws
					// ClassCastException, which the catch below turns into an error message.
					finalResult = (Result) unmarshaller.unmarshal(is);
				}
			} else {
				this.code = 31;
				this.errMsg = "[" + this.getClass().getSimpleName() + "] StartMySQL - Failed to connect REST server, Http status: " + status + ", Url is " + urlStr;
			}
		} catch (Exception ee) {
			// Only errMsg is set here, so code stays at 99901; with a null result, that tells a
			// caller an exception occurred, while 31 means a bad HTTP status.
			this.errMsg = "[" + this.getClass().getSimpleName() + "] StartMySQL - Exception raise: " + ee.toString() + ", Url is " + urlStr;
		}
		
		return finalResult;
	}

	/**
	 * Same flow as startMySQL, against the server/stop endpoint.
	 */
	@Override
	public Result stopMySQL() {
		StringBuffer sbUrl = new StringBuffer();
		this.code = 99901;
		this.errMsg = "初始化stopMySQL";
		sbUrl.append(restUrl);
		sbUrl.append("server/stop");
		String urlStr = rdbURL + sbUrl;
		
		Result finalResult = null;
		
		try {
			URL url = new URL(urlStr);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();  
			httpCon.setRequestMethod("GET");  
			httpCon.connect();
			int status = httpCon.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				try (InputStream is = httpCon.getInputStream()) {
					JAXBContext jc = JAXBContext.newInstance(this.getClass().getPackage().getName());
					Unmarshaller unmarshaller = jc.createUnmarshaller();
					finalResult = (Result) unmarshaller.unmarshal(is);
				}
			} else {
				this.code = 31;
				this.errMsg = "[" + this.getClass().getSimpleName() + "] StopMySQL - Failed to connect REST server, Http status: " + status + ", Url is " + urlStr;
			}
		} catch (Exception ee) {
			this.errMsg = "[" + this.getClass().getSimpleName() + "] StopMySQL - Exception raise: " + ee.toString() + ", Url is " + urlStr;
		}
		
		return finalResult;
	}

	/**
	 * Same flow as startMySQL, against the server/status endpoint.
	 */
	@Override
	public Result statusMySQL() {
		StringBuffer sbUrl = new StringBuffer();
		this.code = 99901;
		this.errMsg = "初始化statusMySQL";
		sbUrl.append(restUrl);
		sbUrl.append("server/status");
		String urlStr = rdbURL + sbUrl;
		
		Result finalResult = null;
		
		try {
			URL url = new URL(urlStr);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();  
			httpCon.setRequestMethod("GET");  
			httpCon.connect();
			int status = httpCon.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				try (InputStream is = httpCon.getInputStream()) {
					JAXBContext jc = JAXBContext.newInstance(this.getClass().getPackage().getName());
					Unmarshaller unmarshaller = jc.createUnmarshaller();
					finalResult = (Result) unmarshaller.unmarshal(is);
				}
			} else {
				this.code = 31;
				this.errMsg = "[" + this.getClass().getSimpleName() + "] StatusMySQL - Failed to connect REST server, Http status: " + status + ", Url is " + urlStr;
			}
		} catch (Exception ee) {
			this.errMsg = "[" + this.getClass().getSimpleName() + "] StatusMySQL - Exception raise: " + ee.toString() + ", Url is " + urlStr;
		}
		
		return finalResult;
	}

	/**
	 * Sends the three arguments as path segments after manage/createDatabase; each passes through
	 * encodeSegment, so a null argument becomes the literal segment null instead of throwing.
	 */
	@Override
	public Result createDatabase(String DatabaseName, String Account, String Password) {
		StringBuffer sbUrl = new StringBuffer();
		this.code = 99901;
		this.errMsg = "初始化createDatabase";
		String urlStr = null;
		Result finalResult = null;
		
		try {
			sbUrl.append(restUrl);
			// Example: DatabaseName "sales db", Account "u1" and Password "p+w" give the suffix
			// manage/createDatabase/sales%20db/u1/p%2Bw.
			sbUrl.append("manage/createDatabase" + "/" + encodeSegment(DatabaseName) + "/" + encodeSegment(Account) + "/" + encodeSegment(Password));
			// urlStr is assigned only here, inside the try; if encoding throws first, the catch
			// message reports the URL as null.
			urlStr = rdbURL + sbUrl;
			URL url = new URL(urlStr);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();  
			httpCon.setRequestMethod("GET");  
			httpCon.connect();
			int status = httpCon.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				try (InputStream is = httpCon.getInputStream()) {
					JAXBContext jc = JAXBContext.newInstance(this.getClass().getPackage().getName());
					Unmarshaller unmarshaller = jc.createUnmarshaller();
					finalResult = (Result) unmarshaller.unmarshal(is);
				}
			} else {
				this.code = 31;
				this.errMsg = "[" + this.getClass().getSimpleName() + "] CreateDatabase - Failed to connect REST server, Http status: " + status + ", Url is " + urlStr;
			}
		} catch (Exception ee) {
			this.errMsg = "[" + this.getClass().getSimpleName() + "] CreateDatabase - Exception raise: " + ee.toString() + ", Url is " + urlStr;
		}
		
		return finalResult;
	}

	/**
	 * Like createDatabase, but the SQL text also travels, in the TableSql query parameter.
	 */
	@Override
	public Result createTable(String DatabaseName, String Account, String Password, String SqlStmt) {
		StringBuffer sbUrl = new StringBuffer();
		this.code = 99901;
		this.errMsg = "初始化createTable";
		String urlStr  = null;
		Result finalResult = null;
		try {			
			sbUrl.append(restUrl);
			// The SQL uses plain URLEncoder, which writes spaces as '+', and query strings decode
			// '+' back to a space; a null SqlStmt makes URLEncoder throw NullPointerException, so
			// the call returns null with errMsg showing the URL as null.
			sbUrl.append("manage/createTable" + "/" + encodeSegment(DatabaseName) + "/" + encodeSegment(Account) + "/" + encodeSegment(Password) + "?TableSql=" + URLEncoder.encode(SqlStmt, "utf8"));
			urlStr = rdbURL + sbUrl;
			URL url = new URL(urlStr);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();  
			httpCon.setRequestMethod("GET");  
			httpCon.connect();
			int status = httpCon.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				try (InputStream is = httpCon.getInputStream()) {
					JAXBContext jc = JAXBContext.newInstance(this.getClass().getPackage().getName());
					Unmarshaller unmarshaller = jc.createUnmarshaller();					
					finalResult = (Result) unmarshaller.unmarshal(is);
				}
			} else {
				this.code = 31;
				this.errMsg = "[" + this.getClass().getSimpleName() + "] CreateTable - Failed to connect REST server, Http status: " + status + ", Url is " + urlStr;    	
			}
		} catch (Exception ee) {
			this.errMsg = "[" + this.getClass().getSimpleName() + "] CreateTable - Exception raise: " + ee.toString() + ", Url is " + urlStr;
		}
		
		return finalResult;
	}

	/**
	 * Returns the select-package Result rather than this package's Result; the SQL goes in the
	 * QuerySql query parameter.
	 */
	@Override
	public cht.cdp.rdbmgr.mysql.select.Result queryRecord(String DatabaseName, String Account, String Password,
			String SqlStmt) {
		StringBuffer sbUrl = new StringBuffer();
		this.code = 99901;
		this.errMsg = "初始化queryRecord";
		String urlStr  = null;
		cht.cdp.rdbmgr.mysql.select.Result finalResult = null;
		
		try {
			sbUrl.append(restUrl);
			sbUrl.append("manage/queryRecord" + "/" + encodeSegment(DatabaseName) + "/" + encodeSegment(Account) + "/" + encodeSegment(Password) + "?QuerySql=" + URLEncoder.encode(SqlStmt, "utf8"));
			urlStr = rdbURL + sbUrl;
			URL url = new URL(urlStr);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();  
			httpCon.setRequestMethod("GET");  
			httpCon.connect();
			int status = httpCon.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				try (InputStream is = httpCon.getInputStream()) {
					// The context comes from the select subpackage because query responses bind to
					// that package's Result; a context for this package would not produce that
					// type and the cast would fail.
					JAXBContext jc = JAXBContext.newInstance(this.getClass().getPackage().getName() + ".select");
					Unmarshaller unmarshaller = jc.createUnmarshaller();					
					finalResult = (cht.cdp.rdbmgr.mysql.select.Result) unmarshaller.unmarshal(is);
				}
			} else {
				this.code = 31;
				this.errMsg = "[" + this.getClass().getSimpleName() + "] QueryRecord - Failed to connect REST server, Http status: " + status + ", Url is " + urlStr;    	
			}
		} catch (Exception ee) {
			this.errMsg = "[" + this.getClass().getSimpleName() + "] QueryRecord - Exception raise: " + ee.toString() + ", Url is " + urlStr;
		}
		
		return finalResult;
	}

	/**
	 * Same as createTable, with the SQL in the UpdateSql parameter and the response bound to this
	 * package's Result.
	 */
	@Override
	public Result updateRecord(String DatabaseName, String Account, String Password, String SqlStmt) {
		StringBuffer sbUrl = new StringBuffer();
		this.code = 99901;
		this.errMsg = "初始化updateRecord";
		String urlStr  = null;
		Result finalResult = null;
		try {
			sbUrl.append(restUrl);
			sbUrl.append("manage/updateRecord" + "/" + encodeSegment(DatabaseName) + "/" + encodeSegment(Account) + "/" + encodeSegment(Password) + "?UpdateSql=" + URLEncoder.encode(SqlStmt, "utf8"));
			urlStr = rdbURL + sbUrl;
			URL url = new URL(urlStr);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();  
			httpCon.setRequestMethod("GET");  
			httpCon.connect();
			int status = httpCon.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				try (InputStream is = httpCon.getInputStream()) {
					JAXBContext jc = JAXBContext.newInstance(this.getClass().getPackage().getName());
					Unmarshaller unmarshaller = jc.createUnmarshaller();					
					finalResult = (Result) unmarshaller.unmarshal(is);
				}
			} else {
				this.code = 31;
				this.errMsg = "[" + this.getClass().getSimpleName() + "] UpdateRecord - Failed to connect REST server, Http status: " + status + ", Url is " + urlStr;    	
			}
		} catch (Exception ee) {
			this.errMsg = "[" + this.getClass().getSimpleName() + "] UpdateRecord - Exception raise: " + ee.toString() + ", Url is " + urlStr;
		}
		
		return finalResult;
	}

	/**
	 * Takes no arguments and builds its URL before the try like the server methods, but binds the
	 * response to the select-package Result like queryRecord.
	 */
	@Override
	public cht.cdp.rdbmgr.mysql.select.Result showDatabase() {
		StringBuffer sbUrl = new StringBuffer();
		this.code = 99901;
		this.errMsg = "初始化showDatabase";
		sbUrl.append(restUrl);
		sbUrl.append("manage/showDatabase");
		String urlStr = rdbURL + sbUrl;
		
		cht.cdp.rdbmgr.mysql.select.Result finalResult = null;
		
		try {
			URL url = new URL(urlStr);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();  
			httpCon.setRequestMethod("GET");  
			httpCon.connect();
			int status = httpCon.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				try (InputStream is = httpCon.getInputStream()) {
					JAXBContext jc = JAXBContext.newInstance(this.getClass().getPackage().getName() + ".select");
					Unmarshaller unmarshaller = jc.createUnmarshaller();
					finalResult = (cht.cdp.rdbmgr.mysql.select.Result) unmarshaller.unmarshal(is);
				}
			} else {
				this.code = 31;
				this.errMsg = "[" + this.getClass().getSimpleName() + "] ShowDatabase - Failed to connect REST server, Http status: " + status + ", Url is " + urlStr;
			}
		} catch (Exception ee) {
			this.errMsg = "[" + this.getClass().getSimpleName() + "] ShowDatabase - Exception raise: " + ee.toString() + ", Url is " + urlStr;
		}
		
		return finalResult;
	}

	/**
	 * Mirrors createDatabase on the manage/dropDatabase path, with the same encoding and null
	 * handling.
	 */
	@Override
	public Result dropDatabase(String DatabaseName, String Account, String Password) {
		StringBuffer sbUrl = new StringBuffer();
		this.code = 99901;
		this.errMsg = "初始化dropDatabase";
		String urlStr = null;
		Result finalResult = null;
		
		try {
			sbUrl.append(restUrl);
			sbUrl.append("manage/dropDatabase" + "/" + encodeSegment(DatabaseName) + "/" + encodeSegment(Account) + "/" + encodeSegment(Password));
			urlStr = rdbURL + sbUrl;
			URL url = new URL(urlStr);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();  
			httpCon.setRequestMethod("GET");  
			httpCon.connect();
			int status = httpCon.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				try (InputStream is = httpCon.getInputStream()) {
					JAXBContext jc = JAXBContext.newInstance(this.getClass().getPackage().getName());
					Unmarshaller unmarshaller = jc.createUnmarshaller();
					finalResult = (Result) unmarshaller.unmarshal(is);
				}
			} else {
				this.code = 31;
				this.errMsg = "[" + this.getClass().getSimpleName() + "] DropDatabase - Failed to connect REST server, Http status: " + status + ", Url is " + urlStr;
			}
		} catch (Exception ee) {
			this.errMsg = "[" + this.getClass().getSimpleName() + "] DropDatabase - Exception raise: " + ee.toString() + ", Url is " + urlStr;
		}
		
		return finalResult;
	}

	/**
	 * URLEncoder applies form encoding, where a space becomes '+'; replacing '+' with %20 makes
	 * spaces valid in a path. A literal '+' is already %2B before the replace, so "a b+c" becomes
	 * "a+b%2Bc" and then "a%20b%2Bc". String.valueOf turns null into "null".
	 */
	private static String encodeSegment(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "utf8").replace("+", "%20");
	}

}
