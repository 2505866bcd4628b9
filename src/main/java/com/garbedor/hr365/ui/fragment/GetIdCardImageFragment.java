/*
 * Captures the front and back photos of an ID card with ActivityCapture and uploads both. It then
 * records their URLs for the current customer and posts SelfServiceData with code 2. Captured
 * paths arrive as GetIdCardFaceImage and GetIdCardBackImage events. The next button checks that
 * both paths exist, asks DataApi for an upload token per file and uploads each file. After each
 * upload, postIdCardUrls submits once both URLs are set. A RefreshEvent with code 8 clears the
 * chosen photos.
 */
package com.garbedor.hr365.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbedor.hr365.BaseFragment;
import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.QiniuToken;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.SelfServiceData;
import com.garbedor.hr365.entity.UploadResult;
import com.garbedor.hr365.entity.msgevent.GetIdCardBackImage;
import com.garbedor.hr365.entity.msgevent.GetIdCardFaceImage;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.SelfServiceStepsActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.DisplayUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.camera.ActivityCapture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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
	
	final void uploadIdCardImages() {
		final File faceFile = new File(faceImagePath);
		final File backFile = new File(backImagePath);
		// Both names go in one comma-separated request, e.g. "a.jpg,b.jpg". Each returned token
		// names its file by its local key.
		String fileNames = faceFile.getName() + "," + backFile.getName();
		
		DataApi.getInstance(context).getUploadToken(fileNames, 0, new ResultCallback() {
			@Override
			public void onSuccess(Result result) {
				if (!result.isResult()) {
					showError(result.getMsg());
					return;
				}
				for (QiniuToken t : JSON.parseArray(result.getData(), QiniuToken.class)) {
					// A token whose local key doesn't equal the face file's name is sent with the
					// back file.
					boolean isFace = t.getLocalKey().equals(faceFile.getName());
					uploadImage(t.getUploadToken(), t.getResourceKey(), isFace ? faceFile : backFile, isFace);
				}
			}
		});
		
		
	}
	
	/**
	 * Runs once per token. The two uploads are independent of each other, so either may finish
	 * first.
	 */
	final void uploadImage(String token, String key, File file, final boolean isFace) {
		try {
			DataApi.getInstance(context).uploadPicture(key, token, file, new ResultCallback() {
				@Override
				public void onSuccess(Result result) {
					if (!result.isResult()) {
						showError(result.getMsg());
						return;
					}
					UploadResult r = JSON.parseObject(result.getData(), UploadResult.class);
					String url = "http://" + r.getHost() + File.separator + r.getResourceKey();
					if (isFace) faceUrl = url; else backUrl = url;
					// Called after every upload; only the call that finds both URLs set goes on to
					// the server.
					postIdCardUrls();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void postIdCardUrls() {
		if (faceUrl.startsWith("http://") && backUrl.startsWith("http://")) {
			// Casts the host activity, so this fragment must sit in a SelfServiceStepsActivity
			// whose serviceData already holds a customer.
			SelfServiceStepsActivity activity = (SelfServiceStepsActivity)getActivity();
			Customer customer = activity.serviceData.getCustomer();
			DataApi.getInstance(context).postCustomerIdCard(customer.getUid(), faceUrl, backUrl, new ResultCallback() {
				@Override
				public void onSuccess(Result result) {
					if (result.isResult()) {
						EventBus.getDefault().post(selfServiceData);
					} else {
						showError(result.getMsg());
					}
				}
			});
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
		
		// Code 2 is set once here; postIdCardUrls posts this object when the server accepts the
		// URLs.
		selfServiceData.setCode(2);
		
		faceImageView = (ImageView) v.findViewById(R.id.iv_face);
		backImageView = (ImageView) v.findViewById(R.id.iv_back);
		faceTipView = v.findViewById(R.id.v_face_tip);
		backTipView = v.findViewById(R.id.v_back_tip);
		
		DisplayUtil displayUtil = new DisplayUtil(context);
		
		int containerWidth = displayUtil.getDisplayWidth();
		containerWidth = displayUtil.getDisplayWidth() - AppUtils.dip2px(context,40);
		// The width is the display minus 40dp, scaled to 85%. For example, 1080px with 40dp as
		// 120px gives 816, and the height is 816*54/85 = 518 after truncation.
		containerWidth = (int) (containerWidth * 0.85);
		// ID card aspect ratio 85:54
		int containerHeight = (int) (containerWidth * 54 / 85.0);
		faceImageView.getLayoutParams().height = containerHeight;
		faceImageView.getLayoutParams().width = containerWidth;
		
		backImageView.getLayoutParams().height = containerHeight;
		backImageView.getLayoutParams().width = containerWidth;
		
		
		View.OnClickListener faceImageGetListner = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// bg_type is 1 for the face button and 2 for the back button.
				startActivity(new Intent(context, ActivityCapture.class).putExtra("bg_type", 1));
			}
		};
		
		View.OnClickListener backImageGetListner = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(context, ActivityCapture.class).putExtra("bg_type", 2));
			}
		};
		
		v.findViewById(R.id.btn_face_get).setOnClickListener(faceImageGetListner);
		v.findViewById(R.id.btn_back_get).setOnClickListener(backImageGetListner);
		
		View nextBtn = v.findViewById(R.id.btn_next);
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty path, as left by a code-8 RefreshEvent, counts as missing and shows
				// that side's tip.
				boolean noFace = faceImagePath == null || faceImagePath.length() == 0;
				boolean noBack = backImagePath == null || backImagePath.length() == 0;
				faceTipView.setVisibility(noFace ? View.VISIBLE : View.GONE);
				backTipView.setVisibility(noBack ? View.VISIBLE : View.GONE);
				if (!noFace && !noBack) {
					uploadIdCardImages();
				}
			}
		});
		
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
		// The raw path, not the URI, is kept, because uploadIdCardImages builds a File from it.
		backImagePath = event.getUrl();
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				backImageView.setImageBitmap(loadedImage);
				// The tip is hidden only once the bitmap has loaded.
				backTipView.setVisibility(View.GONE);
			}
		});
	}
	
	public void onEvent(GetIdCardFaceImage event) {
		imageReady = true;
		String url = "";
		// Same path-to-URI conversion as for the back image.
		if (event.getUrl().startsWith("/")) {
			url = "file://"+event.getUrl();
		} else {
			url = "file:///" + event.getUrl();
		}

		faceImagePath = event.getUrl();
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				faceImageView.setImageBitmap(loadedImage);
				faceTipView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Code 8 resets both paths and both pictures to the defaults, so the user must capture both
	 * sides again.
	 */
	public void onEvent(RefreshEvent event) {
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
		AnalyticsEvents.onPageEnd(context, "fragment_create_order_get_id_card_img");
	}
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsEvents.onPageStart(context, "fragment_create_order_get_id_card_img");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Keeps repeated onStart calls from registering twice, since EventBus throws on a second
		// register.
		if (!EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().register(this);
	    }
	}
	
}
