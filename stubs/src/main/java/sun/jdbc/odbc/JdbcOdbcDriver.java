package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for the JDBC-ODBC bridge driver: registers itself when loaded, and for jdbc:odbc:NAME
 * opens the H2 database NAME in the user's home folder, standing for that ODBC data source.
 */
public class JdbcOdbcDriver extends org.h2.Driver
{
	private static final String PREFIX = "jdbc:odbc:";

	static
	{
		try
		{
			DriverManager.registerDriver(new JdbcOdbcDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException
	{
		return acceptsURL(url) ? super.connect("jdbc:h2:~/" + url.substring(PREFIX.length()), info) : null;
	}
}
