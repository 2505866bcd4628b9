/*
 * Shows two tool tiles in a grid and opens AddBookActivity or CalculatorActivity when one is
 * tapped. The choice is made by comparing each tile's title with the same string literals used to
 * build the tiles, so those strings must stay identical in both places. The calculator tile is
 * added first and therefore comes first in the grid.
 */
package com.dravivex.hr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.adapter.ToolAdapter;
import com.dravivex.hr.entity.Tool;
import com.dravivex.hr.ui.AddBookActivity;
import com.dravivex.hr.ui.CalculatorActivity;

import java.util.ArrayList;

public class ToolsFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools,container,false);
        GridView gridView = (GridView)view.findViewById(R.id.gv_tools);
        Tool tool1 = new Tool();
        tool1.setTitle("社保通讯录");
        tool1.setImgRes(R.drawable.ic_self_pay);
        Tool tool2 = new Tool();
        tool2.setTitle("社保计算器");
        tool2.setImgRes(R.drawable.ic_calculator);
        ArrayList<Tool> tools = new ArrayList<>();
        // List order sets grid order: the calculator first, then the address book.
        tools.add(tool2);
        tools.add(tool1);
        ToolAdapter toolAdapter = new ToolAdapter(activity);
        gridView.setAdapter(toolAdapter);
        toolAdapter.refresh(tools);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tile is read back from the adapter at the tapped position. A tile whose
                // title matches neither literal does nothing.
                Tool selectTool = (Tool)parent.getAdapter().getItem(position);
                if (selectTool != null){
                    if ("社保通讯录".equals(selectTool.getTitle())){
                        startActivity(new Intent(activity, AddBookActivity.class));
                    }else if ("社保计算器".equals(selectTool.getTitle())){
                        startActivity(new Intent(activity, CalculatorActivity.class));
                    }
                }
            }
        });
        return view;
    }
}
