/*
 * Shared preference keys and integer codes: sync on/off, super versus normal user, destination
 * versus normal point, a database-created flag, a route-group key, and an image-load request code.
 */
package in.nic.rsgis.fairprice;

public class Constants {
    public static final String AUTO_SYNC = "AUTO_SYNC";
    public static final int AUTO_SYNC_ACTIVE = 1;
    public static final int AUTO_SYNC_INACTIVE = 0;
    public static final int SUPER_USER = 0;
    public static final int NORMAL_USER = 1;
    public static final int DEST_POINT = 21;
    public static final int NORMAL_POINT = 22;
	public static final String DB_CREATED = "DB_CREATED";
    public static final String ROUTE_GROUP_KEY = "ROUTE_GROUP_KEY";
    public static final int RESULT_LOAD_IMAGE = 111;
}
