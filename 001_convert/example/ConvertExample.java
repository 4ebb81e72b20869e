import com.calmelio.app.framework.thirdparty.convert.ConvertContent;
import com.calmelio.app.framework.thirdparty.convert.FFmpegTool;
import com.calmelio.cmm.ContentService;
import com.calmelio.cmm.DefaultServiceFactory;
import com.calmelio.cmm.config.CmmConfigHelper;
import com.calmelio.cmm.object.Content;

import java.io.File;

/**
 * Example of the library: converts a clip of the upload folder to 3GP, then reads the 3GP's
 * metadata and makes a thumbnail and an FLV preview of it. Argument: the clip's location under the
 * upload folder, e.g. /video/clip.mp4.
 */
public class ConvertExample
{
	public static void main(String[] args) throws Exception
	{
		Content content = new Content();
		content.setContentId(1);
		content.setTypeId(1);
		content.setLocation(args[0]);
		content.setFrameRate(15);
		content.setBitRate(52);
		content.setResolution("QCIF");
		content.setAudioCodec("libfaac");
		content.setVideoCodec("h263");
		System.out.println("convertContent: " + ConvertContent.convertContent(content));
		ContentService service = DefaultServiceFactory.createContentService();
		while (service.getContentStatus(1) == -99)
			Thread.sleep(100);
		System.out.println("status: " + service.getContentStatus(1));

		String name = args[0].substring(0, args[0].lastIndexOf('.')) + content.getContentId() + ".3gp";
		String clip = new File(CmmConfigHelper.getInstance().getCmmConfigInfo().getMspRootUrl(), name).getPath();
		System.out.println(clip + ": " + FFmpegTool.getMetainfo(clip));
		FFmpegTool.GenerateThumbnail(clip, clip + ".jpg");
		FFmpegTool.generatePreviewFlvClip(clip, clip + ".flv");
		for (String made : new String[] { clip + ".jpg", clip + ".flv" })
		{
			while (FFmpegTool.getMetainfo(made).getDuration() == null)
				Thread.sleep(100);
			System.out.println(made + ": " + new File(made).length() + " bytes");
		}
	}
}
