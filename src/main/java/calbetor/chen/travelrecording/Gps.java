package calbetor.chen.travelrecording;

import org.litepal.crud.DataSupport;

/**
 * One GPS fix of a logged track: the track's name, the position and the fix time as local and UTC
 * strings. Stored as a Gps row.
 */
public class Gps extends DataSupport {

    private int id;
    private String tkName;
    private double latitude;
    private double longitude;
    private String time;
    private String utcTime;

    public int getId() {
        return id;
    }

    public String getTkName() {
        return tkName;
    }

    public void setTkName(String tkName) {
        this.tkName = tkName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(String utcTime) {
        this.utcTime = utcTime;
    }
}
