package application.brent.com.rentbike.widget;

/**
 * Plain holder with public fields. Nothing here keeps count, percent and label consistent.
 */
public class PieDetailsItem {
	//饼图标签
	public String label;
	//饼图数值
	public int count;
	//饼图比例
	public float percent;
	//饼图颜色
	public int color;

}
