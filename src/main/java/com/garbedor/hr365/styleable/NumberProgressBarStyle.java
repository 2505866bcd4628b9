/*
 * Supplies the attrs array that a NumberProgressBar passes when reading its XML attributes, so
 * index i of the result belongs to the i-th id here. obtainStyledAttributes needs the ids in
 * ascending order, so any new attribute goes at the end of both this array and its declaration.
 */
package com.garbedor.hr365.styleable;

import com.garbedor.hr365.R;

/**
 * NumberProgressBar 读取的属性, 按其读取的下标排列(属性在 res/values/attrs.xml 中按同样顺序声明, id 递增)
 */
public class NumberProgressBarStyle {

    public static final int[] NumberProgressBar = {
            R.attr.progress_current,              // 0
            R.attr.progress_max,                  // 1
            R.attr.progress_unreached_color,      // 2
            R.attr.progress_reached_color,        // 3
            R.attr.progress_reached_bar_height,   // 4
            R.attr.progress_unreached_bar_height, // 5
            R.attr.progress_text_size,            // 6
            R.attr.progress_text_color,           // 7
            R.attr.progress_text_offset,          // 8
            R.attr.progress_text_visibility       // 9
    };
}
