/*
 * Binds a questionnaire or info message to a list row. initViewHolder parses the message content
 * as a JSON object of string values and reads its "title", "url" and "type". Content that fails to
 * parse, or parses to nothing, is replaced by a placeholder saying the item is still being
 * published. The type picks the row's icons. A tap reaches the shared listener only when a url is
 * present, and the parsed map is attached to the title view as its tag.
 */
package mtx.andorid.mtxschool.homemanager.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import common.util.TimeUtil;
import common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import mtx.andorid.R;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;

/**
 * 问卷调查 条目
 */
public class MessageQuestionViewHolder {

    private Context context;

    private View convertView;

    /**
     * Refers to this object and is used inside the click handler.
     */
    private MessageQuestionViewHolder holder = this;

    /**
     * Shared with MessageDetailViewHolder. Only onQuestionClick is called here, and the listener
     * must not be null when a row with a url is tapped.
     */
    private MessageDetailViewHolder.MessageDetailViewListener listener;

    public TextView questionTitle;

    public RelativeLayout questionItem;

    public TextView timeText;

    public ImageView questionItemIcon;

    public ImageView questionItemTimeIcon;

    public MessageQuestionViewHolder(Context context, View convertView, MessageDetailViewHolder.MessageDetailViewListener listener) {
        this.context = context;
        this.convertView = convertView;
        this.listener = listener;
        questionTitle = (TextView) this.convertView.findViewById(R.id.question_title);
        questionItem = (RelativeLayout) this.convertView.findViewById(R.id.question_item);
        timeText = (TextView) this.convertView.findViewById(R.id.question_time_text);
        questionItemIcon = (ImageView) this.convertView.findViewById(R.id.question_image);
        questionItemTimeIcon = (ImageView) this.convertView.findViewById(R.id.question_time_image);
    }

    public void initViewHolder(final AppMultimediaMessage curtMsg) {
        String jsonContent = curtMsg.getMessageContent();
        Map<String, String> map;
        try {
            map = new Gson().fromJson(jsonContent, new TypeToken<Map<String, String>>() {
            }.getType());
            // Null or empty content parses to null without throwing; it takes the same fallback.
            if (map == null) {
                throw new JsonParseException("no content");
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = new HashMap<>();
            map.put("title", "该问卷调查正在发布中。。");
            map.put("url", "");
            map.put("type","OTHER");
        }
        // A final copy so the click handler can capture the map.
        final Map<String, String> holderMap = map;
        // lastUpdateDate is read as epoch milliseconds and shown in the phone's time zone, in
        // 24-hour form with Chinese year, month, day, hour and minute units.
        String time = TimeUtil.convertTimestampToTime(curtMsg.getLastUpdateDate(), "yyyy年MM月dd日 HH时mm分");
        holder.timeText.setText(time);
        holder.questionTitle.setText(map.get("title"));
        LogUtils.e("this type is "+map.get("type"));
        // String.valueOf turns a missing type into "null", which falls to default instead of
        // throwing on a null switch value.
        switch (String.valueOf(map.get("type"))){
            case "INFO":
                holder.questionItemIcon.setImageResource(R.drawable.zixun_icon);
                holder.questionItemTimeIcon.setImageResource(R.drawable.zixun_time_icon);
                break;
            case "QUESTIONNAIRE":
                holder.questionItemIcon.setImageResource(R.drawable.wenjuan_icon_2x);
                holder.questionItemTimeIcon.setImageResource(R.drawable.wenjuan_time_icon_2x);
                break;
            case "OTHER":
            default:
                holder.questionItemIcon.setImageResource(R.drawable.wenjuan_icon_2x);
                holder.questionItemTimeIcon.setImageResource(R.drawable.wenjuan_time_icon_2x);
        }
        holder.questionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder's empty url always lands here, so an item that failed to parse
                // only shows the toast.
                if (TextUtils.isEmpty(holderMap.get("url"))) {
                   ToastUtil.show("此消息还在发布中。。请稍后再试");
                } else {
                    // The map is stored in the title view's tag, so the listener reads title, url
                    // and type from holder.questionTitle.getTag().
                    holder.questionTitle.setTag(holderMap);
                    listener.onQuestionClick(holder, curtMsg);
                }
            }
        });
    }
}
