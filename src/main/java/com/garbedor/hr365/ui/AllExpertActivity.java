/*
 * Lists every expert returned by the server in a list without dividers. Tapping an expert opens
 * the question screen with that expert's id, and a CloseActivity event finishes this screen.
 */
package com.garbedor.hr365.ui;

import android.view.View;
import android.widget.AdapterView;

import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.adapter.AskedExpertAdapter;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Expert;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.ui.base.BaseListActivity;

import java.util.List;

public class AllExpertActivity extends BaseListActivity {

    @Override
    public void initView() {
        super.initView();
        setTitle("专家");
        listView.setNoDivider();
    }

    @Override
    protected void loadData() {
        // The fetched experts replace the adapter contents only when checkResult accepts the
        // result.
        api.getAllExpert(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result, true)) {
                    List<Expert> experts = JsonUtils.parseArray(result.getData(), Expert.class);
                    adapter.refresh(experts);
                }
            }
        });
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new AskedExpertAdapter(context);
    }

    public void onEvent(CloseActivity closeActivity) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's expert id is passed under the "id" extra to AskQuestionActivity.
        Expert expert = (Expert) adapter.getItem(position);
        start(context, AskQuestionActivity.class, "id", expert.getId());
    }
}
