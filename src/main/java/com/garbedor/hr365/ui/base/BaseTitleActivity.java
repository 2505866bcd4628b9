package com.garbedor.hr365.ui.base;

/**
 * A screen whose layout carries the title bar (R.id.v_title, see getTitleBar()) and that needs
 * none of the request hooks.
 */
public abstract class BaseTitleActivity extends BaseRequestActivity {
}
