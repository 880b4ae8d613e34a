/*
 * Plain mutable data holder for one picture record, with paths for three image sizes plus
 * identifying and descriptive fields; every field has a getter and setter that store or return the
 * value with no checks or defaults.
 */
package com.ixbetor.music;

public class Picture {
    private long PictureId;

    public long getPictureId() {
        return PictureId;
    }

    public void setPictureId(long pictureId) {
        PictureId = pictureId;
    }

    public int getMappedtoId() {
        return MappedtoId;
    }

    public void setMappedtoId(int mappedtoId) {
        MappedtoId = mappedtoId;
    }

    public String getPathSmall() {
        return PathSmall;
    }

    public void setPathSmall(String pathSmall) {
        PathSmall = pathSmall;
    }

    public boolean isIsActive() {
        return IsActive;
    }

    public void setIsActive(boolean isActive) {
        IsActive = isActive;
    }

    /**
     * Priority is kept as text, with no numeric parsing or ordering applied here.
     */
    public String getPriority() {
        return Priority;
    }

    public void setPriority(String priority) {
        Priority = priority;
    }

    public int getLookupId() {
        return LookupId;
    }

    public void setLookupId(int lookupId) {
        LookupId = lookupId;
    }

    public String getPathMedium() {
        return PathMedium;
    }

    public void setPathMedium(String pathMedium) {
        PathMedium = pathMedium;
    }

    public String getPathBig() {
        return PathBig;
    }

    public void setPathBig(String pathBig) {
        PathBig = pathBig;
    }

    public String getAltText() {
        return AltText;
    }

    public void setAltText(String altText) {
        AltText = altText;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Fields stay at Java defaults (0, false or null) until their setters are called.
     */
    private int MappedtoId;
    private String PathSmall;
    private boolean IsActive;
    private String Priority;
    private int LookupId;
    private String PathMedium;
    private String PathBig;
    private String AltText;
    private String Description;
}
