/*
 * One page of the guide shown after an update. The page index from getInstance chooses the image
 * and decides how the buttons act. On pages 0 and 1, next asks UpdateGuideActivity to advance and
 * skip ends the guide. On page 2, next or a tap on the image ends it. Ending the guide starts
 * MainActivity with any "action" and "push_msg" extras the host activity received, then finishes
 * the host.
 */
package com.garbedor.hr365.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Action;
import com.garbedor.hr365.ui.UpdateGuideActivity;
import com.garbedor.hr365.ui.base.BaseNoInitDataFragment;
import com.garbedor.push.PushMessage;

public class UpdateGuideFragment extends BaseNoInitDataFragment {

    /**
     * Only getInstance sets this. A fragment built any other way keeps the default 0, the first
     * page.
     */
    private int guidePage;
    private ImageView guideImage;

    public static UpdateGuideFragment getInstance(int guidePage) {
        UpdateGuideFragment updateGuideFragment = new UpdateGuideFragment();
        updateGuideFragment.guidePage = guidePage;
        return updateGuideFragment;
    }

    @Override
    protected String getPageName() {
        return "fragment_update_guide";
    }

    @Override
    public int getViewRes() {
        return R.layout.fragment_update_guide;
    }

    @Override
    protected void initView(View view) {
        guideImage = (ImageView) $(R.id.iv);
        $(R.id.btn_next);
        $(R.id.btn_jump);
        // Any value other than 0, 1 or 2 leaves the image unset.
        if (guidePage == 0) {
            guideImage.setImageResource(R.drawable.update_guide1);
        } else if (guidePage == 1) {
            guideImage.setImageResource(R.drawable.update_guide2);
        } else if (guidePage == 2) {
            guideImage.setImageResource(R.drawable.update_guide3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jump:
                // Skip works only on pages 0 and 1 and does nothing on the last page.
                if (guidePage == 0 || guidePage == 1) {
                    jumpToMain();
                    getActivity().finish();// 跳过新特性结束
                }
                break;
            // A tap on the image ends the guide only on page 2.
            case R.id.iv://最后一帧
                if (guidePage == 2) {
                    jumpToMain();
                    getActivity().finish();// 跳过新特性结束
                }
                break;
            case R.id.btn_next:// 下一步
                if (guidePage == 2) {
                    jumpToMain();
                    getActivity().finish();// 跳过新特性结束
                } else {
                    ((UpdateGuideActivity) getActivity()).goNext();
                }
                break;
        }
    }

    private void jumpToMain() {
        Intent intent = new Intent(context, MainActivity.class);
        // Each extra is forwarded only when the host intent has it and it reads back as non-null,
        // so a deep-link action or push message survives the guide.
        if (getActivity().getIntent().hasExtra("action")) { // 传递待转跳内容
            Action action = (Action) (getSerializableExtra("action"));
            if (action != null) {
                intent.putExtra("action", action);
            }
        }
        if (getActivity().getIntent().hasExtra("push_msg")) {
            PushMessage pushMsg = (PushMessage) (getSerializableExtra("push_msg"));
            if (pushMsg != null) {
                intent.putExtra("push_msg", pushMsg);
            }
        }
        // onClick finishes the host activity right after this start call.
        startActivity(intent);// 跳转首页
    }
}
