package com.garbedor.hr365.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.ApiClient;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.SelfServiceData;
import com.garbedor.hr365.entity.msgevent.GetIdCardBackImage;
import com.garbedor.hr365.entity.msgevent.GetIdCardFaceImage;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.SelfServiceStepsActivity;
import com.garbedor.hr365.util.ActivityUtil;
import com.garbedor.hr365.util.Analytics;
import com.garbedor.hr365.util.DisplayUtil;
import com.garbedor.hr365.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import de.greenrobot.event.EventBus;

public class GetIdCardImageFragment extends BaseFragment {
	ImageView faceImageView, backImageView;
	View faceTipView, backTipView;
	String faceImagePath, backImagePath;
	String faceUrl = "";
	String backUrl = "";
	SelfServiceData selfServiceData = new SelfServiceData();
	boolean imageReady = true;
	
	/**
	 * Both image paths must be set, because new File(null) throws NullPointerException. The token
	 * request is keyed by the two file names joined with a comma, for example "a.jpg,b.jpg".
	 */
	final void uploadIdCardImages() {
		File faceFile = new File(faceImagePath);
		File backFile = new File(backImagePath);
		String index = faceFile.getName() + "," + backFile.getName();
		
		ApiClient.getInstance(context).getUploadToken(index, 0, new UploadTokenCallback(this, faceFile, backFile));
		
		
	}
	
	/**
	 * Exceptions thrown while starting the upload are printed and swallowed. In that case no
	 * callback runs and the matching URL keeps its old value.
	 */
	final void uploadImage(String token, String key, File file, boolean isFace) {
		try {
			ApiClient.getInstance(context).uploadPicture(token, key, file, new UploadPictureCallback(this, isFace));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void postIdCardUrls() {
		if (faceUrl.startsWith("http://") && backUrl.startsWith("http://")) {
			SelfServiceStepsActivity activity = (SelfServiceStepsActivity)getActivity();
			Customer customer = activity.serviceData.getCustomer();
			ApiClient.getInstance(context).postCustomerIdCard(customer.getUid(), faceUrl, backUrl, new PostIdCardCallback(this));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_get_id_card_image, container, false);
		
		Logger.log("onCreateView is Called!!!");
		
		// Code 2 tags this step's data.
		selfServiceData.setCode(2);
		
		faceImageView = (ImageView) v.findViewById(R.id.iv_face);
		backImageView = (ImageView) v.findViewById(R.id.iv_back);
		faceTipView = v.findViewById(R.id.v_face_tip);
		backTipView = v.findViewById(R.id.v_back_tip);
		
		DisplayUtil displayUtil = new DisplayUtil(context);
		
		int containerWidth = displayUtil.getDisplayWidth();
		containerWidth = displayUtil.getDisplayWidth() - ActivityUtil.dip2px(context,40);
		// Example: a 1080px-wide display at density 3 loses 120px to the 40dp margin, giving 960.
		// Then 960 × 0.85 = 816, and 816 × 54 / 85 = 518.4, truncated to 518px high.
		containerWidth = (int) (containerWidth * 0.85);
		// ID card aspect ratio 85:54
		int containerHeight = (int) (containerWidth * 54 / 85.0);
		faceImageView.getLayoutParams().height = containerHeight;
		faceImageView.getLayoutParams().width = containerWidth;
		
		backImageView.getLayoutParams().height = containerHeight;
		backImageView.getLayoutParams().width = containerWidth;
		
		
		View.OnClickListener faceImageGetListner = new FaceImageGetClickListener(this);
		
		View.OnClickListener backImageGetListner = new BackImageGetClickListener(this);
		
		v.findViewById(R.id.btn_face_get).setOnClickListener(faceImageGetListner);
		v.findViewById(R.id.btn_back_get).setOnClickListener(backImageGetListner);
		
		View nextBtn = v.findViewById(R.id.btn_next);
		
		nextBtn.setOnClickListener(new IdCardNextClickListener(this));
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().unregister(this);
	    }
	}
	
	public void onEvent(GetIdCardBackImage event) {
		imageReady = true;
		String url = "";
		if (event.getUrl().startsWith("/")) {
			url = "file://"+event.getUrl();
		} else {
			url = "file:///" + event.getUrl();
		}
		Logger.log("back url is :"+url);
		backImagePath = event.getUrl();
		ImageLoader.getInstance().loadImage(url, new BackImageLoadingListener(this));
	}
	
	public void onEvent(GetIdCardFaceImage event) {
		imageReady = true;
		String url = "";
		if (event.getUrl().startsWith("/")) {
			url = "file://"+event.getUrl();
		} else {
			url = "file:///" + event.getUrl();
		}

		faceImagePath = event.getUrl();
		ImageLoader.getInstance().loadImage(url, new FaceImageLoadingListener(this));
	}
	
	public void onEvent(RefreshEvent event) {
		// Only code 8 clears the chosen images. It restores the default drawables and hides both
		// tips.
		if (event.getCode() == 8) {
			backImagePath = "";
			faceImagePath = "";
			faceImageView.setImageResource(R.drawable.ic_idcard_face_def);
			backImageView.setImageResource(R.drawable.ic_idcard_back_def);
			faceTipView.setVisibility(View.GONE);
			backTipView.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(context, "fragment_create_order_get_id_card_img");
	}
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(context, "fragment_create_order_get_id_card_img");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().register(this);
	    }
	}
	
}
