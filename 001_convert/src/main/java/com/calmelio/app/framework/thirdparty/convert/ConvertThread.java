/*
 * Performs one queued conversion for a content item and records the outcome as the item's status
 * through the content service.
 */
package com.calmelio.app.framework.thirdparty.convert;

import com.calmelio.app.framework.util.threadpool.IThreadHandler;
import com.calmelio.cmm.DefaultServiceFactory;
import com.calmelio.cmm.config.CmmConfigHelper;
import com.calmelio.cmm.object.Content;

import java.util.Date;

import org.apache.log4j.Logger;

public class ConvertThread
  implements IThreadHandler
{
  private static Logger logger = Logger.getLogger(ConvertThread.class);
  private Content content;
  private String sourceFile;
  private String desFile;
  private IConverter converter;

  public ConvertThread(Content ct, String sFile, String dFile, IConverter converter)
  {
    this.content = ct;
    this.sourceFile = sFile;
    this.desFile = dFile;

    this.converter = converter;
  }
  public void action() {
    try {
      logger.debug("ConvertThread begin");
      // Converts with no extra options, one audio channel, hint off and overwrite on, taking every
      // other setting from the content.
      converter.doConvert(sourceFile, desFile, null, this.content.getFrameRate(), this.content.getBitRate(), 1, this.content.getResolution(), this.content.getDuration(), this.content.getAudioCodec(), this.content.getVideoCodec(), false, true);

      // Status becomes 1 only when auto-qualify is configured as true; a null or false setting
      // gives 0.
      Boolean bAutoQulify = CmmConfigHelper.getInstance().getCmmConfigInfo().getAutoQulify();

      if ((bAutoQulify != null) && bAutoQulify) {
        this.content.setStatusId(1);
      } else {
        this.content.setStatusId(0);
      }
      DefaultServiceFactory.createContentService().changeContentStatus(new long[] { this.content.getContentId() }, this.content.getStatusId());
    } catch (Exception e) {
      logger.error(e);
      // A failure sets status -98, replacing ConvertContent's -99, and puts a failure note before
      // the existing comments.
      this.content.setStatusId(-98);
      this.content.setComments("Convert fail!,\n" + this.content.getComments());
      DefaultServiceFactory.createContentService().changeContentStatus(new long[] { this.content.getContentId() }, this.content.getStatusId());
    }
    finally {
      Date date = new Date();
      logger.debug("end time of convert file: " + date);
    }
  }
}
