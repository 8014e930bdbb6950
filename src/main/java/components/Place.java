package components;

import java.io.Serializable;

/**
 * A place on the map: its position, server id, texts, owner and creation time.
 */
public class Place implements Serializable {

    private final double latitude;
    private final double longitude;
    private final int id;
    private String title;
    private String snippet;
    private User owner;
    private long timeCreated;

    public Place(double latitude, double longitude, int id) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }
}
