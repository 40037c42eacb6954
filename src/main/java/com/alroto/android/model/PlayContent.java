/*
 * Maps a playable content item to the ORMLite playcontent table and carries its metadata, stored
 * viewing state and related items. Items form a tree: each row may point to a parent PlayContent
 * and a PromotedItem through foreign keys, and child content, bonus materials and previews are
 * lazy foreign collections read back through the parent key. Actors, directors and categories are
 * plain fields outside the table. The ...List getters turn the lazy collections into Lists, the
 * ContentType enum parses the stored type text, and the nested comparators order items by date,
 * title, season or position.
 */
package com.alroto.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "playcontent")
public class PlayContent implements Serializable {

    /**
     * Column name of the foreign key to the parent item; parentPlayContent uses it as its
     * columnName, so changing it changes the stored column.
     */
    private static final String PARENT_PLAY_CONTENT_FIELD = "playContent_id";

    /**
     * Primary key taken from the caller-set contentId rather than generated, so saving two items
     * with the same id targets the same row.
     */
    @DatabaseField(id = true)
    private int contentId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String contentType;
    @DatabaseField
    private String logLine;
    @DatabaseField
    private String studio;

    /**
     * Position among sibling items; ReverseOrderComparator sorts it ascending within a season and
     * OrderComparator sorts it descending.
     */
    @DatabaseField
    private int order;
    @DatabaseField
    private int scheduledItemId;
    @DatabaseField
    private String mediaId;
    @DatabaseField
    private String mpaaRating;
    @DatabaseField
    private int runtime;
    @DatabaseField
    private int creditTimeIn;

    @DatabaseField
    private String releaseYear;

    @DatabaseField
    private boolean free;

    @DatabaseField
    private String seriesName;

    /**
     * Related items are held as plain int ids rather than foreign objects, so reaching them needs
     * a separate lookup by contentId.
     */
    @DatabaseField
    private int topContentId;

    @DatabaseField
    private int nextContentId;

    @DatabaseField
    private int previousContentId;

    @DatabaseField
    private int episodeCount;

    @DatabaseField
    private String spotMPAARating;

    @DatabaseField
    private String bingId;

    /**
     * Lazy ORMLite collection (eager = false): its rows are fetched when it is iterated, not when
     * this item is read. With no foreignFieldName given, ORMLite ties it, like bonusMaterials and
     * previews, to the PlayContent-typed foreign field parentPlayContent.
     */
    @ForeignCollectionField(eager = false)
    private Collection<PlayContent> childContent;

    /**
     * Actors, directors and both category lists carry no ORMLite annotation, so they are not
     * columns and are null on an item read from the table until their setters fill them.
     */
    private Collection<Person> actors;

    private Collection<Person> directors;

    private Collection<Category> categories;

    private Collection<Category> stuntCategories;

    @ForeignCollectionField(eager = false)
    private Collection<PlayContent> bonusMaterials;

    @ForeignCollectionField(eager = false)
    private Collection<PlayContent> previews;

    @DatabaseField
    private int seasonNumber;

    @DatabaseField
    private int popularity;

    @DatabaseField
    private boolean original;

    @DatabaseField
    private Date startDate;

    /**
     * Separate sort text read by TitleSortComparator, while TitleComparator reads title.
     */
    @DatabaseField
    private String titleSort;

    @DatabaseField
    private String titleBrief;

    @DatabaseField
    private boolean closedCaption;

    @DatabaseField
    private String audioType;

    @DatabaseField
    private String properCaseTitle;

    @DatabaseField
    private boolean hd;

    @DatabaseField
    private boolean preview;

    @DatabaseField
    private boolean bonus;

    /**
     * inQueue, resumeSeconds, lastViewed, completed, preview, bonus and child are stored but left
     * out of equals, hashCode and toString, so two items differing only in these compare equal.
     */
    @DatabaseField
    private boolean inQueue;

    @DatabaseField
    private int resumeSeconds;

    @DatabaseField
    private Date lastViewed;

    @DatabaseField
    private boolean completed;

    /**
     * foreignAutoRefresh makes ORMLite query and fill the referenced PromotedItem when this row is
     * read, instead of setting only its id.
     */
    @DatabaseField(columnName = "promotedItem_id", foreign = true, foreignAutoRefresh = true)
    private PromotedItem parentPromotedItem;

