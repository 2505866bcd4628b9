/*
 * Search entry screen that fills a grid with hot search keywords from the server. A keyword typed
 * and sent with the keyboard search action or the search button opens SearchResultListActivity
 * with that keyword under the search_key extra, and so does a tapped grid keyword. Empty typed
 * input only shows a prompt.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.HotSearchKeyAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.SearchKey;
import com.garbedor.hr365.ui.base.BaseListActivity;

public class ArticleSearchActivity extends BaseListActivity {
    EditText searchKeyEdit;

    @Override
    protected void loadData() {
        // Passes the result to the base class's requestSuccess, with SearchKey as the item type.
        DataApi.getInstance(context).getArticleSearchKey(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                requestSuccess(result, SearchKey.class);
            }
        });
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new HotSearchKeyAdapter(context);
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        setTitle("资讯搜索");
        GridView gridView = $(R.id.gv_list);
        gridView.setOnItemClickListener(this);
        adapter = createAdapter();
        gridView.setAdapter(adapter);
        searchKeyEdit = $(R.id.et_search_key);
        searchKeyEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed, even when the input is empty. Other editor
                // actions return false and keep their default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = searchKeyEdit.getText().toString();
                    if (TextUtils.isEmpty(searchKey)) {
                        showToast("请输入关键词");
                    } else {
                        Intent intent = new Intent(context, SearchResultListActivity.class);
                        intent.putExtra("search_key", searchKey);
                        startActivity(intent);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        $(R.id.btn_search);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Same empty check and launch as the keyboard search path.
                String searchKey = searchKeyEdit.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    showToast("请输入关键词");
                } else {
                    Intent intent = new Intent(context, SearchResultListActivity.class);
                    intent.putExtra("search_key", searchKey);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped hot key searches by its title directly and ignores the text field.
        SearchKey searchKey = (SearchKey) adapter.getItem(position);
        Intent intent = new Intent(context, SearchResultListActivity.class);
        intent.putExtra("search_key", searchKey.getTitle());
        startActivity(intent);
    }
}
