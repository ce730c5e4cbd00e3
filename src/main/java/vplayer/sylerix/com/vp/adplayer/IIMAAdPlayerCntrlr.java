/*
 * Callback contract through which the IMA ad controller reports ad progress as percentiles 0 to
 * 100, return to content, and errors.
 */
package vplayer.sylerix.com.vp.adplayer;

public interface IIMAAdPlayerCntrlr 
{
	final int IMA_PERCENTILE = 100;
	final int IMA_PERCENTILE_ZERO = 0;
    final int IMA_PERCENTILE_QUARTER = 25;
    final int IMA_PERCENTILE_HALF = 50;
    final int IMA_PERCENTILE_THREE_QUARTERS = 75;

    /**
     * Severity codes passed as errType to adError.
     */
    final int IMA_ERROR = 1;
    final int IMA_WARNING = 2;

	void adReached(int percentile);
	void adResumed();
	void adError(String message, int errType);
}
