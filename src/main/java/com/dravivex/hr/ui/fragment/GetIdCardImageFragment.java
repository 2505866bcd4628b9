package com.dravivex.hr.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Customer;
import com.dravivex.hr.entity.SelfServiceData;
import com.dravivex.hr.entity.msgevent.GetIdCardBackImage;
import com.dravivex.hr.entity.msgevent.GetIdCardFaceImage;
import com.dravivex.hr.ui.SelfServiceStepsActivity;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import de.greenrobot.event.EventBus;

public class GetIdCardImageFragment extends BaseFragment {

    ImageView faceImage;

    ImageView backImage;
    View faceTip;
    View backTip;

    String faceImagePath;
    String backImagePath;
    /**
     * onCreateView sets code 2 on this instance.
     */
    SelfServiceData selfServiceData = new SelfServiceData();

    /**
     * Both image events must have arrived first, because both paths are opened as Files; the token
     * string joins the two file names with a comma, for example "a.jpg,b.jpg".
     */
    final void uploadImages() {
        File faceFile = new File(faceImagePath);
        File backFile = new File(backImagePath);
        String token = faceFile.getName() + "," + backFile.getName();
        ApiClient.getInstance(activity).getUploadToken(token, 0,
                new UploadTokenCallback(this, faceFile, backFile));
    }

    final void uploadPicture2(String upToken, final String upKey,
                              final File file, final boolean isFaceImage) {
        // An exception thrown while starting the upload is only printed, so no callback reports
        // it.
        try {
            ApiClient.getInstance(activity).uploadPicture(upToken, upKey, file,
                    new UploadPictureCallback(this, isFaceImage));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    final void postIdCard() {
        if (faceImagePath.startsWith("http://")
                && backImagePath.startsWith("http://")) {
            // The host must be a SelfServiceStepsActivity whose selfServiceData already holds a
            // customer.
            Customer customer = ((SelfServiceStepsActivity) getActivity()).selfServiceData.getCustomer();
            ApiClient.getInstance(activity).postCustomerIdCard(
                    customer.getUid(), faceImagePath, backImagePath,
                    new PostIdCardCallback(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_id_card_image,
                container, false);
        selfServiceData.setCode(2);
        faceImage = (ImageView) view.findViewById(R.id.iv_face);
        backImage = (ImageView) view.findViewById(R.id.iv_back);
        faceTip = view.findViewById(R.id.v_face_tip);
        backTip = view.findViewById(R.id.v_back_tip);
        DisplayUtil du = new DisplayUtil(activity);
        du.getDisplayWidth();
        // The width is 85% of the screen width minus 40dp, and the height keeps an 85:54 ratio;
        // for example, a 1080px screen at density 3 gives (1080−120)×0.85 = 816 wide and 816×54/85
        // = 518 high.
        int w = (int) ((du.getDisplayWidth() - AppUtils.dip2px(activity, 40.0F)) * 0.85);
        int h = (int) (w * 54.0 / 85);
        faceImage.getLayoutParams().height = h;
        faceImage.getLayoutParams().width = w;
        backImage.getLayoutParams().height = h;
        backImage.getLayoutParams().width = w;
        FaceGetClickListener faceGet = new FaceGetClickListener(this);
        BackGetClickListener backGet = new BackGetClickListener(this);

        view.findViewById(R.id.btn_face_get).setOnClickListener(faceGet);
        view.findViewById(R.id.btn_back_get).setOnClickListener(backGet);
        view.findViewById(R.id.btn_next).setOnClickListener(
                new IdCardNextClickListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(final GetIdCardBackImage imageBack) {
        // ImageLoader is given a file URI, but the field keeps the bare path so that uploadImages
        // can open it as a File.
        String pic = "file:///" + imageBack.getUrl();
        backImagePath = imageBack.getUrl();
        ImageLoader.getInstance().loadImage(pic,
                new BackImageLoadListener(this, imageBack));
    }

    public void onEvent(final GetIdCardFaceImage imageFace) {
        String pic = "file:///" + imageFace.getUrl();
        // A new face image replaces the earlier path; the back image is handled the same way.
        faceImagePath = imageFace.getUrl();
        ImageLoader.getInstance().loadImage(pic,
                new FaceImageLoadListener(this, imageFace));
    }


    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
