/*
 * Form screen that creates a class album from the entered name when the action bar's right button
 * is pressed. On success it takes the first album in the response and broadcasts it with
 * ClassAlbumListActivity's token so the list screen inserts it at the top. It then opens
 * AlbumDetailActivity for that album and closes itself. A blank name sends nothing; a non-SUCCESS
 * code shows the server's message and a network failure shows a generic error, and both leave the
 * form open.
 */
package mtx.andorid.mtxschool.classmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.classmanager.entity.ClassAlbum;
import mtx.andorid.mtxschool.classmanager.request.NewClassAlbumRequest;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

/**
 * 创建班级相册，进入 AlbumDetailActivity
 */
public class NewAlbumActivity extends BaseActivity implements ActionBarWeight.ActionBarClickListener {
    @ViewInject(R.id.my_info_actionbar)
    private ActionBarWeight actionBarWeight ;
    @ViewInject(R.id.albumName)
    private EditText albumName ;
    @ViewInject(R.id.albumDesc)
    private EditText albumDesc ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_album_delete);
        ViewUtils.inject(this);
        // This activity handles the action-bar clicks itself; the left and center handlers are
        // empty.
        actionBarWeight.setActionBarListener(this);
    }

    @Override
    public void onLeftClick(View v) {

    }

    @Override
    public void onCenterClick(View v) {

    }

    @Override
    public void onRightClick(View v) {
        addAlbumRequest();
    }

    private void addAlbumRequest(){
        // A name of only spaces, for example "   ", trims to length 0 and returns without sending.
        if(albumName.getText()==null||albumName.getText().toString().trim().length()==0){
            return ;
        }
        ClassRequestCallback<List<ClassAlbum>> classRequestCallback=new ClassRequestCallback<List<ClassAlbum>>() {
            @Override
            public TypeToken<List<ClassAlbum>> getTypeToken() {
                return new TypeToken<List<ClassAlbum>>(){};
            }

            @Override
            public void onSuccess(ResponseData<List<ClassAlbum>> result) {
                if("SUCCESS".equals(result.getCode())){
                    List<ClassAlbum> list=result.getData() ;
                    // A SUCCESS response with a null or empty list does nothing, and the form
                    // stays open.
                    if(list!=null&&list.size()>0){
                        ClassAlbum classAlbum=list.get(0) ;
                        Intent intent=new Intent(ClassAlbumListActivity.RECEIVER_INTENT) ;
                        // Restricting the broadcast to this app's package keeps it inside the app.
                        intent.setPackage(getPackageName());
                        // ClassAlbumListActivity's receiver drops any broadcast without this exact
                        // token.
                        intent.putExtra(ClassAlbumListActivity.RECEIVER_TOKEN_PARAM,ClassAlbumListActivity.RECEIVER_TOKEN);
                        intent.putExtra(ClassAlbumListActivity.RECEIVER_PARAM,classAlbum);
                        sendBroadcast(intent);

                        Intent detailIntent=new Intent(NewAlbumActivity.this,AlbumDetailActivity.class) ;
                        // The detail screen gets the name and id under the keys album_name and
                        // album_id.
                        detailIntent.putExtra("album_name",classAlbum.getAlbumName()) ;
                        detailIntent.putExtra("album_id",classAlbum.getAlbumId()) ;
                        startActivity(detailIntent);
                        finish();
                    }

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
        classRequestCallback.setIsProgressShow(false, this);
        MapRequestData mapRequestData=new MapRequestData();
        // The name is sent as typed, without trimming, and albumType is fixed to CLASS.
        mapRequestData.add("albumName",albumName.getText().toString());
        mapRequestData.add("albumType","CLASS");
        NewClassAlbumRequest<List<ClassAlbum>> request=new NewClassAlbumRequest<List<ClassAlbum>>(classRequestCallback,mapRequestData);
        request.doPost();
    }

}
