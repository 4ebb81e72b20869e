/*
 * Starts a conversion server on a free local port and checks that the remote converter reads
 * metadata, converts, hints and makes thumbnails like the local one, byte for byte in the
 * thumbnail's case. An output path outside target/msp/video/ must be refused and leave no file.
 * makeMedia from ConvertJobsTest runs first so the media exist. A second test points a converter
 * at a port with no server, checks the failures, then starts a server there and uses the same
 * converter again.
 */
package com.calmelio.app.framework.thirdparty.convert;

import static com.calmelio.app.framework.thirdparty.convert.ConvertJobsTest.*;
import static org.junit.Assert.*;

import com.calmelio.app.framework.thirdparty.convert.rmi.ConvertionServer;
import com.calmelio.app.framework.thirdparty.convert.rmi.RMIConverter;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The conversion server program and the remote converter that ConvertContent and FFmpegTool choose. */
public class RemoteConverterTest
{
	static String port;

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed on return so the
	 * server can bind that port.
	 */
	static String freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return String.valueOf(socket.getLocalPort());
		}
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		makeMedia();
		port = freePort();
		// main returns once the server has started, so the tests go on in this thread.
		ConvertionServer.main(new String[] { port });
	}

	@Test
	public void remoteConverterRunsOnTheServer() throws Exception
	{
		IConverter remote = ConverterFactory.createRemoteConverter("localhost", port);
		assertTrue(remote instanceof RMIConverter);
		MediaMetadata mmd = remote.getMediaMetadata(DIR + "qcif.3gp");
		assertEquals("QCIF", mmd.getResolution());
		assertEquals("libfaac", mmd.getAudioCodec());

		remote.doConvertNonImageByMVP(DIR + "clip.mp4", MSP + "remote.3gp", true);
		assertEquals("h263", FFmpegTool.getMetainfo(MSP + "remote.3gp").getVideoCodec());
		remote.addHintTrack(MSP + "remote.3gp", true);
		assertTrue(hinted(MSP + "remote.3gp"));
		// Deleted first so that a file left by an earlier run cannot be taken for a refused write.
		new File("target/outside.3gp").delete();
		try
		{
			remote.doConvertNonImageByMVP(DIR + "clip.mp4", "target/outside.3gp", true);
			fail();
		}
		catch (Exception e)
		{
			// The refused job must leave no file behind.
			assertFalse(new File("target/outside.3gp").exists());
		}

		remote.generateThumbnailFromClip(DIR + "clip.mp4", MSP + "remote.jpg", null, null);
		converter.generateThumbnailFromClip(DIR + "clip.mp4", MSP + "local.jpg", null, null);
		// The remote and the local thumbnail of the same clip must be identical byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(MSP + "local.jpg").toPath()),
				Files.readAllBytes(new File(MSP + "remote.jpg").toPath()));
	}

	@Test
	public void noServerGivesNoMetadataAndAnErrorUntilItStarts() throws Exception
	{
		String late = freePort();
		RMIConverter remote = new RMIConverter("localhost", late);
		// With no server listening, metadata comes back as null, while a conversion throws and
		// writes nothing.
		assertNull(remote.getMediaMetadata(DIR + "qcif.3gp"));
		try
		{
			remote.doConvertNonImageByMVP(DIR + "clip.mp4", MSP + "nowhere.3gp", true);
			fail();
		}
		catch (Exception e)
		{
			assertFalse(new File(MSP + "nowhere.3gp").exists());
		}
		// Once a server starts on that port, the same converter object works without being
		// recreated.
		ConvertionServer.main(new String[] { late });
		assertEquals("QCIF", remote.getMediaMetadata(DIR + "qcif.3gp").getResolution());
	}
}
