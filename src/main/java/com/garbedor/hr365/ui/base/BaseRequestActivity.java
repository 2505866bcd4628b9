/*
 * Base activity that gives empty request, requestEnd and requestSuccess hooks, so subclasses
 * override only the ones they need.
 */
package com.garbedor.hr365.ui.base;

import com.garbedor.hr365.entity.Result;

public abstract class BaseRequestActivity extends BaseActivity {

    @Override
    public void request() {

    }

    @Override
    public void requestEnd() {

    }

    @Override
    public void requestSuccess(Result result, Class... parseClass) {

    }
}
