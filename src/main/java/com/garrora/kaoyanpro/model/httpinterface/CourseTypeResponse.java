/*
 * Wraps a paged course type list in res; toString prints only res, not the inherited status
 * fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class CourseTypeResponse extends InterfaceResponseBase {

	public CourseTypeResponseList res;

	public CourseTypeResponse() {
		super();
	}

	@Override
	public String toString() {
		return "CourseTypeResponse [res=" + res + "]";
	}
	
	
	
}
