/*
 * Third step of the flow. The pick button opens the system image picker with request code 100. A
 * GetHeaderImage event loads the given file path into the header view with ImageLoader. Each tap
 * on the header rotates it by 90 degrees, and the next button posts GoNextStepMsgEvent on
 * EventBus. The EventBus registration runs from onStart to onDestroy, so events can arrive while
 * the view is hidden.
 */
package com.garbedor.hr365.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.msgevent.GetHeaderImage;
import com.garbedor.hr365.entity.msgevent.GoNextStepMsgEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 第三步
 */
public class ThirdStepFragment extends BaseFragment{

    private int imageSource=1;
    ImageView headerImageView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_third_step, container, false);
        view.findViewById(R.id.btn_get_header_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the image as coming from the gallery before the picker opens.
                imageSource = 2;
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 100);
            }
        });
        headerImageView=(ImageView)view.findViewById(R.id.iv_header);
        headerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds to the current rotation, so four taps bring the image back upright.
                v.setRotation(v.getRotation()+90);
            }
        });
        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(GoNextStepMsgEvent.getInstance());
            }
        });
        return view;
    }

    /** 头像调入完成 */
    public void onEvent(GetHeaderImage getHeaderImage){
        // Prefixes the path with a file URI scheme so ImageLoader reads it from local storage.
        ImageLoader.getInstance().displayImage("file:///"+getHeaderImage.getUrl(),headerImageView);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
