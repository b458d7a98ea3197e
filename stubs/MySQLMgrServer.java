// Stand-in for the REST server that MySQLService calls: serves its paths on port 8280 and does their work
// on the MariaDB server of this machine (see stubs/setup.sh), answering in the same XML.

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MySQLMgrServer {

	private static final String restUrl = "/JADP_MySQLMgr/mysql/";
	private static final String jdbcUrl = "jdbc:mariadb://127.0.0.1:3306/";
	private static final String adminAccount = "rdbadmin";
	private static final String adminPassword = "rdbadmin";

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Listening on port 8280");
	}

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8280), 0);
		server.createContext(restUrl, MySQLMgrServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String[] seg = exchange.getRequestURI().getRawPath().substring(restUrl.length()).split("/", -1);
		String query = exchange.getRequestURI().getRawQuery();
		String xml = null;
		int status = 404;
		try {
			for (int i = 0; i < seg.length; i++) {
				seg[i] = URLDecoder.decode(seg[i], "UTF-8");
			}
			xml = Arrays.asList(seg).contains("") ? null : answer(seg, query);
		} catch (SQLException e) {
			xml = result(e.getErrorCode(), e.getMessage(), "");
		} catch (Exception e) {
			status = 500;
		}
		if (xml == null) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		}
		exchange.close();
	}

	private static String answer(String[] seg, String query) throws Exception {
		String op = String.join("/", seg);
		if (op.matches("server/(start|stop|status)")) {
			Process p = new ProcessBuilder("service", "mariadb", seg[1]).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			return result(p.waitFor(), out, "");
		}
		if (op.equals("manage/showDatabase")) {
			try (Connection c = DriverManager.getConnection(jdbcUrl, adminAccount, adminPassword)) {
				return records(c.createStatement().executeQuery("SHOW DATABASES"));
			}
		}
		if (seg.length != 5 || !seg[0].equals("manage")) {
			return null;
		}
		String db = seg[2], account = seg[3], password = seg[4];
		if (seg[1].equals("createDatabase")) {
			try (Connection c = DriverManager.getConnection(jdbcUrl, adminAccount, adminPassword)) {
				c.createStatement().execute("CREATE DATABASE " + quote(db));
				execute(c, "CREATE USER IF NOT EXISTS ?@'%' IDENTIFIED BY ?", account, password);
				execute(c, "GRANT ALL ON " + quote(db) + ".* TO ?@'%'", account);
			}
			return result(0, "Database " + db + " created", "");
		}
		if (seg[1].equals("dropDatabase")) {
			try (Connection c = DriverManager.getConnection(jdbcUrl, account, password)) {
				c.createStatement().execute("DROP DATABASE " + quote(db));
			}
			return result(0, "Database " + db + " dropped", "");
		}
		String name = seg[1].equals("createTable") ? "TableSql" : seg[1].equals("queryRecord") ? "QuerySql"
				: seg[1].equals("updateRecord") ? "UpdateSql" : null;
		String sql = param(query, name);
		if (sql == null) {
			return null;
		}
		try (Connection c = DriverManager.getConnection(jdbcUrl, account, password)) {
			c.setCatalog(db);
			if (name.equals("QuerySql")) {
				return records(c.createStatement().executeQuery(sql));
			}
			int count = c.createStatement().executeUpdate(sql);
			return result(0, name.equals("TableSql") ? "Statement done" : count + " records updated", "");
		}
	}

	private static String param(String query, String name) throws UnsupportedEncodingException {
		if (query != null && name != null) {
			for (String p : query.split("&")) {
				if (p.startsWith(name + "=")) {
					return URLDecoder.decode(p.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static void execute(Connection c, String sql, String... values) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.execute();
		}
	}

	private static String quote(String identifier) {
		return "`" + identifier.replace("`", "``") + "`";
	}

	private static String records(ResultSet rs) throws SQLException {
		StringBuilder sb = new StringBuilder();
		int count = 0, columns = rs.getMetaData().getColumnCount();
		for (; rs.next(); count++) {
			sb.append("<record>");
			for (int i = 1; i <= columns; i++) {
				sb.append("<column>").append(escape(rs.getString(i))).append("</column>");
			}
			sb.append("</record>");
		}
		return result(0, count + " records", sb.toString());
	}

	private static String result(int code, String message, String records) {
		return "<result><code>" + code + "</code><message>" + escape(message) + "</message>" + records + "</result>";
	}

	private static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
