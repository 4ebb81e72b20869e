/*
 * Base converter that funnels every conversion request through a chain of doConvert overloads into
 * one entry point, which either runs the subclass's convert on the calling thread or hands it to a
 * thread pool owned by this instance. The shorter overloads pass down fixed presets or nulls, each
 * filling in the parameters it lacks, until the thirteen-argument version chooses by isBlock.
 * Adding a hint track follows the same blocking-or-queued split. Subclasses supply convert,
 * addHintTrack and getMediaMetadata, and queued work is wrapped in RemoteConvertThread or
 * RemoteAddHintThread, which hold this converter.
 */
package com.calmelio.app.framework.thirdparty.convert.spi;

import com.calmelio.app.framework.thirdparty.convert.IConverter;
import com.calmelio.app.framework.thirdparty.convert.MediaMetadata;
import com.calmelio.app.framework.util.threadpool.ThreadPool;

public abstract class AbstractConverter implements IConverter {
	/**
	 * Passed as the second argument to ThreadPool.newInstance in the constructor.
	 */
	private final int maxThread = 50;
	
	private ThreadPool threadPool = null;

	public AbstractConverter() {
		if (threadPool == null) {
			// The pool is built in the constructor, so it exists before any non-blocking call
			// reaches execute.
			threadPool = ThreadPool.newInstance(15, maxThread);
		}
	}
	/**
	 * fps, bps and quality stay null and addedText is always true.
	 */
	public void doConvert(String src,String dest,String audioSrc, String size, String duration, boolean isBlock) throws Exception {
		// Goes through the ten-argument overload, which adds null codecs, and then the
		// twelve-argument one, which sets addedHint to false.
		doConvert(src,dest,audioSrc,null,null,null,size,duration,true,isBlock);
	}

	/**
	 * Preset of 7.5 fps, bps 52, quality 8 and size qcif, with no duration and no added text.
	 */
	public void doConvertNonImageByMP(String src,String dest, boolean isBlock) throws Exception {
		doConvert(src, dest, null,7.5f,
				52, 8, "qcif",null,false, isBlock);
	}

	public void doConvertNonImageByMVP(String src,String dest, boolean isBlock) throws Exception {
		doConvert(src, dest, null,15f,
				52, 1, "qcif",null,false, isBlock);
	}

	public void doConvertImageByMP(String src,String dest,
		String audioSrc,String duration, boolean addedText,boolean isBlock) throws Exception {
		doConvert(src, dest, audioSrc,1f,
				52, 2, "qcif", duration, addedText, isBlock);
	}
	
	public void doConvertImageByMVP(String src,String dest,
			String audioSrc, String s_duration, boolean b_addedText,boolean isBlock) throws Exception {
		doConvert(src, dest, audioSrc, 15f,
				52, 1, "qcif", s_duration, b_addedText, isBlock);
	}

	public void doConvert(String src, String dest, String audioSrc, Float fps, Integer bps, Integer quality, String size, String duration,
			boolean addedText, boolean isBlock) throws Exception {
		doConvert(src, dest, audioSrc, fps, bps, quality, size, duration,null,null, addedText, isBlock);
	}

	public void doConvert(String src, String dest, String audioSrc, Float fps, Integer bps, Integer quality, String size, String duration,
			String a_codec, String v_codec, boolean addedText, boolean isBlock) throws Exception {
		doConvert(src, dest, audioSrc, fps, bps, quality, size, duration, a_codec, v_codec, addedText,false, isBlock);
	}
	
	public void doConvert(String src, String dest, String audioSrc, Float fps, Integer bps, Integer quality, String size, String duration,
			String a_codec, String v_codec, boolean addedText,boolean addedHint, boolean isBlock) throws Exception {
		// With isBlock false the call returns once the job is queued, and any exception from
		// convert is logged by RemoteConvertThread and never reaches this caller. With isBlock
		// true, exceptions propagate to the caller.
		if (!isBlock) {
			threadPool.execute(new RemoteConvertThread(src,dest, audioSrc, fps, bps, quality, size, duration, a_codec, v_codec, addedText,addedHint,this));
		} else {
			convert(src,dest, audioSrc, fps, bps, quality, size, duration, a_codec, v_codec, addedText,addedHint);
		}	
	}
	
	public abstract void convert(String src, String dest, String audioSrc, Float fps, Integer bps, Integer quality, String size, String duration,
			String a_codec, String v_codec, boolean addedText, boolean addedHint) throws Exception;

	public abstract MediaMetadata getMediaMetadata(String mediaFile);

	public void addHintTrack(String mediaFile, boolean isBlock) throws Exception  {
		if (!isBlock) {
			threadPool.execute(new RemoteAddHintThread(mediaFile,this));
		} else {
			addHintTrack(mediaFile);
		}
	}
	
	public abstract void addHintTrack(String mediaFile) throws Exception;
}
