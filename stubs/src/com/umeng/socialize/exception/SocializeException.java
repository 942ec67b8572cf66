/*
 * Stand-in for the Umeng social SDK (not served by any registry): the error given to
 * UMAuthListener.onError. The stand-in never raises it.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
