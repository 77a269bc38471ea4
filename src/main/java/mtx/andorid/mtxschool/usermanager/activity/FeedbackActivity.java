/*
 * Lets the user type feedback of up to 140 characters and submit it. Views are found by id in
 * onCreate. The action bar's right button posts the text under feedbackDescription through
 * FeedbackRequest, and a text watcher keeps a live count and trims any overflow. The shared
 * callback shows a toast with the result and closes the screen only on SUCCESS.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.usermanager.entity.Feedback;
import mtx.andorid.mtxschool.usermanager.request.FeedbackRequest;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

public class FeedbackActivity extends BaseActivity{

    private ActionBarWeight actionbar;

    private EditText feedbackContent;

    private TextView inputCount;

    private FeedbackRequest<List<Feedback>> feedbackRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        actionbar = (ActionBarWeight) findViewById(R.id.action_bar);
        feedbackContent = (EditText) findViewById(R.id.feedback_content);
        inputCount = (TextView) findViewById(R.id.input_count);
        // This styles the right action-bar text, which acts as the submit button.
        actionbar.getmRightTextView().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.common_radio_yellow_btn));
        actionbar.setActionBarListener(new ActionBarWeight.ActionBarClickListener() {
            @Override
            public void onLeftClick(View view) {

            }

            @Override
            public void onCenterClick(View view) {
                return;
            }

            @Override
            public void onRightClick(View view) {
                // Each tap builds a fresh request from the text as it stands now, so a retry after
                // a failed send includes any edits made since.
                MapRequestData requestData = new MapRequestData();
                requestData.add("feedbackDescription",feedbackContent.getText().toString());
                feedbackRequest = new FeedbackRequest<List<Feedback>>(callback,requestData);
                feedbackRequest.doPost();
            }
        });

        feedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The count is set before trimming, so a paste that makes 150 characters first
                // shows 150/140. Deleting from 140 to the end then changes the Editable in place,
                // which runs afterTextChanged again and rewrites the label as 140/140.
                inputCount.setText(editable.length()+"/140");
                if(editable.length() > 140){
                    ToastUtil.show("抱歉,您输入的字数过长，建议您分多次反馈。");
                    editable.delete(140,editable.length());
                }
            }
        });


    }

    private ClassRequestCallback<List<Feedback>> callback = new ClassRequestCallback<List<Feedback>>() {
        @Override
        public TypeToken<List<Feedback>> getTypeToken() {
            return new TypeToken<List<Feedback>>(){};
        }

        @Override
        public void onSuccess(ResponseData<List<Feedback>> result) {
            // Any code other than SUCCESS, FAIL included, shows the retry message and keeps the
            // screen open, so the typed text stays available.
            if("SUCCESS".equals(result.getCode())) {
                ToastUtil.show("您的反馈已经提交，感谢您的反馈。");
                finish();
            } else {
                ToastUtil.show("反馈提交失败，请重试。");
            }
        }

        @Override
        public void onFailure(int code, BaseException error, String msg) {
            // A failed request first goes to the base handler, then shows the same retry message
            // as a non-SUCCESS reply.
            super.onFailure(code, error, msg);
            ToastUtil.show("反馈提交失败，请重试。");
        }
    };
}
