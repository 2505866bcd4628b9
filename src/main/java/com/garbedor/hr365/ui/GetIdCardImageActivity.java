/*
 * Lets the user capture the front and back of an ID card, uploads both photos, then saves their
 * URLs for the customer passed in the intent. The capture buttons open ActivityCapture, and the
 * image paths come back as EventBus events, which store each path and show a preview. The post
 * button starts uploadIdCardImages, which asks for upload tokens for both files in one request and
 * calls uploadImage once per token. Each upload callback records its URL and calls
 * postIdCardImages, which submits only once both URLs exist, so whichever upload finishes second
 * triggers the final post.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.QiniuToken;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.UploadResult;
import com.garbedor.hr365.entity.msgevent.GetIdCardBackImage;
import com.garbedor.hr365.entity.msgevent.GetIdCardFaceImage;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.DeviceInfo;
import com.garbedor.widget.camera.ActivityCapture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * 上传照片Activity
 *
 */
public class GetIdCardImageActivity extends BaseActivity {

	ImageView faceImageView;
	ImageView backImageView;

	/**
	 * Local paths from the capture events, null until that side is captured; the post button
	 * uploads only when both are set.
	 */
	String faceImagePath;
	String backImagePath;

	/**
	 * Set by the upload callbacks and cleared at the start of each upload round, so URLs from an
	 * earlier attempt cannot pass the both-present check in postIdCardImages.
	 */
	String faceImageUrl;
	String backImageUrl;

	View faceTipView;
	View backTipView;

	/**
	 * Read from the "customer" intent extra; its uid says whose ID card images are posted.
	 */
	Customer customer;

	final void uploadIdCardImages() {
		loadingDialog.show();
		faceImageUrl = null;
		backImageUrl = null;
		File faceFile = new File(faceImagePath);
		File backFile = new File(backImagePath);
		// 批量上传,两张照片用逗号隔开
		String fileNames = faceFile.getName() + "," + backFile.getName();
		// The reply data is a JSON array of token entries, and each entry's local key names the
		// file it belongs to.
		DataApi.getInstance(context).getUploadToken(fileNames, 0,
				new ResultCallback() {
					@Override
					public void onSuccess(Result result) {
						if (!result.isResult()) {
							loadingDialog.dismiss();
							showToast(result.getMsg());
							return;
						}
						for (QiniuToken t : JSON.parseArray(result.getData(), QiniuToken.class)) {
							// An entry whose local key equals the face file's name uploads the
							// face file; every other entry uploads the back file.
							boolean isFace = t.getLocalKey().equals(faceFile.getName());
							uploadImage(t.getUploadToken(), t.getResourceKey(), isFace ? faceFile : backFile, isFace);
						}
					}
				});
	}

	final void uploadImage(String token, String key, File file,
			final boolean isUploadFace) {
		try {
			DataApi.getInstance(context).uploadPicture(key, token, file,
					new ResultCallback() {
						@Override
						public void onSuccess(Result result) {
							if (!result.isResult()) {
								loadingDialog.dismiss();
								showToast(result.getMsg());
								return;
							}
							UploadResult r = JSON.parseObject(result.getData(), UploadResult.class);
							if (isUploadFace) {
								faceImageUrl = "http://" + r.getHost() + File.separator + r.getResourceKey();
							} else {
								backImageUrl = "http://" + r.getHost() + File.separator + r.getResourceKey();
							}
							// Called after each upload; only the call that finds both URLs set
							// goes on to post.
							postIdCardImages();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void postIdCardImages() {
		// Does nothing until both URLs exist. Then the loading dialog is dismissed and the server
		// message is shown whatever the outcome, and the screen closes only on success.
		if (faceImageUrl != null
				&& backImageUrl != null) {
			DataApi.getInstance(context).postCustomerIdCard(customer.getUid(),
					faceImageUrl, backImageUrl,
					new ResultCallback() {
						@Override
						public void onSuccess(Result result) {
							loadingDialog.dismiss();
							showToast(result.getMsg());
							if (result.isResult()) {
								finish();
							}
						}
					});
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
		loadingDialog = AppUtils.createLoadingDialog(context, "正在上传..");

		DeviceInfo sh = new DeviceInfo(context);
		sh.getDisplayWidth();
		// 让身份证像素为标准85*54
		int imageWidth = (int) ((sh.getDisplayWidth() - AppUtils.dip2px(context,
				40)) * 0.85);
		int imageHeight = (int) (imageWidth * 54.0 / 85.0);
		faceImageView.getLayoutParams().height = imageHeight;
		faceImageView.getLayoutParams().width = imageWidth;
		backImageView.getLayoutParams().height = imageHeight;
		backImageView.getLayoutParams().width = imageWidth;

		View.OnClickListener faceButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bg_type 1 asks the capture screen for the face side; the back listener passes 2.
				startActivity(new Intent(context, ActivityCapture.class).putExtra("bg_type", 1));
			}
		};
		View.OnClickListener backButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ActivityCapture.class).putExtra("bg_type", 2));
			}
		};

		findViewById(R.id.btn_face_get).setOnClickListener(faceButtonClick);
		findViewById(R.id.btn_back_get).setOnClickListener(backButtonClick);
		findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each missing side shows its tip, and the upload starts only when both paths are
				// set, which uploadIdCardImages needs.
				faceTipView.setVisibility(faceImagePath == null ? View.VISIBLE : View.GONE);
				backTipView.setVisibility(backImagePath == null ? View.VISIBLE : View.GONE);
				if (faceImagePath != null && backImagePath != null) {
					uploadIdCardImages();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when registered, matching the guarded registration in onStart.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public void onEvent(GetIdCardBackImage event) {
		ImageLoader il = ImageLoader.getInstance();
		// The stored path becomes a file URI for the image loader. The path is kept at once, while
		// the preview and hiding the tip wait until the bitmap has loaded.
		String uriString = "file:///" + event.getUrl();
		backImagePath = event.getUrl();
		il.loadImage(uriString, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				backImageView.setImageBitmap(loadedImage);
				backTipView.setVisibility(View.GONE);
			}
		});
	}

	public void onEvent(GetIdCardFaceImage event) {
		ImageLoader il = ImageLoader.getInstance();
		String uriString = "file:///" + event.getUrl();
		faceImagePath = event.getUrl();
		il.loadImage(uriString, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				faceImageView.setImageBitmap(loadedImage);
				faceTipView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsEvents.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsEvents.onResume(this);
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
