/*
 * Plain holder for one announcement, filled by one of two constructors that set different fields;
 * a getter returns null for any field its constructor did not set.
 */
package app.model;

public class Announcement {
    private String id, title, date, category, author, link, body, campus;

    /**
     * Body form: sets id, title, body and date, leaving campus, category, author and link null.
     */
    public Announcement(String id, String title, String body, String date) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.date = date;
    }

    /**
     * Listing form: sets every field except title and body, which stay null.
     */
    public Announcement(String id, String campus, String category, String author, String date, String link) {
        this.id = id;
        this.campus = campus;
        this.category = category;
        this.author = author;
        this.date = date;
        this.link = link;
    }

    public String getBody() {
        return this.body;
    }

    public String getId() {
        return this.id;
    }

    public String getLink() {
        return this.link;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getCampus() {
        return this.campus;
    }

    public String getDate() {
        return this.date;
    }

    public String getCategory() {
        return this.category;
    }

    public String getTitle() {
        return this.title;
    }
}
