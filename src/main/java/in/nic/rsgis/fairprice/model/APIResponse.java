package in.nic.rsgis.fairprice.model;

/**
 * Outcome of a server call: status is true only for the server's "Success", and msg is its
 * message.
 */
public class APIResponse {

    private boolean status;

    private String msg;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
