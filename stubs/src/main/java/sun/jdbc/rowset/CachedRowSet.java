package sun.jdbc.rowset;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.RowSetProvider;

/**
 * Stand-in for the old cached row set: serializable, it hands on to the JDK's javax.sql.rowset
 * cached row set.
 */
public class CachedRowSet implements Serializable
{
	private static final long serialVersionUID = 1L;
	private javax.sql.rowset.CachedRowSet rows;

	public CachedRowSet() throws SQLException
	{
		rows = RowSetProvider.newFactory().createCachedRowSet();
	}

	public void populate(ResultSet rs) throws SQLException
	{
		rows.populate(rs);
	}

	public boolean next() throws SQLException
	{
		return rows.next();
	}

	public String getString(int columnIndex) throws SQLException
	{
		return rows.getString(columnIndex);
	}

	public void close() throws SQLException
	{
		rows.close();
	}
}
