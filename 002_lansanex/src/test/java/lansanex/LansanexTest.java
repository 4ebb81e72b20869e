/*
 * Runs the web application under src/main/webapp in an embedded Jetty server on port 8080 at
 * /WorkingRoom, and refills the Topic table of the BlueSite database before each test. The servlet
 * test fetches a query's serialized CachedRowSet over HTTP, checks that another query text is
 * refused with 403, and checks that a failed query leaves no extra database session open. The
 * applet test runs MyAppletB through Browser and captures the alerts it prints on standard output.
 */
package lansanex;

import static org.junit.Assert.*;

import browser.Browser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sun.jdbc.rowset.CachedRowSet;

/** The query servlet in a servlet container on port 8080, and the applet in the browser stand-in. */
public class LansanexTest
{
	static final String[] TOPICS = { "News", "Sport", "Weather" };
	static final String TOPIC_QUERY = "Select TopicName,TopicName,TopicName from Topic";
	static Server server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new Server(8080);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/WorkingRoom");
		// Parent loader priority makes the web app load classes from the test's class path first,
		// so it shares the same JdbcOdbcDriver and database classes as the test.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	static Connection blueSite() throws Exception
	{
		// Loading the class runs its static block, which registers the driver with DriverManager.
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		// The driver opens the H2 database BlueSite in the user's home folder.
		return DriverManager.getConnection("jdbc:odbc:BlueSite");
	}

	@Before
	public void addTopics() throws Exception
	{
		try (Connection con = blueSite(); Statement st = con.createStatement())
		{
			// Tests drop Topic, so the script is run again before each test to have the table; it
			// is then emptied and the three topics inserted in order.
			st.execute(new String(LansanexTest.class.getResourceAsStream("/BlueSite.sql").readAllBytes()));
			st.execute("DELETE FROM Topic");
			PreparedStatement insert = con.prepareStatement("INSERT INTO Topic (TopicName) VALUES (?)");
			for (String topic : TOPICS)
			{
				insert.setString(1, topic);
				insert.executeUpdate();
			}
		}
	}

	static byte[] query(String sql) throws Exception
	{
		// The SQL goes in the DBSQL parameter, URL-encoded, so spaces become plus signs.
		URL url = new URL("http://localhost:8080/WorkingRoom/lansanex/PostToApplet?DBSQL=" + URLEncoder.encode(sql, "UTF-8"));
		// openStream throws IOException for an HTTP error status with the code in its message,
		// which the tests check for 403.
		try (InputStream in = url.openStream())
		{
			return in.readAllBytes();
		}
	}

	static int sessions(Statement st) throws Exception
	{
		// Counts the open sessions in H2's INFORMATION_SCHEMA, to see whether the servlet closed
		// its connection.
		ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void servletAnswersTheRowSetOfItsQueryAloneAndClosesAFailedOne() throws Exception
	{
		// The body is a Java-serialized CachedRowSet; each row's first column holds one topic, in
		// the order inserted.
		CachedRowSet rs = (CachedRowSet) new ObjectInputStream(new ByteArrayInputStream(query(TOPIC_QUERY))).readObject();
		for (String topic : TOPICS)
		{
			assertTrue(rs.next());
			assertEquals(topic, rs.getString(1));
		}
		assertFalse(rs.next());
		try
		{
			// A query text other than TOPIC_QUERY gets HTTP 403.
			query("Select TopicName from Topic");
			fail();
		}
		catch (IOException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("403"));
		}
		try (Connection con = blueSite(); Statement st = con.createStatement())
		{
			// With Topic dropped the query fails; the session count must then equal the one taken
			// before, so the failed request left no connection open.
			st.execute("DROP TABLE Topic");
			int open = sessions(st);
			try
			{
				query(TOPIC_QUERY);
				fail();
			}
			catch (IOException e)
			{
				assertEquals(open, sessions(st));
			}
		}
	}

	static String runApplet() throws Exception
	{
		// System.out is swapped because JSObject prints each alert there; the finally block
		// restores it even when the applet throws.
		PrintStream out = System.out;
		ByteArrayOutputStream alerts = new ByteArrayOutputStream();
		System.setOut(new PrintStream(alerts, true));
		try
		{
			// Browser creates the applet, calls init and start, then calls its invoke method.
			Browser.main(new String[] { "lansanex.MyAppletB", "invoke" });
		}
		finally
		{
			System.setOut(out);
		}
		return alerts.toString();
	}

	@Test
	public void appletAlertsEachRowAndNothingWhenTheQueryFails() throws Exception
	{
		// One alert per topic, each on its own line.
		assertEquals(String.join(System.lineSeparator(), TOPICS) + System.lineSeparator(), runApplet());
		try (Connection con = blueSite(); Statement st = con.createStatement())
		{
			st.execute("DROP TABLE Topic");
		}
		// With the table gone, the applet prints no alert at all.
		assertEquals("", runApplet());
	}
}
