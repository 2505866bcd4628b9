/*
 * Fills a grid with two tool entries, the social insurance calculator followed by the social
 * insurance contact list, through ToolsAdapter. Each Tool carries a title and a drawable resource.
 * Item clicks reach an empty listener, so tapping a tool does nothing.
 */
package com.garbedor.hr365.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.ToolsAdapter;
import com.garbedor.hr365.entity.Tool;

import java.util.ArrayList;

/**
 * 工具页面
 */
public class ToolsFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        GridView toolsGrid  = (GridView)view.findViewById(R.id.gv_tools);
        Tool tool1 = new Tool();
        tool1.setTitle("社保通讯录");
        tool1.setImgRes(R.drawable.ic_self_pay);
        Tool tool2 = new Tool();
        tool2.setTitle("社保计算器");
        tool2.setImgRes(R.drawable.ic_calculator);
        ArrayList<Tool> tools = new ArrayList<Tool>();
        // List order sets grid order: the calculator comes first although it was built second.
        tools.add(tool2);
        tools.add(tool1);
        final ToolsAdapter adapter = new ToolsAdapter(context);
        toolsGrid.setAdapter(adapter);
        // The adapter is attached to the grid first and then given the list.
        adapter.refresh(tools);
        toolsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        return view;
    }
}
