package com.garrora.kaoyanpro;

import static org.junit.Assert.assertEquals;

import com.daldaza.http.KYRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules that every request rests on: the order of the KY-UKEY values, and the host switch. */
@RunWith(AppTestRunner.class)
public class RequestRulesTest {
	@Test
	public void paramsSortByCaseSensitiveName() {
		KYRequestParams params = new KYRequestParams("b", "2", "a", "1", "B", "3");
		List<String> names = new ArrayList<String>();
		for (BasicNameValuePair pair : params.getSortParamsBasicNameValuePair()) {
			names.add(pair.getName());
		}
		assertEquals("[B, a, b]", names.toString());
	}

	@Test
	public void hostSwitchIgnoresDomainWithoutDot() {
		String before = Constant.INTERFACE_URL_BASE;
		Constant.setHttpDomain("localhost");
		assertEquals(before, Constant.INTERFACE_URL_BASE);
		Constant.setHttpDomain("studyportal.example");
		assertEquals("http://mapi.studyportal.example", Constant.INTERFACE_URL_BASE);
	}
}
