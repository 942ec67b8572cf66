/*
 * Checked exception with no members beyond its serialization version.
 */
package com.garvirel.android.news.Exception;

public class WFUserTokenException extends Exception {

    private static final long serialVersionUID = 1L;
    
}
