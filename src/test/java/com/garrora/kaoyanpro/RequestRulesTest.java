/*
 * Checks three rules of the request layer through its static state. KYRequestParams sorts its
 * names by case-sensitive order. GenerateUUID keeps the id and time it first stored, even when the
 * phone's id later changes. Constant.setHttpDomain switches the API host only for a domain with a
 * dot. Each test gets its own sandbox from AppTestRunner, so any static a test changes starts anew
 * in the next test.
 */
package com.garrora.kaoyanpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.daldaza.http.KYRequestParams;
import com.daldaza.util.GenerateUUID;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules that every request rests on: the order of the KY-UKEY values, the device id, and the host switch. */
@RunWith(AppTestRunner.class)
public class RequestRulesTest {
	@Test
	public void paramsSortByCaseSensitiveName() {
		// Arguments alternate name and value. Uppercase sorts before lowercase in plain String
		// order, so B, a, b gives "[B, a, b]".
		KYRequestParams params = new KYRequestParams("b", "2", "a", "1", "B", "3");
		List<String> names = new ArrayList<String>();
		for (BasicNameValuePair pair : params.getSortParamsBasicNameValuePair()) {
			names.add(pair.getName());
		}
		assertEquals("[B, a, b]", names.toString());
	}

	@Test
	public void deviceIdFromThePhoneKeepsItsTime() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Clearing the preferences and the two cached statics makes the first call behave as on a
		// first start.
		app.getSharedPreferences("common_prefs", Context.MODE_PRIVATE).edit().clear().commit();
		ReflectionHelpers.setStaticField(GenerateUUID.class, "_openUdid", null);
		ReflectionHelpers.setStaticField(GenerateUUID.class, "_time", 0L);
		String id = GenerateUUID.getOpenUDID(app);
		assertTrue(GenerateUUID.getTime() > 0);
		// the next start finds the id with its time, and keeps it
		ReflectionHelpers.setStaticField(GenerateUUID.class, "_openUdid", null);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643810");
		assertEquals(id, GenerateUUID.getOpenUDID(app));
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
