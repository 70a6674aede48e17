package calbetor.chen.travelrecording;

/**
 * One photo of a waypoint: its name, e.g. project_0001_01, and the path of its jpg file.
 */
public class Photo {
    private String photoName;
    private String photoPath;

    public Photo(String photoName, String photoPath) {
        this.photoName = photoName;
        this.photoPath = photoPath;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
