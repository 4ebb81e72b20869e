/*
 * Builds an argument list for the rvffmpeg program at a fixed path and runs it through
 * ShellExecutor, to render a 3gp clip with a text menu or scrolling text over a background video,
 * or to write a still picture taken from a clip. generateMenuOnMedia and scrollText follow the
 * same steps. They check their inputs and fill in defaults for codec, resolution, font, size and
 * colour. They then append flags in a fixed order, log the joined command at debug level, run it,
 * and wrap any failure in FFmpegException. No per-call state is kept on the instance, so the
 * methods can be called in any order.
 */
package com.calmelio.app.framework.thirdparty.convert.ffmpeg;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import com.calmelio.app.framework.util.ShellExecutor;

/**
 * @Description: use rvffmepg command line programe to generate video clips.
 */
public class RvFFmpeg {
	private static Logger logger = Logger.getLogger(RvFFmpeg.class);
	/**
	 * Path of the executable, placed first in every command this class builds.
	 */
	private final String RVFFMPEG = "/usr/local/bin/rvffmpeg";
	/**
	 * Fallback font, used when the given font is empty or does not exist on disk.
	 */
	public static final String FONT_PATH = "/usr/local/font/chrysuni.ttf";
	/**
	 * Fallback size, used when the requested size lies outside 5 to 72.
	 */
	public static final int FONT_SIZE = 10;

	/**
	 * Values accepted for -vcodec; generateMenuOnMedia and scrollText replace any other value with
	 * h263.
	 */
	public static final String VCODEC_MPEG4 = "mpeg4";
	public static final String VCODEC_H263 = "h263";
	public static final String VCODEC_H264 = "libx264";
	
	/**
	 * Values accepted for -acodec; any value other than AMR-NB ends up as libfaac.
	 */
	public static final String ACODEC_FAAC = "libfaac";
	public static final String ACODEC_AMR_NB = "libamr_nb";
	/**
	 * Frame sizes passed to -s; anything else is replaced by CIF.
	 */
	public static final String QCIF = "176x144";
	public static final String CIF = "352x288";
	public static final String FOUR_CIF = "704x576";
	
	/**
	 * Alignment codes are passed through to -halign and -valign as strings and are not checked
	 * here.
	 */
	public static final String HORIZONTAL_ALIGN_LEFT = "1";
	public static final String HORIZONTAL_ALIGN_RIGHT = "2"; 
	public static final String HORIZONTAL_ALIGN_CENTER = "3";
	
	public static final String VERTICAL_ALIGN_TOP = "1";
	public static final String VERTICAL_ALIGN_BOTTOM = "2";
	public static final String VERTICAL_ALIGN_MIDDLE = "3";
	
