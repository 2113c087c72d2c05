/*
 * Serializable book record whose equals and hashCode cover every field, so two books match only
 * when id, format, status, progress, flags, texts, links and the chapter array all agree.
 */
package app.courses.model;

import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public class Book implements Serializable {
    public int id = -1;
    public String title;
    public String description;
    public String imageUrl;
    public byte format;
    public int status;
    public String publisher;
    public long progress;
    public HashMap<String, URL> links;
    public boolean published;
    public Chapter[] chapters;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison rather than instanceof means a subclass instance never equals a
        // plain Book.
        if (o == null || Book.class != o.getClass()) return false;

        Book book = (Book) o;

        if (id != book.id) return false;
        if (format != book.format) return false;
        if (status != book.status) return false;
        if (progress != book.progress) return false;
        if (published != book.published) return false;
        // Null-safe string comparison: two null titles count as equal, a null and a non-null do
        // not; the same pattern repeats for the fields below.
        if (title != null ? !title.equals(book.title) : book.title != null) return false;
        if (description != null ? !description.equals(book.description)
                : book.description != null)
            return false;
        if (imageUrl != null ? !imageUrl.equals(book.imageUrl) : book.imageUrl != null) return false;
        if (publisher != null ? !publisher.equals(book.publisher) : book.publisher != null)
            return false;
        if (links != null ? !links.equals(book.links) : book.links != null) return false;
        // Arrays.equals compares chapters element by element; Chapter does not override equals, so
        // elements match only when they are the same object.
        return Arrays.equals(chapters, book.chapters);

    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares with the usual 31 multiplier, so equal books
        // get equal hashes.
        int result = id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (int) format;
        result = 31 * result + status;
        result = 31 * result + (publisher != null ? publisher.hashCode() : 0);
        // Casting progress to int keeps only its low 32 bits, so a progress of 4294967301 hashes
        // the same as 5.
        result = 31 * result + (int) progress;
        result = 31 * result + (links != null ? links.hashCode() : 0);
        result = 31 * result + (published ? 1 : 0);
        result = 31 * result + Arrays.hashCode(chapters);
        return result;
    }
}
