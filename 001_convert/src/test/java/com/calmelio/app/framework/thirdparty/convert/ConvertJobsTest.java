/*
 * Exercises the conversion jobs end to end with the installed ffmpeg: makeMedia first generates
 * small media into the configured upload folder, then each test runs a job on them and checks the
 * output through FFmpegTool.getMetainfo. Outputs go to target/msp/video/, and the ContentService
 * tests find their files there only when the configured mspRootUrl is target/msp. Jobs handed to
 * the pool return before their file is complete, so those tests poll with waitForMedia or a status
 * loop instead of reading at once. RemoteConverterTest reuses the static members through a static
 * import.
 */
package com.calmelio.app.framework.thirdparty.convert;

import static org.junit.Assert.*;

import com.calmelio.app.framework.thirdparty.convert.ffmpeg.FFmpeg;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.FFmpegException;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RGB;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RvFFmpeg;
import com.calmelio.app.framework.thirdparty.convert.ffmpeg.Unix;
import com.calmelio.app.framework.util.ShellExecutor;
import com.calmelio.cmm.ContentService;
import com.calmelio.cmm.DefaultServiceFactory;
import com.calmelio.cmm.config.CmmConfigHelper;
import com.calmelio.cmm.config.MediaFileMetadata;
import com.calmelio.cmm.object.Content;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the convert library, through the local converter and the installed media tools. */
public class ConvertJobsTest
{
	/**
	 * Upload folder from cmm-config.properties; content locations such as /video/clip.mp4 are
	 * relative to it, so DIR holds the files they name.
	 */
	static final String UPLOAD = CmmConfigHelper.getInstance().getCmmConfigInfo().getUploadFileDirectory();
	static final String DIR = UPLOAD + "/video/";
	/**
	 * Output folder, emptied in makeMedia so that a file left by an earlier run cannot satisfy an
	 * assertion.
	 */
	static final String MSP = "target/msp/video/";
	/**
	 * Local converter used by these tests and, through the static import, as the reference whose
	 * output the remote converter must equal.
	 */
	static final IConverter converter = ConverterFactory.createLocalConverter();

	/** Makes a small clip, picture or sound with ffmpeg into DIR. */
	static String make(String name, String... args) throws Exception
	{
		new File(DIR).mkdirs();
		// Four slots more than the arguments: ffmpeg, -v and error in front and the output path
		// last; the seven arguments for bg.png give an eleven-entry command with the path at index
		// 10.
		String[] cmd = new String[args.length + 4];
		cmd[0] = "ffmpeg";
		cmd[1] = "-v";
		cmd[2] = "error";
		System.arraycopy(args, 0, cmd, 3, args.length);
		cmd[cmd.length - 1] = DIR + name;
		// inheritIO sends ffmpeg's errors to the test output and leaves no pipe to fill up;
		// waitFor blocks until the file is written, and a nonzero exit fails the setup.
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
		return DIR + name;
	}

	/**
	 * Also called directly by RemoteConverterTest before its server starts, so it must stay public
	 * and static.
	 */
	@BeforeClass
	public static void makeMedia() throws Exception
	{
		new File(MSP).mkdirs();
		for (File old : new File(MSP).listFiles())
			old.delete();
		// Two seconds of 320x240 video at 25 fps with a sine tone; metadataMatchesTheSettingsLists
		// expects exactly this size, length and rate, and -y overwrites files from an earlier run
		// instead of stopping to ask.
		make("clip.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine", "-t", "2",
				"-pix_fmt", "yuv420p", "-y");
		// Already in the target form of the content helper, h263 at 176x144 and 15 fps with AAC
		// sound, so convertContent copies it byte for byte instead of converting.
		make("qcif.3gp", "-f", "lavfi", "-i", "testsrc=size=176x144:rate=15", "-f", "lavfi", "-i",
				"sine=sample_rate=32000", "-t", "2", "-c:v", "h263", "-c:a", "aac", "-y");
		// A silent h263 clip at 7.5 fps, whose own frame rate and bit rate isShouldConvert
		// compares with a content item's.
		make("slow.3gp", "-f", "lavfi", "-i", "testsrc=size=176x144:rate=7.5", "-t", "2", "-c:v", "h263", "-y");
		// One blue 176x144 frame, the still image for the image and menu jobs.
		make("bg.png", "-f", "lavfi", "-i", "color=c=blue:s=176x144", "-frames:v", "1", "-y");
		// A two-second tone, the separate audio source for the still-image job.
		make("tone.m4a", "-f", "lavfi", "-i", "sine", "-t", "2", "-y");
	}