	/**
	 * Generate a menu on media.
	 * 
	 * @params
	 * String bgMedia			// Video media as the background
	 * String outputClip  		// the output clip 
	 * String [] menuList 		// menu to display
	 * String [] iconList       // icon list
	 * String font,             // the font to display menu  
	 * int fontSize,            // the font size
	 * RGB rgb,                 // the color to display
	 * boolean fadeIn,          // show fade effect
	 * String halign,           // 1:left 2:right 3:center
	 * String valign,           // 1:top 2:bottom 3:middle
	 * String vcodec			// video codec, support RvFFmpeg.VCODEC_H264/RvFFmpeg.VCODEC_H263/RvFFmpeg.VCODEC_MPEG4
	 * String acodec			// audio codec, support RvFFmpeg.ACODEC_FAAC/RvFFmpeg.ACODEC_AMR_NB
	 * String resolution		// video resolution, support RvFFmpeg.QCIF/RvFFmpeg.CIF/RvFFmpeg.FOUR_CIF
	 */
	public void generateMenuOnMedia( String bgMedia, String outputClip, String [] menuList, 
	                                String [] iconList, String font, int fontSize, RGB rgb, boolean fadeIn, String halign, String valign, String vcodec,
	                                String acodec, String resolution)    throws FFmpegException 
	{
		// The menu list is checked first, so an empty menu is rejected before any file is looked
		// at.
		if ( null == menuList || menuList.length < 1 ){
			throw new FFmpegException("menu list is empty!");
		}
		
		if ( null == bgMedia || "".equals(bgMedia.trim()) ) {
			throw new FFmpegException("Background media is empty");
		}
		File file = new File(bgMedia);
		// The background must exist, be a regular file and be writable, or the call fails before
		// anything runs.
		if (!file.exists() || !file.isFile() || !file.canWrite() ){
			throw new FFmpegException("it's illegal to operate background media");
		}
		
		if ( null == outputClip || "".equals(outputClip.trim()) ) {
			throw new FFmpegException("output media is empty");
		}
		
		// The check trims and lower-cases, so "Menu.3GP " passes, but outputClip is appended to
		// the command as given.
		if ( !outputClip.trim().toLowerCase().endsWith(".3gp") ) {
			throw new FFmpegException("output media must be 3gp file.");
		}
		
		// A null or empty codec becomes FAAC; other unknown values are handled by the branch
		// below.
		if ( null == acodec || "".equals(acodec) ) {
			acodec =ACODEC_FAAC;
		}
		
		if ( null == vcodec || "".equals(vcodec) ) {
			vcodec = VCODEC_H263;
		}
		List<String> ms = new ArrayList<String>();
        ms.add(RVFFMPEG);
        ms.add("-i");
        ms.add(bgMedia);
        // The comparison ignores case, so "LIBAMR_NB" selects AMR-NB with 8000 Hz, 6.7k and one
        // channel.
        if(ACODEC_AMR_NB.equalsIgnoreCase(acodec)){
        	ms.add("-acodec");
        	ms.add(ACODEC_AMR_NB);
        	ms.add("-ar");
        	ms.add("8000");
        	ms.add("-ab");
        	ms.add("6.7k");
        	ms.add("-ac");
        	ms.add("1");
        }else{
        	ms.add("-acodec");
        	ms.add(ACODEC_FAAC);
        }
        // Video codec names are compared case-sensitively, e.g. "MPEG4" matches nothing and yields
        // h263; only mpeg4 also gets "-level 8".
        if(VCODEC_MPEG4.equals(vcodec)){
        	ms.add("-vcodec");
        	ms.add(VCODEC_MPEG4);
        	ms.add("-level");
        	ms.add("8");
        }else{
        	if(VCODEC_H264.equals(vcodec) || VCODEC_H263.equals(vcodec)){
        		ms.add("-vcodec");
        		ms.add(vcodec);
        	}else{
        		ms.add("-vcodec");
        		ms.add(VCODEC_H263);
        	}
        }
	    // Bitrate 300000, 30 fps, qscale 1 and yuv420p are fixed for every clip.
	    ms.add("-b");
	    ms.add("300000");
        ms.add("-r");
        ms.add("30");
        ms.add("-qscale");
        ms.add("1");
        ms.add("-pix_fmt");
        ms.add("yuv420p");
		// Null, empty or unknown sizes become CIF. For example "qcif" is not a size string and
		// gives 352x288, while "176X144" matches ignoring case and is passed as typed.
		if(null != resolution && !"".equals(resolution)){
			if(!CIF.equalsIgnoreCase(resolution) && !QCIF.equalsIgnoreCase(resolution) && !FOUR_CIF.equalsIgnoreCase(resolution)){
				resolution = CIF;
			}
		}else{
			resolution = CIF;
		}
		ms.add("-s");
		ms.add(resolution);
	
		ms.add("-halign");
		// String.valueOf turns a null alignment into the text "null", which is passed on as the
		// argument.
		ms.add(String.valueOf(halign));
		ms.add("-valign");
		ms.add(String.valueOf(valign));
		
		// -fadein is a bare flag with no value.
		if ( fadeIn ) {
			ms.add( "-fadein");		
		}
		// Only existence is checked: a missing font is logged as a warning and replaced by
		// FONT_PATH.
		if(font != null && !"".equals(font)){
			File ttf = new File(font);
			if(!ttf.exists()){
				logger.warn(font + " doesn't exist, use default:" + FONT_PATH);
				font = FONT_PATH;
			}
	    }else{
	    	font = FONT_PATH;
	    }
		
	    // Inclusive range, e.g. 4 or 73 becomes 10 and 72 stays.
	    if (fontSize < 5 || fontSize > 72) {
	    	logger.warn("Font size is not proper(5~72), use default:" + FONT_SIZE);
	    	fontSize = FONT_SIZE;
	    }

		ms.add( "-font");
		ms.add(font);
		
		ms.add( "-fontSize");
		ms.add( Integer.toString(fontSize));

		// A null colour means white.
		if(rgb == null){
			rgb = new RGB(255, 255, 255);
		}

		ms.add( "-R");
		ms.add( Integer.toString(rgb.getR() ) );
		ms.add( "-G");
		ms.add( Integer.toString(rgb.getG()) );
		ms.add( "-B");
		ms.add( Integer.toString(rgb.getB()) );


		// spaces and '!' are escaped for the rvffmpeg menu item syntax
		for ( String s : menuList ) {
			ms.add( "-menuitem");
			// For example "Main Menu!" is passed as "Main#Menu*".
			s = s.replace(" ", "#");
			s = s.replace("!", "*");
			ms.add(s);
		}
		
		// With icons, each non-null or null entry becomes "-icon" plus its text ("null" for null),
		// and the count is not tied to the menu items. Without icons, plain -textoverlay is used.
		if(null != iconList && iconList.length >  0){
			ms.add("-textoverlaywithicon");
			for ( String s : iconList ) {
				ms.add("-icon");
				ms.add(String.valueOf(s));
			}
		}else{
			ms.add("-textoverlay");
		}

		ms.add("-y");
		
		// The output clip is the last argument.
		ms.add(outputClip);

		// The array is what is executed; the double-space joined copy exists only for the debug
		// log.
		String [] cmds = new String [ms.size()];
		int j =0 ;
		StringBuffer sb = new StringBuffer();
		for (Iterator<String> i = ms.iterator(); i.hasNext();) {
			String c = i.next();
			cmds[j++] = c;
			sb.append(c);
			sb.append("  ");
		}
		if (logger.isDebugEnabled()){
			logger.debug(sb.toString());
		}
		try{
			// Each element is one process argument, with no shell in between. A failure to start
			// rvffmpeg is thrown to the caller as FFmpegException.
			ShellExecutor.exec(cmds, true);
		} catch (Exception e){
			// The cause is printed, logged and rethrown wrapped, so callers see one exception
			// type.
			e.printStackTrace();
			logger.warn(e);
			throw new FFmpegException(e);
		}
	}
	
