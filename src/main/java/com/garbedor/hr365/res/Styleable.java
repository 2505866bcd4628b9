package com.garbedor.hr365.res;

import com.garbedor.hr365.R;

/**
 * 自定义控件读取的属性, 按控件读取的下标排列(属性在 res/values/attrs.xml 中按同样顺序声明, id 递增)
 */
public class Styleable {

    /** TitleBar: 0 标题 */
    public static final int[] MyTitlebar = {
            R.attr.title_text
    };

    /** PullScrollView: 0 头部视图, 1 下拉触发距离, 2 下拉最大距离 */
    public static final int[] PullScrollView = {
            R.attr.pull_header,
            R.attr.pull_threshold,
            R.attr.pull_limit
    };
}
