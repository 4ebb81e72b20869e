/*
 * Server-side RMI object that receives calls from ConvertClient stubs and runs them on the local
 * ConverterService singleton. Before delegating, the media path arguments go through inFolders.
 * inFolders throws when a canonical path lies outside the configured upload or MSP folder, so no
 * work starts for a rejected path. Exceptions from the service are rethrown as RemoteException
 * carrying only the message.
 */
package com.calmelio.app.framework.thirdparty.convert.rmi;

import com.calmelio.app.framework.thirdparty.convert.MediaMetadata;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RGB;
import com.calmelio.app.framework.thirdparty.convert.spi.ConverterService;
import com.calmelio.cmm.config.CmmConfigHelper;
import com.calmelio.cmm.config.CmmConfigInfo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class ConvertionRemoteImpl extends UnicastRemoteObject implements IConvertionRemote, Serializable {

	private static final long	serialVersionUID	= 4444944558718504991L;

	/**
	 * @throws RemoteException
	 */
	protected ConvertionRemoteImpl() throws RemoteException {
		// UnicastRemoteObject's constructor exports the object, so it can take remote calls as
		// soon as it exists.
		super();
	}

	/**
	 * A path that a client sends must lie in the upload folder or the MSP folder of the settings;
	 * null and "" pass, as the converter handles them.
	 */
	private static String inFolders(String path) throws RemoteException {
		if (path == null || "".equals(path)) return path;
		CmmConfigInfo info = CmmConfigHelper.getInstance().getCmmConfigInfo();
		try {
			// The canonical form resolves .. and links first, so /up/../etc/x is compared as
			// /etc/x.
			File file = new File(path).getCanonicalFile();
			for (String folder : new String[] { info.getUploadFileDirectory(), info.getMspRootUrl() }) {
				// Path.startsWith matches whole name elements. With folder /data/upload,
				// /data/upload/a.mp4 passes but /data/upload2/a.mp4 does not. The caller gets back
				// the original string, not the canonical one.
				if (file.toPath().startsWith(new File(folder).getCanonicalFile().toPath())) return path;
			}
		} catch (IOException e) {
			// Only the message survives; the IOException is not attached as cause.
			throw new RemoteException(e.getMessage());
		}
		throw new RemoteException("not in the upload or MSP folder: " + path);
	}

	public MediaMetadata getMediaMetadata(String mediafile) throws RemoteException {
		return ConverterService.getInstance().getMediaMetadata(inFolders(mediafile));
	}

	public void convert(String src, String dest, String audioSrc, Float f_fps, Integer i_bps, Integer i_quality,
			String size, String s_duration, String a_codec, String v_codec, boolean b_addedTex, boolean b_addedHint)
			throws RemoteException {
		try {
			// Arguments are evaluated left to right, so src is checked first and the first failing
			// path stops the call before conversion starts. The catch below also rewraps the
			// RemoteException from inFolders.
			ConverterService.getInstance().convert(inFolders(src), inFolders(dest), inFolders(audioSrc), f_fps, i_bps,
					i_quality, size, s_duration, a_codec, v_codec, b_addedTex, b_addedHint);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void addHintTrack(String mediaFile) throws RemoteException {
		try {
			ConverterService.getInstance().addHintTrack(inFolders(mediaFile));
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void generatePreviewFlvClip(String source, String dest) throws RemoteException {
		try {
			ConverterService.getInstance().generatePreviewFlvClip(inFolders(source), inFolders(dest));
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void generateScrollTextClip(String bgMedia, String outputScrollTextClip, String text, String textFile,
			String fontPath, int fontSize, int colorR, int colorG, int colorB, int vcodec) throws RemoteException {
		// There is no try here, so a rejected path reaches the client as the RemoteException from
		// inFolders itself. bgMedia, the output path and textFile are checked, while fontPath is
		// passed as given.
		ConverterService.getInstance().generateScrollTextClip(inFolders(bgMedia), inFolders(outputScrollTextClip), text,
				inFolders(textFile), fontPath,
				fontSize, colorR, colorG, colorB, vcodec);
	}

	public void generateThumbnailFromClip(String sourceVideo, String destPic, String duration, String size)
			throws RemoteException {
		try {
			ConverterService.getInstance().generateThumbnailFromClip(inFolders(sourceVideo), inFolders(destPic), duration,
					size);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void generateMenu(String bgMedia, String outputClip, String title, String[] menuList, String font,
			int fontSize, RGB rgb, String fademode, String halign, String valign) throws RemoteException {
		try {
			// Only bgMedia and outputClip are checked; the title, menu entries and font are passed
			// as given.
			ConverterService.getInstance().generateMenu(inFolders(bgMedia), inFolders(outputClip), title, menuList, font,
					fontSize, rgb,
					fademode, halign, valign);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

}