	/**
	 * Scroll the text of a file over media.
	 * 
	 * @params
	 * String bgMedia			// Video media as the background
	 * String outputClip  		// the output clip 
	 * String text				// the file holding the text to scroll
	 * String font				// the font to display text
	 * int fontSize				// the font size
	 * RGB rgb					// the color to display
	 * String vcodec			// video codec, support RvFFmpeg.VCODEC_H264/RvFFmpeg.VCODEC_H263/RvFFmpeg.VCODEC_MPEG4
	 * String acodec			// audio codec, support RvFFmpeg.ACODEC_FAAC/RvFFmpeg.ACODEC_AMR_NB
	 * String resolution		// video resolution, support RvFFmpeg.QCIF/RvFFmpeg.CIF/RvFFmpeg.FOUR_CIF
	 */
	public void scrollText(String bgMedia,String outputClip,String text,String font,
			int fontSize,RGB rgb,
            String vcodec, String acodec, String resolution) throws FFmpegException {
		// Same background, output and codec rules as generateMenuOnMedia, but with no menu list.
		if ( null == bgMedia || "".equals(bgMedia.trim()) ) {
			throw new FFmpegException("Background media is empty");
		}
		File file = new File(bgMedia);
		if (!file.exists() || !file.isFile() || !file.canWrite() ){
			throw new FFmpegException("it's illegal to operate background media");
		}
		
		if ( null == outputClip || "".equals(outputClip.trim()) ) {
			throw new FFmpegException("output media is empty");
		}
		
		if ( !outputClip.trim().toLowerCase().endsWith(".3gp") ) {
			throw new FFmpegException("output media must be 3gp file.");
		}
		
		if ( null == acodec || "".equals(acodec) ) {
			acodec =ACODEC_FAAC;
		}
		
		if ( null == vcodec || "".equals(vcodec) ) {
			vcodec = VCODEC_H263;
		}
		List<String> ms = new ArrayList<String>();
        ms.add(RVFFMPEG);
        ms.add("-i");
        ms.add(bgMedia);
        if(ACODEC_AMR_NB.equalsIgnoreCase(acodec)){
        	ms.add("-acodec");
        	ms.add(ACODEC_AMR_NB);
        	ms.add("-ar");
        	ms.add("8000");
        	ms.add("-ab");
        	ms.add("6.7k");
        	ms.add("-ac");
        	ms.add("1");
        }else{
        	ms.add("-acodec");
        	ms.add(ACODEC_FAAC);
        }
        if(VCODEC_MPEG4.equals(vcodec)){
        	ms.add("-vcodec");
        	ms.add(VCODEC_MPEG4);
        	ms.add("-level");
        	ms.add("8");
        }else{
        	if(VCODEC_H264.equals(vcodec) || VCODEC_H263.equals(vcodec)){
        		ms.add("-vcodec");
        		ms.add(vcodec);
        	}else{
        		ms.add("-vcodec");
        		ms.add(VCODEC_H263);
        	}
        }
	    ms.add("-b");
	    ms.add("300000");
        ms.add("-r");
        ms.add("30");
        ms.add("-qscale");
        ms.add("1");
        ms.add("-pix_fmt");
        ms.add("yuv420p");
		if(null != resolution && !"".equals(resolution)){
			if(!CIF.equalsIgnoreCase(resolution) && !QCIF.equalsIgnoreCase(resolution) && !FOUR_CIF.equalsIgnoreCase(resolution)){
				resolution = CIF;
			}
		}else{
			resolution = CIF;
		}
		ms.add("-s");
		ms.add(resolution);
		
		if(font != null && !"".equals(font)){
			File ttf = new File(font);
			if(!ttf.exists()){
				logger.warn(font + " doesn't exist, use default:" + FONT_PATH);
				font = FONT_PATH;
			}
	    }else{
	    	font = FONT_PATH;
	    }
		
	    if (fontSize < 5 || fontSize > 72) {
	    	logger.warn("Font size is not proper(5~72), use default:" + FONT_SIZE);
	    	fontSize = FONT_SIZE;
	    }
	    
		ms.add( "-font");
		ms.add(font);
		
		ms.add( "-fontSize");
		ms.add( Integer.toString(fontSize));

		if(rgb == null){
			rgb = new RGB(255, 255, 255);
		}

		ms.add( "-R");
		ms.add( Integer.toString(rgb.getR() ) );
		ms.add( "-G");
		ms.add( Integer.toString(rgb.getG()) );
		ms.add( "-B");
		ms.add( Integer.toString(rgb.getB()) );
	
		
		// The text path is checked only after the other options are assembled. It must be
		// non-blank and name a readable regular file, or the call throws before rvffmpeg starts.
		if ( null == text || "".equals(text.trim()) ) {
			throw new FFmpegException("Background media is empty");
		}
		File txtfile = new File(text);
		if (!txtfile.exists() || !txtfile.isFile() || !txtfile.canRead() ){
			throw new FFmpegException("it's illegal to open text media");
		}
		// -scroll receives the path of the text file, not the text itself.
		ms.add("-scroll");
		ms.add(text);
		ms.add("-y");
		ms.add(outputClip);

		String [] cmds = new String [ms.size()];
		int j =0 ;
		StringBuffer sb = new StringBuffer();
		for (Iterator<String> i = ms.iterator(); i.hasNext();) {
			String c = i.next();
			cmds[j++] = c;
			sb.append(c);
			sb.append("  ");
		}
		if (logger.isDebugEnabled()){
			logger.debug(sb.toString());
		}
		try{
			// As in generateMenuOnMedia, a failure to start is thrown.
			ShellExecutor.exec(cmds, true);
		} catch (Exception e){
			e.printStackTrace();
			logger.warn(e);
			throw new FFmpegException(e);
		}
    }
	
