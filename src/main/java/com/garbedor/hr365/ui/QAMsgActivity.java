/*
 * Runs a chat conversation, identified by a chat id from the intent, where the user sends text,
 * voice or image messages and sees the history. History loads into MessageAdapter through
 * messagePage, and pulling down fetches further pages. Voice and image files go through two calls:
 * first an upload token is requested, then the file is uploaded, and the resulting URL is sent as
 * a message of type 5 (voice) or 3 (image). The loading dialog opened by uploadFile stays up until
 * sendMessage's reply dismisses it. A config flag keyed by this class name is true from create and
 * resume until pause, and the current chat id is stored alongside it.
 */
package com.garbedor.hr365.ui;

import android.app.Activity;
import android.content.Context;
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
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.entity.Message;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.QiniuToken;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.UploadResult;
import com.garbedor.hr365.entity.msgevent.HasExpertAnswer;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.ImageUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.StorageDirs;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.garbedor.widget.voice.RecordButton;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

public class QAMsgActivity extends BaseRequestActivity {

    ListView listView;
    PtrClassicFrameLayout refreshLayout;

    MessageAdapter adapter;
    /**
     * Paging state for the history, shared by the pull-down handler and loadExpertMessages.
     */
    Page<Message> messagePage;
    View moreLayout;

    private EditText inputEdit;

    /**
     * Message type sent for plain text is typeText (1). Uploaded images are sent as 3 and recorded
     * voice as 5.
     */
    private final int typeDefault = 0;
    private final int typeText = 1;

    private int chatId;
    /**
     * Target file for the camera app's photo. It is saved in onSaveInstanceState so the result can
     * still be found if this screen is recreated while the camera is in front.
     */
    private Uri cameraUri;

    //开始
    public static void start(Context context, int chatId) {
        Intent intent = new Intent(context, QAMsgActivity.class);
        intent.putExtra("chat_id", chatId);
        context.startActivity(intent);
    }


