/*
 * Offers queued preview and thumbnail generation plus direct metadata reads. It picks its
 * converter from the config as ConvertContent does; because the factory caches converters, both
 * classes share the instance of the same mode.
 */
package com.calmelio.app.framework.thirdparty.convert;

import com.calmelio.app.framework.util.threadpool.ThreadPool;
import com.calmelio.cmm.config.CmmConfigHelper;
import com.calmelio.cmm.config.CmmConfigInfo;

public class FFmpegTool
{
	private static ThreadPool threadPool = null;
	private static IConverter converter = null;

	static
	{
		CmmConfigInfo info = CmmConfigHelper.getInstance().getCmmConfigInfo();
		// The second argument is fixed at 100, where ConvertContent passes the configured maximum
		// convert amount.
		threadPool = ThreadPool.newInstance(15, 100);
		if (info.isRemoteConvert())
		{
			converter = ConverterFactory.createRemoteConverter(info.getRemoteServerAddress(), info.getRemoteServerPort());
		}
		else
		{
			converter = ConverterFactory.createLocalConverter();
		}
	}

	public static void generatePreviewFlvClip(String source, String dest) throws Exception
	{
		threadPool.execute(new GenerPreviewFlvThread(source, dest, converter));
	}

	public static void GenerateThumbnail(String source, String dest) throws Exception
	{
		threadPool.execute(new GenerateThumbnailThread(source, dest, converter));
	}

	/**
	 * Runs on the caller's thread, unlike the other two methods.
	 */
	public static MediaMetadata getMetainfo(String source)
	{
		return converter.getMediaMetadata(source);
	}
}
