/*
 * Shows a grid of albums loaded from the server, either the child's albums or the class albums
 * depending on the ALBUM_TYPE extra, and in the class view lets the user add and delete albums.
 * onCreate picks the request by type, and both requests share one callback that appends the
 * returned albums to the adapter. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, inserts albums created by NewAlbumActivity at the front of the grid. The action bar's
 * right button moves between a dropdown menu, a delete mode entered from that menu and the normal
 * view, tracked by isBlackShow and isEditAble. Deleting asks for confirmation, posts the album id
 * and removes the album from the adapter on success.
 */
package mtx.andorid.mtxschool.classmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import common.exception.BaseException;
import common.receiver.BaseReceiver;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mtx.andorid.R;
import mtx.andorid.mtxschool.classmanager.adapater.ClassAlbumGridAdapter;
import mtx.andorid.mtxschool.classmanager.entity.ClassAlbum;
import mtx.andorid.mtxschool.classmanager.request.ChildAlbumListRequest;
import mtx.andorid.mtxschool.classmanager.request.ClassAlbumListRequest;
import mtx.andorid.mtxschool.classmanager.request.DeleteAlbumRequest;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

/**
 * 班级相册列表
 */
public class ClassAlbumListActivity extends BaseActivity implements ActionBarWeight.ActionBarClickListener,ClassAlbumGridAdapter.ClassAlbumItemListener {
    /**
     * Action the receiver filters on; NewAlbumActivity broadcasts this action after it creates an
     * album.
     */
    public static final String RECEIVER_INTENT="mtx.andorid.mtxschool.classmanager.activity.NewAlbum" ;
    /**
     * Extra key under which the created ClassAlbum travels as a Serializable.
     */
    public static final String RECEIVER_PARAM="NEW_ALBUM" ;
    static final String RECEIVER_TOKEN_PARAM="NEW_ALBUM_TOKEN" ;
    /**
     * Generated once when the class is loaded, so the receiver accepts a broadcast only if its
     * token extra matches this value; NewAlbumActivity copies this field into its intent.
     */
    static final String RECEIVER_TOKEN=UUID.randomUUID().toString() ;
    /**
     * Extra key that picks the list to load; any value other than ALBUM_TYPE_CHILD, including a
     * missing extra, takes the class album branch.
     */
    public static final String ALBUM_TYPE_PARAM="ALBUM_TYPE" ;
    public static final String ALBUM_TYPE_CHILD="ALBUM_TYPE_CHILD" ; //子相册
    public static final String ALBUM_TYPE_CLASS="ALBUM_TYPE_CLASS" ; //班级相册


    @ViewInject(R.id.action_bar_weight)
    private ActionBarWeight actionBarWeight;
    @ViewInject(R.id.class_album_grid)
    private GridView classAlbumGrid ;
    @ViewInject(R.id.black_bg)
    private View blackViewBg ;
    @ViewInject(R.id.top_view)
    private LinearLayout topView ;

