package software.cylalia.top.apps.store.util;

public final class Constants {

    // debug tag
    public final static String TAG = "MainActivity";
    /**
     * Base URLs end with a slash, so paths or file names are appended directly without adding a
     * separator.
     */
    public final static String SERVICE_INTERFACE = "http://www.appcatalog.example/service/";
    public final static String SERVICE_IMAGES = "http://www.appcatalog.example/apps/logos/small/";
    public final static String SERVICE_IMAGES_BIG = "http://www.appcatalog.example/apps/logos/";
    public final static String SERVICE_NEWS_IMAGES = "http://www.appcatalog.example/img/news/";
}
