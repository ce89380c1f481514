/*
 * Serializable country record with tax and shipping-zone data, whose provinces use the same type.
 * Only the name and the provinces can be read back, and the other fields are set-only.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CountryModel implements Serializable {

    private long id;
    private long country_id;
    private String name;
    private String code;
    /**
     * tax and tax_percentage are separate doubles, and nothing here derives one from the other.
     */
    private double tax;
    private String tax_name;
    private String tax_type;
    private double tax_percentage;
    private long shipping_zone_id;
    /**
     * Each province is a CountryModel, so a country serializes together with its provinces.
     */
    private ArrayList<CountryModel> provinces;

    public void setId(long id) {
        this.id = id;
    }

    public void setCountry_id(long country_id) {
        this.country_id = country_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public void setTax_type(String tax_type) {
        this.tax_type = tax_type;
    }

    public void setTax_percentage(double tax_percentage) {
        this.tax_percentage = tax_percentage;
    }

    public void setShipping_zone_id(long shipping_zone_id) {
        this.shipping_zone_id = shipping_zone_id;
    }

    public ArrayList<CountryModel> getProvinces() {
        return provinces;
    }

    public void setProvinces(ArrayList<CountryModel> provinces) {
        this.provinces = provinces;
    }
}
