/*
 * Represents one lookup entry with Arabic and English labels, ids, an order, a style key and a
 * value. Getters clean values on the way out: labels and style are trimmed and given fallbacks,
 * getLanguageText picks the label for the current language, and getColor turns the style key into
 * a color int through DataManager.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import android.graphics.Color;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Helper.Utilities;

public class Item {

    private String Arabic;
    private String English;
    private String Id;
    private String LookupId;
    private String Order;
    private String Style;
    private String Value;

    public Item(String arabic, String english, String id, String lookupId, String order, String style, String value) {
        this.Arabic = arabic;
        this.English = english;
        this.Id = id;
        this.LookupId = lookupId;
        this.Order = order;
        this.Style = style;
        this.Value = value;
    }

    public Item() {
    }

    /**
     * Returns the trimmed Arabic label, or the literal placeholder Arabic when the field is null
     * or empty; a whitespace-only label is not empty, so it comes back as the empty string after
     * trimming.
     */
    public String getArabic() {

        if (Arabic != null)
            if (!Arabic.isEmpty())
                return Arabic.trim();
        return "Arabic";
    }

    public void setArabic(String arabic) {
        Arabic = arabic;
    }

    /**
     * Same rules as getArabic, with English as the placeholder.
     */
    public String getEnglish() {

        if (English != null)
            if (!English.isEmpty())
                return English.trim();
        return "English";
    }

    public void setEnglish(String english) {
        English = english;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getLookupId() {
        return LookupId;
    }

    public void setLookupId(String lookupId) {
        LookupId = lookupId;
    }

    public String getOrder() {
        return Order;
    }

    public void setOrder(String order) {
        Order = order;
    }

    /**
     * A null style becomes the empty string, which is then what getColor passes to DataManager.
     */
    public String getStyle() {

        if (Style == null) {
            return "";
        }
        return Style.trim();
    }

    public void setStyle(String style) {
        Style = style;
    }

    public String getValue() {
        return Value.trim();
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getLanguageText() {
        if (Utilities.isArabic())
            return getArabic();
        return getEnglish();
    }

    /**
     * Color.parseColor throws IllegalArgumentException when the string DataManager returns is not
     * a valid color.
     */
    public int getColor() {
        return Color.parseColor(DataManager.getInstance().getColor(getStyle()));
    }
}
