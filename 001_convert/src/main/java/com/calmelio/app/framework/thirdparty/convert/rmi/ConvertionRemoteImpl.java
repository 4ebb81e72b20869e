package com.calmelio.app.framework.thirdparty.convert.rmi;

import com.calmelio.app.framework.thirdparty.convert.MediaMetadata;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RGB;
import com.calmelio.app.framework.thirdparty.convert.spi.ConverterService;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class ConvertionRemoteImpl extends UnicastRemoteObject implements IConvertionRemote, Serializable {

	private static final long	serialVersionUID	= 4444944558718504991L;

	/**
	 * @throws RemoteException
	 */
	protected ConvertionRemoteImpl() throws RemoteException {
		super();
	}

	public MediaMetadata getMediaMetadata(String mediafile) {
		return ConverterService.getInstance().getMediaMetadata(mediafile);
	}

	public void convert(String src, String dest, String audioSrc, Float f_fps, Integer i_bps, Integer i_quality,
			String size, String s_duration, String a_codec, String v_codec, boolean b_addedTex, boolean b_addedHint)
			throws RemoteException {
		try {
			ConverterService.getInstance().convert(src, dest, audioSrc, f_fps, i_bps, i_quality, size, s_duration,
					a_codec, v_codec, b_addedTex, b_addedHint);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void addHintTrack(String mediaFile) throws RemoteException {
		try {
			ConverterService.getInstance().addHintTrack(mediaFile);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void generatePreviewFlvClip(String source, String dest) throws RemoteException {
		try {
			ConverterService.getInstance().generatePreviewFlvClip(source, dest);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void generateScrollTextClip(String bgMedia, String outputScrollTextClip, String text, String textFile,
			String fontPath, int fontSize, int colorR, int colorG, int colorB, int vcodec) throws RemoteException {
		ConverterService.getInstance().generateScrollTextClip(bgMedia, outputScrollTextClip, text, textFile, fontPath,
				fontSize, colorR, colorG, colorB, vcodec);
	}

	public void generateThumbnailFromClip(String sourceVideo, String destPic, String duration, String size)
			throws RemoteException {
		try {
			ConverterService.getInstance().generateThumbnailFromClip(sourceVideo, destPic, duration, size);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void generateMenu(String bgMedia, String outputClip, String title, String[] menuList, String font,
			int fontSize, RGB rgb, String fademode, String halign, String valign) throws RemoteException {
		try {
			ConverterService.getInstance().generateMenu(bgMedia, outputClip, title, menuList, font, fontSize, rgb,
					fademode, halign, valign);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

}
