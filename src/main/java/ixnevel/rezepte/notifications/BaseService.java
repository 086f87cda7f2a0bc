/*
 * Abstract IntentService that its subclasses extend by supplying onHandleIntent. Every subclass
 * passes the same worker thread name through this constructor.
 */
package ixnevel.rezepte.notifications;

import android.app.IntentService;
import android.content.Intent;

/**
 * Base of the app's services: an IntentService that handles each start intent on its worker
 * thread and stops itself when the work is done.
 */
public abstract class BaseService extends IntentService {

    public BaseService() {
        super("BaseService");
    }

    @Override
    public abstract void onHandleIntent(Intent intent);
}
