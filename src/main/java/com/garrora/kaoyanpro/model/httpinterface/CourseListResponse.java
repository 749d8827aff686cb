/*
 * Wraps a paged course list in res; toString prints only res, leaving out the inherited status
 * fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class CourseListResponse extends InterfaceResponseBase {

	public CourseListResponseList res;

	public CourseListResponse() {
		super();
	}

	@Override
	public String toString() {
		return "CourseListResponse [res=" + res + "]";
	}
	
	
	}
