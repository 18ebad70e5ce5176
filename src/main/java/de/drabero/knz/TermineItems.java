/*
 * Holds the strings for one calendar row: an id, a title, a short and a full date, a description,
 * and a confirmation flag. TermineActivity creates one per response entry, and its ListAdapter
 * reads them through the getters; an id of "nothing found" marks the placeholder row.
 */
package de.drabero.knz;

public class TermineItems {
    private String ID;
    private String Title;
    private String Date;
    private String FullDate;
    private String Description;
    private String Confirmation;

    /**
     * Values are stored exactly as given, without checks. The placeholder row passes "" for the
     * five values after the id.
     */
    public TermineItems(String ID, String Title, String Date, String FullDate, String Description, String Confirmation) {

        this.ID = ID;
        this.Title = Title;
        this.Date = Date;
        this.FullDate = FullDate;
        this.Description = Description;
        this.Confirmation = Confirmation;
    }

    public String getID() {

        return ID;
    }

    public void setID(String ID) {

        this.ID = ID;
    }

    public String getTitle() {

        return Title;
    }

    public void setTitle(String Title) {

        this.Title = Title;
    }

    public String getDate() {

        return Date;
    }

    public void setDate(String Date) {

        this.Date = Date;
    }

    public String getFullDate() {

        return FullDate;
    }

    public void setFullDate(String FullDate) {

        this.FullDate = FullDate;
    }

    public String getDescription() {

        return Description;
    }

    public void setDescription(String Description) {

        this.Description = Description;
    }

    public String getConfirmation() {

        return Confirmation;
    }

    public void setConfirmation(String Confirmation) {

        this.Confirmation = Confirmation;
    }

}
