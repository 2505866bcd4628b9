/*
 * Gives fragments that load no initial data empty request callbacks, so subclasses need not
 * implement them.
 */
package com.garbedor.hr365.ui.base;

import com.garbedor.hr365.entity.Result;

public abstract class BaseNoInitDataFragment extends BaseFragment {

    @Override
    public void requestEnd() {

    }

    @Override
    public void request() {

    }

    @Override
    public void requestSuccess(Result result, Class... clazz) {

    }
}
