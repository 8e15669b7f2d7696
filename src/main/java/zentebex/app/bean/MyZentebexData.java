/*
 * Carries one record of ten public string fields. All ten are set by the constructor and can be
 * read or replaced through matching getters and setters, which do no checks. The constructor's
 * parameter order differs from the field order, so callers must pass values by position with care.
 */
package zentebex.app.bean;

public class MyZentebexData { 

    public String bx_id;
    public String bx_name;
    public String bx_time;
    public String bx_product;
    public String bx_description;
    public String bx_address;
    public String bx_qy;
    public String bx_yuyue_time;
    public String bx_phone;
    public String bx_money;

    /**
     * Arguments go in as bx_id, bx_time, bx_product, bx_description, bx_address, bx_qy,
     * bx_yuyue_time, bx_name, bx_phone, bx_money. Since every parameter is a String, passing the
     * phone in the name slot compiles and silently stores it in bx_name.
     */
    public MyZentebexData(String bx_id,String bx_time, String bx_product, String bx_description, String bx_address, String bx_qy, String bx_yuyue_time, String bx_name, String bx_phone, String bx_money) {
        // The assignments run in a different order from the parameters, but each field still
        // receives its same-named argument, so reordering these lines changes nothing.
        this.bx_name = bx_name;
        this.bx_product = bx_product;
        this.bx_description = bx_description;
        this.bx_qy = bx_qy;
        this.bx_address = bx_address;
        this.bx_time = bx_time;
        this.bx_id=bx_id;
        this.bx_yuyue_time=bx_yuyue_time;
        this.bx_money=bx_money;
        this.bx_phone=bx_phone;

    }

    public String getBx_id() {
        return bx_id;
    }

    public void setBx_id(String bx_id) {
        this.bx_id = bx_id;
    }

    public String getBx_time() {
        return bx_time;
    }

    public void setBx_time(String bx_time) {
        this.bx_time = bx_time;
    }

    public String getBx_product() {
        return bx_product;
    }

    public void setBx_product(String bx_product) {
        this.bx_product = bx_product;
    }

    public String getBx_description() {
        return bx_description;
    }

    public void setBx_description(String bx_description) {
        this.bx_description = bx_description;
    }

    public String getBx_address() {
        return bx_address;
    }

    public void setBx_address(String bx_address) {
        this.bx_address = bx_address;
    }

    public String getBx_qy() {
        return bx_qy;
    }

    public void setBx_qy(String bx_qy) {
        this.bx_qy = bx_qy;
    }

    public String getBx_yuyue_time() {
        return bx_yuyue_time;
    }

    public void setBx_yuyue_time(String bx_yuyue_time) {
        this.bx_yuyue_time = bx_yuyue_time;
    }

    public String getBx_name() {
        return bx_name;
    }

    public void setBx_name(String bx_name) {
        this.bx_name = bx_name;
    }

    public String getBx_phone() {
        return bx_phone;
    }

    public void setBx_phone(String bx_phone) {
        this.bx_phone = bx_phone;
    }

    public String getBx_money() {
        return bx_money;
    }

    public void setBx_money(String bx_money) {
        this.bx_money = bx_money;
    }
}
