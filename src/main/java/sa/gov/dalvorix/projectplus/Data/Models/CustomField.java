/*
 * Holds one key and value string pair, set in the constructor and changeable through the setters.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

public class CustomField {

    private String Key;
    private String Value;

    public CustomField(String key, String value) {
        this.Key = key;
        this.Value = value;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
