package in.nic.rsgis.fairprice.model;

/**
 * Plain holder for one BLOCK row; every field stays null until its setter is called.
 */
public class BlockDetails {

    private String districtID;

    private String blockID;

    private String blockName;

    public String getDistrictID() {
        return districtID;
    }

    public void setDistrictID(String districtID) {
        this.districtID = districtID;
    }

    public String getBlockID() {
        return blockID;
    }

    public void setBlockID(String blockID) {
        this.blockID = blockID;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }
}
