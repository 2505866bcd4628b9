/*
 * Final step of the flow. Its post button shows a "submitting" loading dialog and, after 3000 ms
 * on the main thread, opens FirstActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the host
 * activity. No request is sent in this class. onDestroyView removes the pending runnable and
 * dismisses the dialog, so nothing fires after the view is gone.
 */
package com.dravivex.hr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.ui.FirstActivity;
import com.dravivex.hr.util.AppUtils;

public class SeventhStepFragment extends BaseFragment {


    /**
     * Used only for postDelayed; handleMessage adds nothing to the default behaviour.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the dialog exists before the button can be tapped and when
        // onDestroyView dismisses it.
        loadingDialog = AppUtils.createLoadingDialog(activity, "提交中...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seventh_step,container,false);
        view.findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, FirstActivity.class);
                        // CLEAR_TOP removes the activities above an existing FirstActivity in the
                        // task, and the host is finished as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        loadingDialog.dismiss();
                        activity.finish();
                    }
                },3000);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // The null token removes every pending callback and message. This stops the delayed
        // navigation if the view is destroyed within the 3000 ms.
        handler.removeCallbacksAndMessages(null);
        loadingDialog.dismiss();
        super.onDestroyView();
    }
}
