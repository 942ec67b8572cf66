/*
 * Detects repeated taps by comparing the current time with one shared last-click time, which both
 * checks read and update.
 */
package com.garvirel.android.news.tool;

public class ClickTimeUtils {
    private static long lastClickTime;
    public static boolean isFastDoubleClick() {
    	
    	long time = System.currentTimeMillis(); 
    	long timeD = time - lastClickTime;  
    	// A tap within 500 ms counts as a double click and does not update the stored time, so
    	// taps at 0, 400 and 800 ms give false, true, false.
    	if ( 0 < timeD && timeD < 500 ) {   
    	    return true;   
    	}   
    	lastClickTime = time;   
    	return false;   
    }

    public static boolean isFastClickExit() {

        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 3000) {
        	return true;
        }
        lastClickTime = time;
        return false;
    }

}
