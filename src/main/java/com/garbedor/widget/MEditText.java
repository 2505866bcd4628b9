/*
 * Wraps an inflated layout holding an EditText, a count label and a delete button into one view
 * that tracks how many characters remain under a limit. A text watcher recomputes the remaining
 * count after every edit and turns it red once it goes negative. The delete button asks for
 * confirmation before it clears non-empty text. setCnt changes the limit, and isContentOk reads
 * the count that the watcher last computed.
 */
package com.garbedor.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;

public class MEditText extends FrameLayout {
    EditText contentEditText;
    TextView countTextView;
    Context context;

    public MEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.m_edittext, this);
        contentEditText = (EditText) findViewById(R.id.et_content);
        countTextView = (TextView) findViewById(R.id.tv_content_cnt);

        findViewById(R.id.btn_del).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = contentEditText.getText().toString();
                // Empty text skips the dialog, so tapping delete on an empty field does nothing.
                if (!TextUtils.isEmpty(temp)){
                    AppUtils.createConfirmDialog(context, "确定删除内容?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            contentEditText.setText("");
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();

                // Example: with the default limit of 140 and 150 characters typed, leftCount
                // becomes -10 and is shown in red.
                leftCount = maxCount - temp.length();
                countTextView.setText("" + leftCount);
                if (leftCount < 0) {
                    countTextView.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    countTextView.setTextColor(context.getResources().getColor(R.color.thin_black));
                }
            }
        });
    }

    public String getContent() {
        return contentEditText.getText().toString();
    }

    private int maxCount = 140;
    /**
     * Starts at 0 and is only updated by the watcher, so isContentOk returns false until the user
     * has edited the text.
     */
    int leftCount;

    public boolean isContentOk() {
        // Having exactly zero characters left also counts as not ok, so 140 characters at the
        // default limit gives false.
        return leftCount > 0;
    }

    public void setCnt(int cnt) {
        // Only the displayed number is reset to the full limit here; leftCount keeps its old value
        // until the next edit triggers the watcher.
        maxCount = cnt;
        countTextView.setText("" + cnt);
    }

    public void setTextHint(String hint) {
        contentEditText.setHint(hint);
    }
}
