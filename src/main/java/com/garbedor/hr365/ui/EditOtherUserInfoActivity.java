/*
 * Screen for creating or editing a customer record. It fills a form from an intent extra or from a
 * server fetch, validates the input, may verify the phone number with an SMS code, uploads two
 * ID-card photos and then sends a create or modify request. Control runs submit, then
 * verifySmsCode (only when the verify row is shown), then uploadIdImages, uploadImage for each
 * photo and finally saveCustomer, and each step continues inside the previous step's callback. The
 * chosen city and the photos arrive through the onEvent handlers, which set city, facePath and
 * backPath for submit and saveCustomer to read later. createMode is decided once in initView and
 * tells saveCustomer whether to create or to modify.
 */
package com.garbedor.hr365.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.QiniuToken;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.UploadResult;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.entity.msgevent.GetIdCardBackImage;
import com.garbedor.hr365.entity.msgevent.GetIdCardFaceImage;
import com.garbedor.hr365.entity.msgevent.NotPrimaryCustomerChangeEvent;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.hr365.util.IdCardVerifier;
import com.garbedor.hr365.util.ImageUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.camera.ActivityCapture;
import com.garbedor.widget.camera.util.BitmapFileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * The layout comes from the ContentLayout annotation, and initView looks up the views by id.
 */
@ContentLayout(R.layout.activity_edit_other_userinfo)
public class EditOtherUserInfoActivity extends BaseRequestActivity {
	TextView cityTitleView;
	View selectTagView;
	EditText usernameEdit, phoneEdit, idCardEdit, verCodeEdit, qqEdit, emailEdit;
	RadioButton cityRadio;
	TextView getCodeButton, verifyButton;
	View verifyLayout;
	boolean verified = false;
	IdCardVerifier idCardVerifier;
	/**
	 * Seconds left before another SMS code may be requested. The handler decrements it once per
	 * message and resets it to 60 when it reaches zero.
	 */
	int countdown = 60;

	City city;
	/**
	 * Local file paths of the two ID-card photos, set by the onEvent handlers. submit accepts the
	 * form only when both are set or both are empty.
	 */
	String facePath, backPath;
	ImageView faceImageView, backImageView;
	TextView noVoiceCodeButton;
	Customer customer;
	/**
	 * Remote URLs of the uploaded photos. uploadImage fills them, and saveCustomer is triggered
	 * only once both are non-empty; when no photos were taken they are sent as empty strings.
	 */
	String faceUrl = "";
	String backUrl = "";
	/**
	 * True only when initView found neither a customer extra nor an id extra. saveCustomer then
	 * creates a record instead of modifying one.
	 */
	boolean createMode;

	/**
	 * 处理handler类，处理60秒中的ui更新
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Each message decrements countdown, and while it is above zero a new message is
			// queued one second later. After a successful SMS request the label therefore reads
			// 60s, 59s and so on, and at zero the button and phone field are re-enabled and the
			// voice-code link appears.
			countdown--;
			if (countdown == 0) {
				countdown = 60;
				getCodeButton.setEnabled(true);
				phoneEdit.setEnabled(true);
				getCodeButton.setTextColor(getResources().getColor(R.color.main_color));
				getCodeButton.setText("重新获取");
				noVoiceCodeButton.setVisibility(View.VISIBLE);
			} else {
				getCodeButton.setText(countdown + "s后重新获取");
				handler.sendEmptyMessageDelayed(0, 1000);
			}
			return true;
		}
	});

	/**
	 * Opens the form with a fixed city. initView shows the city's name and makes the city row
	 * unclickable.
	 */
	public static void start(Context context, City city) {
		Intent intent = new Intent(context, EditOtherUserInfoActivity.class);
		intent.putExtra("city", city);
		context.startActivity(intent);
	}

	/**
	 * Opens the form prefilled from the given customer. initView then refreshes that customer from
	 * the server by uid.
	 */
	public static void start(Context context, Customer customer) {
		Intent intent = new Intent(context, EditOtherUserInfoActivity.class);
		intent.putExtra("customer", customer);
		context.startActivity(intent);
	}

	/**
	 * Opens the form for a customer known only by id. The fields stay empty until loadCustomer's
	 * response arrives.
	 */
	public static void start(Context context, String customerId) {
		Intent intent = new Intent(context, EditOtherUserInfoActivity.class);
		intent.putExtra("id", customerId);
		context.startActivity(intent);
	}

	@Override
	public void init() {
		super.init();
		// Created here so that submit can check the ID number.
		idCardVerifier = new IdCardVerifier();

	}

