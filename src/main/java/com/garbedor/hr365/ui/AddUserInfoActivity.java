/*
 * Form screen that collects a person's name, ID card number, QQ, email, registration city and
 * registration type, plus optional front and back ID card photos, and sends them to the server to
 * create or update the user's info. The city comes from the launching intent, from the base
 * class's location city, or from a GetCity event. Photo paths arrive as image events. On submit
 * the fields are validated. If both photos are present, each is uploaded with its own token, and
 * saveUserInfo runs only once both resulting URLs are set. A successful save posts refresh events
 * and closes the screen.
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
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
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

public class AddUserInfoActivity extends BaseRequestActivity {
    /**
     * Registration city whose id is sent on save; submit refuses to go on while it is null.
     */
    City city;
    ImageView faceImage, backImage;
    /**
     * Local paths of the captured ID card photos; empty or null means that side was not taken. The
     * image events may rewrite the file at the same path after rotating it.
     */
    String faceImagePath, backImagePath;
    RadioButton cityRadio, countryRadio;
    IdCardVerifier idCardVerifier;
    /**
     * Remote URLs set by each successful upload. The save fires once both are non-empty, so they
     * start empty and are reset before each upload round.
     */
    String faceUrl = "";
    String backUrl = "";
    TextView cityTitleView;
    View selectTagView;
    EditText idCardEdit, nameEdit,
            qqEdit, emailEdit;

    /**
     * Opens the form with a fixed city: initView shows its name and makes the city row
     * unclickable.
     */
    public static void start(Context context, City city) {
        Intent intent = new Intent(context, AddUserInfoActivity.class);
        intent.putExtra("city", city);
        context.startActivity(intent);
    }

    /**
     * Opens the form prefilled from an existing customer, with the edit title.
     */
    public static void start(Context context, Customer customer) {
        Intent intent = new Intent(context, AddUserInfoActivity.class);
        intent.putExtra("customer", customer);
        context.startActivity(intent);
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    public void init() {
        super.init();
        idCardVerifier = new IdCardVerifier();
    }

    @Override
    protected void initView() {
        setTitle("补充用户信息");
        loadingDialog = AppUtils.createLoadingDialog(context, "创建中..");
        selectTagView = $T(R.id.v_select_tag);
        cityTitleView = $T(R.id.tv_city_title);
        View view = $(R.id.ll_city_select);
        // A city extra locks the choice. Without one, the row stays selectable and defaults to the
        // location city when the base class has one.
        City city = (City) getSerializableExtra("city");
        if (objectNotNull(city)) {
            this.city = city;
            cityTitleView.setText(this.city.getName());
            view.setClickable(false);
            selectTagView.setVisibility(View.INVISIBLE);
        } else {
            view.setClickable(true);
            selectTagView.setVisibility(View.VISIBLE);
            if (objectNotNull(getLocationCity())) {
                this.city = getLocationCity();
                cityTitleView.setText(this.city.getName());
            }
        }
        $(R.id.btn_add_customer);
        nameEdit = $(R.id.et_username);
        idCardEdit = $(R.id.et_id_card);
        qqEdit = $(R.id.et_qq);
        emailEdit = $(R.id.et_email);
        faceImage = $(R.id.iv_face);
        backImage = $(R.id.iv_back);
        cityRadio = $(R.id.rb_city);
        countryRadio = $(R.id.rb_country);

        Customer customer = (Customer) getSerializableExtra("customer");
        if (objectNotNull(customer)) {
            setTitle("修改用户信息");
        }
        fillCustomer(customer);
    }

    /**
     * Checks run in order, and the first failure shows its toast and stops: empty name, name
     * failing AppUtils.isAllChinese, name shorter than two characters, empty ID number, no city,
     * then the verifier's own error message. For example, a one-character name that passes
     * isAllChinese still fails the length check.
     */
    private void submit() {
        String name = nameEdit.getText().toString();
        String idCard = idCardEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
        } else if (!AppUtils.isAllChinese(name)) {
            showToast("请输入正确的姓名");
        } else if (name.length() < 2) {
            showToast("请输入正确的姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            showToast("请输入身份证号码");
        } else if (city == null) {
            showToast("请选择户口城市");
        } else if (!idCardVerifier.verify(idCard)) {
            showToast(idCardVerifier.getCodeError());
        } else if (!TextUtils.isEmpty(faceImagePath) || !TextUtils.isEmpty(backImagePath)) {
            // both photos must be present before uploading; without photos the info is saved directly
            if (TextUtils.isEmpty(faceImagePath) || TextUtils.isEmpty(backImagePath)) {
                showToast("请拍摄身份证照片");
            } else {
                uploadIdCardImages();
            }
        } else {
            saveUserInfo();
        }
    }


    /**
     * Updates both the field that saveUserInfo reads and the visible title.
     */
    private void setCity(City city) {
        this.city = city;
        cityTitleView.setText(city.getName());
    }

    /**
     * A null customer leaves the form blank. Only the city title text is set from the customer's
     * registration city; the city field used by save is not changed here. rprType 1 checks the
     * city radio and any other value the country radio, matching the 1/2 mapping in saveUserInfo.
     */
    private void fillCustomer(Customer customer) {
        if (!objectIsNull(customer)) {
            nameEdit.setText(customer.getName());
            emailEdit.setText(customer.getEmail());
            idCardEdit.setText(customer.getIdCard());
            qqEdit.setText(customer.getQq());
            if (strNotEmpty(customer.getRprCity()))
                cityTitleView.setText(customer.getRprCity());
            if (customer.getRprType() == 1) {
                cityRadio.setChecked(true);
            } else {
                countryRadio.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The city row opens the city picker and hides the keyboard. bg_type tells the capture
        // screen which side is shot: 1 for the face image view, 2 for the back. No activity result
        // is requested.
        switch (v.getId()) {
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
                Intent back = new Intent(context, ActivityCapture.class);
                back.putExtra("bg_type", 2);
                startActivity(back);
                break;
            case R.id.btn_add_customer:
                submit();
                break;
        }
    }


    private void uploadImage(String key, String token, final File file, final boolean isFace) {
        DataApi.getInstance(context).uploadPicture(key, token, file, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    UploadResult ur = JSON.parseObject(result.getData(), UploadResult.class);
                    if (isFace) {
                        faceUrl = "http://" + ur.getHost() + File.separator + ur.getResourceKey();
                    } else {
                        backUrl = "http://" + ur.getHost() + File.separator + ur.getResourceKey();
                    }
                    if (strNotEmpty(faceUrl) && strNotEmpty(backUrl)) {
                        saveUserInfo();
                    }
                }
            }
        });
    }

    /**
     * Requests tokens for both files in one call, naming them as one comma-separated string such
     * as face.jpg,back.jpg. Each returned token is matched to a file by its local key, and a token
     * whose key matches neither file is ignored.
     */
    private void uploadIdCardImages() {
        if (strNotEmpty(backImagePath) && strNotEmpty(faceImagePath)) {
            // Clearing the URLs first stops a URL from an earlier round from triggering the save
            // after only one new upload.
            faceUrl = "";
            backUrl = "";
            final File faceFile = new File(faceImagePath);
            final File backFile = new File(backImagePath);
            String filenames = faceFile.getName() + "," + backFile.getName();
            DataApi.getInstance(context).getUploadToken(filenames, 0, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    if (checkResult(result)) {
                        List<QiniuToken> tokens = JSON.parseArray(result.getData(), QiniuToken.class);
                        for (QiniuToken token : tokens) {
                            if (token.getLocalKey().equals(faceFile.getName())) {
                                uploadImage(token.getResourceKey(), token.getUploadToken(), faceFile, true);
                            }
                            if (token.getLocalKey().equals(backFile.getName())) {
                                uploadImage(token.getResourceKey(), token.getUploadToken(), backFile, false);
                            }
                        }
                    }
                }
            });
        } else {
            showToast("请拍摄身份证照片！");
        }
    }

    /**
     * city is non-null here because submit checks it before either path that leads here. faceUrl
     * and backUrl are empty when no photos were taken. The registration type is 1 when the city
     * radio is checked, else 2.
     */
    private void saveUserInfo() {
        String username = nameEdit.getText().toString();
        String idCard = idCardEdit.getText().toString();
        String qq = qqEdit.getText().toString();
        String email = emailEdit.getText().toString();
        int cityId = this.city.getCityId();
        int rorType = cityRadio.isChecked() ? 1 : 2;
        String customerJson = Customer.getCreateCustomerJsonStr(cityId, ConfigStore.getConfigValue("account_id"), idCard, faceUrl, backUrl, username, qq, email, rorType);
        AppUtils.hideKb(context);
        // isRequesting blocks a second request while one is in progress. The callback clears it on
        // success and on failure alike.
        if (!isRequesting) {
            loadingDialog.show();
            isRequesting = true;
            DataApi.getInstance(context).createOrUpdateUserInfo(customerJson, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    loadingDialog.dismiss();
                    isRequesting = false;
                    // On success, the parsed customer is posted along with a customer refresh
                    // event, and the screen closes. Otherwise only the server message is shown.
                    if (result.isResult()) {
                        Customer customer = JsonUtils.parseObject(result.getData(), Customer.class);
                        showToast(result.getMsg());
                        EventBusUtil.sendEvent(new RefreshEvent(RefreshEvent.REFRESH_CUSTOMER));
                        EventBusUtil.sendEvent(customer);
                        finish();
                    } else {
                        showToast(result.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Null events are ignored; otherwise the event's city replaces the current one.
     */
    public void onEvent(GetCity getCity) {
        if (getCity != null) {
            setCity(getCity.getCity());
        }
    }

    public void onEvent(GetIdCardBackImage getIdCardBackImage) {
        String backImageUrl = getIdCardBackImage.getUrl().startsWith("/") ? "file://" +  getIdCardBackImage.getUrl() : "file:///" + getIdCardBackImage.getUrl();
        Logger.log("back url is :" + backImageUrl);
        backImagePath = getIdCardBackImage.getUrl();
        ImageLoader.getInstance().loadImage(backImageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap b) {
                int width = b.getWidth();
                int height = b.getHeight();
                // A portrait bitmap, for example 1080x1920, is turned -90 degrees to 1920x1080 and
                // written back over the same file at JPEG quality 100. The file uploaded later
                // therefore has the same orientation as the preview.
                if (height > width) {
                    b = ImageUtil.rotateToDegrees(b, -90);
                    File destFile = new File(backImagePath);
                    BitmapFileUtil.saveBitmap2file(b, destFile,
                            Bitmap.CompressFormat.JPEG, 100);
                    backImagePath = destFile.getAbsolutePath();
                }
                backImage.setImageBitmap(b);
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
     * Same steps as the back image handler, applied to the face side, without a load-failure
     * override.
     */
    public void onEvent(GetIdCardFaceImage getIdCardFaceImage) {
        String faceImageUrl = getIdCardFaceImage.getUrl().startsWith("/")?"file://" +  getIdCardFaceImage.getUrl() : "file:///" + getIdCardFaceImage.getUrl();
        faceImagePath = getIdCardFaceImage.getUrl();
        ImageLoader.getInstance().loadImage(faceImageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap b) {
                int width = b.getWidth();
                int height = b.getHeight();
                if (height > width) {
                    b = ImageUtil.rotateToDegrees(b, -90);
                    File destFile = new File(faceImagePath);
                    BitmapFileUtil.saveBitmap2file(b, destFile,
                            Bitmap.CompressFormat.JPEG, 100);
                    faceImagePath = destFile.getAbsolutePath();
                }
                faceImage.setImageBitmap(b);
            }
        });
    }

    /**
     * Code 8 resets both photos and their URLs, which returns submit to its no-photo path.
     */
    public void onEvent(RefreshEvent refreshEvent) {
        if (refreshEvent.getCode() == 8) {
            clearImages();
        }
    }

    private void clearImages() {
        backImagePath = "";
        faceImagePath = "";
        faceUrl = "";
        backUrl = "";
        faceImage.setImageResource(R.drawable.ic_idcard_face_def);
        backImage.setImageResource(R.drawable.ic_idcard_back_def);
    }

}
