/*
 * Carries the outcome of a background task back to its caller: a success flag, a message, an
 * untyped data payload and a response type naming what the payload holds. Callers cast the payload
 * from getData to the type they expect, as the certification task does with its XML handler.
 */
package com.pelrodor.pelrodor.tasks;

public class AsyncTaskResult {
	
	private Object data;
	private boolean success;
	private String message;
	private AsyncTaskResponseType type;
	
	/**
	 * Sets the type to NONE for results whose payload needs no tag.
	 */
	public AsyncTaskResult(boolean _success, String _message, Object _data){
		this.setSuccess(_success);
		this.setMessage(_message);
		this.setData(_data);
		this.setType(AsyncTaskResponseType.NONE);
	}
	
	public AsyncTaskResult(boolean _success, String _message, Object _data, AsyncTaskResponseType _type){
		this.setSuccess(_success);
		this.setMessage(_message);
		this.setData(_data);
		this.setType(_type);
	}
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean _success) {
		this.success = _success;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String _message) {
		this.message = _message;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object _data) {
		this.data = _data;
	}

	public AsyncTaskResponseType getType() {
		return type;
	}

	public void setType(AsyncTaskResponseType _type) {
		this.type = _type;
	}
	
	public enum AsyncTaskResponseType{
		
		  /**
		   * The raw values do not follow declaration order: SINGLE_SPOT_UP sits between SPOTSUP
		   * and SPOTSGLOBALDOWN yet has 18, so code must use rawValue rather than the ordinal.
		   */
		  NONE(0)
		, COURSES(1)
		, READING_POSITION(2)
		, SUPPORT(3)
		, TEST_RESULT(4)
		, COURSE_PROGRESS(5)
		, TABLES(6)
		, SHOPS(7)
		, DIVESUP(8)
		, BUDDIESUP(9)
		, BUDDIESDOWN(10)
		, BUDDIESSEARCH(11)
		, SPOTSUP(12)
		, SINGLE_SPOT_UP(18)
		, SPOTSGLOBALDOWN(13)
		, SPOTSDOWN(14)
		, SPOTSSEARCH(15)
		, DIVESDOWN(16)
		, LOGBOOKVARS(17)
		;

		
		private int intValue;

		private AsyncTaskResponseType(int value) {
		    intValue = value;
		}

		public int rawValue() {
		    return intValue;
		}
	}
	
}
