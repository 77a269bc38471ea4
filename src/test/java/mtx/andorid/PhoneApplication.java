package mtx.andorid;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/** The app as a phone starts it: its external storage is mounted before MtxSchool's own onCreate runs. */
public class PhoneApplication extends MtxSchool {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