	/**
	 * Needs a non-empty source path that exists and a non-empty destination. It seeks to one
	 * second and writes an image2 output; output is discarded and failures are wrapped without
	 * logging.
	 */
	public void generateOneFrameFromClip(String sourceVideo, String destPic, String duration) throws FFmpegException{
		if(sourceVideo == null || "".equals(sourceVideo)){
			throw new FFmpegException("Source video should not be empty!");
		}
		File file = new File(sourceVideo);
		if(!file.exists()){
			throw new FFmpegException("Can not open file:" + sourceVideo);
		}
		if(destPic == null || "".equals(destPic)){
			throw new FFmpegException("Dest picture should not be empty!");
		}

		if(duration == null || "".equals(duration)){
			duration = "0.1";
		}
		// E.g. a null duration gives "-t 0.1" after "-ss 00:00:01".
		String[] shellCmd = new String[] { RVFFMPEG, "-i", sourceVideo, "-f", "image2", "-ss", "00:00:01",
				"-t", duration, "-y", destPic };
		
		try{
			ShellExecutor.exec(shellCmd, false);
		} catch (Exception e){
			throw new FFmpegException(e);
		}
	}
	
	/**
	 * Manual run of generateMenuOnMedia on temp.3gp in the working directory, writing menux.3gp
	 * with no icons, centred, H.264, FAAC and CIF; errors are only printed.
	 */
	public static void main(String [] args){
		RvFFmpeg ffmpeg = new RvFFmpeg();
		String t =  "1.\u947f\u6ec3\u5d1f";
		String t2 = "2.\u7039\u8dfa\u6db5";
		String t3 = "3.";
		String t4 = "3.\u9357\u5e9d\u8d1f\u934f\ue100\u5f83";
		
		try {
			// Each menu string is encoded to GBK bytes and those bytes are read back as UTF-8
			// before being passed.
			ffmpeg.generateMenuOnMedia("temp.3gp","menux.3gp", new String[]{ new String(t.getBytes("GBK"),"UTF-8"), new String(t2.getBytes("GBK"),"UTF-8"), new String(t3.getBytes("GBK"),"UTF-8"), new String(t4.getBytes("GBK"),"UTF-8")}, null, "/usr/local/font/simsun.ttf",12,
					new RGB(255, 255, 255),false,HORIZONTAL_ALIGN_CENTER,VERTICAL_ALIGN_MIDDLE, VCODEC_H264, ACODEC_FAAC, CIF);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FFmpegException e){
			e.printStackTrace();
		}
	}
}
