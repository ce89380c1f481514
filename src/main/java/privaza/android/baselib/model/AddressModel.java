/*
 * Serializable address record with a getter and a setter for each field. Being Serializable, it
 * can go whole into a Bundle or an Intent extra. The accessor names repeat the snake_case field
 * names, so the server-style names appear in code that calls them. All fields are Strings except
 * the default flag.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class AddressModel implements Serializable {

    private String id;
    private String first_name;
    private String last_name;
    private String address1;
    private String address2;
    private String city;
    private String state;
    /**
     * The postal code is held as text, so leading zeros are kept.
     */
    private String pincode;
    private String country;
    private String country_code;
    private String company;
    private String mobile;
    private String email;
    private String user_id;
    /**
     * Read through isDefault() and written through setIsDefault(boolean). It is false unless set.
     */
    private boolean isDefault;

    /**
     * Leaves every field null and isDefault false, to be filled through the setters.
     */
    public AddressModel() {
    }

    /**
     * The argument order differs from the field order: id, both address lines, mobile, company,
     * both names, pincode, country, city, state, country code. email, user_id and isDefault are
     * not set here.
     */
    public AddressModel(String id, String address1, String address2, String mobile, String company, String first_name,
                        String last_name, String pincode, String country, String city, String state, String country_code) {
        this.id = id;
        this.address1 = address1;
        this.address2 = address2;
        this.mobile = mobile;
        this.company = company;
        this.first_name = first_name;
        this.last_name = last_name;
        this.pincode = pincode;
        this.country = country;
        this.city = city;
        this.state = state;
        this.country_code = country_code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
