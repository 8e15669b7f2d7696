/*
 * Holds one order as thirteen public String fields, all set by a single positional constructor.
 * Code can read or change each field directly or through its getter and setter pair.
 * AlreadyAccAdapter reads the public fields directly when it builds each row.
 */
package zentebex.weixiushang.mydingdan;

public class AlreadyAccData {
    /**
     * Stays with the record but is never written into a row view by AlreadyAccAdapter.
     */
    public String dd_orderid;
    /**
     * The adapter shows this only for layouts other than listitem_repairoom_order.
     */
    public String dd_status;
    public String dd_no;
    public String dd_time;
    public String dd_product;
    public String dd_descrip;
    public String dd_address;
    public String dd_tixing;
    public String dd_yuye_time;
    public String dd_name;
    public String dd_phone;
    public String dd_yufu_money;
    /**
     * The adapter matches this against two exact literals to choose which pickup label is visible;
     * any other value leaves both labels at their layout defaults.
     */
    public String dd_isno_pickup;

    /**
     * Every parameter is a String and is matched by position, so swapping two arguments still
     * compiles but stores the values in the wrong fields. For example, the thirteenth argument
     * always becomes dd_isno_pickup, and the first becomes dd_orderid.
     */
    public AlreadyAccData(String orderid,String status,String no, String time, String product,
                          String descrip, String address, String tixing, String yuye_time,
                          String name,String phone, String yufu_money, String pickup) {
        this.dd_orderid = orderid;
        this.dd_status = status;
        this.dd_no = no;
        this.dd_time = time;
        this.dd_product = product;
        this.dd_descrip = descrip;
        this.dd_address = address;
        this.dd_tixing = tixing;
        this.dd_yuye_time = yuye_time;
        this.dd_name = name;
        this.dd_phone = phone;
        this.dd_yufu_money = yufu_money;
        this.dd_isno_pickup = pickup;
    }

    /**
     * The getters and setters touch the same public fields, so a setter call and a direct field
     * write have the same effect. A row shows the change only when getView runs for it again.
     */
    public String getDd_orderid() {
        return dd_orderid;
    }

    public void setDd_orderid(String dd_orderid) {
        this.dd_orderid = dd_orderid;
    }

    public String getDd_status() {
        return dd_status;
    }

    public void setDd_status(String dd_status) {
        this.dd_status = dd_status;
    }

    public String getDd_no() {
        return dd_no;
    }

    public void setDd_no(String dd_no) {
        this.dd_no = dd_no;
    }

    public String getDd_time() {
        return dd_time;
    }

    public void setDd_time(String dd_time) {
        this.dd_time = dd_time;
    }

    public String getDd_product() {
        return dd_product;
    }

    public void setDd_product(String dd_product) {
        this.dd_product = dd_product;
    }

    public String getDd_descrip() {
        return dd_descrip;
    }

    public void setDd_descrip(String dd_descrip) {
        this.dd_descrip = dd_descrip;
    }

    public String getDd_address() {
        return dd_address;
    }

    public void setDd_address(String dd_address) {
        this.dd_address = dd_address;
    }

    public String getDd_tixing() {
        return dd_tixing;
    }

    public void setDd_tixing(String dd_tixing) {
        this.dd_tixing = dd_tixing;
    }

    public String getDd_yuye_time() {
        return dd_yuye_time;
    }

    public void setDd_yuye_time(String dd_yuye_time) {
        this.dd_yuye_time = dd_yuye_time;
    }

    public String getDd_name() {
        return dd_name;
    }

    public void setDd_name(String dd_name) {
        this.dd_name = dd_name;
    }

    public String getDd_phone() {
        return dd_phone;
    }

    public void setDd_phone(String dd_phone) {
        this.dd_phone = dd_phone;
    }

    /**
     * The amount is kept as text and displayed exactly as given, with no numeric parsing or
     * formatting.
     */
    public String getDd_yufu_money() {
        return dd_yufu_money;
    }

    public void setDd_yufu_money(String dd_yufu_money) {
        this.dd_yufu_money = dd_yufu_money;
    }

    public String getDd_isno_pickup() {
        return dd_isno_pickup;
    }

    public void setDd_isno_pickup(String dd_isno_pickup) {
        this.dd_isno_pickup = dd_isno_pickup;
    }
}
