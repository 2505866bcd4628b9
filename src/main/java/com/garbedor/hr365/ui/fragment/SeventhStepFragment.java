/*
 * Shows the final step. Its post button opens a loading dialog, and 1.3 seconds later the handler
 * posts GoOrderList on EventBus. The handler dismisses the dialog and shows a retry toast only for
 * messages other than 1, which this fragment never sends itself.
 */
package com.garbedor.hr365.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.msgevent.GoOrderList;
import com.garbedor.hr365.api.AppUtils;

import de.greenrobot.event.EventBus;

/** 第七步 */
public class SeventhStepFragment extends BaseFragment {

    /**
     * Handles messages on the main thread, because the Handler is created with the looper of the
     * thread that builds the fragment.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                EventBus.getDefault().post(GoOrderList.getInstance());
            }else{
                loadingDialog.dismiss();
                showToast("提交失败\n请重试");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created once per fragment, before the view exists, so the button handler
        // can show it.
        loadingDialog = AppUtils.createLoadingDialog(context,"提交中...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seventh_step,container,false);
        view.findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                handler.sendEmptyMessageDelayed(1,1300);
            }
        });
        return view;
    }
}