    @Override
    public int getViewRes() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qamsg);
        chatId = getIntent().getIntExtra("chat_id", 0);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
        // Marks this screen as showing and records which chat is open; onPause clears the flag and
        // onResume sets it again.
        AppUtils.saveBooleanConfigData(QAMsgActivity.class.getName(), true);
        AppUtils.saveIntConfigData("chat_id", chatId);
        messagePage = new Page<Message>();
        listView = (ListView) $(R.id.lv_list);
        adapter = new MessageAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = adapter.getItem(position);
                // Only messages with a non-empty action URL react to taps; the URL is handed to
                // UrlRouter.
                if (!TextUtils.isEmpty(message.getActionUrl())) {
                    //表示有跳转
                    UrlRouter.goUrl(context, message.getActionUrl());
                }

            }
        });
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down when every page has been read just reports that there is no more
                // history and closes the header. totalPage 0 means no page has been received yet,
                // so the paging state is reset and loading is tried again.
                if (!messagePage.hasMore() && (messagePage.getTotalPage() != 0)) {
                    showToast("没有更多聊天记录");
                    refreshLayout.refreshComplete();
                } else {
                    if (messagePage.getTotalPage() == 0) {
                        messagePage.initPage();
                    }
                    loadExpertMessages();
                }
            }
        });
        if (chatId == 0) {
            setTitle("客服");
        } else {
            setTitle("社保问专家");
        }
        getTitleBar().setLeftButton(R.drawable.btn_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the adapter before closing; the back key does the same in
                // onBackPressed.
                adapter.release();
                finish();
            }
        });
        final View sendButton = findViewById(R.id.btn_send_msg);
        final View sendImgButton = findViewById(R.id.v_send_img);
        moreLayout = findViewById(R.id.v_more);
        final ImageView voiceToggle = (ImageView) findViewById(R.id.btn_change_txt_2_voice);
        inputEdit = (EditText) findViewById(R.id.et_msg);
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input shows the attach button in place of send, and typing swaps them
                // back.
                if (TextUtils.isEmpty(s.toString())) {
                    sendButton.setVisibility(View.GONE);
                    sendImgButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    sendImgButton.setVisibility(View.GONE);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image URL is empty for text; sendMessage rejects the call if the input is
                // blank.
                sendMessage(typeText, "");
            }
        });
        final RecordButton voiceButton = (RecordButton) findViewById(R.id.btn_send_voice);
        voiceButton.initDialog(context);
        voiceButton.setOnFinishedRecordListener(new RecordButton.RecordFinishListener() {
            @Override
            public void onFinishedRecord(String audioPath, int recordTime, boolean capFaild) {
                // When capture failed no upload is made and the user is told to check the
                // recording permission.
                if (capFaild) {
                    showToast("录音失败，请检查您是否已拒绝录音权限");
                } else {
                    File file = new File(audioPath);
                    // Type 1 marks the upload as a voice file; photos are uploaded with type 2.
                    uploadFile(file, 1);
                }

            }

            @Override
            public void onCancleRecord() {

            }
        });
        voiceToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKb(context);
                moreLayout.setVisibility(View.GONE);
                // Toggles between voice recording and text input, swapping the toggle icon to show
                // the other mode.
                if (voiceButton.isShown()) {
                    voiceButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    voiceToggle.setImageResource(R.drawable.icon_voice);
                } else {
                    voiceButton.setVisibility(View.VISIBLE);
                    inputEdit.setVisibility(View.GONE);
                    voiceToggle.setImageResource(R.drawable.icon_keybord);

                }
            }
        });
        sendImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKb(context);
                if (moreLayout.isShown()) {
                    moreLayout.setVisibility(View.GONE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*"); // 从所有图片中进行选择
                // Request code 0 marks an album pick in onActivityResult; the camera below uses 1.
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String fileDir = StorageDirs.getStoragePath("/dianmi/hr365/photo/");
                // A millisecond timestamp names the photo file, and the URI is kept in a field
                // because the camera result does not return it.
                cameraUri = Uri.fromFile(new File(fileDir, System.currentTimeMillis() + ".jpg"));
                // 指定调用相机拍照后照片的储存路径
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, 1);
            }
        });
        loadExpertMessages();
        // The base class's loading dialog stays up until loadExpertMessages' callback dismisses
        // it.
        loadingDialog.show();
    }

    private void uploadFile(final File file, final int type) {
        // Replaces the shared dialog with a "sending" one. It is dismissed on every failure path
        // here, or later by sendMessage when the upload succeeds.
        loadingDialog = AppUtils.createLoadingDialog(context, "发送中..");
        loadingDialog.show();
        DataApi.getInstance(context).getUploadToken(file.getName(), type, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadingDialog.dismiss();
                showToast("发送失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Result result = JSON.parseObject(responseBody, Result.class);
                if (result.isResult()) {
                    List<QiniuToken> qiniuTokens = JSON.parseArray(result.getData(), QiniuToken.class);
                    if (qiniuTokens != null && !qiniuTokens.isEmpty()) {
                        // Only the first token is used; its resource key and token go to the
                        // upload call.
                        QiniuToken uploadToken = qiniuTokens.get(0);
                        uploadPictureAndSend(uploadToken.getResourceKey(), uploadToken.getUploadToken(), file);
                    } else {
                        // An empty token list ends the attempt silently, with only the dialog
                        // closed.
                        loadingDialog.dismiss();
                    }
                } else {
                    loadingDialog.dismiss();
                    showToast(result.getMsg());
                }
            }
        });
    }

    private void uploadPictureAndSend(final String resourceKey, final String token, final File file) {
        DataApi.getInstance(context).uploadPicture(resourceKey, token, file, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    UploadResult uploadResult = JSON.parseObject(result.getData(), UploadResult.class);
                    //图片文件还是声音文件
                    if (ImageUtil.isImgFileByName(file.getName())) {
                        QAMsgActivity.this.sendMessage(3, "http://" + uploadResult.getHost() + File.separator + uploadResult.getResourceKey());
                    } else {
                        QAMsgActivity.this.sendMessage(5, "http://" + uploadResult.getHost() + File.separator + uploadResult.getResourceKey());
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    //加载聊天内容
    private void loadExpertMessages() {
        DataApi.getInstance(context).getExpertChatMsg(messagePage, chatId, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                refreshLayout.refreshComplete();
                loadingDialog.dismiss();
                if (checkResult(result)) {
                    Page<Message> page = result.getPage(Message.class);
                    messagePage.initPage(page);
                    if (messagePage.isRefresh()) {
                        adapter.refresh(messagePage.getList());
                        // After a refresh the list jumps to the last row. On later pages it
                        // selects index size-1 of the page just received; for example, a 20-item
                        // page selects position 19.
                        listView.setSelection(adapter.getCount());
                    } else {
                        adapter.loadMore(messagePage.getList());
                        listView.setSelection(messagePage.getList().size() - 1);
                    }
                }
            }
        });
    }

    //发送新消息
    private void sendMessage(int type, String imgUrl) {
        // The input text is read for every type, so any text still typed also goes in the content
        // field of image and voice messages.
        String text = inputEdit.getText().toString();
        // Only text messages need non-empty input; types 3 and 5 carry their payload in img_url.
        if (type == typeText && TextUtils.isEmpty(text)) {
            showToast("聊天内容输入为空");
        } else {
            AppUtils.hideKb(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("img_url", imgUrl);
            jsonObject.put("conversation_id", chatId);
            // Text content is passed through DataApi.encode before it is put in the JSON body.
            jsonObject.put("content", DataApi.encode(text));
            DataApi.getInstance(context).sendMsgToExpert(jsonObject.toJSONString(), chatId, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    // Dismissed here because this reply ends both a direct text send and the
                    // upload chain.
                    loadingDialog.dismiss();
                    if (result.isResult()) {
                        //加入新消息
                        Message message = JSON.parseObject(result.getData(), Message.class);
                        // The stored message parsed from the reply is appended, the list scrolls
                        // to the end and the input is cleared only on success.
                        adapter.addOneMsg(message);
                        listView.setSelection(adapter.getCount());
                        inputEdit.setText("");
                    } else {
                        showToast(result.getErrorMsg());
                    }

                }
            });
        }
    }

    /**
     * Appends an answer delivered as a HasExpertAnswer event and scrolls to the bottom, without
     * reloading the history.
     */
    public void onEvent(HasExpertAnswer hasExpertAnswer) {
        adapter.addOneMsg(hasExpertAnswer.getMessage());
        listView.setSelection(adapter.getCount());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.saveBooleanConfigData(QAMsgActivity.class.getName(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.saveBooleanConfigData(QAMsgActivity.class.getName(), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks or captures leave everything as it was.
        if (resultCode == Activity.RESULT_OK) {
            moreLayout.setVisibility(View.GONE);
            if (requestCode == 0) {
                Uri uri = intent.getData();
                //压缩成bitmap
                Bitmap bitmap = ImageUtil.createThumbnailBitmap(context, uri, 1200);
                File file = ImageUtil.saveTempBitmapToPath(System.currentTimeMillis() + "", bitmap);
                bitmap.recycle();
                uploadFile(file, 2);
            } else {
                //照相结束，旋转压缩后上传
                Bitmap bitmap = ImageUtil.createThumbnailBitmap(context, cameraUri, 1200);
                Logger.log("width + height is:" + bitmap.getWidth() + "---" + bitmap.getHeight());
                // Turns the photo by the angle readPictureDegree reports for the original file,
                // then writes the turned bitmap to a temp file.
                Bitmap rotateBitmap = ImageUtil.rotateToDegrees(bitmap, ImageUtil.readPictureDegree(cameraUri.getPath()));
                File file = ImageUtil.saveTempBitmapToPath(System.currentTimeMillis() + "", rotateBitmap);
                bitmap.recycle();
                rotateBitmap.recycle();
                // The full-size camera file is deleted once the smaller copy exists; only the copy
                // is uploaded, and only if it was written.
                File src = new File(cameraUri.getPath());
                if (src.exists()) {
                    src.delete();
                }
                if (file.exists()) {
                    uploadFile(file, 2);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adapter.release();
        finish();
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {

    }
}
