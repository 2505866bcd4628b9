/*
 * Lets the user search hospitals by name and keeps a newest-first history of keywords in
 * ConfigStore under "search_hospital_history" as a JSON array string. initView loads that history
 * into a grid. Tapping an entry, pressing the keyboard's search action or tapping btn_search opens
 * HospitalSearchResultListActivity with the keyword in the "search_key" extra. The last two also
 * record the keyword through saveSearchHistory first. tv_clear_list asks for confirmation, then
 * deletes the stored key and empties the grid.
 */
package com.garbedor.hr365.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class HospitalSearchActivity extends BaseRequestActivity {

    GridView gridView;
    EditText searchEditText;
    /**
     * Backs the grid adapter; it is replaced by the reloaded list on each new save and cleared in
     * place on clear.
     */
    List<String> historyList;
    ArrayAdapter adapter;
    TextView historyTitle;
    TextView clearButton;

    /**
     * Re-reads the stored history instead of using historyList. An empty value, the literal "no
     * data" or a string that fails to parse starts a new list. A keyword already present returns
     * early and leaves the order unchanged; otherwise the keyword is inserted at index 0. For
     * example, with ["a","b"] stored, searching "c" saves ["c","a","b"] and searching "a" saves
     * nothing.
     */
    private void saveSearchHistory(String searchKey) {
        // The title and clear button are shown before the duplicate check, so they appear even
        // when nothing new is saved.
        if (!historyTitle.isShown()) {
            historyTitle.setVisibility(View.VISIBLE);
        }
        if (!clearButton.isShown()) {
            clearButton.setVisibility(View.VISIBLE);
        }
        String strFromDB = ConfigStore.getConfig("search_hospital_history").getValue();
        Logger.log("0915..strFromDB=" + strFromDB);
        List<String> list = null;
        try {
            if (!TextUtils.isEmpty(strFromDB) && !"no data".equals(strFromDB)) {
                list = (List<String>) JSON.parse(strFromDB);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            boolean isContains = false;
            for (String key : list) {
                if (searchKey.equals(key)) {
                    isContains = true;
                    break;
                }
            }
            if (isContains)
                return;
        } else {
            list = new ArrayList<String>();
        }

        list.add(0, searchKey);
        historyList = list;
        // The grid is given a new adapter over the updated list before the list is written back as
        // JSON.
        adapter = new ArrayAdapter<String>(context, R.layout.hot_search_key_item, R.id.title, historyList);
        gridView.setAdapter(adapter);
        String strSaveDB = JSON.toJSONString(list);
        Logger.log("0915..strSaveDB=" + strSaveDB);
        ConfigStore.save("search_hospital_history", strSaveDB);
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_search;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void initView() {
        setTitle("定点医院搜索");
        historyTitle = (TextView) $(R.id.tv_list_title);
        clearButton = (TextView) $(R.id.tv_clear_list);
        $(R.id.btn_search);
        historyTitle.setText("历史搜索");
        historyList = new ArrayList<String>();
        // The stored array is parsed straight into strings; an empty or missing array leaves the
        // empty list, and the title and clear button are then hidden.
        String strFromDB = ConfigStore.getConfigValue("search_hospital_history");
        Logger.log("0915..onCreate.strFromDB=" + strFromDB);
        if (!TextUtils.isEmpty(strFromDB)) {
            List<String> list = JSON.parseArray(strFromDB, String.class);
            if (list != null && list.size() > 0) {
                historyList = list;
            }
        }
        if (historyList.size() <= 0) {
            historyTitle.setVisibility(View.INVISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            historyTitle.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        }
        gridView = (GridView) findViewById(R.id.gv_list);
        adapter = new ArrayAdapter<String>(context, R.layout.hot_search_key_item, R.id.title, historyList);
        gridView.setAdapter(adapter);
        // History entries open results directly without being saved again, so their order does not
        // change.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String searchKey = (String) adapter.getItem(position);
                Intent intent = new Intent(context, HospitalSearchResultListActivity.class);
                intent.putExtra("search_key", searchKey);
                startActivity(intent);
            }
        });

        searchEditText = (EditText) findViewById(R.id.et_search_key);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The search action always returns true and consumes the event, even when the field is
        // empty and only a toast appears; other actions return false so they get default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = true;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = searchEditText.getText().toString();
                    if (TextUtils.isEmpty(searchKey)) {
                        showToast("请输入关键词");
                    } else {
                        saveSearchHistory(searchKey);
                        Intent intent = new Intent(context, HospitalSearchResultListActivity.class);
                        intent.putExtra("search_key", searchKey);
                        startActivity(intent);
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        searchEditText.setHint("请输入医院名称");
    }

    @Override
    public void onClick(View v) {
        String searchKey = null;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_search:
                searchKey = searchEditText.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    showToast("请输入医院名称");
                    return;
                }
                saveSearchHistory(searchKey);
                intent = new Intent(context, HospitalSearchResultListActivity.class);
                intent.putExtra("search_key", searchKey);
                startActivity(intent);
                break;
            case R.id.tv_clear_list:
                AppUtils.createConfirmDialog(context, "是否清除历史搜索", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored key is deleted and the same list object cleared. A fresh
                        // adapter then rebinds the now-empty grid, and the title and clear button
                        // are hidden.
                        ConfigStore.delete("search_hospital_history");
                        historyList.clear();
                        adapter = new ArrayAdapter<String>(context, R.layout.hot_search_key_item, R.id.title, historyList);
                        gridView.setAdapter(adapter);
                        historyTitle.setVisibility(View.INVISIBLE);
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }).show();
                break;
            default:
                break;
        }
    }
}