	@Override
	protected void initView() {
		// Shared saving dialog that saveCustomer shows before its request and dismisses in the
		// response callback.
		progressDialog = AppUtils.createLoadingDialog(context, "保存中..");
		customer = (Customer) getSerializableExtra("customer");
		City city = (City) getSerializableExtra("city");
		selectTagView = $T(R.id.v_select_tag);
		cityTitleView = $T(R.id.tv_city_title);
		View llCitySelect = $(R.id.ll_city_select);
		// A passed city is fixed, so the selector is made unclickable and its marker hidden.
		// Otherwise the location city becomes the default, but only when no customer extra was
		// passed, so an edited customer's city label is not overwritten.
		if (objectNotNull(city)) {
			this.city = city;
			cityTitleView.setText(this.city.getName());
			llCitySelect.setClickable(false);
			selectTagView.setVisibility(View.INVISIBLE);
		} else {
			llCitySelect.setClickable(true);
			selectTagView.setVisibility(View.VISIBLE);
			// 默认地址
			if (objectNotNull(getLocationCity()) && objectIsNull(customer)) {
				this.city = getLocationCity();
				cityTitleView.setText(this.city.getName());
			}
		}
		$(R.id.btn_add_customer);
		usernameEdit = $(R.id.et_username);
		phoneEdit = $(R.id.et_phone_number);
		idCardEdit = $(R.id.et_id_card);
		verCodeEdit = $(R.id.et_ver_code);
		qqEdit = $(R.id.et_qq);
		emailEdit = $(R.id.et_email);
		verifyLayout = $(R.id.v_verify);
		faceImageView = $(R.id.iv_face);
		backImageView = $(R.id.iv_back);
		cityRadio = $(R.id.rb_city);
		final RadioButton countryRadio = $(R.id.rb_country);
		// Swaps the text colours so the checked option is white and the other one uses the main
		// colour.
		cityRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cityRadio.setTextColor(getResources().getColor(R.color.white));
					countryRadio.setTextColor(getResources().getColor(R.color.main_color));
				} else {
					cityRadio.setTextColor(getResources().getColor(R.color.main_color));
					countryRadio.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
		getCodeButton = $(R.id.btn_get_verify_code);
		verifyButton = $(R.id.btn_verify_code);
		noVoiceCodeButton = $(R.id.btn_no_get_ver_code);
		// The voice-code link stays hidden until the first SMS countdown ends.
		noVoiceCodeButton.setVisibility(View.GONE);
		noVoiceCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString();
				if (!TextUtils.isEmpty(phone)) {
					if (phone.equals(ConfigStore.getConfigValue("account_id"))) {
						verifyLayout.setVisibility(View.GONE);
						getCodeButton.setVisibility(View.GONE);
					} else {
						verifyLayout.setVisibility(View.VISIBLE);
						getCodeButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// A customer extra is shown at once and then refreshed, an id extra is only fetched, and
		// with neither extra the form starts in create mode.
		if (customer != null) {
			setTitle("修改参保人");
			String cid = customer.getUid();
			fillForm(customer);
			loadCustomer(cid);
		} else {
			String cid = getIntent().getStringExtra("id");
			if (strNotEmpty(cid)) {
				setTitle("修改参保人");
				loadCustomer(cid);
			} else {
				createMode = true;
				setTitle("新建参保人");
			}
		}
	}

	@Override
	public void onClick(View view) {
		// A city chosen after the city row is tapped is applied by onEvent(GetCity). The two photo
		// views open the capture screen with bg_type 1 for the face side and 2 for the back, and
		// the matching onEvent handlers take in the resulting images.
		switch (view.getId()) {

			case R.id.ll_city_select:
				startActivity(TwoCityActivity.class);
				AppUtils.hideKb(context);
				break;
			case R.id.iv_face:
				Intent intent = new Intent(context, ActivityCapture.class);
				intent.putExtra("bg_type", 1);
				startActivity(intent);
				break;
			case R.id.iv_back:
				intent = new Intent(context, ActivityCapture.class);
				intent.putExtra("bg_type", 2);
				startActivity(intent);
				break;
			// The add button and the verify button both run the same submit checks.
			case R.id.btn_add_customer:
				submit();
				break;
			case R.id.btn_get_verify_code:
				sendSmsCode();
				break;
			case R.id.btn_verify_code:
				submit();
				break;
			case R.id.btn_no_get_ver_code:
				AppUtils.createConfirmDialog(context, "您可以尝试语音验证码，点击确定我们将给您电话告知验证码", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendVoiceCode();
						dialog.dismiss();
					}
				}).show();
				break;
		}
	}

	private void setCity(City city) {
		this.city = city;
		cityTitleView.setText(city.getName());
	}

