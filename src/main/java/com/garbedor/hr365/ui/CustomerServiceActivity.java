/*
 * Runs a chat screen with customer service: it pages chat history into a list, sends typed text,
 * and turns recorded voice clips and album or camera photos into messages. Media goes through a
 * chain in which uploadFile asks DataApi for an upload token, uploadPictureFile uploads the file
 * with it, and the returned host and key become the URL that sendMessage posts along with a type
 * code. Server replies to sends and HasServicerInfo events are appended to the same
 * MessageAdapter, and the list is then scrolled to the end. A boolean config entry keyed by this
 * class name records whether the chat is showing.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.MessageAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.entity.Message;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.QiniuToken;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.UploadResult;
import com.garbedor.hr365.entity.msgevent.HasServicerInfo;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.StorageDirs;
import com.garbedor.hr365.util.ImageUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.TitleBar;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;
import com.garbedor.widget.voice.RecordButton;

import java.io.File;
import java.util.List;

/**
 * 客服聊天页面
 */
public class CustomerServiceActivity extends BaseRequestActivity {

    private EditText inputEditText;

    /**
     * Paging state for chat history, shared by the pull-to-refresh handler and loadMessages;
     * initPage(page) copies each server page into it, and isRefresh decides whether the list is
     * replaced or extended.
     */
    Page<Message> messagePage;
    MessageAdapter messageAdapter;
    /**
     * Panel holding the album and camera buttons; the image button toggles it, and it is hidden
     * when the input is tapped, when the voice toggle is used and when any pick or capture returns
     * successfully.
     */
    View moreOptionsView;

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult, where any
     * code other than the album one is handled as a camera capture.
     */
    private final int albumRequestCode = 0;
    private final int cameraRequestCode = 1;

    @Override
    public int getViewRes() {
        // The layout is set in onCreate with setContentView instead.
        return 0;
    }

    @Override
    protected void initView() {
    }