    /**
     * Parent link for nested items, kept in the playContent_id column and also auto-refreshed on
     * read; the three foreign collections are filled from rows whose column points at this item.
     */
    @DatabaseField(columnName = PARENT_PLAY_CONTENT_FIELD, foreign = true, foreignAutoRefresh = true)
    private PlayContent parentPlayContent;

    @DatabaseField
    private boolean child;

    /**
     * True only when actors is non-null with at least one entry; no other field is checked, and
     * since actors are not stored, an item just read from the database reports false until
     * setActors runs.
     */
    public boolean hasDetails() {
        return getActors() != null && getActors().size() != 0;
    }

    public boolean isInQueue() {
        return inQueue;
    }

    public void setInQueue(boolean inQueue) {
        this.inQueue = inQueue;
    }

    public int getResumeSeconds() {
        return resumeSeconds;
    }

    public void setResumeSeconds(int resumeSeconds) {
        this.resumeSeconds = resumeSeconds;
    }

    public Date getLastViewed() {
        return lastViewed;
    }

    public void setLastViewed(Date lastViewed) {
        this.lastViewed = lastViewed;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.completed = isCompleted;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public PromotedItem getParentPromotedItem() {
        return parentPromotedItem;
    }

    public void setParentPromotedItem(PromotedItem parentPromotedItem) {
        this.parentPromotedItem = parentPromotedItem;
    }

    public PlayContent getParentPlayContent() {
        return parentPlayContent;
    }

    public void setParentPlayContent(PlayContent parentPlayContent) {
        this.parentPlayContent = parentPlayContent;
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isBonus() {
        return bonus;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Null or empty text yields UNKNOWN without parsing; other text goes to
     * ContentType.getContentType, which throws IllegalArgumentException when the normalized text
     * matches no constant, e.g. "Movie" gives MOVIE but "Film" throws.
     */
    public PlayContent.ContentType getContentTypeEnum() {
        return contentType != null && contentType.length() > 0? PlayContent.ContentType.getContentType(contentType) : ContentType.UNKNOWN;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getLogLine() {
        return logLine;
    }

    public void setLogLine(String logLine) {
        this.logLine = logLine;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getScheduledItemId() {
        return scheduledItemId;
    }

    public void setScheduledItemId(int scheduledItemId) {
        this.scheduledItemId = scheduledItemId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMpaaRating() {
        return mpaaRating;
    }

    public void setMpaaRating(String mpaaRating) {
        this.mpaaRating = mpaaRating;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public int getCreditTimeIn() {
        return creditTimeIn;
    }

    public void setCreditTimeIn(int creditTimeIn) {
        this.creditTimeIn = creditTimeIn;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(String releaseYear) {
        this.releaseYear = releaseYear;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public int getTopContentId() {
        return topContentId;
    }

    public void setTopContentId(int topContentId) {
        this.topContentId = topContentId;
    }

    public int getNextContentId() {
        return nextContentId;
    }

    public void setNextContentId(int nextContentId) {
        this.nextContentId = nextContentId;
    }

    public int getPreviousContentId() {
        return previousContentId;
    }

    public void setPreviousContentId(int previousContentId) {
        this.previousContentId = previousContentId;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public String getSpotMPAARating() {
        return spotMPAARating;
    }

    public void setSpotMPAARating(String spotMPAARating) {
        this.spotMPAARating = spotMPAARating;
    }

    public String getBingId() {
        return bingId;
    }

    public void setBingId(String bingId) {
        this.bingId = bingId;
    }

    /**
     * Returns the raw field, which may be null or a lazy collection; getChildContentList gives a
     * List that is never null.
     */
    public Collection<PlayContent> getChildContent() {
        return childContent;
    }

    /**
     * Routes childContent through getListFromCollection, so callers get an empty list rather than
     * null when it was never set.
     */
    public List<PlayContent> getChildContentList() {
        return getListFromCollection(childContent);
    }

    public void setChildContent(Collection<PlayContent> childContent) {
        this.childContent = childContent;
    }

    public Collection<Person> getActors() {
        return actors;
    }

    public void setActors(Collection<Person> actors) {
        this.actors = actors;
    }

    public Collection<Person> getDirectors() {
        return directors;
    }

    public void setDirectors(Collection<Person> directors) {
        this.directors = directors;
    }

    public Collection<Category> getCategories() {
        return categories;
    }

    public Collection<Category> getStuntCategories() {
        return stuntCategories;
    }

    public void setCategories(Collection<Category> categories) {
        this.categories = categories;
    }

    public void setStuntCategories(Collection<Category> stuntCategories) {
        this.stuntCategories = stuntCategories;
    }

    public Collection<PlayContent> getBonusMaterials() {
        return bonusMaterials;
    }

    /**
     * Same null-safe List conversion as getChildContentList, applied to bonusMaterials.
     */
    public List<PlayContent> getBonusMaterialsList() {
        return getListFromCollection(bonusMaterials);
    }

    public void setBonusMaterials(Collection<PlayContent> bonusMaterials) {
        this.bonusMaterials = bonusMaterials;
    }

    /**
     * Null gives a new empty ArrayList on each call, so adding to it stores nothing here; a List
     * is returned as the same instance after a cast, so edits write through to the field; any
     * other Collection, such as a lazy ORMLite foreign collection, is copied by iteration into a
     * new ArrayList, reading its rows at that moment.
     */
    private List<PlayContent> getListFromCollection(Collection<PlayContent> input) {
        return input == null ? new ArrayList<PlayContent>() : input instanceof List? (List<PlayContent>) input : new ArrayList<PlayContent>(input);
    }

    /**
     * Same null-safe List conversion, applied to previews.
     */
    public List<PlayContent> getPreviewsList() {
        return getListFromCollection(previews);
    }

    public Collection<PlayContent> getPreviews() {
        return previews;
    }

    public void setPreviews(Collection<PlayContent> previews) {
        this.previews = previews;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getTitleSort() {
        return titleSort;
    }

    public void setTitleSort(String titleSort) {
        this.titleSort = titleSort;
    }

    public String getTitleBrief() {
        return titleBrief;
    }

    public void setTitleBrief(String titleBrief) {
        this.titleBrief = titleBrief;
    }

    public boolean isClosedCaption() {
        return closedCaption;
    }

    public void setClosedCaption(boolean closedCaption) {
        this.closedCaption = closedCaption;
    }

    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public String getProperCaseTitle() {
        return properCaseTitle;
    }

    public void setProperCaseTitle(String properCaseTitle) {
        this.properCaseTitle = properCaseTitle;
    }

    public boolean isHd() {
        return hd;
    }

    public void setHd(boolean hd) {
        this.hd = hd;
    }

    /**
     * Compares contentId and the descriptive fields, including the related collections through
     * their own equals; the parent links and stored viewing state are not compared. A null string
     * or object field equals only a null field on the other side.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlayContent)) return false;

        PlayContent that = (PlayContent) o;

        if (closedCaption != that.closedCaption) return false;
        if (contentId != that.contentId) return false;
        if (creditTimeIn != that.creditTimeIn) return false;
        if (episodeCount != that.episodeCount) return false;
        if (free != that.free) return false;
        if (hd != that.hd) return false;
        if (nextContentId != that.nextContentId) return false;
        if (order != that.order) return false;
        if (original != that.original) return false;
        if (popularity != that.popularity) return false;
        if (previousContentId != that.previousContentId) return false;
        if (releaseYear != null ? !releaseYear.equals(that.releaseYear) : that.releaseYear != null) return false;
        if (runtime != that.runtime) return false;
        if (scheduledItemId != that.scheduledItemId) return false;
        if (seasonNumber != that.seasonNumber) return false;
        if (topContentId != that.topContentId) return false;
        if (actors != null ? !actors.equals(that.actors) : that.actors != null) return false;
        if (audioType != null ? !audioType.equals(that.audioType) : that.audioType != null) return false;
        if (bingId != null ? !bingId.equals(that.bingId) : that.bingId != null) return false;
        if (bonusMaterials != null ? !bonusMaterials.equals(that.bonusMaterials) : that.bonusMaterials != null)
            return false;
        if (categories != null ? !categories.equals(that.categories) : that.categories != null) return false;
        if (stuntCategories != null ? !stuntCategories.equals(that.stuntCategories) : that.stuntCategories != null)
            return false;
        if (childContent != null ? !childContent.equals(that.childContent) : that.childContent != null) return false;
        if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null) return false;
        if (directors != null ? !directors.equals(that.directors) : that.directors != null) return false;
        if (logLine != null ? !logLine.equals(that.logLine) : that.logLine != null) return false;
        if (mediaId != null ? !mediaId.equals(that.mediaId) : that.mediaId != null) return false;
        if (mpaaRating != null ? !mpaaRating.equals(that.mpaaRating) : that.mpaaRating != null) return false;
        if (previews != null ? !previews.equals(that.previews) : that.previews != null) return false;
        if (properCaseTitle != null ? !properCaseTitle.equals(that.properCaseTitle) : that.properCaseTitle != null)
            return false;
        if (seriesName != null ? !seriesName.equals(that.seriesName) : that.seriesName != null) return false;
        if (spotMPAARating != null ? !spotMPAARating.equals(that.spotMPAARating) : that.spotMPAARating != null)
            return false;
        if (startDate != null ? !startDate.equals(that.startDate) : that.startDate != null) return false;
        if (studio != null ? !studio.equals(that.studio) : that.studio != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (titleBrief != null ? !titleBrief.equals(that.titleBrief) : that.titleBrief != null) return false;
        if (titleSort != null ? !titleSort.equals(that.titleSort) : that.titleSort != null) return false;

        return true;
    }

    /**
     * Folds in the same fields equals compares, each step multiplying by 31 and adding the next
     * field's hash, with 0 for null references and 1 or 0 for booleans, so equal items get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = contentId ^ (contentId >>> 32);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (logLine != null ? logLine.hashCode() : 0);
        result = 31 * result + (studio != null ? studio.hashCode() : 0);
        result = 31 * result + order;
        result = 31 * result + scheduledItemId;
        result = 31 * result + (mediaId != null ? mediaId.hashCode() : 0);
        result = 31 * result + (mpaaRating != null ? mpaaRating.hashCode() : 0);
        result = 31 * result + runtime;
        result = 31 * result + creditTimeIn;
        result = 31 * result + (releaseYear != null ? releaseYear.hashCode() : 0);
        result = 31 * result + (free ? 1 : 0);
        result = 31 * result + (seriesName != null ? seriesName.hashCode() : 0);
        result = 31 * result + topContentId;
        result = 31 * result + nextContentId;
        result = 31 * result + previousContentId;
        result = 31 * result + episodeCount;
        result = 31 * result + (spotMPAARating != null ? spotMPAARating.hashCode() : 0);
        result = 31 * result + (bingId != null ? bingId.hashCode() : 0);
        result = 31 * result + (childContent != null ? childContent.hashCode() : 0);
        result = 31 * result + (actors != null ? actors.hashCode() : 0);
        result = 31 * result + (directors != null ? directors.hashCode() : 0);
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        result = 31 * result + (stuntCategories != null ? stuntCategories.hashCode() : 0);
        result = 31 * result + (bonusMaterials != null ? bonusMaterials.hashCode() : 0);
        result = 31 * result + (previews != null ? previews.hashCode() : 0);
        result = 31 * result + seasonNumber;
        result = 31 * result + popularity;
        result = 31 * result + (original ? 1 : 0);
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (titleSort != null ? titleSort.hashCode() : 0);
        result = 31 * result + (titleBrief != null ? titleBrief.hashCode() : 0);
        result = 31 * result + (closedCaption ? 1 : 0);
        result = 31 * result + (audioType != null ? audioType.hashCode() : 0);
        result = 31 * result + (properCaseTitle != null ? properCaseTitle.hashCode() : 0);
        result = 31 * result + (hd ? 1 : 0);
        return result;
    }

    /**
     * Prints the fields equals compares; the related collections are printed through their own
     * toString.
     */
    @Override
    public String toString() {
        return "PlayContent{" +
                "contentId=" + contentId +
                ", title='" + title + '\'' +
                ", contentType='" + contentType + '\'' +
                ", logLine='" + logLine + '\'' +
                ", studio='" + studio + '\'' +
                ", order=" + order +
                ", scheduledItemId=" + scheduledItemId +
                ", mediaId='" + mediaId + '\'' +
                ", mpaaRating='" + mpaaRating + '\'' +
                ", runtime=" + runtime +
                ", creditTimeIn=" + creditTimeIn +
                ", releaseYear=" + releaseYear +
                ", free=" + free +
                ", seriesName='" + seriesName + '\'' +
                ", topContentId=" + topContentId +
                ", nextContentId=" + nextContentId +
                ", previousContentId=" + previousContentId +
                ", episodeCount=" + episodeCount +
                ", spotMPAARating='" + spotMPAARating + '\'' +
                ", bingId='" + bingId + '\'' +
                ", childContent=" + childContent +
                ", actors=" + actors +
                ", directors=" + directors +
                ", categories=" + categories +
                ", stuntCategories=" + stuntCategories +
                ", bonusMaterials=" + bonusMaterials +
                ", previews=" + previews +
                ", seasonNumber=" + seasonNumber +
                ", popularity=" + popularity +
                ", original=" + original +
                ", startDate=" + startDate +
                ", titleSort='" + titleSort + '\'' +
                ", titleBrief='" + titleBrief + '\'' +
                ", closedCaption=" + closedCaption +
                ", audioType='" + audioType + '\'' +
                ", properCaseTitle='" + properCaseTitle + '\'' +
                ", hd=" + hd +
                '}';
    }

    /**
     * Two named sort choices: by start date or by title.
     */
    public enum TitlesSortOrder {
        STARTDATE,
        TITLE
    }

    /**
     * Content kinds parsed from the stored contentType text; UNKNOWN is what getContentTypeEnum
     * returns when that text is missing or empty.
     */
    public enum ContentType {
        MOVIE,
        SERIES,
        SERIES_WITH_SEASON,
        SEASON,
        EPISODE,
        PREVIEW,
        BONUS,
        UNKNOWN;

        /**
         * Normalizes text before the exact-name lookup in valueOf: spaces become underscores,
         * letters are upper-cased, then the ends are trimmed, e.g. "series with season" becomes
         * SERIES_WITH_SEASON. A null passes straight to valueOf, which throws
         * NullPointerException.
         */
        public static ContentType getContentType(String stringValue) {
            return ContentType.valueOf(stringValue != null? stringValue.replace(' ', '_').toUpperCase().trim() : stringValue);
        }
    }

    /**
     * Orders newest start date first: an earlier lhs returns 1 and sorts after, e.g. lhs in
     * January against rhs in March gives 1, so the March item leads. Both items need a start date,
     * since before and after are called on lhs's date with rhs's.
     */
    public static class StartDateComparator implements Comparator<PlayContent> {

        @Override
        public int compare(PlayContent lhs, PlayContent rhs) {
            Date lhsDate = lhs.getStartDate();
            Date rhsDate = rhs.getStartDate();
            return (lhsDate.before(rhsDate) ? 1 : lhsDate.after(rhsDate) ? -1 : 0);
        }
    }

    /**
     * Orders most recently viewed first by comparing rhs to lhs; an item without lastViewed sorts
     * after any viewed one (only rhs set returns 1, only lhs set returns -1), and two unviewed
     * items tie.
     */
    public static class LastViewedComparator implements Comparator<PlayContent> {

        @Override
        public int compare(PlayContent lhs, PlayContent rhs) {
            return (lhs.lastViewed != null && rhs.lastViewed != null? rhs.lastViewed.compareTo(lhs.lastViewed) : rhs.lastViewed != null? 1 : lhs.lastViewed != null? -1 : 0);
        }
    }

    /**
     * Case-insensitive title order, lower-casing both sides with the default locale; if either
     * title is null the pair counts as equal.
     */
    public static class TitleComparator implements Comparator<PlayContent> {

        @Override
        public int compare(PlayContent lhs, PlayContent rhs) {
            return (lhs.title != null && rhs.title != null ? lhs.title.toLowerCase().compareTo(rhs.title.toLowerCase()) : 0);
        }
    }


    /**
     * Same case-insensitive rule applied to titleSort; a null titleSort on either side yields 0.
     */
    public static class TitleSortComparator implements Comparator<PlayContent> {

        @Override
        public int compare(PlayContent lhs, PlayContent rhs) {
            return (lhs.titleSort != null && rhs.titleSort != null ? lhs.getTitleSort().toLowerCase().compareTo(rhs.getTitleSort().toLowerCase()) : 0);
        }
    }

    /**
     * Sorts ascending by season number, then ascending by order within a season, e.g. season 1
     * order 3 against season 2 order 1 gives 1 - 2 = -1, so the season 1 item comes first.
     */
    public static class ReverseOrderComparator implements Comparator<PlayContent> {

        @Override
        public int compare(PlayContent lhs, PlayContent rhs) {
            if (lhs.getSeasonNumber() == rhs.getSeasonNumber()) {
                // sort by order
                return lhs.getOrder() - rhs.getOrder();
            }

            // sort by season
            return (lhs.getSeasonNumber() - rhs.getSeasonNumber());
        }
    }

    /**
     * Sorts by order descending: lhs order 2 against rhs order 5 gives 5 - 2 = 3, placing the
     * order 5 item first.
     */
    public static class OrderComparator implements Comparator<PlayContent> {

        @Override
        public int compare(PlayContent lhs, PlayContent rhs) {
            return rhs.getOrder() - lhs.getOrder();
        }
    }
}
