/*
 * Child record built on PersonClass that adds an optional fatherID; the two-argument constructor
 * leaves it null.
 */
package quavivo.alnwwi.model;

import java.io.Serializable;

public class ChildClass extends PersonClass implements Serializable {
    String fatherID;

    public ChildClass(String name, String ID) {
        super(name, ID);
    }

    public ChildClass(String name, String ID, String fID) {
        super(name, ID);
        this.fatherID = fID;
    }

    public String getFatherID() {
        return fatherID;
    }

    public void setFatherID(String fatherID) {
        this.fatherID = fatherID;
    }

}
