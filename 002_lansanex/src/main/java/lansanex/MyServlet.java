/*
 * Answers GET requests by running one allowed SQL statement over an ODBC connection and streaming
 * the rows back as a Java-serialized CachedRowSet, which the applet reads with ObjectInputStream.
 * The static block loads the driver before any request reaches DriverManager.
 */
package lansanex;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sun.jdbc.rowset.CachedRowSet;

public class MyServlet extends HttpServlet {
	// The statements the servlet runs: the topics that the applet shows.
	private static final List<String> QUERIES = Arrays.asList("Select TopicName,TopicName,TopicName from Topic");

	static {
		try {
			Class.forName ("sun.jdbc.odbc.JdbcOdbcDriver");
		} catch (Exception e1) { e1.printStackTrace(); }
	}
	
	public MyServlet() { }
	
	// Runs the query from the DBSQL parameter, when it is one of QUERIES, and returns the result as a
	// serialized CachedRowSet.
	public void doGet(HttpServletRequest request, HttpServletResponse  response) 
			 throws ServletException, IOException {
		String sql = request.getParameter("DBSQL");
		// A missing parameter gives null, which contains treats as absent, so it is refused with
		// 403 like any unlisted text.
		if (!QUERIES.contains(sql)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		try (Connection con1  = DriverManager.getConnection ("jdbc:odbc:BlueSite");
			Statement st1  =  con1.createStatement( );
			ResultSet rs=st1.executeQuery(sql)) {
			   
			CachedRowSet crs=new CachedRowSet();
			// Copies every row into memory, so the rows outlive the connection that is closed just
			// below.
			crs.populate(rs);

			rs.close();
			st1.close();
			con1.close();
				
			response.setContentType("application/octet-stream");
			ObjectOutputStream outstr=new ObjectOutputStream(response.getOutputStream());
			outstr.writeObject(crs);
			outstr.close( );

		}catch (Exception e) {
			e.printStackTrace();
			// Once serialized bytes have been flushed, the status can no longer change and
			// sendError would throw.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	
	}
	    
	public String getServletInfo( ) {
			return "A simple Servlet!";
		}
	
}
