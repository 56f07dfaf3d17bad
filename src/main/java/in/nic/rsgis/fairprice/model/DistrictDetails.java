package in.nic.rsgis.fairprice.model;

/**
 * Plain holder for one DISTRICT row; every field stays null until its setter is called.
 */
public class DistrictDetails {

    private String districtID;

    private String districtName;

    public String getDistrictID() {
        return districtID;
    }

    public void setDistrictID(String districtID) {
        this.districtID = districtID;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
