/*
 * Extends the search segment with four extra Gson-mapped text fields for origin, destination and
 * country data. Equality is by value over the inherited origin, destination and date plus those
 * four fields. equals and hashCode use the same seven fields, so equal segments hash alike and
 * behave correctly as HashMap keys or HashSet members. Adding a field to one of the two methods
 * without the other would break that contract.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.cyvatix.core.search.params.Segment;

/**
 * Extended search segment with some additional information
 */
public class ResultsSegment extends Segment {
    @Expose
    @SerializedName("original_origin")
    private String originalOrigin;

    @Expose
    @SerializedName("original_destination")
    private String originalDestination;

    @Expose
    @SerializedName("origin_country")
    private String originCountry;

    @Expose
    @SerializedName("destination_country")
    private String destinationCountry;

    public String getOriginalOrigin() {
        return originalOrigin;
    }

    public void setOriginalOrigin(String originalOrigin) {
        this.originalOrigin = originalOrigin;
    }

    public String getOriginalDestination() {
        return originalDestination;
    }

    public void setOriginalDestination(String originalDestination) {
        this.originalDestination = originalDestination;
    }

    public String getOriginCountry() {
        return originCountry;
    }

    public void setOriginCountry(String originCountry) {
        this.originCountry = originCountry;
    }

    public String getDestinationCountry() {
        return destinationCountry;
    }

    public void setDestinationCountry(String destinationCountry) {
        this.destinationCountry = destinationCountry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResultsSegment that = (ResultsSegment) o;

        if (origin != null ? !origin.equals(that.origin) : that.origin != null) return false;
        if (destination != null ? !destination.equals(that.destination) : that.destination != null) return false;
        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        if (originalOrigin != null ? !originalOrigin.equals(that.originalOrigin) : that.originalOrigin != null) return false;
        if (originalDestination != null ? !originalDestination.equals(that.originalDestination) : that.originalDestination != null) return false;
        if (originCountry != null ? !originCountry.equals(that.originCountry) : that.originCountry != null) return false;
        return !(destinationCountry != null ? !destinationCountry.equals(that.destinationCountry) : that.destinationCountry != null);

    }

    @Override
    public int hashCode() {
        int result = origin != null ? origin.hashCode() : 0;
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (originalOrigin != null ? originalOrigin.hashCode() : 0);
        result = 31 * result + (originalDestination != null ? originalDestination.hashCode() : 0);
        result = 31 * result + (originCountry != null ? originCountry.hashCode() : 0);
        result = 31 * result + (destinationCountry != null ? destinationCountry.hashCode() : 0);
        return result;
    }
}
