package common.receiver;

import android.content.BroadcastReceiver;

/**
 * Base of the app's broadcast receivers (created anonymously by the activities that register them).
 */
public abstract class BaseReceiver extends BroadcastReceiver {
}
