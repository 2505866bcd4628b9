/*
 * Lets a user create or edit their personal record: name, ID-card number, household-registration
 * city and type, QQ, email, and optional photos of both sides of the ID card. initView reads
 * either a fixed City or an existing Customer from the intent and pre-fills the form. A picked
 * city and the two photo paths then arrive through the onEvent handlers. On submit the form is
 * validated, and if both photos are present they are uploaded first, each finished upload storing
 * its remote URL in faceUrl or backUrl. submitUserInfo sends the record only once both URLs are
 * set, and a successful save stores the returned customer, posts refresh events and closes the
 * screen.
 */
package com.garbedor.hr365.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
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
import com.garbedor.hr365.entity.msgevent.PrimaryCustomerChangeEvent;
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

@ContentLayout(R.layout.activity_edit_user_info)
public class EditUserInfoActivity extends BaseRequestActivity {
    EditText usernameInput, idCardInput, qqInput, emailInput;

    TextView cityTitle;
    RadioButton cityRadio, countryRadio;
    IdCardVerifier idCardValidator;
    View selectTagView;
    ImageView faceImage, backImage;
    TextView faceIdText, backIdText;
    /**
     * Local file paths of the captured ID photos; empty or null means no photo, and
     * validateAndSubmit accepts only both set or both absent.
     */
    String facePicPath, backPicPath;

    Customer customer;
    /**
     * Household-registration city whose id is submitted; it can stay null when editing, and
     * submitUserInfo then uses the customer's stored city id.
     */
    City city;
    /**
     * Remote URLs of the uploaded photos. They start empty so a submission without photos sends
     * empty strings, and they are cleared before each upload so the both-set check in
     * uploadPicture waits for fresh results.
     */
    String faceUrl = "", backUrl = "";

