/*
 * Contract for starting a payment from a product string and reporting its outcome.
 */
package com.lanveria.pay;

public interface TVPayInterface {
	public void doPay(String tvProduct);
	public void onPayResult(int status, String result);
}
