/*
 * Standalone entry point that calls RvFFmpeg.generateMenuOnMedia once on temp.3gp in the working
 * directory. It writes menux.3gp with four menu items, the given font at size 12, white text,
 * centred alignment, H.264, FAAC and CIF; both checked exceptions are only printed.
 */
package com.calmelio.app.framework.thirdparty.convert.ffmpeg;

import java.io.UnsupportedEncodingException;

public class RvFFmpegTest {

	
	public static void main(String[] args) {
		RvFFmpeg ffmpeg = new RvFFmpeg();
		String t =  "1.\u947f\u6ec3\u5d1f";
		String t2 = "2.\u7039\u8dfa\u6db5";
		String t3 = "3.\u95bf\u612f\u5f00\u95ab\u6c33\ue186";
		String t4 = "3.\u9357\u5e9d\u8d1f\u934f\ue100\u5f83";
		
		try {
			// Each item is encoded to GBK bytes and decoded as UTF-8 before it reaches the menu.
			ffmpeg.generateMenuOnMedia("temp.3gp","menux.3gp", new String[]{ new String(t.getBytes("GBK"),"UTF-8"), new String(t2.getBytes("GBK"),"UTF-8"), new String(t3.getBytes("GBK"),"UTF-8"), new String(t4.getBytes("GBK"),"UTF-8")}, null, "/usr/local/font/simsun.ttf",12,
					new RGB(255, 255, 255),false,RvFFmpeg.HORIZONTAL_ALIGN_CENTER,RvFFmpeg.VERTICAL_ALIGN_MIDDLE, RvFFmpeg.VCODEC_H264, RvFFmpeg.ACODEC_FAAC, RvFFmpeg.CIF);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FFmpegException e){
			e.printStackTrace();
		}
	}

}
