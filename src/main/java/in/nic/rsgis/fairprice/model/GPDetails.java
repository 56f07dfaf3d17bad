/*
 * Holds one record with a block ID, an ID and a name as plain strings. Its getters and setters
 * store and return values as given, with no checks, and unset fields stay null.
 */
package in.nic.rsgis.fairprice.model;

public class GPDetails {

    private String blockID;

    private String gpID;

    private String gpName;

    public String getBlockID() {
        return blockID;
    }

    public void setBlockID(String blockID) {
        this.blockID = blockID;
    }

    public String getGpID() {
        return gpID;
    }

    public void setGpID(String gpID) {
        this.gpID = gpID;
    }

    public String getGpName() {
        return gpName;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }
}
