package com.garbedor.hr365.adapter;

/** 数据绑定信息 */
public class ViewHolder {
}
