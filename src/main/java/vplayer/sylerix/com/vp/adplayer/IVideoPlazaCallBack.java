/*
 * Callback reporting that the ad at position 0, 1 or 2 has finished.
 */
package vplayer.sylerix.com.vp.adplayer;

public interface IVideoPlazaCallBack
{
    final int AD_POSITION_PREROLE = 0;
    final int AD_POSITION_MIDROLE = 1;
    final int AD_POSITION_POSTROLE = 2;
	public abstract void onAdFinish(int adPosition);
}
