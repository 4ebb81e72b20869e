/*
 * Adapts ConvertClient to the AbstractConverter API, so the program can use a remote conversion
 * server like any other converter. The constructor connects at once, and each method hands its
 * arguments to the client. RemoteException is turned into a plain Exception with only the message,
 * except in getMediaMetadata, where it becomes null. The preview, scroll text, thumbnail and menu
 * methods reach ConvertClient's local path rather than the RMI stub.
 */
package com.calmelio.app.framework.thirdparty.convert.rmi;

import com.calmelio.app.framework.thirdparty.convert.MediaMetadata;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RGB;
import com.calmelio.app.framework.thirdparty.convert.spi.AbstractConverter;

import java.rmi.RemoteException;

public class RMIConverter extends AbstractConverter {
	/**
	 * Set once by the constructor and used by every method below.
	 */
	ConvertClient cClient = null;

	/**
	 * Construction can block for the whole lookup budget of the client, and a null address or port
	 * fails here as an Exception.
	 */
	public RMIConverter(String remoteAddress, String remotePort) throws Exception {
		super();
		try {
			cClient = new ConvertClient(remoteAddress, remotePort);
		} catch (RemoteException e) {
			throw new Exception(e.getMessage());
		}
	}

	@Override
	public void addHintTrack(String mediaFile) throws Exception {
		try {
			this.cClient.addHintTrack(mediaFile);
		} catch (RemoteException e) {
			throw new Exception(e.getMessage());
		}
	}

	@Override
	public void convert(String src, String dest, String audioSrc, Float f_fps, Integer i_bps, Integer i_quality,
			String size, String s_duration, String a_codec, String v_codec, boolean b_addedText, boolean b_addedHint)
			throws Exception {
		try {
			this.cClient.convert(src, dest, audioSrc, f_fps, i_bps, i_quality, size, s_duration, a_codec, v_codec,
					b_addedText, b_addedHint);
		} catch (RemoteException e) {
			throw new Exception(e.getMessage());
		}
	}

	@Override
	public MediaMetadata getMediaMetadata(String mediafile) {
		try {
			// null covers three cases: no stub, a remote failure, or a null result from the
			// server.
			return this.cClient.getMediaMetadata(mediafile);
		} catch (RemoteException e) {
			return null;
		}
	}

	@Override
	public void generatePreviewFlvClip(String source, String dest) throws Exception {
		// Nothing is wrapped here, because these client methods run locally and do not declare
		// RemoteException.
		this.cClient.generatePreviewFlvClip(source, dest);
	}

	@Override
	public void generateScrollTextClip(String bgMedia, String outputScrollTextClip, String text, String textFile,
			String fontPath, int fontSize, int colorR, int colorG, int colorB, int vcodec) {
		this.cClient.generateScrollTextClip(bgMedia, outputScrollTextClip, text, textFile, fontPath, fontSize, colorR,
				colorG, colorB, vcodec);
	}

	@Override
	public void generateMenu(String bgMedia, String outputClip, String title, String[] menuList, String font,
			int fontSize, RGB rgb, String fademode, String halign, String valign) throws Exception {
		this.cClient.generateMenu(bgMedia, outputClip, title, menuList, font, fontSize, rgb, fademode, halign, valign);
	}

	@Override
	public void generateThumbnailFromClip(String sourceVideo, String destPic, String duration, String size)
			throws Exception {
		this.cClient.generateThumbnailFromClip(sourceVideo, destPic, duration, size);
	}

	@Override
	public void generateMenu(String bgMedia, String outputClip, String[] menuList, String font, int fontSize, RGB rgb,
			String fademode, String halign, String valign) throws Exception {
		this.cClient.generateMenu(bgMedia, outputClip, menuList, font, fontSize, rgb, fademode, halign, valign);
	}

}
