package software.cylalia.top.apps.store.model;

import java.io.Serializable;

/**
 * One news entry of the catalog. Passed to NewsDetailActivity as the serializable extra "news".
 */
public class NewsItem implements Serializable {

    private final String title;
    private final String subtitle;
    private final String insertTime;
    private final String content;
    private final String image;

    public NewsItem(String title, String subtitle, String insertTime, String content, String image) {
        this.title = title;
        this.subtitle = subtitle;
        this.insertTime = insertTime;
        this.content = content;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public String getContent() {
        return content;
    }

    /** The image's file name under Constants.SERVICE_NEWS_IMAGES; empty when there is none. */
    public String getImage() {
        return image;
    }
}
