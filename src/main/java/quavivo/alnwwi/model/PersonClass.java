package quavivo.alnwwi.model;

/**
 * A parent or a child: name, national id and, for a parent, the mobile number.
 */
public class PersonClass {
    String name, nationalId, mobile;

    public PersonClass() {
    }

    /**
     * mobile stays null here; it is set only through setMobile.
     */
    public PersonClass(String name, String nationalId) {
        this.name = name;
        this.nationalId = nationalId;
    }

    /**
     * name has no setter, so only this constructor can set it.
     */
    public String getName() {
        return name;
    }

    public String getNationalId() {
        return nationalId;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
