package com.lormevio.d3.coresdk.android.adobepass;

import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A TV provider (MVPD) the user can sign in with, as listed in the affiliates file. A "friends"
 * affiliate is one whose users sign in with a D3 user name and password instead of Adobe Pass.
 */
public class MvpdAffiliate {

    /**
     * Ids of the friends affiliates of every affiliates file read so far.
     */
    static final Set<String> friendsAffiliateIds = Collections.synchronizedSet(new HashSet<String>());

    String id;
    String mvpdName;
    String displayName;
    String logoUrl;
    String mvpdWebSiteUrl;
    boolean primary;
    boolean friends;
    boolean mediaAuthZ;
    boolean obtainAllowedRatings;
    /**
     * Names of the registration fields this affiliate does not ask for, e.g. "Email".
     */
    List<String> suppressedFields = new ArrayList<String>();

    public static boolean isFriendsAffiliate(String mvpdId) {
        return friendsAffiliateIds.contains(mvpdId);
    }

    public boolean isFriendsAffiliate() {
        return friends;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The name reported to analytics.
     */
    public String getMvpdName() {
        return mvpdName;
    }

    /**
     * The name shown to the user.
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMvpdWebSiteUrl() {
        return mvpdWebSiteUrl;
    }

    /**
     * Primary affiliates are the ones shown in the providers grid; the others only in the full
     * list.
     */
    public boolean isPrimary() {
        return primary;
    }

    /**
     * Whether this affiliate authorizes each title (with its rating) rather than the channel.
     */
    public boolean isMediaAuthZ() {
        return mediaAuthZ;
    }

    /**
     * Whether the allowed ratings come from this affiliate rather than from the app's parental
     * controls.
     */
    public boolean isObtainAllowedRatings() {
        return obtainAllowedRatings;
    }

    public boolean isSuppressed(String fieldName) {
        for (String field : suppressedFields) {
            if (field.equalsIgnoreCase(fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equal to an affiliate or an Adobe Pass provider with the same id, so that the affiliates can
     * be filtered by the providers Adobe Pass lists.
     */
    @Override
    public boolean equals(Object o) {
        String otherId = null;
        if (o instanceof MvpdAffiliate) {
            otherId = ((MvpdAffiliate) o).getId();
        } else if (o instanceof Mvpd) {
            otherId = ((Mvpd) o).getId();
        } else {
            return false;
        }
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * The providers list shows affiliates through this.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