	/** Waits for a pooled job's file until the tool reads it as media. */
	static MediaMetadata waitForMedia(String file) throws Exception
	{
		// 300 tries 100 ms apart bound the wait to about 30 seconds before the test fails with the
		// file name.
		for (int i = 0; i < 300; i++)
		{
			MediaMetadata mmd = FFmpegTool.getMetainfo(file);
			// Both a null result and a null duration mean the file is not yet readable media, so
			// both keep the loop waiting.
			if (mmd != null && mmd.getDuration() != null)
				return mmd;
			Thread.sleep(100);
		}
		throw new AssertionError("not made: " + file);
	}

	static Content content(long id, String location)
	{
		// Each test passes its own id because ContentService is one shared instance, so a status
		// left by another test could otherwise be read; the settings match the example program:
		// h263, libfaac, QCIF, 15 fps, bit rate 52, type 1.
		Content content = new Content();
		content.setContentId(id);
		content.setTypeId(1);
		content.setLocation(location);
		content.setFrameRate(15);
		content.setBitRate(52);
		content.setResolution("QCIF");
		content.setAudioCodec("libfaac");
		content.setVideoCodec("h263");
		return content;
	}

	@Test
	public void convertContentMakes3gpAndRecordsStatus() throws Exception
	{
		Content content = content(11, "/video/clip.mp4");
		// True means the job was accepted; the conversion goes on afterwards, so its status is
		// polled below.
		assertTrue(ConvertContent.convertContent(content));
		ContentService service = DefaultServiceFactory.createContentService();
		// Status 1 marks a finished conversion; after about 30 seconds the loop gives up and the
		// assertion reports the last status.
		for (int i = 0; i < 300 && service.getContentStatus(11) != 1; i++)
			Thread.sleep(100);
		assertEquals(Integer.valueOf(1), service.getContentStatus(11));
		// The output is named from the location's base name plus the content id, clip plus 11,
		// under the msp folder.
		MediaMetadata mmd = FFmpegTool.getMetainfo(MSP + "clip11.3gp");
		assertEquals("h263", mmd.getVideoCodec());
		// A 176x144 frame is reported by name as QCIF, while other sizes come back as WxH, as the
		// 320x240 check in metadataMatchesTheSettingsLists shows.
		assertEquals("QCIF", mmd.getResolution());
		assertEquals("15", mmd.getFrameRate());
	}

	@Test
	public void convertContentCopies3gpAndRefusesNoLocation() throws Exception
	{
		// The source already has the target settings, so the copy must equal it byte for byte.
		assertTrue(ConvertContent.convertContent(content(12, "/video/qcif.3gp")));
		File copy = new File(MSP + "qcif12.3gp");
		assertArrayEquals(Files.readAllBytes(new File(DIR + "qcif.3gp").toPath()), Files.readAllBytes(copy.toPath()));
		// Copying records no status, so the shared service still has none for id 12.
		assertNull(DefaultServiceFactory.createContentService().getContentStatus(12));
		// A content item without a location, and a null item, are both refused with false.
		assertFalse(ConvertContent.convertContent(content(13, null)));
		assertFalse(ConvertContent.convertContent(null));
	}

	@Test
	public void failedConversionGivesMinus98() throws Exception
	{
		Content content = content(14, "/video/clip.mp4");
		// This audio codec makes the conversion fail, which is what the test needs.
		content.setAudioCodec("libamr_nb");
		// An existing comment shows where the failure message goes: in front of it.
		content.setComments("first");
		assertTrue(ConvertContent.convertContent(content));
		ContentService service = DefaultServiceFactory.createContentService();
		// Integer.valueOf(-98).equals is used so that a status still null does not throw on
		// unboxing.
		for (int i = 0; i < 300 && !Integer.valueOf(-98).equals(service.getContentStatus(14)); i++)
			Thread.sleep(100);
		assertEquals(Integer.valueOf(-98), service.getContentStatus(14));
		// The failure is written onto the same Content object, not only into the service's map.
		assertEquals(-98, content.getStatusId());
		assertEquals("Convert fail!,\nfirst", content.getComments());
	}

