package com.calmelio.app.framework.util;

import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class ShellExecutor { 

    private static Logger logger = Logger.getLogger(ShellExecutor.class);
    
    /**
     * Runs the command and discards its output.
     */
    public static void exec(String i_script) throws Exception {
       
        exec(i_script, false);
    }
    
	/**
	 * Runtime.exec(String) splits the command on whitespace, so no single argument can contain
	 * spaces. Use the array form for such paths.
	 */
	public static String exec( final String i_script, boolean isOutput ) throws Exception {                                      
		           
        logger.debug( i_script );
	    Process p = Runtime.getRuntime().exec( i_script );
	    InputStreamReader isr = new InputStreamReader( p.getErrorStream() );
	    StringBuffer strBuff = new StringBuffer( 1024 );
	    int ch;
	    // Standard error is read to its end before standard output is read. With isOutput the
	    // result is stderr followed by stdout, otherwise "". The exit code is not returned.
	    while ( ( ch = isr.read() ) != -1 ) {
	    	if ( isOutput ) {
	    	    strBuff.append( (char)ch );
	    	}				
	    }
	    logger.debug( strBuff.toString() );
	    
	    isr = new InputStreamReader( p.getInputStream() );
	    while ( ( ch = isr.read() ) != -1 ) {
	    	if ( isOutput ) {
	    	    strBuff.append( (char)ch );
	    	}		
	    }
	    logger.debug( strBuff.toString() );
	    
	    p.waitFor();
		if ( isOutput ) {
		    return strBuff.toString();
		}else{
			return "";
		}
	}
	
	/**
	 * Each array element is passed as one argument, spaces included. Reading and return rules
	 * match the string form.
	 */
	public static String exec( String[] i_script, boolean isOutput ) throws Exception {                                      
        
        logger.debug( i_script );
	    Process p = Runtime.getRuntime().exec( i_script );
	    InputStreamReader isr = new InputStreamReader( p.getErrorStream() );
	    StringBuffer strBuff = new StringBuffer( 1024 );
	    int ch;
	    while ( ( ch = isr.read() ) != -1 ) {
	    	if ( isOutput ) {
	    	    strBuff.append( (char)ch );
	    	}				
	    }
	    logger.debug( strBuff.toString() );
	    
	    isr = new InputStreamReader( p.getInputStream() );
	    while ( ( ch = isr.read() ) != -1 ) {
	    	if ( isOutput ) {
	    	    strBuff.append( (char)ch );
	    	}		
	    }
	    logger.debug( strBuff.toString() );
	    
	    p.waitFor();
		if ( isOutput ) {
		    return strBuff.toString();
		}else{
			return "";
		}
	}

}
