/*
 * Routes uploaded content through conversion. For content of type 1 it builds a destination path
 * under the configured root that mirrors the source's directory. It then either copies a 3gp file
 * as is with shell commands, or marks the content and queues a ConvertThread. A static initializer
 * creates the shared pool and picks one converter, remote or local, from the config; every task
 * and metadata call here uses both. Metadata helpers may replace unlisted values with each
 * configured list's first entry.
 */
package com.calmelio.app.framework.thirdparty.convert;

import com.calmelio.app.framework.util.Helper;
import com.calmelio.app.framework.util.ShellExecutor;
import com.calmelio.app.framework.util.threadpool.ThreadPool;
import com.calmelio.cmm.DefaultServiceFactory;
import com.calmelio.cmm.config.AudioCodecs;
import com.calmelio.cmm.config.BitRates;
import com.calmelio.cmm.config.CmmConfigHelper;
import com.calmelio.cmm.config.CmmConfigInfo;
import com.calmelio.cmm.config.FrameRates;
import com.calmelio.cmm.config.MediaFileMetadata;
import com.calmelio.cmm.config.VideoCodecs;
import com.calmelio.cmm.object.Content;

import java.io.File;

import org.apache.log4j.Logger;

public class ConvertContent
{
	private static Logger logger = Logger.getLogger(ConvertContent.class);
	/**
	 * Used both to split the stored location and to join the destination path; a location without
	 * this separator makes the mappingDir substring throw, which the outer catch turns into false.
	 */
	public static final String fsp = File.separator;

	private static ThreadPool threadPool = null;
	private static IConverter converter = null;

	/**
	 * Runs once when the class loads; if the factory cannot build the remote converter it returns
	 * null, and converter stays null for every later call here.
	 */
	static
	{
		CmmConfigInfo info = CmmConfigHelper.getInstance().getCmmConfigInfo();
		threadPool = ThreadPool.newInstance(15, info.getMaxConvertFileAmount());

		if (info.isRemoteConvert())
		{
			converter = ConverterFactory.createRemoteConverter(info.getRemoteServerAddress(), info
					.getRemoteServerPort());
		}
		else
		{
			converter = ConverterFactory.createLocalConverter();
		}
	}

