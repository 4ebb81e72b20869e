/*
 * Wraps an RMI lookup of the remote conversion service so that callers can make plain method
 * calls. The constructor builds the URL //address:port/ConvertService and looks up the stub
 * through waitForBinding. convert, addHintTrack and getMediaMetadata each call keepAlive first,
 * and keepAlive looks the stub up again when the registry listing does not show it. The generate
 * methods never touch the stub and run on the local ConverterService singleton. The converter
 * field is shared state that keepAlive may replace on any remote call.
 */
package com.calmelio.app.framework.thirdparty.convert.rmi;

import com.calmelio.app.framework.thirdparty.convert.MediaMetadata;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RGB;
import com.calmelio.app.framework.thirdparty.convert.spi.ConverterService;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class ConvertClient {
	private static Logger			logger						= Logger.getLogger(ConvertClient.class);
	private static final long		serialVersionUID			= 8666131801528468948L;
	private IConvertionRemote		converter					= null;
	private String					serverURL					= null;
	private String					name;
	private String					remoteAddress;
	private String					remotePort;

	/**
	 * Must match the name ConvertionServer binds under, or every lookup ends in NotBoundException.
	 */
	final String					serviceName					= "ConvertService";

	public ConvertClient(String remoteAddress, String remotePort) throws RemoteException {
		super();

		// Only null is rejected; any other address or port string goes into the URL unchecked.
		if (remoteAddress == null) throw new RemoteException("Remote server address is illegal");
		if (remotePort == null) throw new RemoteException("Remote server port is illegal");
		this.remoteAddress = remoteAddress;
		this.remotePort = remotePort;
		serverURL = "//" + remoteAddress + ":" + remotePort + "/" + serviceName;
		logger.info("remote server : " + serverURL);
		if (converter == null) {
			// Can block for several seconds when nothing is bound. A null result is not an error
			// here, because the remote calls retry through keepAlive.
			converter = waitForBinding(serverURL, 5000);
		}
	}

	private void keepAlive() {
		String[] names = null;
		try {
			// Lists the registry itself, without the service name. The stub counts as valid only
			// if serverURL appears verbatim among the bound names, and a listing failure is logged
			// and leaves the current stub in place.
			names = Naming.list("//" + remoteAddress + ":" + remotePort);
			boolean isValid = false;
			if (names != null) {
				for (int j = 0; j < names.length; j++) {
					logger.debug("Naming.list:" + names[j]);
					if (names[j].equals(serverURL)) isValid = true;
				}
			}
			if (!isValid || converter == null) {
				converter = waitForBinding(serverURL, 5000);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			logger.error(e);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			logger.error(e);
		}
	}

	private IConvertionRemote waitForBinding(String url, int timeout) {
		IConvertionRemote con = null;
		// With timeout 5000 and 3 per round, a lookup that keeps failing runs 1667 times (5000
		// down through 2, then -1 ends the loop) before null is returned. Each failure prints a
		// stack trace.
		int retryPeriod = 3; // millis
		while (timeout > 0) {
			try {
				con = (IConvertionRemote) Naming.lookup(url);

				return con;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NotBoundException e) {
				e.printStackTrace();
			}
			timeout -= retryPeriod;
			try {
				// An interrupt only cuts the current pause short, and the loop goes on until the
				// budget is used up.
				Thread.sleep(retryPeriod);
			} catch (InterruptedException ignored) {
			}
		}

		return con;
	}

	public void convert(String src, String dest, String audioSrc, Float f_fps, Integer i_bps, Integer i_quality,
			String size, String s_duration, String a_codec, String v_codec, boolean b_addedTex, boolean b_addedHint)
			throws RemoteException {
		keepAlive();
		if (converter != null) {
			logger.info("convert " + src + " into " + dest + " in acodec=" + a_codec + ",vcodec=" + v_codec);
			converter.convert(src, dest, audioSrc, f_fps, i_bps, i_quality, size, s_duration, a_codec, v_codec,
					b_addedTex, b_addedHint);
		} else {
			// Thrown when keepAlive found no stub; getMediaMetadata returns null in the same case.
			throw new RemoteException("no remote converter at " + serverURL);
		}
	}

	public void addHintTrack(String mediaFile) throws RemoteException {
		keepAlive();
		if (converter != null) {
			logger.info("addHintTrack " + mediaFile);
			converter.addHintTrack(mediaFile);
		} else {
			throw new RemoteException("no remote converter at " + serverURL);
		}
	}

	/**
	 * Runs in this JVM through ConverterService, not through the remote stub, as do the other
	 * generate methods below.
	 */
	public void generatePreviewFlvClip(String source, String dest) throws Exception {
		ConverterService.getInstance().generatePreviewFlvClip(source, dest);
	}

	public void generateThumbnailFromClip(String sourceVideo, String destPic, String duration, String size)
			throws Exception {
		ConverterService.getInstance().generateThumbnailFromClip(sourceVideo, destPic, duration, size);
	}

	public void generateScrollTextClip(String bgMedia, String outputScrollTextClip, String text, String textFile,
			String fontPath, int fontSize, int colorR, int colorG, int colorB, int vcodec) {
		ConverterService.getInstance().generateScrollTextClip(bgMedia, outputScrollTextClip, text, textFile, fontPath,
				fontSize, colorR, colorG, colorB, vcodec);
	}

	public void generateMenu(String bgMedia, String outputClip, String title, String[] menuList, String font,
			int fontSize, RGB rgb, String fademode, String halign, String valign) throws Exception {
		ConverterService.getInstance().generateMenu(bgMedia, outputClip, title, menuList, font, fontSize, rgb, fademode,
				halign, valign);
	}

	public void generateMenu(String bgMedia, String outputClip, String[] menuList, String font, int fontSize, RGB rgb,
			String fademode, String halign, String valign) throws Exception {
		ConverterService.getInstance().generateMenu(bgMedia, outputClip, menuList, font, fontSize, rgb, fademode,
				halign, valign);
	}

	public MediaMetadata getMediaMetadata(String mediafile) throws RemoteException {
		keepAlive();
		if (converter != null) {
			logger.info("getMediaMetadata " + mediafile);
			return converter.getMediaMetadata(mediafile);
		}
		// Callers cannot tell this null apart from a null result of the remote call.
		return null;

	}

	public String getServerURL() {
		return serverURL;
	}

	/**
	 * Changes the URL that keepAlive compares against and looks up, but the registry it lists
	 * still comes from the constructor's address and port.
	 */
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
