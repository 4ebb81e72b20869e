/*
 * Converts media and still images by assembling command lines for an external ffmpeg executable
 * and running them through ShellExecutor, and adds an MP4Box hint track on request. It also probes
 * files by reading ffmpeg's text output into a MediaMetadata. convert fills defaults and maps size
 * aliases, then execute builds one ffmpeg argument list, runs it, and judges success by the output
 * file. getMediaMetadata runs ffmpeg on the file alone, parses the text with parseResult and its
 * line helpers, then passes the result through formatMetadata. generateScrollTextClip uses that
 * probe to pick encoding settings, while the thumbnail, preview and menu methods hand their work
 * to an FFmpeg helper object built in the constructor.
 */
package com.calmelio.app.framework.thirdparty.convert.spi;

import com.calmelio.app.framework.thirdparty.convert.MediaMetadata;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.FFmpeg;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.FFmpegException;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RGB;
import com.calmelio.app.framework.util.ShellExecutor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class ConverterService {

	private static Logger logger = Logger.getLogger(ConverterService.class);

	/**
	 * Frame size convert uses when the caller passes a null size.
	 */
	private static String DEFAULT_SIZE = "176x144";

	private static float DEFAULT_FPS = 1f;

	private static int DEFAULT_QUALITY = 1;

	/**
	 * Bitrate in kbit/s; execute multiplies it by 1000, so the default 52 reaches ffmpeg's -b as
	 * 52000.
	 */
	private static int DEFAULT_BPS = 52;

	private static String DEFAULT_DURATION = "00:00:30";

	private static String DEFAULT_AUDIO_CODEC = "libfaac";

	private static String DEFAULT_VIDEO_CODEC = "h263";

	/**
	 * Seconds between keyframes; execute multiplies it by the frame rate to get the frame count
	 * for -g.
	 */
	private final int INTRA = 5;

	/**
	 * Sample rate passed as -ar unless an AMR audio codec lowers it in execute.
	 */
	private final int AUDIO_RATE = 32000;

	/**
	 * A codec value equal to this, in any case, drops that stream with -vn or -an instead of
	 * naming an encoder.
	 */
	private final String NONE = "none";

	private static volatile ConverterService instance = null;

	/**
	 * Codes returned by isImgIndex; IMAGE_NONE marks a source that is not one of the four
	 * still-image extensions.
	 */
	private static final int IMAGE_JPG = 1;

	private static final int IMAGE_GIF = 2;

	private static final int IMAGE_BMP = 3;

	private static final int IMAGE_PNG = 4;

	private static final int IMAGE_NONE = 5;

	/**
	 * Executable path; the constructor replaces it on every platform.
	 */
	private String FFMPEG = "ffmpeg";

	/**
	 * Replaced by the constructor only on non-Windows systems, so on Windows the bare name is run.
	 */
	private String HINT = "MP4Box";

	/**
	 * Helper that does the thumbnail, preview and menu work and the second pass of
	 * generateScrollTextClip.
	 */
	private FFmpeg ffmpeg = null;

	// map with Java API
	public static final String FONT_PATH = "/usr/local/font/trebuc.ttf";

	/**
	 * Fallbacks generateScrollTextClip applies when a font size or colour channel is outside its
	 * accepted range.
	 */
	public static final int FONT_SIZE = 10;

	public static final int COLOR_R = 255;

	public static final int COLOR_G = 255;

	public static final int COLOR_B = 255;

	/**
	 * Hook library passed with -vhook in the scroll-text argument arrays.
	 */
	private static final String VHOOK_LIB = "/usr/lib/imlib2.so";

	/**
	 * Selector values for generateScrollTextClip's vcodec; any other value makes its switch run no
	 * command.
	 */
	public static final int VCODEC_MPEG4 = 1;

	public static final int VCODEC_H263 = 2;
	
	public static final int VCODEC_H264 = 3;

	/**
	 * Chooses executable paths by operating system and creates the FFmpeg helper that the
	 * delegating methods share.
	 */
	public ConverterService() {
		super();
		if (this.isWindowsOS()) {
			FFMPEG = "C:\\ffmpeg.exe";
		} else {
			FFMPEG = "/usr/local/bin/rvffmpeg";
			HINT = "/usr/local/bin/MP4Box";
		}
		ffmpeg = new FFmpeg();
	}

	/**
	 * Lazily creates one shared instance with double-checked locking on the volatile field; the
	 * lock is the interned string literal "wait".
	 */
	public static ConverterService getInstance() {
		if (instance == null) {
			synchronized ("wait") {
				if (instance == null) {
					instance = new ConverterService();
				}
			}
		}
		return instance;
	}

	/**
	 * Expects convert's defaults: f_fps must be non-null because it is unboxed for -g, and src
	 * must be non-null for the extension check. Runs ffmpeg once and treats a non-empty dest file
	 * as success. Otherwise it deletes any empty dest and throws with the captured command output.
	 */
	public void execute(String src, String dest, String audioSrc,
			Float f_fps, Integer i_bps, Integer i_quality, String size,
			String s_duration, String a_codec, String v_codec,
			boolean b_addedText) throws Exception {
		// These input options go ahead of -i, because ffmpeg applies options written before an
		// input to that input.
		List<String> strImg = new ArrayList<String>();
		// add for special treatment for GIF
		if (!this.isGIFAddedText(src, b_addedText)) {
			int imgIndex = this.isImgIndex(src);
			// This branch runs only for a jpg, gif, bmp or png source. It turns the still image
			// into a looping input of s_duration length.
			if (imgIndex != IMAGE_NONE) {
				strImg.add("-f");
				// The other image types use the image2 demuxer.
				if (imgIndex == IMAGE_GIF) {
					strImg.add("gif");
				} else {
					strImg.add("image2");
				}
				// The loop flag's name differs by platform: -loop on Windows, -loop_input
				// elsewhere.
				if (isWindowsOS()) {
					strImg.add("-loop");
				} else {
					strImg.add("-loop_input");
				}
				strImg.add("-t");
				strImg.add(String.valueOf(s_duration));

			}
		}
		List<String> videoInfo = new ArrayList<String>();
		// video + audio OR image
		if (NONE.equalsIgnoreCase(v_codec)) {
			videoInfo.add("-vn");
		} else {
			videoInfo.add("-vcodec");
			videoInfo.add(String.valueOf(v_codec));
		}

		// The null check guards toLowerCase; mpeg4 output also gets -level 8.
		if (v_codec != null && "mpeg4".equals(v_codec.toLowerCase())) {
			videoInfo.add("-level");
			videoInfo.add("8");
		}
		List<String> audioInfo = new ArrayList<String>();
		if (NONE.equalsIgnoreCase(a_codec)) {
			audioInfo.add("-an");
		} else {
			audioInfo.add("-acodec");
			audioInfo.add(String.valueOf(a_codec));
		}
		
		// by default 32K
		int ar = AUDIO_RATE;
		// AMR output is forced to mono at 6.7k, with ar set to 8000 for narrowband or 16000 for
		// wideband; ar is emitted later as -ar.
		if (("amr_nb".equalsIgnoreCase(a_codec) || "libamr_nb".equalsIgnoreCase(a_codec))) {
			ar = 8000;
			audioInfo.add("-ac");
			audioInfo.add("1");
			audioInfo.add("-ab");
			audioInfo.add("6.7k");
		} else if (("amr_wb".equalsIgnoreCase(a_codec) || "libamr_wb".equalsIgnoreCase(a_codec))) {
			ar = 16000;
			audioInfo.add("-ac");
			audioInfo.add("1");
			audioInfo.add("-ab");
			audioInfo.add("6.7k");
		}
		// 1Kbps = 1000bps
		if (i_bps != null && i_bps > 0) {
			i_bps = 1000 * i_bps;
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(FFMPEG);
		cmd.addAll(strImg);
		cmd.add("-i");
		cmd.add(String.valueOf(src));
		cmd.add("-b");
		cmd.add(String.valueOf(i_bps));
		cmd.add("-r");
		cmd.add(String.valueOf(f_fps));
		cmd.add("-s");
		cmd.add(String.valueOf(size));
		if (audioSrc != null) {
			cmd.add("-i");
			cmd.add(audioSrc);
		}
		cmd.add("-g");
		// Emitted as a float string, for example fps 25 gives "125.0" and the default 1 gives
		// "5.0".
		cmd.add(String.valueOf(INTRA * f_fps));
		cmd.add("-qscale");
		cmd.add(String.valueOf(i_quality));
		cmd.addAll(videoInfo);
		cmd.add("-pix_fmt");
		cmd.add("yuv420p");
		cmd.addAll(audioInfo);
		cmd.add("-ar");
		cmd.add(String.valueOf(ar));

		// Output duration limit; for still images the same value was already given as an input
		// option.
		if (s_duration != null && !"".equals(s_duration)) {
			cmd.add("-t");
			cmd.add(s_duration);
		}
		cmd.add("-y");
		cmd.add(String.valueOf(dest));
		String output = ShellExecutor.exec(cmd.toArray(new String[cmd.size()]), true);
		File file = new File(dest);
		// Success is judged only by dest existing with non-zero length, not by the command's
		// output.
		if (file.exists() && file.length() > 0) {
			printLoggerInfo("success");
		} else {
			if (file.exists()) {
				file.delete();
			}
			throw new Exception("Operation failed. error:" + output);

		}

	}

	/**
	 * Runs ffmpeg with only an input and -dump, so the text it prints describes the file. Any
	 * exception, including a parse failure, is printed and yields null, so callers must handle
	 * null.
	 */
	public MediaMetadata getMediaMetadata(String mediafile) {
		try {
			String[] shellCmd = { FFMPEG, "-i", mediafile, "-dump" };
			String result = ShellExecutor.exec(shellCmd, true);
			logger.debug("getMediaMetadata:" + result);
			MediaMetadata mmd = this.parseResult(result);
			this.formatMetadata(mmd);
			return mmd;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Fills every null or empty argument with a class default, except size: an empty size is not
	 * replaced. It then logs the values and runs execute. The hint track is added only after
	 * execute returns, because execute throws when no output is produced.
	 */
	public void convert(String src, String dest, String audioSrc,
			Float f_fps, Integer i_bps, Integer i_quality, String size,
			String s_duration, String a_codec, String v_codec,
			boolean b_addedText, boolean b_addedHint) throws Exception {

		// process with default settings

		if (this.isEmpty(a_codec)) {
			// AAC
			a_codec = DEFAULT_AUDIO_CODEC;
		}
		if (this.isEmpty(v_codec)) {
			// H.263
			v_codec = DEFAULT_VIDEO_CODEC;
		}
		if (f_fps == null) {
			f_fps = DEFAULT_FPS;
		}
		if (i_bps == null) {
			i_bps = DEFAULT_BPS;
		}
		if (i_quality == null) {
			i_quality = DEFAULT_QUALITY;
		}
		
		// Aliases match in any case, for example "CIF" becomes "352x288"; an unrecognized size is
		// passed to ffmpeg unchanged.
		if (size != null) {
			if (size.equalsIgnoreCase("cif")) {
				size = "352x288";
			}else if (size.equalsIgnoreCase("qcif")) {
				size = "176x144";
			}else if (size.equalsIgnoreCase("4cif")) {
				size = "704x576";
			}
		} else {
			size = DEFAULT_SIZE;
		}
		
		if (this.isEmpty(s_duration)) {
			// the first 30 seconds
			s_duration = DEFAULT_DURATION;
		}
		printLoggerInfo("src:" + src);
		printLoggerInfo("dest:" + dest);
		printLoggerInfo("audioSrc:" + audioSrc);
		printLoggerInfo("fps:" + f_fps);
		printLoggerInfo("bps:" + i_bps);
		printLoggerInfo("quality:" + i_quality);
		printLoggerInfo("duration:" + s_duration);
		printLoggerInfo("size:" + size);
		printLoggerInfo("acodec:" + a_codec);
		printLoggerInfo("vcodec:" + v_codec);
		printLoggerInfo("duration:" + s_duration);
		this.execute(src, dest, audioSrc, f_fps, i_bps, i_quality, size,
				s_duration, a_codec, v_codec, b_addedText);
		// add hint track
		if (b_addedHint) {
			this.addHintTrack(dest);
		}
	}

	/**
	 * Runs MP4Box -hint on the file in place and ignores its output.
	 */
	public void addHintTrack(String mediaFile) throws Exception {
		String[] cmd = { HINT, "-hint", mediaFile };
		ShellExecutor.exec(cmd, true);

	}

	private boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Matches "windows" anywhere in the lower-cased os.name property.
	 */
	private boolean isWindowsOS() {
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.indexOf("windows") != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an empty MediaMetadata for null or empty text, or when no "Duration:" appears.
	 * Otherwise it reads each line from the first "Duration:" onward into a table and converts the
	 * collected values. Each converted field has a matching Org field, and by the end each Org
	 * field is set to the converted value.
	 */
	private MediaMetadata parseResult(String result) {
		MediaMetadata mmd = new MediaMetadata();
		if (result == null || result.length() <= 0) {
			return mmd;
		}
		int index = result.indexOf("Duration:");
		if (index > -1) {
			String realInfo = result.substring(index);
			Hashtable<String, String> hash = new Hashtable<String, String>();

			StringTokenizer stk = new StringTokenizer(realInfo, "\n");

			while (stk.hasMoreTokens()) {
				String line = stk.nextToken();
				logger.debug("line-" + line);
				// The checks run in order, so a line that contains both "Video:" and "Audio:" is
				// read as video only.
				if (line.indexOf("Video:") > -1) {
					line = line.substring(line.indexOf("Video:")
							+ "Video:".length());
					this.parseVideoInfo(hash, line);
				} else if (line.indexOf("Audio:") > -1) {
					line = line.substring(line.indexOf("Audio:")
							+ "Audio:".length());
					this.parseAudioInfo(hash, line);
				} else if (line.indexOf("Duration:") > -1) {
					// For example "Duration: 00:01:02.50, start: 0.000000, bitrate: 200 kb/s"
					// stores Duration="00:01:02.50" and bitrate="200 kb/s".
					this.parseKeyValue(hash, line);
				}
			}
			mmd.setAudioCodec(hash.get("audioCodec"));
			mmd.setOrgAudioCodec(mmd.getAudioCodec());
			// The codec name is copied to the Org field before "mpeg4aac" is mapped to the encoder
			// name libfaac.
			if (mmd.getAudioCodec() != null && "mpeg4aac".equalsIgnoreCase(mmd.getAudioCodec())) {
				mmd.setAudioCodec("libfaac");
			}

			String bitrate = hash.get("bitrate");
			mmd.setBitRate(bitrate);
			mmd.setOrgBitRate(bitrate);
			try {
				if (bitrate != null) {
					logger.debug("****birtate -" + bitrate);
					// For example "200 kb/s" becomes "200" and "N/A kb/s" becomes "0". A value
					// that fails integer parsing keeps the raw text, and the exception is only
					// printed.
					if (bitrate.endsWith("kb/s")) {
						logger.debug("end with kb/s");
						bitrate = bitrate.replaceAll("kb/s", "").trim();
						logger.debug("bitrate remove:" + bitrate);
						if ("N/A".equalsIgnoreCase(bitrate)) {
							mmd.setBitRate("0");
						} else {
							mmd.setBitRate(Integer.parseInt(bitrate) + "");
						}
						mmd.setOrgBitRate(mmd.getBitRate());
						logger.debug("bitrate:" + mmd.getBitRate());

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			mmd.setDuration(hash.get("Duration"));
			String frameRate = hash.get("videoFramerate");
			mmd.setFrameRate(frameRate);
			try {
				if (frameRate != null) {
					logger.debug("frameRate:" + mmd.getFrameRate());
					// With "fps", "25.00 fps" becomes "25" and "29.97 fps" stays "29.97". Without
					// it, the first space-separated word is used, so "25 tbr" becomes "25.0"
					// because it has no ".00". A single word with no "fps" is left unconverted.
					int fps = frameRate.indexOf("fps");
					if (fps > -1) {
						frameRate = frameRate.substring(0, fps).trim();
						logger.debug("new frameRate:" + frameRate);
						if ("N/A".equalsIgnoreCase(frameRate)) {
							mmd.setFrameRate("0");
						} else {
							if (frameRate.indexOf(".00") > -1) {
								mmd.setFrameRate((int) Float.parseFloat(frameRate) + "");
							} else {
								mmd.setFrameRate(Float.parseFloat(frameRate) + "");
							}

						}
						mmd.setOrgFrameRate(mmd.getFrameRate());
					} else {
						String[] fs = frameRate.split(" ");
						if(fs!=null && fs.length>1){
							frameRate = fs[0];
							mmd.setOrgFrameRate(frameRate);
							if ("N/A".equalsIgnoreCase(frameRate)) {
								mmd.setFrameRate("0");
							} else {
								if (frameRate.indexOf(".00") > -1) {
									mmd.setFrameRate((int) Float.parseFloat(frameRate) + "");
								} else {
									mmd.setFrameRate(Float.parseFloat(frameRate) + "");
								}

							}
							mmd.setOrgFrameRate(mmd.getFrameRate());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mmd.setOrgFrameRate(mmd.getFrameRate());

			String vsize = hash.get("videoSize");
			mmd.setResolution(vsize);
			mmd.setOrgResolution(vsize);
			try {
				if (vsize != null) {
					vsize = vsize.trim();
					// For example "352x288 [PAR 1:1 DAR 4:3]" becomes "CIF". An unlisted size
					// keeps its first word, so "640x480 [PAR 1:1]" becomes "640x480".
					if ("176x144".equals(vsize) || vsize.startsWith("176x144")) {
						mmd.setResolution("QCIF");
					} else if ("352x288".equals(vsize) || vsize.startsWith("352x288")) {
						mmd.setResolution("CIF");
					} else if ("704x576".equals(vsize) || vsize.startsWith("704x576")) {
						mmd.setResolution("4CIF");
					} else {
						String[] rs = vsize.split(" ");
						if(rs!=null && rs.length>0){
							mmd.setResolution(rs[0]);
						}
					} 
					mmd.setOrgResolution(mmd.getResolution());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			mmd.setVideoCodec(hash.get("videoCodec"));
			// The Org field is set after the h264 to libx264 mapping, so both fields hold the
			// mapped name.
			if (mmd.getVideoCodec() != null && "h264".equalsIgnoreCase(mmd.getVideoCodec())) {
				mmd.setVideoCodec("libx264");
			}
			mmd.setOrgVideoCodec(mmd.getVideoCodec());

		}
		return mmd;
	}
	
	/**
	 * Maps exact standard sizes to their names and cuts the duration at its first dot, for example
	 * "00:01:02.50" becomes "00:01:02".
	 */
	private void formatMetadata(MediaMetadata mmd) {
		if(mmd != null) {
			if(mmd.getResolution() != null) {
				if("176x144".equalsIgnoreCase(mmd.getResolution())) {
					mmd.setResolution("QCIF");
				} else if("352x288".equalsIgnoreCase(mmd.getResolution())) {
					mmd.setResolution("CIF");
				} else if("704x576".equalsIgnoreCase(mmd.getResolution())) {
					mmd.setResolution("4CIF");
				}
			}
			if(mmd.getDuration() != null && mmd.getDuration().indexOf(".")>-1) {
				mmd.setDuration(mmd.getDuration().substring(0, mmd.getDuration().indexOf(".")));
			}
		}
	}

	/**
	 * Splits on commas and each piece at its first colon, so time values with their own colons
	 * stay whole. Pieces without a colon are skipped, and a repeated key keeps its last value.
	 */
	private void parseKeyValue(Hashtable<String, String> hash, String line) {
		if (line != null) {
			String key, value;
			String keyValue;
			StringTokenizer stk = new StringTokenizer(line, ",");
			while (stk.hasMoreTokens()) {
				keyValue = stk.nextToken();
				if (keyValue.indexOf(":") > -1) {
					key = keyValue.substring(0, keyValue.indexOf(":"));
					value = keyValue.substring(keyValue.indexOf(":") + 1);
					hash.put(key.trim(), value.trim());
				}
			}
		}
	}

	/**
	 * The first piece is the codec, the first later piece containing an x is the size, and the
	 * piece right after the size is the frame rate. For example " mpeg4, yuv420p, 176x144, 15.00
	 * fps" gives mpeg4, 176x144 and "15.00 fps". If no piece contains an x, the scan uses up every
	 * piece and no frame rate is stored.
	 */
	private void parseVideoInfo(Hashtable<String, String> hash, String line) {
		if (line != null) {
			StringTokenizer stk = new StringTokenizer(line, ",");
			logger.debug("videoCodec:");
			if (stk.hasMoreTokens()) {
				hash.put("videoCodec", stk.nextToken().trim());
				logger.debug(hash.get("videoCodec"));
			}
			logger.debug("videoCodec size:");
			while (stk.hasMoreTokens()) {
				String value = stk.nextToken().trim();
				if (value.toLowerCase().indexOf("x") > -1) {
					hash.put("videoSize", value);
					break;
				}
			}//while

			if (stk.hasMoreTokens()) {
				hash.put("videoFramerate", stk.nextToken().trim());
			}
		}
	}

	/**
	 * Reads by position: codec, sample rate, then channels; parseResult only reads the codec.
	 */
	private void parseAudioInfo(Hashtable<String, String> hash, String line) {
		if (line != null) {
			StringTokenizer stk = new StringTokenizer(line, ",");
			if (stk.hasMoreTokens()) {
				hash.put("audioCodec", stk.nextToken().trim());

			}
			if (stk.hasMoreTokens()) {
				hash.put("audioHZ", stk.nextToken().trim());
			}
			if (stk.hasMoreTokens()) {
				hash.put("audioChannel", stk.nextToken().trim());
			}// if

		}
	}

	private boolean isGIFAddedText(String src, boolean isAddedText) {
		int imgIndex = this.isImgIndex(src);
		if (imgIndex == IMAGE_GIF && isAddedText) {
			return true;
		}

		return false;
	}

	/**
	 * Takes the text after the last dot, or the whole name if there is none, and compares it in
	 * any case; "jpeg" and other extensions give IMAGE_NONE.
	 */
	private int isImgIndex(String filename) {
		String ext = filename.substring(filename.lastIndexOf(".") + 1);
		if (ext.equalsIgnoreCase("jpg")) {
			return IMAGE_JPG;
		} else if (ext.equalsIgnoreCase("gif")) {
			return IMAGE_GIF;
		} else if (ext.equalsIgnoreCase("bmp")) {
			return IMAGE_BMP;
		} else if (ext.equalsIgnoreCase("png")) {
			return IMAGE_PNG;
		}

		return IMAGE_NONE;
	}

	private void printLoggerInfo(String msg) {
		logger.debug(msg);
	}

	/**
	 * Returns without output or error when bgMedia is empty, when the text file is missing or
	 * empty, when the text is blank, or when the temporary file cannot be written. Otherwise it
	 * clamps the font and colour values and probes bgMedia for bitrate, frame rate and size. It
	 * runs the vhook ffmpeg command chosen by vcodec and then the FFmpeg helper, both writing
	 * outputScrollTextClip, and errors from either are only logged.
	 */
	public void generateScrollTextClip(
			String bgMedia,
			// background media file
			String outputScrollTextClip,
			// the clip to be generated
			String text,
			// the text string, which appears in the scrolling text
			String textFile,
			// if the text file is specified, it will override the text
			String fontPath,
			// the absolute path in the operating system, the locations of font
			// files are not universal
			int fontSize,
			// the size which you want the font be displayed
			int colorR,
			// Red
			int colorG,
			// Green
			int colorB,
			// Blue
			int vcodec
	// encoder
	) {

		// nothing to do without a background media file
		if (bgMedia == null || "".equals(bgMedia)) {
			return;
		}
		String tmp = null;
		// check if text file is available
		if (textFile != null && !"".equals(textFile)) {
			try (BufferedInputStream bfis = new BufferedInputStream(
						new FileInputStream(new File(textFile)))) {
				// The file is only checked for readable bytes here; its contents are not read.
				if (bfis.available() <= 0) {
					return;
				}
			} catch (FileNotFoundException e) {
				return;
			} catch (IOException e) {
				return;
			}

		} else {
			// notice: textFile will override text
			if (text == null || "".equals(text.trim())) {
				return;
			}

			// create a text file if necessary
			if (text != null) {
				// The temporary text file's name starts with the current time to the second, e.g.
				// /tmp/20240101120000123456.txt; it is deleted once the clip is made.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				Date now = new Date();
				String curTime = format.format(now);
				BufferedOutputStream bfos = null;
				try {
					// createTempFile adds its own unique part after the time prefix, so two calls
					// in the same second get different files.
					tmp = File.createTempFile(curTime, ".txt", new File("/tmp")).getPath();
					bfos = new BufferedOutputStream(new FileOutputStream(new File(
							tmp)));
					bfos.write(text.getBytes());
				} catch (FileNotFoundException e) {
					return;
				} catch (IOException e) {
					return;

				} finally {
					if (bfos != null) {
						try {
							bfos.close();
						} catch (IOException e) {
							return;
						}
					}
				}
				// From here textFile names the temporary file, and a non-null tmp marks it for
				// deletion at the end.
				textFile = tmp;
			}
		}

		// A font path that does not exist falls back to FONT_PATH, just like an empty one.
		if (fontPath != null && !"".equals(fontPath)) {
			File ttf = new File(fontPath);
			if (!ttf.exists()) {
				fontPath = FONT_PATH;
			}
		} else {
			fontPath = FONT_PATH;
		}

		// Accepted font sizes are 5 to 20 inclusive, so 30 becomes 10; each colour channel must be
		// 0 to 255.
		if (fontSize < 5 || fontSize > 20) {
			fontSize = FONT_SIZE;
		}
		if (colorR < 0 || colorR > 255) {
			colorR = COLOR_R;
		}
		if (colorG < 0 || colorG > 255) {
			colorG = COLOR_G;
		}
		if (colorB < 0 || colorB > 255) {
			colorB = COLOR_B;
		}
		
		// obtain the media information
		MediaMetadata mediaInfo = this.getMediaMetadata(bgMedia);
		if (mediaInfo == null) {
			// a failed probe leaves every value to its fallback below
			mediaInfo = new MediaMetadata();
		}

		// set the values
		int W = 176, H = 144;
		String resolution = mediaInfo.getResolution();
		if (resolution != null && resolution.equalsIgnoreCase("CIF")) {
			W = 352;
			H = 288;
		}

		if (resolution != null && resolution.equalsIgnoreCase("CIF")) {
			resolution = "352x288";
		} else {
			resolution = "176x144";
		}
		
		// Probe fallbacks: 29 fps, and a bitrate of "15" that is passed to -b without scaling.
		if (mediaInfo.getFrameRate() == null) {
			mediaInfo.setFrameRate("29");
		}
		
		if (mediaInfo.getBitRate() == null) {
			mediaInfo.setBitRate("15");
		}
		
		String shellCmd = FFMPEG +
											" -i " + bgMedia +
											" -b " + mediaInfo.getBitRate() +
											" -r " + mediaInfo.getFrameRate() +
											" -s " + resolution +
											" -qscale 1 " +
											" -vcodec mpeg4 " +
											" -pix_fmt yuv420p " +
											" -acodec libfaac " +
											" -vhook " + " /usr/lib/vhook/imlib2.so -L 10 " +
											" -f " + textFile +
											" -F " + fontPath + "/" +
											Integer.toString(fontSize) +
											" -R " + Integer.toString(COLOR_R) +
											" -G " + Integer.toString(COLOR_G) +
											" -B " + Integer.toString(COLOR_B) +
											" -x 3 " +
											" -y " + Integer.toString(H) + "-N*3" + " -y " + outputScrollTextClip;
		// The whole hook specification is one argument, so its -f, -F, -R, -G, -B, -x and -y
		// options are read by the hook library, not by ffmpeg. The mpeg4 variant adds -level 8, as
		// execute does.
		String[] cmdsmpeg4=
		          {FFMPEG, "-i", bgMedia, "-b" , mediaInfo.getBitRate(), "-r", 
		              mediaInfo.getFrameRate(), "-s", resolution, "-qscale", "1", 
		              "-vcodec", "mpeg4", "-level", "8", "-pix_fmt",
		              "yuv420p", "-acodec", "libfaac","-vhook",
		              VHOOK_LIB + " -f " + textFile
                      + " -F " + fontPath + "/" +
                  Integer.toString(fontSize) +
                  " -R " + Integer.toString(colorR) +
                  " -G " + Integer.toString(colorG) +
                  " -B " + Integer.toString(colorB) +
                  " -x 3 " +
                  " -y " +
                  Integer.toString(H) + "-N" + "", "-y",outputScrollTextClip};
		String[] cmdsh264=
          {FFMPEG, "-i", bgMedia, "-b" , mediaInfo.getBitRate(), "-r", 
              mediaInfo.getFrameRate(), "-s", resolution, "-qscale", "1", 
              "-vcodec", "libx264", 
              "-pix_fmt",
              "yuv420p", "-acodec", "libfaac","-vhook",
              VHOOK_LIB + " -f " + textFile
                  + " -F " + fontPath + "/" +
                  Integer.toString(fontSize) +
                  " -R " + Integer.toString(colorR) +
                  " -G " + Integer.toString(colorG) +
                  " -B " + Integer.toString(colorB) +
                  " -x 3 " +
                  " -y " +
                  Integer.toString(H) + "-N" + "", "-y",outputScrollTextClip};
		String[] cmdsh263=
          {FFMPEG, "-i", bgMedia, "-b" , mediaInfo.getBitRate(), "-r", 
              mediaInfo.getFrameRate(), "-s", resolution, "-qscale", "1", 
              "-vcodec", "h263",
              "-pix_fmt",
              "yuv420p", "-acodec",
              "libfaac","-vhook",
              VHOOK_LIB + " -f " + textFile
                  + " -F " + fontPath + "/" +
                  Integer.toString(fontSize) +
                  " -R " + Integer.toString(colorR) +
                  " -G " + Integer.toString(colorG) +
                  " -B " + Integer.toString(colorB) +
                  " -x 3 " +
                  " -y " +
                  Integer.toString(H) + "-N" + "", "-y",outputScrollTextClip};
		

		try {
		  // A vcodec other than the three constants runs no command here, but execution still
		  // reaches the helper call below.
		  switch(vcodec){
		  case VCODEC_H263:{
		    shellCmd = cmdsh263.toString();
        ShellExecutor.exec(cmdsh263, true);
		    break;
		  }
		  case VCODEC_MPEG4:{
        shellCmd = cmdsmpeg4.toString();
        ShellExecutor.exec(cmdsmpeg4, true);
        break;
		  }
		  case VCODEC_H264:{
        shellCmd = cmdsh264.toString();
        ShellExecutor.exec(cmdsh264, true);
        break;
		  }
		  }
			 logger.debug(shellCmd);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);

		}
		// add the scrolling text to the video
		try {
			// The helper gets a null text with the resolved text file, font and colours, and
			// writes the same output path.
			ffmpeg.generateScrollTextClip(bgMedia, outputScrollTextClip, null, textFile, fontPath, fontSize, new RGB(
					colorR, colorG, colorB), vcodec, FFmpeg.ACODEC_AAC, FFmpeg.SCROLL_NORMAL);
		} catch (FFmpegException e) {
			e.printStackTrace();
		}
		// Only a file created by this method is deleted; a caller's textFile is left in place.
		if (tmp != null) {
			new File(tmp).delete();
		}
		logger.debug("finished convert ....");
	}
	
	/**
	 * Passes a null third argument to the helper.
	 */
	public void generatePreviewFlvClip(String source, String dest) throws Exception {
		ffmpeg.generatePreviewFlvClip(source, dest,null);
	}
	
	/**
	 * Requires non-empty source and destination paths; an empty duration becomes "1.0" and an
	 * empty size becomes 176x144.
	 */
	public void generateThumbnailFromClip(String sourceVideo, String destPic, String duration,
			String size) throws Exception {
		if(sourceVideo == null || "".equals(sourceVideo)) {
			throw new Exception("Source video should not be empty!");
		}
		if(destPic == null || "".equals(destPic)) {
			throw new Exception("Dest picture should not be empty!");
		}
		if(duration == null || "".equals(duration)) {
			duration = "1.0";
		}
		if(size == null || "".equals(size)) {
			size = "176x144";
		}
		ffmpeg.generateThumbnailFromClip(sourceVideo, destPic, duration, size);
	}
	
	/**
	 * Passes every argument to the helper, including the title.
	 */
	public void generateMenu(String bgMedia, // the background can be PNG, JPG, JPEG , GIF, BMP
			String outputClip, // clip to be generated
			String title, // menu title
			String[] menuList, // menu list
			String font, // absolute path
			int fontSize, RGB rgb, // color
			String fademode, // enum = in, out
			String halign, // enum = middle, left, right, top, bottom
			String valign // enum = middle, left, right, top, bottom

	) throws Exception {

		ffmpeg.generateMenu(bgMedia, outputClip, title, menuList, font, fontSize, rgb, fademode, halign, valign);
	}
	
	/**
	 * Same as the other generateMenu but without a title; all arguments go to the helper's
	 * matching overload.
	 */
	public void generateMenu(String bgMedia, // the background can be PNG, JPG, JPEG , GIF, BMP
			String outputClip, // clip to be generated
			String[] menuList, // menu list
			String font, // absolute path
			int fontSize, RGB rgb, // color
			String fademode, // enum = in, out
			String halign, // enum = middle, left, right, top, bottom
			String valign // enum = middle, left, right, top, bottom

	) throws Exception {

		ffmpeg.generateMenu(bgMedia, outputClip, menuList, font, fontSize, rgb, fademode, halign, valign);
	}

}
