/*
 * Holds one waypoint of a project as a LitePal row, saved and queried through the DataSupport base
 * class. It is Serializable so a whole waypoint can travel as an Intent extra. Every field except
 * id has a getter and setter pair. id has only a getter, so callers never set it.
 */
package calbetor.chen.travelrecording;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * One waypoint of a project: its site number, time, position, expense record, rating and photo
 * names. Stored as an InvPt row; Map passes it to Input inside an Intent.
 */
public class InvPt extends DataSupport implements Serializable {

    /**
     * No setter; LitePal fills it in when the row is saved or read, so a new, unsaved object keeps
     * the default 0.
     */
    private int id;
    /**
     * Four-digit site number as text, e.g. "0001" for the first waypoint of a project; photo names
     * embed it, as in trip_0001_01.
     */
    private String siteNo;
    private String time;
    private double longitude;
    private double latitude;
    private String ca;
    private String sub_ca;
    private String content;
    private String currency;
    private double expense;
    private String rating;
    /**
     * Photo names of this waypoint joined by "、", e.g. "trip_0001_01、trip_0001_02"; it becomes the
     * empty string once the last photo is deleted.
     */
    private String picture;

    public int getId() {
        return id;
    }

    public String getSiteNo() {
        return siteNo;
    }

    public void setSiteNo(String siteNo) {
        this.siteNo = siteNo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public String getSub_ca() {
        return sub_ca;
    }

    public void setSub_ca(String sub_ca) {
        this.sub_ca = sub_ca;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getExpense() {
        return expense;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
