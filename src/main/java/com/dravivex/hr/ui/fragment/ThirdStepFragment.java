/*
 * A sign-up step where the user chooses a header image and moves on. The image is taken by camera
 * or gallery through GalleryHelper, either from the button or from a popup over the image. The
 * chosen image comes back as a GetHeaderImage event, whose getUrl value is loaded as a local file
 * with Universal Image Loader. The next button posts a new UserInfo on EventBus. The fragment
 * registers in onStart and unregisters in onDestroy.
 */
package com.dravivex.hr.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.entity.UserInfo;
import com.dravivex.hr.entity.msgevent.GetHeaderImage;
import com.dravivex.hr.util.GalleryHelper;
import com.dravivex.hr.widget.SetPopupImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class ThirdStepFragment extends BaseFragment {

    ImageView headerImage;
    /**
     * 1 selects the camera and 2 the gallery. It is not reassigned in this class, so the button
     * always takes the camera path.
     */
    private int  imageSource = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third_step, container, false);
        view.findViewById(R.id.btn_get_header_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageSource == 1) {
                    GalleryHelper.takeCamera(activity);
                } else if (imageSource == 2) {
                    GalleryHelper.takeGallery(activity);
                }
            }
        });
        headerImage = (ImageView) view.findViewById(R.id.iv_header);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup offers both sources and is centred over the header image.
                SetPopupImage setPopupImage = new SetPopupImage(
                        activity,
                        new SetPopupImage.OnItemClickLinstener() {
                            @Override
                            public void onCamera() {
                                GalleryHelper.takeCamera(activity);
                            }

                            @Override
                            public void onGallery() {
                                GalleryHelper.takeGallery(activity);
                            }
                        }
                );
                setPopupImage.showAtLocation(
                        headerImage,
                        Gravity.CENTER,
                        0,
                        0
                );
            }
        });


        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new, empty UserInfo is posted; none of the image data is attached to it.
                EventBus.getDefault().post(new UserInfo());
            }
        });

        return view;
    }


    public void onEvent(GetHeaderImage entity){
        ImageLoader.getInstance().displayImage("file:///" + entity.getUrl(),headerImage);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps repeated onStart calls from registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
