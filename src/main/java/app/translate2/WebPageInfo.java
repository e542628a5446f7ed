/*
 * Holds a web page's name, title, author and description, filled by Gson from the snake_case keys
 * in the annotations or through the setters. hasContent reports whether any of the four is a
 * non-empty string.
 */
package app.translate2;

import com.google.gson.annotations.SerializedName;

public final class WebPageInfo {

    /**
     * Each annotation name must match the JSON key exactly, or Gson leaves the field null.
     */
    @SerializedName("webpage_name")
    private String webpageName;

    @SerializedName("webpage_title")
    private String webpageTitle;

    @SerializedName("webpage_author")
    private String webpageAuthor;

    @SerializedName("webpage_description")
    private String webpageDescription;

    public final String getAuthor() {
        return webpageAuthor;
    }

    public final String getDescription() {
        return webpageDescription;
    }

    public final String getName() {
        return webpageName;
    }

    public final String getTitle() {
        return webpageTitle;
    }

    /**
     * Returns false only when all four fields are null or empty; a page with only an author set
     * still counts as having content.
     */
    public final boolean hasContent() {
        if (webpageName == null || webpageName.length() == 0) {
            if (webpageTitle == null || webpageTitle.length() == 0) {
                if (webpageAuthor == null || webpageAuthor.length() == 0) {
                    if (webpageDescription == null || webpageDescription.length() == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public final void setAuthor(String author) {
        webpageAuthor = author;
    }

    public final void setDescription(String description) {
        webpageDescription = description;
    }

    public final void setName(String name) {
        webpageName = name;
    }

    public final void setTitle(String title) {
        webpageTitle = title;
    }
}
