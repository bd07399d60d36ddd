/*
 * Plain data model for a sector: code, color, bilingual name and type, owner, sort order, and
 * group, project and progress figures. The two LanguageText methods choose the Arabic or English
 * field from Utilities.isArabic.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import sa.gov.dalvorix.projectplus.Helper.Utilities;

public class Sector {

    private String Code;
    private String Color;
    private int ID;
    private String NameArabic;
    private String NameEnglish;
    private User Owner;
    
    /**
     * Supplied through the constructor or setters; nothing in this class derives them.
     */
    private int GroupsCount;
    private int Progress;
    private int ProjectsCount;
    
    private int Sorting;
    private String TypeArabic; 
    private String TypeEnglish;
    
    /**
     * Fills every field; the argument order puts sorting and the two type names before the three
     * figures, with progress between groupsCount and projectsCount.
     */
    public Sector(String code, String color, int ID, String nameArabic, String nameEnglish, User owner, int sorting, String typeArabic, String typeEnglish, int groupsCount, int progress, int projectsCount) {
        Code = code;
        Color = color;
        this.ID = ID;
        NameArabic = nameArabic;
        NameEnglish = nameEnglish;
        Owner = owner;
        Sorting = sorting;
        TypeArabic = typeArabic;
        TypeEnglish = typeEnglish;
        GroupsCount = groupsCount;
        Progress = progress;
        ProjectsCount = projectsCount;
    }

    /**
     * Leaves all fields at Java defaults: null strings and owner, and zero numbers.
     */
    public Sector() {

    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNameArabic() {
        return NameArabic;
    }

    public void setNameArabic(String nameArabic) {
        NameArabic = nameArabic;
    }

    public String getNameEnglish() {
        return NameEnglish;
    }

    public void setNameEnglish(String nameEnglish) {
        NameEnglish = nameEnglish;
    }

    public User getOwner() {
        return Owner;
    }

    public void setOwner(User owner) {
        Owner = owner;
    }

    public int getSorting() {
        return Sorting;
    }

    public void setSorting(int sorting) {
        Sorting = sorting;
    }

    public String getTypeArabic() {
        return TypeArabic;
    }

    public void setTypeArabic(String typeArabic) {
        TypeArabic = typeArabic;
    }

    public String getTypeEnglish() {
        return TypeEnglish;
    }

    public void setTypeEnglish(String typeEnglish) {
        TypeEnglish = typeEnglish;
    }

    public int getGroupsCount() {
        return GroupsCount;
    }

    public void setGroupsCount(int groupsCount) {
        GroupsCount = groupsCount;
    }

    public int getProgress() {
        return Progress;
    }

    public void setProgress(int progress) {
        Progress = progress;
    }

    public int getProjectsCount() {
        return ProjectsCount;
    }

    public void setProjectsCount(int projectsCount) {
        ProjectsCount = projectsCount;
    }
    
    /**
     * Unlike Portfolio, there is no fallback: in the Arabic locale a null or empty Arabic name is
     * returned as is.
     */
    public String getNameLanguageText() {
        if (Utilities.isArabic()) {
            return getNameArabic();
        } else {
            return getNameEnglish();
        }
    }
    /**
     * Same locale choice for the type label, also without a fallback.
     */
    public String getTypeLanguageText() {
        if (Utilities.isArabic()) {
            return getTypeArabic();
        } else {
            return getTypeEnglish();
        }
    }
}
