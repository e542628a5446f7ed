package page.indicator;

import android.view.View;

import indicatorstyle.IndicatorStyle;
import listener.ViewPagerListener;

/**
 * 轮播图小圆点的接口类
 */
public interface PageIndicator extends ViewPagerListener {

    /**
     * 设置轮播大小和当前选中位置
     *  @param count    轮播item数目
     * @param currentItem 当前选中item
     */
    void setSize(int count, int currentItem);

    /**
     * 获取自定义指示器的配置参数
     */
    IndicatorStyle getIndicatorConfig();

    /**
     * 获取指示器所代表的view
     */
    View getIndicatorView();

}
