/*
 * Holds one catalog app as the service's JSON describes it. fromJson fills every field from that
 * JSON. The object travels between screens as the serializable extra "app", which is why all
 * fields are serializable types.
 */
package software.cylalia.top.apps.store.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One app of the catalog, as the service describes it. Passed between screens as the
 * serializable extra "app".
 */
public class App implements Serializable {

    /**
     * The boxed fields stay null on an App built with the constructor until they are set, while
     * reviewCount starts at 0.
     */
    private Long id;
    private String title;
    private String description;
    private String logoUrl;
    private Double score;
    private Double price;
    private String screenshotUrl;
    private String developer;
    private int reviewCount;
    private String packageName;

    /** Reads one app object of the service's JSON answers. */
    public static App fromJson(JSONObject json) throws JSONException {
        // Every key is required, since each getter throws JSONException when its key is missing.
        App app = new App();
        app.setId(json.getLong("id"));
        app.setTitle(json.getString("title"));
        app.setDescription(json.getString("description"));
        app.setLogoUrl(json.getString("logoUrl"));
        app.setScore(json.getDouble("score"));
        app.setPrice(json.getDouble("price"));
        app.setScreenshotUrl(json.getString("screenshotUrl"));
        app.setDeveloper(json.getString("developer"));
        // The JSON key is "reviewsCount", although the field is reviewCount.
        app.setReviewCount(json.getInt("reviewsCount"));
        app.setPackageName(json.getString("packageName"));
        return app;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
