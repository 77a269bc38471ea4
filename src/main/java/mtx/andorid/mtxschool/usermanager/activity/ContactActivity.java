/*
 * Loads the contact list once when the screen opens and shows it in a list view meant to sit
 * inside a scroll view. onCreate binds ContactListAdapter to the shared contacts list, then posts
 * a ContactRequest. The callback replaces the list contents and notifies the adapter.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.usermanager.adapter.ContactListAdapter;
import mtx.andorid.mtxschool.usermanager.entity.Contact;
import mtx.andorid.mtxschool.usermanager.request.ContactRequest;
import mtx.andorid.mtxschool.weight.ListViewForScrollView;

public class ContactActivity extends BaseActivity {
    @ViewInject(R.id.contact_list)
    private ListViewForScrollView contactListView;

    private ContactListAdapter adapter;

    private ContactRequest<List<Contact>> contactRequest;

    /**
     * The adapter holds this same list, so the callback clears and refills it rather than
     * assigning a new one.
     */
    private List<Contact> contacts = new ArrayList<Contact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ViewUtils.inject(this);
        adapter = new ContactListAdapter(this,contacts);
        contactListView.setAdapter(adapter);
        // No parameters are added before the request is posted.
        MapRequestData requestData = new MapRequestData();
        contactRequest = new ContactRequest<List<Contact>>(callback,requestData);
        contactRequest.doPost();

    }

    private ClassRequestCallback<List<Contact>> callback = new ClassRequestCallback<List<Contact>>() {
        @Override
        public TypeToken<List<Contact>> getTypeToken() {
            return new TypeToken<List<Contact>>(){};
        }

        @Override
        public void onSuccess(ResponseData<List<Contact>> result) {
            // Only a SUCCESS code with non-null data changes the list. An empty list clears the
            // screen, and any other reply leaves the current rows in place.
            if("SUCCESS".equals(result.getCode())) {
                if(result.getData() != null) {
                    contacts.clear();
                    contacts.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
