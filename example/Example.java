import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Connects with one of the drivers, prints what the database says of itself
 * and its tables, then asks for a statement and prints what the licence check
 * answers.
 *
 * <pre>java -cp target/classes example/Example.java jdbc:sqlserver://127.0.0.1:1433 sa sa</pre>
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		String url = args[0];
		String root = url.substring(0, url.indexOf("://"));
		root = root.substring(root.lastIndexOf(':') + 1);
		String[] drivers = {"db2.DB2", "informix.Informix", "oracle.Oracle", "sqlserver.SQLServer", "sybase.Sybase"};
		for (String driver : drivers) {
			// Only the driver whose name starts with the subprotocol is loaded, so that
			// getConnection can find it. An unmatched subprotocol loads none.
			if (driver.startsWith(root.toLowerCase() + ".")) {
				Class.forName("macromedia.jdbc." + driver + "Driver");
			}
		}

		try (Connection connection = DriverManager.getConnection(url, args[1], args[2])) {
			DatabaseMetaData metaData = connection.getMetaData();
			System.out.println(metaData.getDatabaseProductName() + " " + metaData.getDatabaseProductVersion());
			try (ResultSet tables = metaData.getTables(null, null, "%", null)) {
				while (tables.next()) {
					System.out.println("  " + tables.getString("TABLE_TYPE") + " " + tables.getString("TABLE_SCHEM")
						+ "." + tables.getString("TABLE_NAME"));
				}
			}
			try {
				// The statement is closed at once; only whether creating it throws matters, and
				// the exception's message is the answer printed.
				connection.createStatement().close();
				System.out.println("Statement: granted");
			}
			catch (SQLException e) {
				System.out.println("Statement: " + e.getMessage());
			}
		}
	}
}
