package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.ApiClient;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.msgevent.GetIdCardBackImage;
import com.garbedor.hr365.entity.msgevent.GetIdCardFaceImage;
import com.garbedor.hr365.util.ActivityUtil;
import com.garbedor.hr365.util.Analytics;
import com.garbedor.hr365.util.ScreenHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * 上传照片Activity
 *
 */
public class GetIdCardImageActivity extends BaseActivity {

	ImageView faceImageView;
	ImageView backImageView;

	String faceImagePath;
	String backImagePath;

	View faceTipView;
	View backTipView;

	Customer customer;

	/**
	 * Both faceImagePath and backImagePath must already be set by the image events, because new
	 * File(null) throws. One upload token is requested for both files at once.
	 */
	final void uploadIdCardImages() {
		loadingDialog.show();
		File faceFile = new File(faceImagePath);
		File backFile = new File(backImagePath);
		// 批量上传,两张照片用逗号隔开
		String fileNames = faceFile.getName() + "," + backFile.getName();
		// The callback is given both File objects, so it can upload each one against the returned
		// token.
		ApiClient.getInstance(context).getUploadToken(fileNames, 0,
				new IdCardUploadTokenCallback(this, faceFile, backFile));
	}

	/**
	 * isUploadFace tells the callback which of the two images this upload belongs to. An exception
	 * from uploadPicture is only printed, so the callback is never reached for that file.
	 */
	final void uploadImage(String token, String key, File file,
			final boolean isUploadFace) {
		try {
			ApiClient.getInstance(context).uploadPicture(token, key, file,
					new IdCardUploadPictureCallback(this, isUploadFace));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void postIdCardImages() {
		if (faceImagePath.startsWith("http://")
				&& backImagePath.startsWith("http://")) {
			ApiClient.getInstance(context).postCustomerIdCard(customer.getUid(),
					faceImagePath, backImagePath,
					new IdCardPostCallback(this));
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_get_id_card_image);
		getTitleBar().setTitle("修改身份证照片");
		faceImageView = (ImageView) findViewById(R.id.iv_face);
		backImageView = (ImageView) findViewById(R.id.iv_back);
		faceTipView = findViewById(R.id.v_face_tip);
		backTipView = findViewById(R.id.v_back_tip);
		customer = (Customer) getIntent().getSerializableExtra("customer");
		loadingDialog = ActivityUtil.createLoadingDialog(context, "正在上传..");

		ScreenHelper sh = new ScreenHelper(context);
		sh.getDisplayWidth();
		// 让身份证像素为标准85*54
		int imageWidth = (int) ((sh.getDisplayWidth() - ActivityUtil.dip2px(context,
				40)) * 0.85);
		int imageHeight = (int) (imageWidth * 54.0 / 85.0);
		faceImageView.getLayoutParams().height = imageHeight;
		faceImageView.getLayoutParams().width = imageWidth;
		backImageView.getLayoutParams().height = imageHeight;
		backImageView.getLayoutParams().width = imageWidth;

		View.OnClickListener faceButtonClick = new IdCardFaceGetClickListener(this);
		View.OnClickListener backButtonClick = new IdCardBackGetClickListener(this);

		findViewById(R.id.btn_face_get).setOnClickListener(faceButtonClick);
		findViewById(R.id.btn_back_get).setOnClickListener(backButtonClick);
		findViewById(R.id.btn_post).setOnClickListener(new IdCardPostClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The activity registers in onStart but unregisters only here, so events still arrive
		// while it is stopped. Both places check isRegistered, because onStart runs again after a
		// restart.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public void onEvent(GetIdCardBackImage event) {
		ImageLoader il = ImageLoader.getInstance();
		String uriString = "file:///" + event.getUrl();
		backImagePath = event.getUrl();
		il.loadImage(uriString, new IdCardBackImageLoadListener(this,event));
	}

	public void onEvent(GetIdCardFaceImage event) {
		ImageLoader il = ImageLoader.getInstance();
		String uriString = "file:///" + event.getUrl();
		faceImagePath = event.getUrl();
		il.loadImage(uriString, new IdCardFaceImageLoadListener(this,event));
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}


	@Override
	public void onStart() {
		super.onStart();
		// 注册event
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
}