	@Test(timeout = 30000)
	public void toolOutputBeyondAPipeBufferIsRead() throws Exception
	{
		// Writes 100000 bytes to standard output and then a line to standard error, more than a
		// pipe buffer holds, so exec must read both streams while the process runs or it would
		// hang until the 30-second timeout.
		String out = ShellExecutor.exec(new String[] { "sh", "-c", "head -c 100000 /dev/zero | tr '\\0' a; echo end >&2" },
				true);
		// The result starts with the error text "end\n" and then holds the 100000 letters: 4 plus
		// 100000 gives 100004 characters.
		assertTrue(out.startsWith("end\n"));
		assertEquals(100004, out.length());
	}

	@Test
	public void isShouldConvert() throws Exception
	{
		// The file's own frame rate, 7.5, comes back here; its bit rate is then copied onto the
		// content item.
		MediaFileMetadata slow = ConvertContent.getMediaFileMetadata("/video/slow.3gp", false);
		assertEquals("7.5", slow.getFrameRate());
		Content same = content(15, "/video/slow.3gp");
		same.setFrameRate(7.5f);
		same.setBitRate(Integer.parseInt(slow.getBitRate()));
		// A file whose frame rate and bit rate equal the content's needs no conversion, while
		// qcif.3gp at 15 fps and the 320x240 mp4 both differ and need one.
		assertFalse(ConvertContent.isShouldConvert("/video/slow.3gp", same));
		assertTrue(ConvertContent.isShouldConvert("/video/qcif.3gp", same));
		assertTrue(ConvertContent.isShouldConvert("/video/clip.mp4", same));

		Content other = content(16, "/video/clip.mp4");
		// The Content overload compares two items: equal settings need no conversion, a changed
		// resolution does, a null second item gives false, and so does typeId 2 even with the
		// changed resolution.
		assertFalse(ConvertContent.isShouldConvert(other, content(17, "/video/clip.mp4")));
		other.setResolution("CIF");
		assertTrue(ConvertContent.isShouldConvert(other, content(17, "/video/clip.mp4")));
		assertFalse(ConvertContent.isShouldConvert(other, null));
		other.setTypeId(2);
		assertFalse(ConvertContent.isShouldConvert(other, content(17, "/video/clip.mp4")));
	}

	@Test
	public void metadataMatchesTheSettingsLists() throws Exception
	{
		// The one-argument form snaps the bit rate to the listed 52, although the file's own rate
		// differs, as the raw read below shows.
		MediaFileMetadata matched = ConvertContent.getMediaFileMetadata("/video/qcif.3gp");
		assertEquals("h263", matched.getVideoCodec());
		assertEquals("libfaac", matched.getAudioCodec());
		assertEquals("15", matched.getFrameRate());
		assertEquals("52", matched.getBitRate());

		MediaFileMetadata raw = ConvertContent.getAbsMediaFileMetadata(DIR + "qcif.3gp", false);
		assertNotEquals("52", raw.getBitRate());
		// The converter reports size as WxH, length as hh:mm:ss and a whole frame rate without
		// decimals.
		MediaMetadata mmd = converter.getMediaMetadata(DIR + "clip.mp4");
		assertEquals("libx264", mmd.getVideoCodec());
		assertEquals("320x240", mmd.getResolution());
		assertEquals("00:00:02", mmd.getDuration());
		assertEquals("25", mmd.getFrameRate());
		// A missing file gives metadata with a null duration, not null and not an exception.
		assertNull(converter.getMediaMetadata(DIR + "none.3gp").getDuration());
	}

