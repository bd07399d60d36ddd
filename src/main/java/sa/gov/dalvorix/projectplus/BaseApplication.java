package sa.gov.dalvorix.projectplus;

import android.app.Application;
import android.content.Context;

import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;

/**
 * The application. Models and adapters reach resources, preferences and services through
 * getInstance(), so it is set before any of them runs.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