    /**
     * Opens the form with a fixed city: initView hides the city picker and uses this city.
     */
    public static void start(Context context, City city) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        intent.putExtra("city", city);
        context.startActivity(intent);
    }

    /**
     * Opens the form to edit an existing customer, whose fields fillForm copies into the inputs.
     */
    public static void start(Context context, Customer customer) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        intent.putExtra("customer", customer);
        context.startActivity(intent);
    }

    @Override
    public void init() {
        super.init();
        idCardValidator = new IdCardVerifier();
    }

    @Override
    protected void initView() {
        customer = (Customer) getSerializableExtra("customer");
        // This local City shadows the field; the field is only assigned below, either from this
        // extra or from the location city.
        City city = (City) getSerializableExtra("city");
        loadingDialog = AppUtils.createLoadingDialog(context, "保存中..");
        selectTagView = $T(R.id.v_select_tag);

        cityTitle = (TextView) $T(R.id.tv_city_title);
        View cityLayout = $(R.id.ll_city_select);

        // A city passed in is fixed, so the picker row is hidden and not clickable. Otherwise the
        // picker shows, and the location city is pre-selected only for a new record, so editing
        // keeps the customer's own city that fillForm shows.
        if (objectNotNull(city)) {
            this.city = city;
            cityTitle.setText(this.city.getName());
            cityLayout.setClickable(false);
            cityLayout.setVisibility(View.GONE);
            selectTagView.setVisibility(View.INVISIBLE);
        } else {
            cityLayout.setVisibility(View.VISIBLE);
            cityLayout.setClickable(true);
            selectTagView.setVisibility(View.VISIBLE);

            if (objectNotNull(getLocationCity()) && objectIsNull(customer)) {
                this.city = getLocationCity();
                cityTitle.setText(this.city.getName());
            }
        }


        $(R.id.btn_add_customer);
        usernameInput = (EditText) $(R.id.et_username);
        idCardInput = (EditText) $(R.id.et_id_card);
        qqInput = (EditText) $(R.id.et_qq);
        emailInput = (EditText) $(R.id.et_email);
        faceImage = (ImageView) $(R.id.iv_face);
        backImage = (ImageView) $(R.id.iv_back);
        faceIdText = (TextView) $(R.id.tv_id1);
        backIdText = (TextView) $(R.id.tv_id2);

        cityRadio = (RadioButton) $(R.id.rb_city);
        countryRadio = (RadioButton) $(R.id.rb_country);

        if (objectNotNull(customer)) {
            setTitle("修改个人信息");
        } else {
            setTitle("个人信息");
        }

        fillForm(customer);
    }


    /**
     * Checks run in order and stop at the first failure with a toast: name present, all Chinese
     * characters and at least two characters long (a one-character name is rejected), ID number
     * present, city chosen, then IdCardVerifier passes, whose own error text is shown on failure.
     */
    private void validateAndSubmit() {
        String name = usernameInput.getText().toString(), idCard = idCardInput.getText().toString();

        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
        } else if (!AppUtils.isAllChinese(name)) {
            showToast("请输入正确的姓名");
        } else if (name.length() < 2) {
            showToast("请输入正确的姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            showToast("请输入身份证号码");
        } else if (strIsEmpty(cityTitle.getText().toString())) {
            showToast("请选择户口城市");
        } else if (!idCardValidator.verify(idCard)) {
            showToast(idCardValidator.getCodeError());
        } else if ((TextUtils.isEmpty(facePicPath) && TextUtils.isEmpty(backPicPath)) || (!TextUtils.isEmpty(facePicPath) && !TextUtils.isEmpty(backPicPath))) {
            uploadImages();
        } else {
            showToast("请拍摄身份证照片");
        }

    }

    /**
     * Expects a non-null city; onEvent(GetCity) checks only the event, not the city it carries.
     */
    private void setCity(City city) {
        this.city = city;
        cityTitle.setText(city.getName());
    }


    /**
     * 表单赋值
     */
    private void fillForm(Customer customer) {
        // A null customer leaves the form empty. The city name is shown but this.city is not set,
        // so submitUserInfo falls back to customer.getRprCityId().
        if (!objectIsNull(customer)) {
            usernameInput.setText(customer.getName());
            // Puts the cursor at the end of the name, which needs getName() to be non-null.
            usernameInput.setSelection(customer.getName().length());
            emailInput.setText(customer.getEmail());
            idCardInput.setText(customer.getIdCard());
            qqInput.setText(customer.getQq());

            if (strNotEmpty(customer.getRprCity())) {//户口城市
                cityTitle.setText(customer.getRprCity());
            }

            // rprType 1 checks the city radio, and any other value, including 0, checks the
            // country radio; submitUserInfo maps back with city as 1 and anything else as 2.
            if (customer.getRprType() == 1) {
                cityRadio.setChecked(true);
            } else {
                countryRadio.setChecked(true);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Both the ID-card image and its label open the capture screen, passing bg_type 1 for the
        // face side and 2 for the back side.
        switch (v.getId()) {
            case R.id.ll_city_select:
                startActivity(TwoCityActivity.class);
                AppUtils.hideKb(context);
                break;
            case R.id.iv_face:
            case R.id.tv_id1:
                Intent intent2 = new Intent(context, ActivityCapture.class);
                intent2.putExtra("bg_type", 1);
                startActivity(intent2);
                break;
            case R.id.iv_back:
            case R.id.tv_id2:
                Intent intent3 = new Intent(context, ActivityCapture.class);
                intent3.putExtra("bg_type", 2);
                startActivity(intent3);
                break;
            case R.id.btn_add_customer:
                validateAndSubmit();
                break;
        }
    }

    /**
     * 城市
     */
    public void onEvent(GetCity city) {
        if (city != null) {
            setCity(city.getCity());
        }
    }

    public void onEvent(GetIdCardBackImage event) {

        String imageUrl = "";
        if (event.getUrl().startsWith("/")) {
            imageUrl = "file://" + event.getUrl();
        } else {
            imageUrl = "file:///" + event.getUrl();
        }
        Logger.log("back url is :" + imageUrl);
        backPicPath = event.getUrl();

        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                int w = loadedImage.getWidth();
                int h = loadedImage.getHeight();

                // A portrait bitmap, e.g. 1080 wide by 1920 high, is rotated by -90 degrees to
                // 1920 by 1080 and written back over the same file at JPEG quality 100, so the
                // uploaded file matches the preview.
                if (h > w) {
                    loadedImage = ImageUtil.rotateToDegrees(loadedImage, -90.0F);
                    File file = new File(backPicPath);
                    BitmapFileUtil.saveBitmap2file(loadedImage, file, Bitmap.CompressFormat.JPEG, 100);
                    backPicPath = file.getAbsolutePath();//更新路径
                }

                backImage.setImageBitmap(loadedImage);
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
     * Same flow as the back-image handler, for the face side; no failure handler is overridden
     * here.
     */
    public void onEvent(GetIdCardFaceImage event) {
        String imageUrl = "";
        if (event.getUrl().startsWith("/")) {
            imageUrl = "file://" + event.getUrl();
        } else {
            imageUrl = "file:///" + event.getUrl();
        }

        facePicPath = event.getUrl();

        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int w = loadedImage.getWidth();
                int h = loadedImage.getHeight();

                if (h > w) {
                    loadedImage = ImageUtil.rotateToDegrees(loadedImage, -90.0F);
                    File file = new File(facePicPath);
                    BitmapFileUtil.saveBitmap2file(loadedImage, file, Bitmap.CompressFormat.JPEG, 100);
                    facePicPath = file.getAbsolutePath();//更新路径
                }

                faceImage.setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * Only code 8 clears the photos; other refresh codes are ignored here.
     */
    public void onEvent(RefreshEvent event) {
        if (event.getCode() == 8) {
            resetImages();
        }
    }


    /**
     * Uploads one photo with its key and token; on success the URL is built from the returned host
     * and resource key and stored in faceUrl or backUrl, chosen by isFace.
     */
    private void uploadPicture(String resourceKey, String uploadToken, File file, final boolean isFace) {
        DataApi
                .getInstance(context)
                .uploadPicture(resourceKey, uploadToken, file, new ResultCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        if (checkResult(result)) {
                            UploadResult uploadResult = JSON.parseObject(result.getData(), UploadResult.class);
                            if (isFace) {
                                faceUrl = "http://" + uploadResult.getHost() + File.separator + uploadResult.getResourceKey();
                            } else {
                                backUrl = "http://" + uploadResult.getHost() + File.separator + uploadResult.getResourceKey();
                            }

                            // Whichever upload finishes second finds both URLs set and starts the
                            // submit; the first only records its URL.
                            if (strNotEmpty(faceUrl) && strNotEmpty(backUrl)) {//执行提交
                                submitUserInfo();
                            }

                        } else {
                            // A rejected upload hides the dialog but does not stop the other
                            // upload, and its URL stays empty, so no submit follows.
                            loadingDialog.dismiss();
                        }
                    }
                });
    }


    /**
     * 上传身份证照片
     */
    private void uploadImages() {
        // validateAndSubmit calls this only with both paths empty or both set, so this branch is
        // the no-photo case.
        if (!strNotEmpty(backPicPath) || !strNotEmpty(facePicPath)) {//不上传
            submitUserInfo();
        } else {
            // Old URLs are cleared first so the check in uploadPicture cannot submit early with a
            // URL from an earlier attempt.
            faceUrl = "";
            backUrl = "";
            loadingDialog.show();
            final File faceFile = new File(facePicPath), backFile = new File(backPicPath);
            // One token request covers both files, keyed by their file names joined with a comma,
            // e.g. face.jpg,back.jpg.
            String keys = faceFile.getName() + "," + backFile.getName();
            DataApi
                    .getInstance(context)
                    .getUploadToken(keys, 0, new ResultCallback() {
                        @Override
                        public void onSuccess(Result result) {
                            if (checkResult(result)) {
                                List<QiniuToken> list = JSON.parseArray(result.getData(), QiniuToken.class);
                                // Each returned token is matched to a file by its local key; a
                                // file with no matching token is never uploaded, so its URL stays
                                // empty and submitUserInfo is never reached.
                                for (QiniuToken qiniuToken : list) {
                                    if (qiniuToken.getLocalKey().equals(faceFile.getName())) {
                                        uploadPicture(qiniuToken.getResourceKey(), qiniuToken.getUploadToken(), faceFile, true);
                                    }
                                    if (qiniuToken.getLocalKey().equals(backFile.getName())) {
                                        uploadPicture(qiniuToken.getResourceKey(), qiniuToken.getUploadToken(), backFile, false);
                                    }
                                }
                            } else {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * 提交
     */
    private void submitUserInfo() {
        String name = usernameInput.getText().toString(), idCard = idCardInput.getText().toString(),
                qq = qqInput.getText().toString(), email = emailInput.getText().toString();

        // The city id comes from the selected city first, then from the edited customer's stored
        // city, and is 0 if neither exists.
        int cityId = 0;
        if (objectNotNull(city)) {
            cityId = city.getCityId();
        } else if (objectNotNull(customer)) {
            cityId = customer.getRprCityId();
        }

        // 1 when the city radio is checked, otherwise 2, including when neither radio is checked.
        int rp = cityRadio.isChecked() ? 1 : 2;

        String jsonStr = Customer.getCreateCustomerJsonStr(cityId, ConfigStore.getConfigValue("account_id"), idCard, faceUrl, backUrl, name, qq, email, rp);

        AppUtils.hideKb(context);
        // Blocks a second create request while one is in flight; the flag is cleared in the
        // callback.
        if (isRequesting) {
            return;
        }

        // The dialog may already be open from the upload step, so it is only shown when hidden.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        isRequesting = true;
        DataApi
                .getInstance(context)
                .createOrUpdateUserInfo(jsonStr, new ResultCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        // Dialog and flag are reset on every response, so a failed save leaves the
                        // form open for another try.
                        loadingDialog.dismiss();
                        isRequesting = false;
                        if (result.isResult()) {
                            Customer customer1 = JsonUtils.parseObject(result.getData(), Customer.class);
                            // The returned customer is saved as the primary customer and posted in
                            // three events before the screen closes.
                            ConfigStore.saveObjConfigData("primary_customer", customer1);
                            showToast(result.getMsg());
                            EventBusUtil.sendEvent(new RefreshEvent(RefreshEvent.REFRESH_CUSTOMER));
                            EventBusUtil.sendEvent(customer1);
                            EventBusUtil.sendEvent(new PrimaryCustomerChangeEvent(customer1));

                            finish();

                        } else {
                            showToast(result.getMsg());
                        }
                    }
                });
    }


    /**
     * Clears both photo paths and URLs and restores the placeholder images, so the next submit
     * goes without photos unless both are taken again.
     */
    private void resetImages() {
        backPicPath = "";
        facePicPath = "";
        faceUrl = "";
        backUrl = "";
        faceImage.setImageResource(R.drawable.ic_idcard_face_def);
        backImage.setImageResource(R.drawable.ic_idcard_back_def);
    }
}
