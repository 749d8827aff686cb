/*
 * Wraps a paged timetable list in res; toString prints only res, leaving out the inherited status
 * fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class TimeTableListResponse extends InterfaceResponseBase {

	public TimeTableListResponseList res;

	public TimeTableListResponse() {
		super();
	}

	@Override
	public String toString() {
		return "TimeTableListResponse [res=" + res + "]";
	}
	
	
}
