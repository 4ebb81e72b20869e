/*
 * Concrete converter that does its work in this process by forwarding each call to the
 * ConverterService singleton, which it looks up again on every call. Blocking and queued dispatch
 * come from AbstractConverter. This class only supplies what convert, addHintTrack and
 * getMediaMetadata do. It also adds helpers for preview clips, scrolling text, thumbnails and
 * menus, which are not routed through the pool.
 */
package com.calmelio.app.framework.thirdparty.convert.spi;

import com.calmelio.app.framework.thirdparty.convert.MediaMetadata;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RGB;

public class LocalConverter extends AbstractConverter {

	public MediaMetadata getMediaMetadata(String mediafile) {
		return ConverterService.getInstance().getMediaMetadata(mediafile);
	}

	public void addHintTrack(String mediaFile) throws Exception {
		ConverterService.getInstance().addHintTrack(mediaFile);
	}
	/**
	 * Called directly for blocking requests and from RemoteConvertThread on a pool thread for
	 * queued ones, so ConverterService may be entered from several pool threads at once.
	 */
	public void convert(String src, String dest, String audioSrc, Float f_fps, Integer i_bps, Integer i_quality,
			String size, String s_duration, String a_codec, String v_codec, boolean b_addedText, boolean b_addedHint) throws Exception {
		ConverterService.getInstance().convert(src, dest, audioSrc, f_fps, i_bps, i_quality, size, s_duration, a_codec, v_codec,
				b_addedText,b_addedHint);
	}

	public void generatePreviewFlvClip(String source, String dest) throws Exception {
		ConverterService.getInstance().generatePreviewFlvClip(source, dest);
	}
	
	public void generateScrollTextClip( String bgMedia, String outputScrollTextClip,String text, String textFile, String fontPath, int fontSize, int colorR, int colorG, int colorB, int vcodec) {
		ConverterService.getInstance().generateScrollTextClip(bgMedia,outputScrollTextClip,text,textFile,fontPath,fontSize,colorR,colorG,colorB,vcodec);
	}
	public void generateThumbnailFromClip(String sourceVideo, String destPic, String duration, String size) throws Exception{
		ConverterService.getInstance().generateThumbnailFromClip(sourceVideo,destPic,duration,size);
	}
	
	/**
	 * Differs from the overload below only by the title argument; both pass their arguments on
	 * unchanged.
	 */
	public void generateMenu(String bgMedia, String outputClip, String title, String[] menuList,
			 String font, int fontSize, RGB rgb, String fademode,String halign,String valign) throws Exception{
		ConverterService.getInstance().generateMenu(bgMedia,outputClip,title,menuList,
				 font, fontSize, rgb,fademode,halign,valign);
	}
	public void generateMenu(String bgMedia, String outputClip, String[] menuList,
			 String font, int fontSize, RGB rgb, String fademode,String halign,String valign) throws Exception{
		ConverterService.getInstance().generateMenu(bgMedia,outputClip,menuList,
				 font, fontSize, rgb,fademode,halign,valign);
	}
}
