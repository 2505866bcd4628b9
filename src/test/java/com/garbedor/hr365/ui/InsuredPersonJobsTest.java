package com.garbedor.hr365.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.ui.buyss2.BuySSStartActivity;
import com.garbedor.server.ApiServer;
import com.garbedor.widget.camera.ActivityCapture;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J9-J12: the insured persons (customers) of an account, from the My tab. */
public class InsuredPersonJobsTest extends AppTestCase {

    static final String PHONE = "13912345678";
    static final String OTHER_PHONE = "13700001111";
    /** Valid 18-digit ID numbers (ISO 7064 MOD 11-2 check digit). */
    static final String ID = "110105199003071239";
    static final String OTHER_ID = "310115198506122048";

    /** Launcher → Main, logged in, on the My tab. */
    static MainActivity loggedInOnMyTab() {
        MainActivity main = StartTest.firstStart();
        logIn(PHONE);
        myTab(main);
        return main;
    }

    /** Opens the city list from the form and picks the city in its province. */
    static void chooseCity(Activity form, String province, String city) {
        click(form, R.id.ll_city_select);
        pickCity(follow(form, TwoCityActivity.class), province, city);
    }

    /**
     * Taps a photo frame of the form; the camera app writes the full-size picture where the request asks, or
     * without an output only answers with a small one. Returns the full-size picture's bytes.
     */
    static byte[] takePhoto(Activity form, int frame) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(form, frame);
        ActivityCapture capture = follow(form, ActivityCapture.class);
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        Bitmap.createBitmap(3264, 2448, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, full);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent picture = new Intent();
        if (output != null) {
            try (OutputStream out = capture.getContentResolver().openOutputStream(output)) {
                out.write(full.toByteArray());
            }
        } else {
            picture.putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        }
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, picture);
        assertTrue(capture.isFinishing());
        return full.toByteArray();
    }

    /** The photo URL the server holds names a file the upload host has stored under that key. */
    static void assertUploaded(String url) {
        byte[] file = uploaded(url);
        assertNotNull(url, file);
        assertTrue(file.length > 0);
    }

    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The persons' list as "为他人买社保" on the My tab opens it, once it has loaded (empty: no one added yet). */
    static CustomersManageActivity emptyPersonsList(MainActivity main) {
        click(main, R.id.rl_buy_for_other);
        CustomersManageActivity manage = follow(main, CustomersManageActivity.class);
        waitUntil("empty persons list", () -> manage.findViewById(R.id.v_no_data).getVisibility() == View.VISIBLE);
        return manage;
    }

    /** Fills the new-person form: name, ID, another person's phone and the SMS code sent to it. */
    static void fillOther(EditOtherUserInfoActivity edit, String name, String phone, String id) {
        type(edit, R.id.et_username, name);
        type(edit, R.id.et_id_card, id);
        type(edit, R.id.et_phone_number, phone);
        click(edit, R.id.btn_get_verify_code);
        waitUntil("sms code for " + phone, () -> ApiServer.lastSmsCode(phone) != null);
        type(edit, R.id.et_ver_code, ApiServer.lastSmsCode(phone));
    }

    static JSONObject serverPerson(String idCard) {
        for (JSONObject c : ApiServer.customers()) {
            if (c.getString("idcard").equals(idCard)) {
                return c;
            }
        }
        return null;
    }

    /** J9: My tab → avatar (no profile yet) → form with household city and both ID-card photos → saved and shown. */
    @Test
    public void completeOwnProfileWithIdCardPhotos() throws Exception {
        startUploadHost();
        MainActivity main = loggedInOnMyTab();
        click(main, R.id.iv_avatar);
        EditUserInfoActivity edit = follow(main, EditUserInfoActivity.class);
        type(edit, R.id.et_username, "张三");
        type(edit, R.id.et_id_card, ID);
        chooseCity(edit, "广东省", "深圳");
        assertEquals("深圳", text(edit, R.id.tv_city_title));
        ImageView face = (ImageView) edit.findViewById(R.id.iv_face);
        Drawable placeholder = face.getDrawable();
        byte[] facePhoto = takePhoto(edit, R.id.iv_face);
        waitUntil("the photo shown in place of the placeholder", () -> face.getDrawable() != placeholder);
        takePhoto(edit, R.id.iv_back);
        click(edit, R.id.btn_add_customer);
        waitUntil("profile saved", edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        JSONObject me = serverPerson(ID);
        assertTrue(me.getBooleanValue("is_primary"));
        assertEquals(PHONE, me.getString("_owner"));
        assertEquals("张三", me.getString("name"));
        assertEquals("深圳", me.getString("rpr_city"));
        assertUploaded(me.getString("idcard_photo_front"));
        // the camera's full-size picture, not a small preview
        assertArrayEquals(facePhoto, uploaded(me.getString("idcard_photo_front")));
        assertUploaded(me.getString("idcard_photo_contrary"));
        assertNotEquals(me.getString("idcard_photo_front"), me.getString("idcard_photo_contrary"));
        // the My tab now shows the profile
        assertEquals("张三", text(main, R.id.tv_name));
    }

    /** J10: with a profile saved (no photos, the located city as household city), the avatar opens what the server holds. */
    @Test
    public void viewOwnInfo() {
        StartTest.locateIn("上海");
        MainActivity main = loggedInOnMyTab();
        waitUntil("located", () -> MApplication.currentCity != null);
        click(main, R.id.iv_avatar);
        EditUserInfoActivity edit = follow(main, EditUserInfoActivity.class);
        assertEquals("上海", text(edit, R.id.tv_city_title));
        type(edit, R.id.et_username, "王五");
        type(edit, R.id.et_id_card, ID);
        click(edit, R.id.rb_country);
        click(edit, R.id.btn_add_customer);
        waitUntil("profile saved", edit::isFinishing);

        click(main, R.id.iv_avatar);
        UserinfoActivity info = follow(main, UserinfoActivity.class);
        View v = info.getWindow().getDecorView();
        waitUntil("info loaded", () -> !text(v, R.id.tv_name).isEmpty());
        assertEquals("王五", text(v, R.id.tv_name));
        assertEquals(ID, text(v, R.id.tv_id));
        assertEquals("上海", text(v, R.id.tv_account_city));
        assertEquals("农村户口", text(v, R.id.tv_nature));
        assertEquals("身份认证中", text(v, R.id.tv_title_state));
        assertEquals(2, serverPerson(ID).getIntValue("rpr_type"));
    }

    /** J11: My → 为他人买社保 → 添加参保人 → phone + SMS code, ID, city, photos → listed afterwards. */
    @Test
    public void addAnotherPerson() throws Exception {
        startUploadHost();
        MainActivity main = loggedInOnMyTab();
        CustomersManageActivity manage = emptyPersonsList(main);
        click(manage, R.id.btn_add_customer);
        EditOtherUserInfoActivity edit = follow(manage, EditOtherUserInfoActivity.class);
        fillOther(edit, "李四", OTHER_PHONE, OTHER_ID);
        chooseCity(edit, "北京市", "北京");
        takePhoto(edit, R.id.iv_face);
        takePhoto(edit, R.id.iv_back);
        click(edit, R.id.btn_add_customer);
        waitUntil("person saved", edit::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        JSONObject other = serverPerson(OTHER_ID);
        assertFalse(other.getBooleanValue("is_primary"));
        assertEquals(PHONE, other.getString("_owner"));
        assertEquals(OTHER_PHONE, other.getString("mobile_phone_no"));
        assertEquals("北京", other.getString("rpr_city"));
        assertUploaded(other.getString("idcard_photo_front"));
        assertUploaded(other.getString("idcard_photo_contrary"));

        ListView rows = listIn(manage.findViewById(R.id.lv_list));
        waitUntil("listed", () -> rows.getChildCount() == 1);
        assertEquals(View.GONE, manage.findViewById(R.id.v_no_data).getVisibility());
        assertEquals("李四", text(rows.getChildAt(0), R.id.tv_jsm_name));
        assertEquals("身份证：" + OTHER_ID, text(rows.getChildAt(0), R.id.tv_jsm_id));
    }

    /** J12: a listed person can be viewed, their orders listed, bought for, and deleted after a confirm. */
    @Test
    public void manageOtherPersons() {
        MainActivity main = loggedInOnMyTab();
        CustomersManageActivity manage = emptyPersonsList(main);
        click(manage, R.id.btn_add_customer);
        EditOtherUserInfoActivity edit = follow(manage, EditOtherUserInfoActivity.class);
        fillOther(edit, "赵六", OTHER_PHONE, OTHER_ID);
        chooseCity(edit, "北京市", "北京");
        click(edit, R.id.btn_add_customer);
        waitUntil("person saved", edit::isFinishing);
        ListView rows = listIn(manage.findViewById(R.id.lv_list));
        waitUntil("listed", () -> rows.getChildCount() == 1);
        String uid = serverPerson(OTHER_ID).getString("uid");
        View row = rows.getChildAt(0);
        assertEquals("订单：0个", text(row, R.id.tv_jsm_order_num));

        // view
        shadowOf(rows).performItemClick(0);
        UserinfoActivity info = follow(manage, UserinfoActivity.class);
        waitUntil("info loaded", () -> !text(info, R.id.tv_name).isEmpty());
        assertEquals("赵六", text(info, R.id.tv_name));
        // their orders
        row.findViewById(R.id.btn_list_order).performClick();
        OrderListActivity orders = follow(manage, OrderListActivity.class);
        assertEquals(uid, ((Customer) orders.getIntent().getSerializableExtra("customer")).getUid());
        // buy for them
        row.findViewById(R.id.btn_buy).performClick();
        BuySSStartActivity buy = follow(manage, BuySSStartActivity.class);
        assertEquals(uid, ((Customer) buy.getIntent().getSerializableExtra("customer")).getUid());

        // delete: cancelling keeps the person, confirming removes them on the server and in the list
        tap(row.findViewById(R.id.tv_jsm_delete));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNotNull(serverPerson(OTHER_ID));
        tap(row.findViewById(R.id.tv_jsm_delete));
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(serverPerson(OTHER_ID));
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.v_no_data).getVisibility());
    }

    /** The own profile form refuses a missing or non-Chinese name, a bad ID number and a single photo, saving nothing. */
    @Test
    public void profileFormRefusesBadInput() throws Exception {
        MainActivity main = loggedInOnMyTab();
        click(main, R.id.iv_avatar);
        EditUserInfoActivity edit = follow(main, EditUserInfoActivity.class);
        chooseCity(edit, "北京市", "北京");
        type(edit, R.id.et_id_card, ID);
        click(edit, R.id.btn_add_customer);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_username, "Zhang");
        click(edit, R.id.btn_add_customer);
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_username, "张三");
        type(edit, R.id.et_id_card, "110105199003071238");
        click(edit, R.id.btn_add_customer);
        assertEquals("身份证号码校验位不正确", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_id_card, "11010519900307123");
        click(edit, R.id.btn_add_customer);
        assertEquals("身份证号码应为18位", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_id_card, ID);
        takePhoto(edit, R.id.iv_face);
        click(edit, R.id.btn_add_customer);
        assertEquals("请拍摄身份证照片", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(ApiServer.customers().isEmpty());
    }

    /** Another person is not saved with a wrong SMS code for their phone. */
    @Test
    public void otherPersonNeedsTheirPhonesCode() {
        MainActivity main = loggedInOnMyTab();
        CustomersManageActivity manage = emptyPersonsList(main);
        click(manage, R.id.btn_add_customer);
        EditOtherUserInfoActivity edit = follow(manage, EditOtherUserInfoActivity.class);
        fillOther(edit, "李四", OTHER_PHONE, OTHER_ID);
        // 验证 checks the whole form too: the household city is still missing
        click(edit, R.id.btn_verify_code);
        assertEquals("请选择户口城市", ShadowToast.getTextOfLatestToast());
        String wrong = ApiServer.lastSmsCode(OTHER_PHONE).equals("000000") ? "111111" : "000000";
        type(edit, R.id.et_ver_code, wrong);
        chooseCity(edit, "北京市", "北京");
        click(edit, R.id.btn_add_customer);
        waitUntil("refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertTrue(ApiServer.customers().isEmpty());
    }
}
