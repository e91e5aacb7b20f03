/*
 * Checks how TVProduct reads JSON text: a product without an amount gets NaN, upper-case keys fill
 * order and notify_url_json, and text that is not JSON keeps the defaults.
 */
package com.lanveria.pay;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVProductTest {
	@Test
	public void missingAmountIsNaNAndUnreadableProductKeepsDefaults() {
		TVProduct product = new TVProduct("{\"ORDER\":\"o-1\",\"NOTIFY_URL\":\"http://127.0.0.1/n\"}");
		assertTrue(Double.isNaN(product.amount));
		assertEquals("o-1", product.order);
		// The URL is written again under a lower-case key, with its slashes escaped as org.json
		// writes them.
		assertEquals("{\"notify_url\":\"http:\\/\\/127.0.0.1\\/n\"}", product.notify_url_json);

		TVProduct bad = new TVProduct("not json");
		assertEquals(0, bad.amount, 0);
		assertEquals("", bad.order);
		assertEquals("", bad.jsonStr);
	}
}
