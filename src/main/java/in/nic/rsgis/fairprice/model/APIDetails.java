package in.nic.rsgis.fairprice.model;

/**
 * Plain holder for one id and name pair from the server, such as an FPS shop.
 */
public class APIDetails {

    private String ID;

    private String name;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