    private boolean isEditAble ; //相册是否处于可删除的编辑状态
    /**
     * deleteAlbumRequest looks albums up in this list with indexOf and passes the resulting index
     * to the adapter.
     */
    private List<ClassAlbum> classAlbums=new ArrayList<ClassAlbum>();
    private ClassAlbumGridAdapter adapter ;
    /**
     * True while the dropdown menu (topView over the dimmed blackViewBg) is showing; the menu
     * buttons react only while it is set.
     */
    private boolean isBlackShow ;
    /**
     * Kept in a field only for the class branch; the child branch builds a local request instead.
     */
    private ClassAlbumListRequest<List<ClassAlbum>> request ;
    private BaseReceiver receiver ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_album_list);
        ViewUtils.inject(this);
        String albumType=getIntent().getStringExtra(ALBUM_TYPE_PARAM); //得到相册类型，班级或子相册
        // The child branch registers no action-bar listener, so it never shows the add and delete
        // menu.
        if(ALBUM_TYPE_CHILD.equals(albumType)){ //子相册
            actionBarWeight.setCenterText("宝宝相册");
            MapRequestData requestData=new MapRequestData() ;
            ChildAlbumListRequest<List<ClassAlbum>> request=new ChildAlbumListRequest<List<ClassAlbum>>(classRequestCallback,requestData) ;
            request.doPost();
            actionBarWeight.setIsBack(true);
        }else{ //班级相册
            MapRequestData requestData=new MapRequestData() ;
            // Clears the text so that only the add icon shows; leaving delete mode in onRightClick
            // restores the same look.
            actionBarWeight.getmRightTextView().setText("");
            actionBarWeight.setRightImageDrawable(getResources().getDrawable(R.drawable.class_album_add));
            actionBarWeight.setActionBarListener(this);
            request=new ClassAlbumListRequest<List<ClassAlbum>>(classRequestCallback,requestData) ;
            request.doPost();
        }
        adapter=new ClassAlbumGridAdapter(this, classAlbums);
        adapter.setClassAlbumItemListener(this);
        classAlbumGrid.setAdapter(adapter);
        registerNewAlbumReceiver();
    }
    /**
     * One callback serves both list requests; field initializers run before onCreate, so it
     * already exists when onCreate passes it to a request.
     */
    private ClassRequestCallback<List<ClassAlbum>> classRequestCallback=new ClassRequestCallback<List<ClassAlbum>>() {
        @Override
        public TypeToken<List<ClassAlbum>> getTypeToken() {
            return new TypeToken<List<ClassAlbum>>() {};
        }
        @Override
        public void onSuccess(ResponseData<List<ClassAlbum>> result) {
            // A SUCCESS code with null data falls to the else branch and shows the server's
            // message instead of appending anything.
            if("SUCCESS".equals(result.getCode())&&result.getData()!=null){
                adapter.addAll(result.getData());
            }else{
                ToastUtil.show(result.getUsrMsg());
            }
        }

        @Override
        public void onFailure(int code, BaseException error, String msg) {
            super.onFailure(code, error, msg);
            ToastUtil.showNetWorkError();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNewAlbumReceiver();
    }

    private void unRegisterNewAlbumReceiver() {
        // Guard so that unregistering is skipped if registration never happened.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    private void registerNewAlbumReceiver(){
        receiver=new BaseReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts whose token extra does not match RECEIVER_TOKEN are ignored, which
                // includes intents with no token.
                if(!RECEIVER_TOKEN.equals(intent.getStringExtra(RECEIVER_TOKEN_PARAM))){
                    return ;
                }
                ClassAlbum album=(ClassAlbum) intent.getSerializableExtra(RECEIVER_PARAM);
                // Inserted at index 0, so a newly created album appears first in the grid.
                adapter.add(0,album);
            }
        };
        IntentFilter intentFilter=new IntentFilter(RECEIVER_INTENT);
        registerReceiver(receiver,intentFilter);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onCenterClick(View v) {

    }

    @Override
    public void onRightClick(View v) {
        // An open menu is closed first; otherwise delete mode is left if active; otherwise the
        // menu is opened.
        if(isBlackShow){
            hiddenBlack(300L);
        }else if(isEditAble){
            isEditAble=false ;
            adapter.setEditAble(false);
            actionBarWeight.getmRightTextView().setText("");
            actionBarWeight.setRightImageDrawable(getResources().getDrawable(R.drawable.class_album_add));
            adapter.notifyDataSetChanged();
        }else{
            showBlack();
        }
    }
    /**
     * The edit and add buttons act only while the menu is open; a tap on the dark background
     * always closes it.
     */
    @OnClick({R.id.black_bg,R.id.edit_album_btn,R.id.add_album_btn})
    public void onClick(View view){
        if(view.getId()==R.id.black_bg){
            hiddenBlack(300L);
        }else if(view.getId()==R.id.edit_album_btn&&isBlackShow){
            hiddenBlack(300L);
            adapter.setEditAble(true);
            // In delete mode the right button shows the finish text and no icon; the next right
            // click leaves this mode.
            isEditAble=true ;
            actionBarWeight.setRightText("完成");
            actionBarWeight.getmRightImageView().setImageBitmap(null);
            adapter.notifyDataSetChanged();
        }else if(view.getId()==R.id.add_album_btn&&isBlackShow){
            // The menu is hidden with a 1 ms slide instead of the usual 300 ms before
            // NewAlbumActivity starts.
            hiddenBlack(1L);
            Intent intent=new Intent(this,NewAlbumActivity.class) ;
            startActivity(intent);
        }
    }
    public void showBlack(){
        blackViewBg.setVisibility(View.VISIBLE);
        // Slides topView from one full height above its place (-1 relative to itself) down to its
        // place over 300 ms; fillAfter keeps it at the end position.
        TranslateAnimation animation=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f,
                TranslateAnimation.RELATIVE_TO_SELF,0f,
                TranslateAnimation.RELATIVE_TO_SELF,-1f,
                TranslateAnimation.RELATIVE_TO_SELF,0f);
        animation.setDuration(300L);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        topView.startAnimation(animation);
        topView.setVisibility(View.VISIBLE);
        isBlackShow=true ;
    }
    public void hiddenBlack(long duration){
        blackViewBg.setVisibility(View.GONE);
        // Reverse of showBlack: slides from its place to one full height above it over the given
        // duration, then hides the view.
        TranslateAnimation animation=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f,
                TranslateAnimation.RELATIVE_TO_SELF,0f,
                TranslateAnimation.RELATIVE_TO_SELF,0f,
                TranslateAnimation.RELATIVE_TO_SELF,-1f);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        topView.startAnimation(animation);
        topView.setVisibility(View.GONE);
        isBlackShow=false ;
    }

    /**
     * 班级相册删除按钮的单击事件，删除相册请求
     * @param view
     * @param position
     */
    @Override
    public void clickDeleteBtn(View view, final int position) {
        // The delete request is sent only when the positive button is pressed; the negative button
        // just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("删除相册")
                .setMessage("删除相册会将下面所有的图片的删除,是否删除?")
                .setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteAlbumRequest(position);
                    }
                })
                .setNegativeButton("取消",null)
                .show();

    }
    /**
     * The album is read at the position here and looked up again on success, since the list may
     * shift while the request is pending (another delete, or an insert at index 0 from the receiver).
     */
    public void deleteAlbumRequest(final int position){
        final ClassAlbum classAlbum=adapter.getItem(position);
        ClassRequestCallback<Void> classRequestCallback=new ClassRequestCallback<Void>() {
            @Override
            public TypeToken<Void> getTypeToken() {
                return new TypeToken<Void>(){};
            }
            @Override
            public void onSuccess(ResponseData<Void> result) {
                if ("SUCCESS".equals(result.getCode())) {
                    // Not found when a second delete of the same album has already removed it.
                    int index=classAlbums.indexOf(classAlbum);
                    if(index>=0) adapter.removeAlbumAtPosition(index);
                }else{
                    ToastUtil.show(result.getUsrMsg());
                }
            }
            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                // Network failures show a fixed message, and the album stays in the list.
                ToastUtil.show("网络连接异常");
            }
        };
        // The server expects a list of ids under deleteAlbumList; this sends one id per request.
        List<Long> list=new ArrayList<Long>() ;
        list.add(classAlbum.getAlbumId());
        MapRequestData requestData=new MapRequestData() ;
        requestData.add("deleteAlbumList",list);
        DeleteAlbumRequest<Void> deleteAlbumRequest=new DeleteAlbumRequest<Void>(classRequestCallback,requestData) ;
        deleteAlbumRequest.doPost();
    }

}
