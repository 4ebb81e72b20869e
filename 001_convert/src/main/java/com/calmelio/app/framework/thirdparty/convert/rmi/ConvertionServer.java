/*
 * Starts the conversion service. It creates an RMI registry on the given port, binds a new
 * ConvertionRemoteImpl as //host:port/ConvertService and adds a shutdown hook that unbinds that
 * name. main chooses the port from the first argument and binds under the local host's address.
 */
package com.calmelio.app.framework.thirdparty.convert.rmi;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.apache.log4j.Logger;

public class ConvertionServer {
	private static Logger logger = Logger.getLogger(ConvertionServer.class);
	private String serverUrl = null;
	private final String serviceName = "ConvertService";

	public void start(String host, int port) {
		try {
			// A failure, such as a registry already on that port, is only logged, and the rebind
			// below then goes to whatever registry answers there.
			LocateRegistry.createRegistry(port);
		} catch (RemoteException e) {
			logger.error(e);
		}
		serverUrl = "//" + host + ":" + port + "/" + serviceName;
		logger.info(serverUrl);
		try {
			IConvertionRemote obj = new ConvertionRemoteImpl();
			// rebind replaces any earlier binding of the same name instead of failing.
			Naming.rebind(serverUrl, obj);
		} catch (Exception e) {
			logger.error(e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					logger.info("unbind " + serverUrl);
					Naming.unbind(serverUrl);
				} catch (RemoteException e) {
					logger.error(e);
				} catch (MalformedURLException e) {
					logger.error(e);
				} catch (NotBoundException e) {
					logger.error(e);
				}
			}
		});
	}

	public static void main(String[] args) {
		String defaultport = "3000";
		String port = null;
		ConvertionServer server = new ConvertionServer();
		if (args.length < 1) {
			System.out.println("no port, default is 3000");
		} else {
			port = args[0];
		}
		if (port == null || "".equals(port)) {
			port = defaultport;
		}
		// This start value is always overwritten. A bad argument such as "abc" falls back to
		// "3000", which parses to 3000.
		int portNumber = 1099;
		try {
			portNumber = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			port = defaultport;
			portNumber = Integer.parseInt(port);
		}
		try {
			// The exported remote object keeps the JVM running after main returns.
			server.start(InetAddress.getLocalHost().getHostAddress(), portNumber);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

}