	@Test
	public void doConvertStillImagePresetsAndAudioSource() throws Exception
	{
		// Still image to clip: the duration argument sets the output's length to 3 seconds.
		converter.doConvertImageByMVP(DIR + "bg.png", MSP + "still.3gp", null, "00:00:03", false, true);
		assertEquals("00:00:03", FFmpegTool.getMetainfo(MSP + "still.3gp").getDuration());

		// This preset gives 7.5 fps at QCIF, while the MVP job further down gives 15 fps.
		converter.doConvertNonImageByMP(DIR + "clip.mp4", MSP + "mp.3gp", true);
		MediaMetadata mp = FFmpegTool.getMetainfo(MSP + "mp.3gp");
		assertEquals("7.5", mp.getFrameRate());
		assertEquals("QCIF", mp.getResolution());

		// With a sound file given, the tone's track comes out as libfaac audio.
		converter.doConvert(DIR + "bg.png", MSP + "sound.3gp", DIR + "tone.m4a", "qcif", "00:00:02", true);
		assertEquals("libfaac", FFmpegTool.getMetainfo(MSP + "sound.3gp").getAudioCodec());

		// Called with false, the result is waited for rather than read at once, unlike the calls
		// above that pass true.
		converter.doConvertNonImageByMVP(DIR + "clip.mp4", MSP + "mvp.3gp", false);
		assertEquals("15", waitForMedia(MSP + "mvp.3gp").getFrameRate());
	}