	/**
	 * Returns true when the file was copied, when a conversion was queued, or when the type is not
	 * 1 and nothing is done. It returns false for null content, a null location, a directory that
	 * cannot be made, a failed copy or any exception.
	 */
	public static boolean convertContent(Content content)
	{
		if (content == null)
			return false;

		try
		{
			if (content.getTypeId() == 1)
			{
				String location = content.getLocation();
				if (location == null)
					return false;

				String absoluteLoc = getContentOrgAbsoluteFile(location);

				logger.debug("convert content,location=" + location + ",absolute location:" + absoluteLoc);

				// For location /a/b/clip.mp4 with separator /, fileName is clip.mp4 and mappingDir
				// below is /a/b.
				String fileName = location.substring(location.lastIndexOf(fsp) + 1);

				CmmConfigInfo info = CmmConfigHelper.getInstance().getCmmConfigInfo();

				String convertedDir = info.getMspRootUrl();

				String mappingDir = location.substring(0, location.lastIndexOf(fsp));

				String destDir = convertedDir + mappingDir;
				// With root /msp/ the trailing separator is trimmed, giving /msp/a/b rather than
				// /msp//a/b.
				if ((convertedDir.endsWith("/")) || (convertedDir.endsWith("\\")))
					destDir = convertedDir.substring(0, convertedDir.length() - 1) + mappingDir;
				logger.debug("convert content,destDir=" + destDir);

				File file = new File(destDir);
				if ((!file.exists()) && (!file.mkdirs()))
				{
					logger.debug("convert content,can not create new directory:" + destDir);
					return false;
				}

				// Content id 42 turns clip.mp4 into clip42.3gp; a name with no dot makes substring
				// throw and the method returns false.
				String newFileName = fileName.substring(0, fileName.lastIndexOf(".")) + content.getContentId()
						+ ".3gp";

				String destFile = destDir + fsp + newFileName;

				// Only a 3gp or 3GP ending with reencode off skips conversion; the file is copied
				// on this thread and the method returns after the shell calls.
				if ((((location.endsWith("3gp")) || (location.endsWith("3GP"))) && !content.isReencode()))
				{
					try
					{
						String[] shellCmd;
						if (Helper.isWindowsOS())
						{
							shellCmd = new String[] { "xcopy.exe", "/Y", absoluteLoc, destDir };
						}
						else
						{
							shellCmd = new String[] { "rvhelper", "-c", "cp", "-s", absoluteLoc, "-d", destDir };
						}
						logger.debug("copy content media command:" + String.join(" ", shellCmd));
						ShellExecutor.exec(shellCmd, false);

						// The copy keeps the original name, so it is renamed to newFileName, which
						// carries the content id.
						String newTmpFile = destDir + fsp + fileName;

						if (Helper.isWindowsOS())
						{
							shellCmd = new String[] { "rename", newTmpFile, newFileName };
						}
						else
						{
							shellCmd = new String[] { "mv", "-f", newTmpFile, destFile };
						}

						ShellExecutor.exec(shellCmd, false);

						if (!Helper.isWindowsOS())
						{
							shellCmd = new String[] { "rvhelper", "-c", "chmod", "-s", destFile };
							logger.debug("change mode command:" + String.join(" ", shellCmd));
							ShellExecutor.exec(shellCmd, false);
						}

						return true;
					}
					catch (Exception ex)
					{
						logger.error("convert content,copy file failed.");
						return false;
					}
				}

				// The -99 status is saved before queueing; ConvertThread later writes 0, 1 or -98.
				// Returning true below means only that the job was submitted.
				content.setStatusId(-99);
				DefaultServiceFactory.createContentService().changeContentStatus(new long[]
				{ content.getContentId() }, content.getStatusId());

				logger.debug("convert content,destFile=" + destFile);
				logger.debug("require local convertion ...");

				threadPool.execute(new ConvertThread(content, absoluteLoc, destFile, converter));
			}

			return true;
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return false;
	}

	/**
	 * Only names ending in lowercase 3gp are inspected, and any other name returns true. The
	 * file's unmatched metadata is compared field by field with the content, skipping fields the
	 * file does not report; the first mismatch returns true.
	 */
	public static boolean isShouldConvert(String fileName, Content content)
	{
		if (fileName.endsWith("3gp"))
		{
			MediaFileMetadata mfmd = getMediaFileMetadata(fileName, false);

			if ((mfmd.getAudioCodec() != null)
					&& (!content.getAudioCodec().equalsIgnoreCase(mfmd.getAudioCodec())))
				return true;
			if ((mfmd.getVideoCodec() != null)
					&& (!content.getVideoCodec().equalsIgnoreCase(mfmd.getVideoCodec())))
				return true;
			// Bit rate and frame rate are turned into text before the case-insensitive compare, so
			// they match only when their string forms agree.
			if ((mfmd.getBitRate() != null)
					&& (!(content.getBitRate() + "").equalsIgnoreCase(mfmd.getBitRate())))
				return true;
			if ((mfmd.getFrameRate() != null)
					&& (!(content.getFrameRate() + "").equalsIgnoreCase(mfmd.getFrameRate())))
				return true;

			return false;
		}

		return true;
	}

	public static boolean isShouldConvert(Content oldContent, Content newContent)
	{
		// A non-null old content of a type other than 1 never needs reconverting.
		if ((oldContent != null) && (oldContent.getTypeId() != 1))
		{
			return false;
		}

		if ((oldContent == null) || (newContent == null))
			return false;

		// Audio codec, bit rate, frame rate, resolution and video codec are checked in turn; any
		// difference returns true.
		if (!oldContent.getAudioCodec().equalsIgnoreCase(newContent.getAudioCodec()))
			return true;
		if (oldContent.getBitRate() != newContent.getBitRate())
			return true;
		if (oldContent.getFrameRate() != newContent.getFrameRate())
			return true;
		if (!oldContent.getResolution().equalsIgnoreCase(newContent.getResolution()))
			return true;
		if (!oldContent.getVideoCodec().equalsIgnoreCase(newContent.getVideoCodec())) {
			return true;
		}
		return false;
	}

	/**
	 * Prefixes the upload directory unless the name already starts with it, adding no separator:
	 * upload dir /up and x.3gp give /upx.3gp, while /up/x.3gp is returned unchanged.
	 */
	public static String getContentOrgAbsoluteFile(String fileName)
	{
		CmmConfigInfo info = CmmConfigHelper.getInstance().getCmmConfigInfo();
		String fullpath = fileName;
		if (!fileName.startsWith(info.getUploadFileDirectory()))
		{
			fullpath = info.getUploadFileDirectory() + fileName;
		}
		return fullpath;
	}

	public static MediaFileMetadata getMediaFileMetadata(String fileName)
	{
		return getMediaFileMetadata(fileName, true);
	}

	public static MediaFileMetadata getMediaFileMetadata(String fileName, boolean isMatch)
	{
		MediaFileMetadata mfmd = MediaFileMetadata.toMediaFileMetadata(converter
				.getMediaMetadata(getContentOrgAbsoluteFile(fileName)));

		if (isMatch) {
			matchMediaFileMetadata(mfmd);
		}
		return mfmd;
	}

	/**
	 * Like getMediaFileMetadata, but the path goes to the converter as given, without the
	 * upload-directory prefix.
	 */
	public static MediaFileMetadata getAbsMediaFileMetadata(String fileName, boolean isMatch)
	{
		MediaFileMetadata mfmd = MediaFileMetadata.toMediaFileMetadata(converter
				.getMediaMetadata(fileName));

		if (isMatch) {
			matchMediaFileMetadata(mfmd);
		}
		return mfmd;
	}

	/**
	 * Replaces video codec, audio codec, bit rate and frame rate with the first configured entry
	 * when the read value is not in its list; resolution and duration stay as read. An exception,
	 * such as from an empty list, is logged and leaves the remaining fields unchanged.
	 */
	private static void matchMediaFileMetadata(MediaFileMetadata mfmd)
	{
		try {
			CmmConfigInfo cpci = CmmConfigHelper.getInstance().getCmmConfigInfo();

			VideoCodecs vcs = cpci.getVideoCodecs();
			if (vcs.findCodecByValue(mfmd.getVideoCodec()) == null) {
				mfmd.setVideoCodec(vcs.getCodec().get(0).getValue());
			}

			AudioCodecs acs = cpci.getAudioCodecs();
			if (acs.findCodecByValue(mfmd.getAudioCodec()) == null) {
				mfmd.setAudioCodec(acs.getCodec().get(0).getValue());
			}

			BitRates brs = cpci.getBitRates();
			if (brs.findRateByValue(mfmd.getBitRate()) == null) {
				mfmd.setBitRate(brs.getRate().get(0).getValue());
			}

			FrameRates frs = cpci.getFrameRates();
			if (frs.findRateByValue(mfmd.getFrameRate()) == null) {
				mfmd.setFrameRate(frs.getRate().get(0).getValue());
			}
		}
		catch (Exception e)
		{
			logger.error(e);
		}
	}

	public static void generatePreviewFlvClip(String source, String dest)
			throws Exception
	{
		threadPool.execute(new GenerPreviewFlvThread(source, dest, converter));
	}

	/**
	 * Queues a scroll-text job and returns before the clip exists.
	 */
	public static void generateScrollTextClip(String bgMedia, String outputScrollTextClip,
			String text, String textFile, String fontPath, int fontSize, int colorR, int colorG,
			int colorB)
	{
		threadPool.execute(new GenerScrollTextThread(bgMedia, outputScrollTextClip, text, textFile,
				fontPath, fontSize, colorR, colorG, colorB, converter));
	}
}