	/**
	 * Copies the customer into the form, moving each cursor to the end of its prefilled text. The
	 * city radio is checked only for rprType 1 and is otherwise left as it is.
	 */
	private void fillForm(Customer customer) {
		cityTitleView.setText(customer.getRprCity());
		if (customer.getRprType() == 1) {
			cityRadio.setChecked(true);
		}
		usernameEdit.setText(customer.getName());
		usernameEdit.setSelection(customer.getName().length());
		idCardEdit.setText(customer.getIdCard());
		idCardEdit.setSelection(customer.getIdCard().length());
		phoneEdit.setText(customer.getPhoneNumber());
		phoneEdit.setSelection(customer.getPhoneNumber().length());
		emailEdit.setText(customer.getEmail());
		qqEdit.setText(customer.getQq());
	}

	/**
	 * Fetches the customer by id and, on success, replaces the customer field and refills the
	 * form, so saveCustomer modifies using this server copy's uid.
	 */
	private void loadCustomer(String cid) {
		if (strNotEmpty(cid)) {
			DataApi.getInstance(context).getCustomerInfo(cid, new ResultCallback() {
				@Override
				public void onSuccess(Result result) {
					if (result.isResult()) {
						customer = JSON.parseObject(result.getData(), Customer.class);
						fillForm(customer);
					} else {
						showToast(result.getErrorMsg());
					}
				}
			});
		}
	}

	/**
	 * Resets both photo paths and placeholder images, so a later submit treats the photos as not
	 * taken.
	 */
	private void clearIdImages() {
		backPath = "";
		facePath = "";
		faceImageView.setImageResource(R.drawable.ic_idcard_face_def);
		backImageView.setImageResource(R.drawable.ic_idcard_back_def);
	}

