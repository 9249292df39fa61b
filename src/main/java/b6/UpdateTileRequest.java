/*
 * Holds every field of a tile update, each written through its own setter, with no getters and no
 * checks. tileId is an int that reads 0 until set; the other eleven fields are Strings that stay
 * null when a caller leaves them out.
 */
package b6;

/** Body of POST /api/tiles/updatetile. */
public final class UpdateTileRequest {

    private int tileId;
    private String surface;
    private String color;
    private String ink;
    private String tileType;
    private String description;
    private String permissionType;
    private String uploadPermission;
    private String creatorsName;
    private String sessionKey;
    /**
     * Latitude and longitude are kept as text, so the caller decides how the coordinates are
     * formatted.
     */
    private String latitude;
    private String longitude;

    public void setTileId(int tileId) {
        this.tileId = tileId;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setInk(String ink) {
        this.ink = ink;
    }

    public void setTileType(String tileType) {
        this.tileType = tileType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public void setUploadPermission(String uploadPermission) {
        this.uploadPermission = uploadPermission;
    }

    public void setCreatorsName(String creatorsName) {
        this.creatorsName = creatorsName;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
