/*
 * Renders a feed of multimedia messages and picks the row type from each message's type. Dynamic
 * and notice messages use a detail holder, questionnaires use a question holder, and other types
 * get an empty View. The list passed in is used directly, and holders are kept on the row view
 * under separate tag keys so a recycled row of one type is not bound as another. The bulk addAll
 * and clear methods leave refreshing to the caller, while the single-item add, remove and replace
 * methods call notifyDataSetChanged themselves.
 */
package mtx.andorid.mtxschool.homemanager.adapater;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.homemanager.view.viewholder.MessageDetailViewHolder;
import mtx.andorid.mtxschool.homemanager.view.viewholder.MessageQuestionViewHolder;

public class MessageDetailListAdapter  extends BaseAdapter {

    private Context mContext;

    private List<AppMultimediaMessage> mMessageList;

    private int headerViewId;

    /**
     * Passed to every holder this adapter creates, so that holder receives the row's events.
     */
    private MessageDetailViewHolder.MessageDetailViewListener listener;

    /**
     * Does not refresh; the caller must call notifyDataSetChanged.
     */
    public void addAll(List<AppMultimediaMessage> messageList) {
        if (messageList != null) {
            mMessageList.addAll(messageList);
        }
    }

    /**
     * Inserts at i and shifts later items; i must lie in 0..size.
     */
    public void addAll(int i,List<AppMultimediaMessage> messageList) {
        if (messageList != null) {
            mMessageList.addAll(i,messageList);
        }
    }

    public void clear() {
        mMessageList.clear();
    }

    /**
     * indexOf matches by AppMultimediaMessage.equals, and the matching entry is replaced by the
     * given instance, such as an updated copy of the same message.
     */
    public void replace(AppMultimediaMessage message){
        if(this.mMessageList!=null && message!=null){
            int index =mMessageList.indexOf(message);
            if(index!=-1){
                this.mMessageList.set(index,message);
                this.notifyDataSetChanged();
            }
        }
    }

    public AppMultimediaMessage get(int i){
        // Bounds-checked, so an out-of-range i returns null instead of throwing.
        if(mMessageList!=null && i>=0 && i<mMessageList.size()){
            return this.mMessageList.get(i);
        }
        return null;
    }

    public AppMultimediaMessage getLast(){
        if(mMessageList!=null && mMessageList.size()!=0){
            return this.mMessageList.get(mMessageList.size()-1);
        }
        return null;
    }

    public void add(int i,AppMultimediaMessage message) {
        if (message != null) {
            mMessageList.add(i,message);
        }
        notifyDataSetChanged();
    }

    public void add(AppMultimediaMessage message) {
        if (message != null) {
            mMessageList.add(message);
        }
        notifyDataSetChanged();
    }

    /**
     * Same effect as add(0, message).
     */
    public void addHead(AppMultimediaMessage message) {
        if (message != null) {
            mMessageList.add(0,message);
        }
        notifyDataSetChanged();
    }

    public void remove(AppMultimediaMessage message) {
        if (message != null) {
            mMessageList.remove(message);
        }
        notifyDataSetChanged();
    }

    public void remove(int i){
        // An index at or beyond size is ignored, but the view is still refreshed.
        if(mMessageList.size()>i){
            mMessageList.remove(i);
        }
        notifyDataSetChanged();
    }

    public MessageDetailListAdapter(Context context, @NonNull List<AppMultimediaMessage> messageList, MessageDetailViewHolder.MessageDetailViewListener messageDetailViewListener) {
        this.mContext=context;
        this.mMessageList=messageList;
        this.listener=messageDetailViewListener;
    }

    @Override
    public int getCount() {
        return this.mMessageList.size();
    }

    @Override
    public AppMultimediaMessage getItem(int i) {
        return this.mMessageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        AppMultimediaMessage currentMsg = getItem(i);
        new Object();
        // A null message type would throw a NullPointerException from the string switch.
        String messageType = currentMsg.getMessageType();

        switch (messageType) {
            case "DYNAMIC":
            case "NOTICE": {
                MessageDetailViewHolder detailViewHolder;
                // A recycled view without this tag came from another row type, so a fresh row is
                // inflated instead.
                if (convertView == null || convertView.getTag(R.id.tag_message_dynamic) == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.message_detail_view, null);
                    detailViewHolder=new MessageDetailViewHolder(mContext,convertView,listener);
                    convertView.setTag(R.id.tag_message_dynamic,detailViewHolder);
                }else{
                    detailViewHolder=(MessageDetailViewHolder)convertView.getTag(R.id.tag_message_dynamic);
                }
                detailViewHolder.initCommonView(currentMsg,true);
                break;
            }
            case "QUESTIONNAIRE": {
                MessageQuestionViewHolder messageQuestionViewHolder;
                // As with the detail rows, a view without the question tag is inflated anew.
                if(convertView==null || convertView.getTag(R.id.tag_message_question)==null){
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.question_list_item, null);
                    messageQuestionViewHolder=new MessageQuestionViewHolder(mContext,convertView,listener);
                }else{
                    messageQuestionViewHolder = (MessageQuestionViewHolder)convertView.getTag(R.id.tag_message_question);
                }
                messageQuestionViewHolder.initViewHolder(currentMsg);
                break;
            }
            // ORDER and any other type are not bound. They get an empty row, never null or the
            // recycled row of another message.
            case "ORDER":
            default:{
                convertView = new View(mContext);
                break;
            }
        }
        return convertView;
    }
}
