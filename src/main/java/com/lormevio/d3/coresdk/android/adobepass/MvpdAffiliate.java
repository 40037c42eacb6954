package com.lormevio.d3.coresdk.android.adobepass;

import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;
import java.util.List;

/**
 * A TV provider (MVPD) the user can sign in with, as listed in the affiliates file. The "friends"
 * affiliate is the one whose users sign in with a D3 user name and password instead of Adobe
 * Pass.
 */
public class MvpdAffiliate {

    public static final String FRIENDS_AFFILIATE_ID = "Friends";

    String id;
    String mvpdName;
    String displayName;
    String logoUrl;
    String mvpdWebSiteUrl;
    boolean primary;
    boolean mediaAuthZ;
    boolean obtainAllowedRatings;
    /**
     * Names of the registration fields this affiliate does not ask for, e.g. "Email".
     */
    List<String> suppressedFields = new ArrayList<String>();

    public static boolean isFriendsAffiliate(String mvpdId) {
        return FRIENDS_AFFILIATE_ID.equalsIgnoreCase(mvpdId);
    }

    public boolean isFriendsAffiliate() {
        return isFriendsAffiliate(id);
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