    /**
     * File URI the camera writes its full-size picture to; it is created on each camera tap, saved
     * in onSaveInstanceState and restored in onCreate, so it survives the activity being recreated
     * while the camera app is open.
     */
    private Uri cameraImageUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick or capture leaves the panel open
        // and sends nothing.
        if (resultCode == RESULT_OK) {
            moreOptionsView.setVisibility(View.GONE);
            if (requestCode == albumRequestCode) {
                // The picked image is scaled with 1200 as the size argument and written to a temp
                // file named by the current time in milliseconds. The bitmap is recycled only
                // after it has been saved, and the upload then starts with resource type 2.
                Uri uri = data.getData();
                Bitmap bitmap = ImageUtil.createThumbnailBitmap(context, uri, 1200);
                ImageUtil.readPictureDegree(uri.getPath());
                File imageFile = ImageUtil.saveTempBitmapToPath(System.currentTimeMillis() + "", bitmap);
                bitmap.recycle();
                uploadFile(imageFile, 2);
            } else {
                // Camera captures are read back from cameraImageUri rather than from the result
                // intent, because EXTRA_OUTPUT made the camera write to that file.
                Bitmap bitmap = ImageUtil.createThumbnailBitmap(context, cameraImageUri, 1200);
                Logger.log("width + height is:" + bitmap.getWidth() + "---" + bitmap.getHeight());
                int degree = ImageUtil.readPictureDegree(cameraImageUri.getPath());
                // A reported 180 degrees is set to 0, so such photos are saved unrotated, while
                // other angles are passed to rotateToDegrees.
                degree = degree == 180 ? 0 : degree;
                Bitmap rotatedBitmap = ImageUtil.rotateToDegrees(bitmap, degree);
                File imageFile = ImageUtil.saveTempBitmapToPath(System.currentTimeMillis() + "", rotatedBitmap);
                // Both bitmaps are recycled only after the rotated one has been written to the
                // temp file.
                bitmap.recycle();
                rotatedBitmap.recycle();
                // The raw capture is deleted once the rotated copy has been written, so only the
                // temp file remains; the upload runs only if that copy exists.
                File rawFile = new File(cameraImageUri.getPath());
                if (rawFile.exists()) {
                    rawFile.delete();
                }
                if (imageFile.exists()) {
                    uploadFile(imageFile, 2);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Releases the adapter after the default back handling, as the title bar's back button
        // also does.
        super.onBackPressed();
        messageAdapter.release();
        finish();
    }

    @Override
    public void onClick(View v) {
    }


    PtrClassicFrameLayout ptrLayout;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target URI so that a capture finishing after recreation can still be
        // found.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        setContentView(R.layout.activity_qamsg);
        // The same flag that onResume sets and onPause clears: this chat is on screen.
        AppUtils.saveBooleanConfigData(CustomerServiceActivity.class.getName(), true);

        messagePage = new Page<>();
        listView = (ListView) findViewById(R.id.lv_list);
        messageAdapter = new MessageAdapter(context);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a message opens its action URL through UrlRouter; a message with an
                // empty or null action URL does nothing.
                Message message = messageAdapter.getItem(position);
                if (!TextUtils.isEmpty(message.getActionUrl()))
                    UrlRouter.goUrl(context, message.getActionUrl());
            }
        });

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh stops with a toast once every page is loaded, and
                // refreshComplete is needed here because loadMessages, which normally ends the
                // refresh, is skipped. A total page count of 0 means nothing has loaded yet, so
                // the page is reset with initPage before the request.
                if (!messagePage.hasMore() && messagePage.getTotalPage() != 0) {
                    showToast("没有更多聊天记录");
                    ptrLayout.refreshComplete();
                    return;
                }
                if (messagePage.getTotalPage() == 0) {
                    messagePage.initPage();
                }
                loadMessages();
            }
        });

        //设置标题
        setTitle("客服");
        //返回键
        TitleBar titleBar = getTitleBar();
        titleBar.setLeftButton(R.drawable.btn_left, new View.OnClickListener() {
            public void onClick(final View view) {
                messageAdapter.release();
                finish();
            }
        });

        // The send and image buttons take turns: the watcher below shows send only while the input
        // holds text.
        final View sendButton = findViewById(R.id.btn_send_msg);
        final View sendImageButton = findViewById(R.id.v_send_img);

        moreOptionsView = findViewById(R.id.v_more);

        final ImageView voiceToggle = (ImageView) findViewById(R.id.btn_change_txt_2_voice);

        inputEditText = (EditText) findViewById(R.id.et_msg);
        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreOptionsView.setVisibility(View.GONE);
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    sendButton.setVisibility(View.GONE);
                    sendImageButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    sendImageButton.setVisibility(View.GONE);
                }
            }
        });

        //文字发送
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is a text message; sendMessage takes its content from the input field and
                // needs no URL.
                sendMessage(1, "");
            }
        });

        //发送语音
        final RecordButton button = (RecordButton) findViewById(R.id.btn_send_voice);
        // Voice clips are uploaded with resource type 1; a denied recording permission only shows
        // a toast.
        button.initDialog(context);
        button.setOnFinishedRecordListener(new RecordButton.RecordFinishListener() {
            @Override
            public void onFinishedRecord(String audioPath, int recordTime, boolean isDenyPermissionRecordVoice) {
                if (isDenyPermissionRecordVoice) {
                    showToast("录音失败，请检查您是否已拒绝录音权限");
                } else {
                    File file = new File(audioPath);
                    uploadFile(file, 1);
                }
            }

            @Override
            public void onCancleRecord() {
            }
        });

        voiceToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard and the panel before swapping the record button and the text
                // field, and the icon shows the mode that the next tap switches to.
                AppUtils.hideKb(context);
                moreOptionsView.setVisibility(View.GONE);
                if (button.isShown()) {
                    button.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                    //切换到语音输入
                    voiceToggle.setImageResource(R.drawable.icon_voice);
                } else {
                    button.setVisibility(View.VISIBLE);
                    inputEditText.setVisibility(View.GONE);
                    //切换到文字输入
                    voiceToggle.setImageResource(R.drawable.icon_keybord);
                }
            }
        });

        sendImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKb(context);
                if (moreOptionsView.isShown()) {
                    moreOptionsView.setVisibility(View.GONE);
                } else {
                    moreOptionsView.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, albumRequestCode); //采用ForResult打开
            }
        });
        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each capture gets a fresh timestamped .jpg path, passed as EXTRA_OUTPUT so that
                // onActivityResult can find the full image at cameraImageUri.
                Intent intent = new Intent();
                String filePath = StorageDirs.getStoragePath("/dianmi/hr365/photo/");
                cameraImageUri = Uri.fromFile(new File(filePath, System.currentTimeMillis() + ".jpg"));
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, cameraRequestCode);
            }
        });

        // The loading dialog is shown after the first history request has started; the success
        // callback dismisses it together with the pull-to-refresh indicator.
        loadMessages();
        loadingDialog.show();
    }

    /**
     * Handles a HasServicerInfo event by appending its message and scrolling to the last item, the
     * same way a sent message is added.
     */
    public void onEvent(HasServicerInfo hasServicerInfo) {
        Logger.log("HasServicerInfo!");
        messageAdapter.addOneMsg(hasServicerInfo.getMessage());
        listView.setSelection(messageAdapter.getCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared when the screen is paused and set again in onResume, so the flag is true only
        // while this chat is in front.
        AppUtils.saveBooleanConfigData(CustomerServiceActivity.class.getName(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.saveBooleanConfigData(CustomerServiceActivity.class.getName(), true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    //拉取消息
    private void loadMessages() {
        // Requests the page that messagePage describes. On success the pull-to-refresh indicator
        // is ended and the dialog dismissed every time, but the list changes only if the result
        // passes checkResult.
        DataApi.getInstance(context).getCsChatMsg(messagePage, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                ptrLayout.refreshComplete();
                loadingDialog.dismiss();
                if (checkResult(result)) {
                    Page<Message> page = result.getPage(Message.class);
                    messagePage.initPage(page);
                    // A refresh replaces the list and scrolls to the end. Otherwise the page is
                    // added with loadMore and the selection moves to that page's last index, so a
                    // page of 20 selects position 19.
                    if (messagePage.isRefresh()) {
                        messageAdapter.refresh(messagePage.getList());
                        listView.setSelection(messageAdapter.getCount());
                    } else {
                        messageAdapter.loadMore(messagePage.getList());
                        listView.setSelection(messagePage.getList().size() - 1);
                    }
                }
            }
        });
    }

    //发送聊天消息
    private void sendMessage(int msgType, String contentUrl) {
        // The input text is read for every type, so image and voice messages also carry whatever
        // has been typed, and a successful send clears the field; only type 1 with empty text is
        // rejected.
        String content = inputEditText.getText().toString();
        //如果发送的内容为空，不处理
        if (msgType == 1 && TextUtils.isEmpty(content)) {
            showToast("聊天内容输入为空");
            return;
        }
        //发送消息操作
        AppUtils.hideKb(context);
        // Request body: the type code, the media URL (empty for text), conversation_id fixed at 0,
        // and the content passed through DataApi.encode.
        JSONObject object = new JSONObject();
        object.put("type", msgType);
        object.put("img_url", contentUrl);
        object.put("conversation_id", 0);
        object.put("content", DataApi.encode(content));
        DataApi.getInstance(context).sendCsMsg(object.toJSONString(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                loadingDialog.dismiss();
                if (result.isResult()) {
                    //将发送的消息添加到列表里面
                    Message message = JSON.parseObject(result.getData(), Message.class);
                    messageAdapter.addOneMsg(message);
                    listView.setSelection(messageAdapter.getCount());
                    inputEditText.setText("");
                } else {
                    showToast(result.getErrorMsg());
                }
            }
        });
    }

    //上传文件并发送
    private void uploadFile(final File file, final int resourceType) {
        // A new loading dialog with the sending text replaces the field. Each outcome handled in
        // this chain dismisses it, ending with the reply to sendMessage.
        loadingDialog = AppUtils.createLoadingDialog(context, "发送中..");
        loadingDialog.show();
        //获取七牛token，进行文件上传
        DataApi.getInstance(context).getUploadToken(file.getName(), resourceType, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    List<QiniuToken> tokens = JSON.parseArray(result.getData(), QiniuToken.class);
                    if (tokens == null || tokens.isEmpty()) {
                        loadingDialog.dismiss();
                        return;
                    }
                    //获取成功，调用七牛方法进行文件上传
                    QiniuToken token = tokens.get(0);
                    uploadPictureFile(token.getResourceKey(), token.getUploadToken(), file);
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    //上传文件到七牛
    private void uploadPictureFile(String key, String uploadToken, final File file) {
        DataApi.getInstance(context).uploadPicture(key, uploadToken, file, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    UploadResult uploadResult = JSON.parseObject(result.getData(), UploadResult.class);
                    if (ImageUtil.isImgFileByName(file.getName())) {
                        CustomerServiceActivity.this.sendMessage(3, "http://" + uploadResult.getHost() + File.separator + uploadResult.getResourceKey());
                    } else {
                        CustomerServiceActivity.this.sendMessage(5, "http://" + uploadResult.getHost() + File.separator + uploadResult.getResourceKey());
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
    }

}
