/*
 * Declares a single callback method that receives an integer result code.
 */
package mobile.sylerix.til.com.uilib.interfaces;

public interface OnLoginProcess {
	public void OnResult(int nResultCode);
}
