/*
 * Halves every colour channel of an image and keeps alpha, so a selected card is drawn darker.
 */
import java.awt.image.RGBImageFilter;

/**
 * 選択したカードを暗く表示するためのフィルタです
 */
class DarkFilter extends RGBImageFilter {

	public DarkFilter(){
		canFilterIndexColorModel = true;
	}

	/**
	 * 透明度はそのままで、色を半分の明るさにします
	 */
	public int filterRGB(int x,int y,int rgb){
		return (rgb & 0xff000000) | ((rgb >> 1) & 0x7f7f7f);
	}
}
