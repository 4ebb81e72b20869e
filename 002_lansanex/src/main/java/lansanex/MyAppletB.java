/*
 * Asks the servlet for an allowed topic query over HTTP, deserializes the returned CachedRowSet,
 * and shows one browser alert per row through the page's JavaScript window.
 */
package lansanex;

import java.applet.Applet;
import java.awt.Graphics;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;

import netscape.javascript.JSObject;

import sun.jdbc.rowset.CachedRowSet;

public class MyAppletB extends Applet {
	public MyAppletB() { }

	public void init() { }
	public void paint(Graphics g) {}

	// Fetches a serialized row set from the servlet and shows the first column of each row in a browser alert.
	public void invoke() {
		CachedRowSet rs;
		try {
			// Once URL-decoded, the DBSQL value must exactly match the servlet's allowed
			// statement; otherwise the servlet answers 403 and getInputStream throws.
			URL my_url=new URL("http://server.example:8080/WorkingRoom/lansanex/PostToApplet?DBSQL=Select%20TopicName,TopicName,TopicName%20from%20Topic");
			URLConnection my_url_connec=my_url.openConnection();
			my_url_connec.connect();
			try (InputStream in=my_url_connec.getInputStream(); ObjectInputStream objectIn=new ObjectInputStream(in)) {
				rs=(CachedRowSet)objectIn.readObject();
			}

			while (rs.next()) {
				JSObject.getWindow(this).call("alert",new String[] { rs.getString(1)});
			}
			rs.close();
		}catch (Exception e) { e.printStackTrace(); }
	}

}
