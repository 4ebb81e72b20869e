/*
 * Pool task that adds a hint track on the converter it was given, for a queued request, and logs
 * start and end times around the call.
 */
package com.calmelio.app.framework.thirdparty.convert.spi;

import com.calmelio.app.framework.util.threadpool.IThreadHandler;

import java.util.Date;

import org.apache.log4j.Logger;

public class RemoteAddHintThread implements IThreadHandler {
	private static Logger logger = Logger.getLogger(RemoteAddHintThread.class);
	private String mediaFile;
	private AbstractConverter converter;
	
	public RemoteAddHintThread(String mediaFile,AbstractConverter converter) {
		this.mediaFile=mediaFile;
		this.converter=converter;
	}
	@Override
	public void action() throws Throwable {
		try {
			Date date = new Date();
			logger.info("Addhint begin:" + date);
			converter.addHintTrack(mediaFile);
		} catch (Exception e) {
			logger.error(e);
		} finally {
			Date date = new Date();
			logger.info("end time of addhint file: " + date);
		}
	}
}