	static boolean hinted(String file) throws Exception
	{
		// A file counts as hinted when its bytes contain hmhd, the ISO media hint header box name;
		// ISO-8859-1 turns each byte into one char, so no byte sequence can break the search.
		return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.ISO_8859_1).contains("hmhd");
	}

	@Test
	public void addHintTrack() throws Exception
	{
		converter.doConvertNonImageByMVP(DIR + "clip.mp4", MSP + "hint.3gp", true);
		// A fresh MVP output has no hint track, so the check after addHintTrack shows that call
		// added it.
		assertFalse(hinted(MSP + "hint.3gp"));
		converter.addHintTrack(MSP + "hint.3gp", true);
		assertTrue(hinted(MSP + "hint.3gp"));

		// Copied first so the shared source clip stays unhinted for the other tests.
		Files.copy(new File(DIR + "qcif.3gp").toPath(), new File(MSP + "hint2.3gp").toPath(), REPLACE_EXISTING);
		converter.addHintTrack(MSP + "hint2.3gp", false);
		// With false the hint is added afterwards, so the file is checked for up to about 10
		// seconds.
		for (int i = 0; i < 100 && !hinted(MSP + "hint2.3gp"); i++)
			Thread.sleep(100);
		assertTrue(hinted(MSP + "hint2.3gp"));
	}

	@Test
	public void previewFlvClip() throws Exception
	{
		// The preview is made afterwards, so the FLV is waited for; flv1 is the name the tool
		// reports for its video codec.
		ConvertContent.generatePreviewFlvClip(DIR + "qcif.3gp", MSP + "preview.flv");
		assertEquals("flv1", waitForMedia(MSP + "preview.flv").getVideoCodec());
		try
		{
			// A missing source is refused with FFmpegException naming the file.
			converter.generatePreviewFlvClip(DIR + "none.3gp", MSP + "none.flv");
			fail();
		}
		catch (FFmpegException e)
		{
			assertEquals("Can not open file:" + DIR + "none.3gp", e.getMessage());
		}
	}

	@Test
	public void thumbnail() throws Exception
	{
		// A thumbnail of a QCIF clip keeps the clip's QCIF frame size.
		FFmpegTool.GenerateThumbnail(DIR + "qcif.3gp", MSP + "thumb.jpg");
		assertEquals("QCIF", waitForMedia(MSP + "thumb.jpg").getResolution());
		// With null as the last argument, one frame is taken at the clip's own 320x240 size.
		new RvFFmpeg().generateOneFrameFromClip(DIR + "clip.mp4", MSP + "frame.jpg", null);
		assertEquals("320x240", FFmpegTool.getMetainfo(MSP + "frame.jpg").getResolution());
		try
		{
			// An empty source path is refused with this exact message.
			converter.generateThumbnailFromClip("", MSP + "none.jpg", null, null);
			fail();
		}
		catch (Exception e)
		{
			assertEquals("Source video should not be empty!", e.getMessage());
		}
	}

	@Test
	public void scrollText() throws Exception
	{
		ConvertContent.generateScrollTextClip(DIR + "qcif.3gp", MSP + "scroll.3gp", "Breaking news", null, null, 12,
				255, 255, 0);
		// The scrolling-text clip keeps the 2-second length of its source.
		assertEquals("00:00:02", waitForMedia(MSP + "scroll.3gp").getDuration());

		// RvFFmpeg takes its text from a file, so two lines are written to one first.
		File text = new File(MSP + "scroll.txt");
		Files.write(text.toPath(), "Line one\nLine two".getBytes());
		new RvFFmpeg().scrollText(DIR + "qcif.3gp", MSP + "rvscroll.3gp", text.getPath(), null, 12, null, null, null,
				RvFFmpeg.QCIF);
		assertEquals("QCIF", FFmpegTool.getMetainfo(MSP + "rvscroll.3gp").getResolution());
	}

	@Test
	public void nativeScrollText() throws Exception
	{
		File text = new File(MSP + "unix.txt");
		Files.write(text.toPath(), "Native".getBytes());
		Unix unix = Unix.getUnix();
		// The native binding must be resolved before its call is made.
		assertTrue(unix.isResolved());
		// The native call takes every setting as text and reports success as a boolean; the same
		// call on a missing source gives false instead of throwing.
		assertTrue(unix.generateScrollTextClip(DIR + "qcif.3gp", "300000", "15", FFmpeg.QCIF, text.getPath(),
				FFmpeg.FONT_PATH, "10", "255", "255", "255", "144", MSP + "unix.3gp"));
		assertEquals("00:00:02", FFmpegTool.getMetainfo(MSP + "unix.3gp").getDuration());
		assertFalse(unix.generateScrollTextClip(DIR + "none.3gp", "300000", "15", FFmpeg.QCIF, text.getPath(),
				FFmpeg.FONT_PATH, "10", "255", "255", "255", "144", MSP + "none.3gp"));
	}

	@Test
	public void menus() throws Exception
	{
		String font = "/usr/local/font/trebuc.ttf";
		// Menu over a still image with a title and two items; the output comes out QCIF.
		converter.generateMenu(DIR + "bg.png", MSP + "titled.3gp", "Main", new String[] { "News", "Sport" }, font, 12,
				new RGB(255, 255, 0), "1", "3", "3");
		assertEquals("QCIF", FFmpegTool.getMetainfo(MSP + "titled.3gp").getResolution());
		// The title and the colour may be null.
		converter.generateMenu(DIR + "bg.png", MSP + "untitled.3gp", null, new String[] { "News" }, font, 12, null, "1",
				"3", "3");
		assertEquals("QCIF", FFmpegTool.getMetainfo(MSP + "untitled.3gp").getResolution());
		// The overload without a title draws the items over a clip and keeps its 2-second length.
		converter.generateMenu(DIR + "qcif.3gp", MSP + "menu.3gp", new String[] { "Go home!" }, font, 12, null, "1",
				"1", "1");
		assertEquals("00:00:02", FFmpegTool.getMetainfo(MSP + "menu.3gp").getDuration());

		RvFFmpeg rv = new RvFFmpeg();
		// RvFFmpeg's menu takes one image per item and explicit alignment, codec and size
		// constants; MPEG-4 video is asked for and reported as mpeg4.
		rv.generateMenuOnMedia(DIR + "qcif.3gp", MSP + "rvmenu.3gp", new String[] { "One", "Two" },
				new String[] { DIR + "bg.png", DIR + "bg.png" }, font, 12, null, true, RvFFmpeg.HORIZONTAL_ALIGN_LEFT,
				RvFFmpeg.VERTICAL_ALIGN_TOP, RvFFmpeg.VCODEC_MPEG4, RvFFmpeg.ACODEC_FAAC, RvFFmpeg.QCIF);
		assertEquals("mpeg4", FFmpegTool.getMetainfo(MSP + "rvmenu.3gp").getVideoCodec());
		try
		{
			// An .mp4 output is refused with FFmpegException, even with the other settings left
			// null.
			rv.generateMenuOnMedia(DIR + "qcif.3gp", MSP + "rvmenu.mp4", new String[] { "One" }, null, font, 12, null,
					false, null, null, null, null, null);
			fail();
		}
		catch (FFmpegException e)
		{
			assertEquals("output media must be 3gp file.", e.getMessage());
		}
	}
}
