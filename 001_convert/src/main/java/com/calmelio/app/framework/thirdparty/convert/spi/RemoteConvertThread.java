/*
 * Pool task that carries every argument of a non-blocking doConvert call so the conversion can run
 * later on a pool thread. Its action passes them unchanged into converter.convert.
 */
package com.calmelio.app.framework.thirdparty.convert.spi;

import com.calmelio.app.framework.util.threadpool.IThreadHandler;

import java.util.Date;

import org.apache.log4j.Logger;

public class RemoteConvertThread implements IThreadHandler {
	private static Logger logger = Logger.getLogger(RemoteConvertThread.class);
	
	private String src;
	
	private String dest;
	
    private String audioSrc;
	
	private Float f_fps;

	private Integer i_bps;

	private Integer i_quality;

	private String size;

	private String s_duration;

	private String a_codec;

	private String v_codec;

	private boolean b_addedText;
	private boolean b_addedHint;
	
	private AbstractConverter converter;
	
	/**
	 * The arguments are captured when the job is queued. The converter reference keeps the
	 * subclass's convert implementation for the later call.
	 */
	public RemoteConvertThread(String src, String dest,String audioSrc, Float f_fps, Integer i_bps,
			Integer i_quality, String size, String s_duration, String a_codec, String v_codec, boolean b_addedText, boolean b_addedHint,
			AbstractConverter converter) {
		this.src=src;
		this.dest=dest;
		this.audioSrc=audioSrc;
		this.f_fps=f_fps;
		this.i_bps=i_bps;
		this.i_quality=i_quality;
		this.size=size;
		this.s_duration=s_duration;
		this.a_codec=a_codec;
		this.v_codec=v_codec;
		this.b_addedText=b_addedText;
		this.b_addedHint=b_addedHint;
		this.converter=converter;
		
	}
	@Override
	public void action() {
		try {
			Date date = new Date();
			logger.info("ConvertThread begin:" + date);
			converter.convert(src, dest, audioSrc, f_fps, i_bps, i_quality, size, s_duration, a_codec, v_codec, b_addedText,b_addedHint);
		} catch (Exception e) {
			logger.error(e);
		} finally {
			Date date = new Date();
			logger.info("end time of convert file: " + date);
		}
	}
	
}
