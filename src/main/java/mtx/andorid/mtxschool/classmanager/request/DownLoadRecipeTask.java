/*
 * AsyncTask typed to take, report progress as, and return String values.
 */
package mtx.andorid.mtxschool.classmanager.request;

import android.os.AsyncTask;

public class DownLoadRecipeTask extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... params) {
        return null;
    }
}
