package software.cylalia.top.apps.store.util;

public final class Constants {

    // debug tag
    public final static String TAG = "MainActivity";
    /**
     * Base URLs end with a slash, so paths or file names are appended directly without adding a
     * separator. The host comes from the system property catalog.host (host or host:port).
     */
    public final static String HOST = "http://" + System.getProperty("catalog.host", "www.appcatalog.example") + "/";
    public final static String SERVICE_INTERFACE = HOST + "service/";
    public final static String SERVICE_IMAGES = HOST + "apps/logos/small/";
    public final static String SERVICE_IMAGES_BIG = HOST + "apps/logos/";
    public final static String SERVICE_NEWS_IMAGES = HOST + "img/news/";
}
