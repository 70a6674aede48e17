/*
 * Holds the app's C2D_MESSAGE permission name as one string constant.
 */
package calbetor.chen.travelrecording;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="calbetor.chen.travelrecording.permission.C2D_MESSAGE";
    }
}
