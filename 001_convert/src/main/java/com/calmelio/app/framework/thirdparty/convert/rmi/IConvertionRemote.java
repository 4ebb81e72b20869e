/*
 * Remote contract between ConvertClient, which looks up a stub of this type, and
 * ConvertionRemoteImpl, which serves it. Every method declares RemoteException as RMI requires.
 * MediaMetadata and RGB values cross the network by serialization.
 */
package com.calmelio.app.framework.thirdparty.convert.rmi;

import com.calmelio.app.framework.thirdparty.convert.MediaMetadata;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RGB;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IConvertionRemote extends Remote {
	MediaMetadata getMediaMetadata(String mediafile) throws RemoteException;

	void convert(String src, String dest, String audioSrc, Float f_fps, Integer i_bps, Integer i_quality, String size,
			String s_duration, String a_codec, String v_codec, boolean b_addedTex, boolean b_addedHint)
			throws RemoteException;

	void addHintTrack(String mediaFile) throws RemoteException;

	void generatePreviewFlvClip(String source, String dest) throws RemoteException;

	void generateScrollTextClip(String bgMedia, String outputScrollTextClip, String text, String textFile,
			String fontPath, int fontSize, int colorR, int colorG, int colorB, int vcodec) throws RemoteException;

	void generateThumbnailFromClip(String sourceVideo, String destPic, String duration, String size)
			throws RemoteException;

	/**
	 * This is the only generateMenu overload in the interface. The untitled overload in
	 * ConvertClient runs locally.
	 */
	void generateMenu(String bgMedia, String outputClip, String title, String[] menuList, String font, int fontSize,
			RGB rgb, String fademode, String halign, String valign) throws RemoteException;

}
