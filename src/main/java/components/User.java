package components;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A person of the app: id, names and the ids of their places.
 */
public class User implements Serializable {

    private int userid;
    private String firstName;
    private String lastName;
    private ArrayList<Integer> userLocations = new ArrayList<>();

    public User() {
    }

    public User(int userid) {
        this.userid = userid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserLocations(ArrayList<Integer> userLocations) {
        this.userLocations = userLocations;
    }
}
