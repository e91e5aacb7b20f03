package com.lanveria.login;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVLoginResultTest {
	@Test
	public void objectIsNestedOtherTextKeptAsString() {
		assertEquals("{\"status\":0,\"params\":{\"uid\":\"u1\"}}", new TVLoginResult(TVLoginResult.LOGINSUCCESS, "{\"uid\":\"u1\"}").toString());
		assertEquals("{\"status\":1,\"params\":\"[1]\"}", new TVLoginResult(TVLoginResult.LOGINFAILED, "[1]").toString());
		assertEquals("{\"status\":1,\"params\":\"\"}", new TVLoginResult(TVLoginResult.LOGINFAILED, "").toString());
	}
}