	/**
	 * 从获取验证码到显示需要60秒的计时
	 */
	private void sendSmsCode() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号码");
		} else if (!AppUtils.checkMobile(phone)) {
			showToast("请输入正确的手机号码");
		} else {
			verCodeEdit.requestFocus();
			// The button is disabled before the request so repeated taps cannot start a second
			// one. A failed response re-enables it, while success locks the phone field and starts
			// the countdown. The value 3 is passed to smsObtain as given.
			getCodeButton.setEnabled(false);
			final Dialog loadingDialog = AppUtils.createLoadingDialog(context, "获取中..");
			loadingDialog.show();
			DataApi.getInstance(context).smsObtain(3, phone, new ResultCallback() {
				@Override
				public void onSuccess(Result result) {
					loadingDialog.dismiss();
					if (result.isResult()) {
						getCodeButton.setText(countdown + "s后重新获取");
						getCodeButton.setEnabled(false);
						phoneEdit.setEnabled(false);
						getCodeButton.setTextColor(getResources().getColor(R.color.gray_white));
						handler.sendEmptyMessageDelayed(0, 1000);
					} else {
						showToast(result.getMsg());
						getCodeButton.setEnabled(true);
					}
				}
			});
		}
	}

	private void sendVoiceCode() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号码");
		} else if (!AppUtils.checkMobile(phone)) {
			showToast("请输入正确的手机号码");
		} else {
			verCodeEdit.requestFocus();
			// Same checks as sendSmsCode, but with no countdown and no button lock; only failures
			// are shown.
			DataApi.getInstance(context).smsObtainByVoice(3, phone, new ResultCallback() {
				@Override
				public void onSuccess(Result result) {
					if (!result.isResult()) showToast(result.getErrorMsg());
				}
			});
		}
	}

	/**
	 * 校验验证码，通过后上传证件照并保存
	 */
	private void verifySmsCode() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号码");
		} else {
			String vcode = verCodeEdit.getText().toString();
			if (TextUtils.isEmpty(vcode)) {
				showToast("请输入验证码");
			} else {
				// Only a successful verification continues to uploadIdImages. A failure shows the
				// server message and stops the chain.
				DataApi.getInstance(context).smsVerify(phone, vcode, new ResultCallback() {
					@Override
					public void onSuccess(Result result) {
						if (result.isResult()) {
							verified = true;
							uploadIdImages();
						} else {
							showToast(result.getMsg());
						}
					}
				});
			}

		}

	}

	/**
	 * The checks run in order and stop at the first failure: name non-empty, all Chinese and at
	 * least 2 characters, then ID number, phone, code (only while the verify row is shown), city
	 * label and the IdCardVerifier check.
	 */
	private void submit() {
		String username = usernameEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String idCard = idCardEdit.getText().toString();
		String vcode = verCodeEdit.getText().toString();

		if (TextUtils.isEmpty(username)) {
			showToast("请输入姓名");
		} else if (!AppUtils.isAllChinese(username)) {
			showToast("请输入正确的姓名");
		} else if (username.length() < 2) {
			showToast("请输入正确的姓名");
		} else if (TextUtils.isEmpty(idCard)) {
			showToast("请输入身份证号码");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号码");
		} else if (TextUtils.isEmpty(vcode) && verifyLayout.isShown()) {
			showToast("请输入验证码");
		} else if (strIsEmpty(cityTitleView.getText().toString())) {
			showToast("请选择户口城市");
		} else if (!idCardVerifier.verify(idCard)) {
			showToast(idCardVerifier.getCodeError());
		} else if ((TextUtils.isEmpty(facePath) && TextUtils.isEmpty(backPath)) || (!TextUtils.isEmpty(facePath) && !TextUtils.isEmpty(backPath))) {
			if (verifyLayout.isShown()) {
				verifySmsCode();
			} else {
				uploadIdImages();
			}

		} else {
			showToast("请拍摄身份证照片");
		}
	}

	private void uploadIdImages() {
		// Without both photos the upload step is skipped, and saveCustomer runs directly with
		// empty URLs.
		if (strNotEmpty(backPath) && strNotEmpty(facePath)) {
			// Cleared so that a URL from an earlier attempt cannot make uploadImage save before
			// both new uploads finish.
			faceUrl = "";
			backUrl = "";
			final File faceFile = new File(facePath);
			final File backFile = new File(backPath);
			// Requests tokens for both files in one call, with the file names joined by a comma.
			// Each returned token is matched to a file by its local key, and each match starts its
			// own upload.
			String names = faceFile.getName() + "," + backFile.getName();
			DataApi.getInstance(context).getUploadToken(names, 0, new ResultCallback() {
				@Override
				public void onSuccess(Result result) {
					if (checkResult(result)) {
						List<QiniuToken> qiniuTokens = JSON.parseArray(result.getData(), QiniuToken.class);
						for (QiniuToken qiniuToken : qiniuTokens) {
							if (qiniuToken.getLocalKey().equals(faceFile.getName())) {
								uploadImage(qiniuToken.getResourceKey(), qiniuToken.getUploadToken(), faceFile, true);
							}
							if (qiniuToken.getLocalKey().equals(backFile.getName())) {
								uploadImage(qiniuToken.getResourceKey(), qiniuToken.getUploadToken(), backFile, false);
							}
						}
					}
				}
			});
		} else {
			saveCustomer();
		}
	}

	/**
	 * The two uploads run independently, and whichever finishes second finds both URLs set and
	 * triggers saveCustomer. A failed upload leaves its URL empty, so nothing is saved.
	 */
	private void uploadImage(String resourceKey, String uploadToken, File file, final boolean isFace) {
		DataApi.getInstance(context).uploadPicture(resourceKey, uploadToken, file, new ResultCallback() {
			@Override
			public void onSuccess(Result result) {
				if (checkResult(result)) {
					UploadResult uploadResult = JSON.parseObject(result.getData(), UploadResult.class);
					if (isFace) {
						// The URL joins the returned host and resource key with File.separator.
						faceUrl = "http://" + uploadResult.getHost() + File.separator + uploadResult.getResourceKey();
					} else {
						backUrl = "http://" + uploadResult.getHost() + File.separator + uploadResult.getResourceKey();
					}

					if (strNotEmpty(faceUrl) && strNotEmpty(backUrl)) {
						saveCustomer();
					}

				}

			}
		});
	}

	private void saveCustomer() {
		String rprName = usernameEdit.getText().toString();
		String rprPhoneNumber = phoneEdit.getText().toString();
		String rprIdCard = idCardEdit.getText().toString();
		String rprQQ = qqEdit.getText().toString();
		String rprEmail = emailEdit.getText().toString();

		// The city id comes from the chosen city, else from the loaded customer, else it stays 0.
		// rprType is 1 when the city radio is checked and 2 otherwise.
		int rprCityId = 0;
		if (city != null) {
			rprCityId = city.getCityId();
		} else if (objectNotNull(customer)) {
			rprCityId = customer.getRprCityId();
		}
		int rprType;
		if (cityRadio.isChecked()) rprType = 1;
		else rprType = 2;
		AppUtils.hideKb(context);
		// isRequesting blocks a second save while one is in flight. Both create and modify reset
		// it in their response callbacks, on success or failure.
		if (!isRequesting) {
			progressDialog.show();
			isRequesting = true;
			// Null URLs become empty strings before they go into the JSON.
			if (!strNotEmpty(faceUrl)) faceUrl = "";
			if (!strNotEmpty(backUrl)) backUrl = "";
			// On success, create and modify both post NotPrimaryCustomerChangeEvent with the
			// returned customer and RefreshEvent(8), then close the screen. Modify also posts the
			// order-list refresh.
			if (createMode) {
				String createCustomerJsonStr = Customer.getCreateCustomerJsonStr(rprCityId, rprPhoneNumber, rprIdCard, faceUrl, backUrl, rprName, rprQQ, rprEmail, rprType);
				DataApi.getInstance(context).createCustomer(createCustomerJsonStr, new ResultCallback() {
					@Override
					public void onSuccess(Result result) {
						progressDialog.dismiss();
						isRequesting = false;
						if (result.isResult()) {
							showToast(result.getMsg());
							Customer customer = JsonUtils.parseObject(result.getData(), Customer.class);
							EventBusUtil.sendEvent(new NotPrimaryCustomerChangeEvent(customer));
							EventBusUtil.sendEvent(new RefreshEvent(8));
							finish();
						} else {
							showToast(result.getMsg());
						}
					}
				});
			} else {// 修改
				// Modify needs a customer. If loadCustomer has not yet returned for an id-only
				// start, the user is asked to retry.
				if (customer != null) {
					String editCustomerJsonStr = Customer.getEditCustomerJsonStr(customer.getUid(), rprCityId, rprPhoneNumber, rprIdCard, faceUrl, backUrl, rprName, rprQQ, rprEmail, rprType);
					DataApi.getInstance(context).modifyCustomer(editCustomerJsonStr, customer.getUid(), new ResultCallback() {
						@Override
						public void onSuccess(Result result) {
							progressDialog.dismiss();
							isRequesting = false;
							if (result.isResult()) {
								showToast(result.getMsg());
								Customer customer = JsonUtils.parseObject(result.getData(), Customer.class);
								EventBusUtil.sendEvent(new NotPrimaryCustomerChangeEvent(customer));
								EventBusUtil.sendEvent(new RefreshEvent(8));
								EventBusUtil.sendEvent(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
								finish();
							} else {
								showToast(result.getMsg());
							}
						}
					});
				} else {
					showToast("请输入完整信息后重试");
				}
			}
		}
	}

	/**
	 * Applies a city chosen elsewhere; a null event is ignored.
	 */
	public void onEvent(GetCity city) {
		if (city != null) {
			setCity(city.getCity());
		}
	}

	public void onEvent(final GetIdCardBackImage idCardImage) {
		String url = idCardImage.getUrl();
		String uri;
		if (url.startsWith("/")) {
			uri = "file://" + idCardImage.getUrl();
		} else {
			uri = "file:///" + idCardImage.getUrl();
		}
		Logger.log("back url is :" + uri);
		// The path is stored before the image loads, so submit already treats the photo as taken
		// while it is still loading.
		backPath = idCardImage.getUrl();
		ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// A bitmap taller than wide, say 1080x1920, is passed to rotateToDegrees with -90
				// and saved as JPEG at quality 100 over the same file. The uploaded file then
				// matches the bitmap that is shown.
				if (height > width) {
					bitmap = ImageUtil.rotateToDegrees(bitmap, -90);
					File compressedFile = new File(backPath);
					BitmapFileUtil.saveBitmap2file(bitmap, compressedFile,
							Bitmap.CompressFormat.JPEG, 100);
					backPath = compressedFile.getAbsolutePath();
				}
				backImageView.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				Logger.log("====onLoadingFailed====");
				if (failReason.getCause() != null) {
					failReason.getCause().printStackTrace();
				}
			}
		});
	}

	/**
	 * Same flow as the back-image handler, for the face side, but without a failure callback.
	 */
	public void onEvent(final GetIdCardFaceImage idCardImage) {
		String uri;
		String url = idCardImage.getUrl();
		if (url.startsWith("/")) {
			uri = "file://" + idCardImage.getUrl();
		} else {
			uri = "file:///" + idCardImage.getUrl();
		}
		facePath = idCardImage.getUrl();
		ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				if (height > width) {
					bitmap = ImageUtil.rotateToDegrees(bitmap, -90);
					File compressedFile = new File(facePath);
					BitmapFileUtil.saveBitmap2file(bitmap, compressedFile,
							Bitmap.CompressFormat.JPEG, 100);
					facePath = compressedFile.getAbsolutePath();
				}
				faceImageView.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * Code 8 clears both photos. saveCustomer also posts code 8 after a successful save.
	 */
	public void onEvent(RefreshEvent event) {
		if (event.getCode() == 8) {
			clearIdImages();
		}
	}

}
