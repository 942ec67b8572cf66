/*
 * Abstract callback base whose success and failure hooks are all no-ops, so subclasses override
 * only the overloads they need.
 */
package com.garvirel.android.news.service.base;

public abstract class WFUICallBackHandle {

	 public  void onSuccess(Object responseObject, boolean isCache)
	 {
		 
	 }
	 

	 public  void onSuccess(Object responseObject)
	 {
		 
	 }
	 
	 public  void onSuccess()
	 {
		 
	 }
	 
	 public  void onFailure()
	 {
		 
	 }
	 
	 public  void onFailure(Throwable error)
	 {
		 
	 }
	 

	
}
