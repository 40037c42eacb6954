/*
 * Stand-in for the user store behind the app's D3 and play-auth APIs (test code): users from
 * standin/data/users.json with their accounts, devices, parental controls, PINs, history, queues
 * and messages, plus the sign-ins and playback sessions made while the server runs. Part of
 * StandInServer.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Users {

    /** Ratings a new user starts with, all allowed. */
    private static final String[][] DEFAULT_CONTROLS = {{"G", "mpaa"}, {"PG", "mpaa"}, {"PG-13", "mpaa"}, {"R", "mpaa"},
            {"NC-17", "mpaa"}, {"TV-Y", "tv"}, {"TV-Y7", "tv"}, {"TV-G", "tv"}, {"TV-PG", "tv"}, {"TV-14", "tv"}, {"TV-MA", "tv"}};

    static final class User {
        String id;
        String username;
        String password;
        String pin;
        /** TV provider and token of a user made by /apuser. */
        String adobeKey;
        boolean paid;
        Account account = new Account();
        List<Device> devices = new ArrayList<Device>();
        List<Control> parentalControls = new ArrayList<Control>();
        List<History> history = new ArrayList<History>();
        List<Integer> queue = new ArrayList<Integer>();
        List<JsonObject> messages = new ArrayList<JsonObject>();

        Device device(String deviceId) {
            for (Device device : devices) {
                if (device.ID.equalsIgnoreCase(deviceId)) {
                    return device;
                }
            }
            return null;
        }

        History history(int contentId) {
            for (History entry : history) {
                if (entry.contentId == contentId) {
                    return entry;
                }
            }
            return null;
        }
    }

    static final class Account {
        String email = "";
        String zip = "";
        String phone = "";
        boolean registered;
        Map<String, Boolean> preferences = new LinkedHashMap<String, Boolean>();
    }

    /** Field names as in the device XML. */
    static final class Device {
        String ID;
        String Name;
        String Platform;
        String PlatformDescription;
        String PlatformVersion;
        String OperatingSystem;
        String OperatingSystemVersion;
    }

    static final class Control {
        String rating;
        String type;
        boolean enabled;
    }

    static final class History {
        int contentId;
        int resumeSeconds;
        boolean completed;
        /** UTC, yyyy-MM-dd'T'HH:mm:ss'Z'. */
        String lastViewed;
    }

    /** A sign-in: its user and the device it was made on. */
    static final class Login {
        final User user;
        final String deviceId;

        Login(User user, String deviceId) {
            this.user = user;
            this.deviceId = deviceId;
        }
    }

    /** A playback session; user and login are null for a guest. */
    static final class Session {
        String id;
        User user;
        Login login;
        JsonObject item;
        int resumeSeconds;
    }

    /** The data file's shape. */
    private static final class Data {
        int maxDevices;
        int keepAliveSeconds;
        Map<String, Boolean> features;
        List<User> users;
    }

    final int maxDevices;
    final int keepAliveSeconds;
    final Map<String, Boolean> features;
    private final List<User> users;
    private final SecureRandom random = new SecureRandom();
    /** Sign-ins by short-lived password. */
    private final Map<String, Login> logins = new HashMap<String, Login>();
    /** Short-lived passwords of sign-ins whose device was removed. */
    private final Set<String> revoked = new HashSet<String>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    private int nextUser = 2001;

    Users(File file) throws IOException {
        Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8);
        Data data;
        try {
            data = new Gson().fromJson(reader, Data.class);
        } finally {
            reader.close();
        }
        maxDevices = data.maxDevices;
        keepAliveSeconds = data.keepAliveSeconds;
        features = data.features;
        users = data.users;
    }

    User byId(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        throw new IllegalArgumentException("No user " + id);
    }

    User byUsername(String username) {
        for (User user : users) {
            if (user.username != null && user.username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    User byAdobeKey(String adobeKey) {
        for (User user : users) {
            if (adobeKey.equals(user.adobeKey)) {
                return user;
            }
        }
        return null;
    }

    /** A new user with an account, a random PIN and every rating allowed. */
    User create(String username, String password, String adobeKey) {
        User user = new User();
        user.id = "u" + nextUser++;
        user.username = username;
        user.password = password;
        user.adobeKey = adobeKey;
        user.pin = String.format("%04d", random.nextInt(10000));
        user.account.email = username != null ? username : "";
        for (String[] control : DEFAULT_CONTROLS) {
            Control allowed = new Control();
            allowed.rating = control[0];
            allowed.type = control[1];
            allowed.enabled = true;
            user.parentalControls.add(allowed);
        }
        users.add(user);
        return user;
    }

    /** Signs the user in on the device and returns the new short-lived password. */
    String signIn(User user, String deviceId) {
        String password = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        logins.put(password, new Login(user, deviceId));
        return password;
    }

    Login login(String shortLivedPassword) {
        return logins.get(shortLivedPassword);
    }

    boolean isRevoked(String shortLivedPassword) {
        return revoked.contains(shortLivedPassword);
    }

    /** Removes the device and ends the sign-ins and sessions made on it. */
    void removeDevice(User user, Device device) {
        user.devices.remove(device);
        for (Map.Entry<String, Login> entry : new ArrayList<Map.Entry<String, Login>>(logins.entrySet())) {
            if (entry.getValue().user == user && entry.getValue().deviceId.equalsIgnoreCase(device.ID)) {
                logins.remove(entry.getKey());
                revoked.add(entry.getKey());
            }
        }
        for (Session session : new ArrayList<Session>(sessions.values())) {
            if (session.login != null && !logins.containsValue(session.login)) {
                sessions.remove(session.id);
            }
        }
    }

    /** A user's own titles play only when they are free, or when the user has paid. */
    static boolean entitled(User user, JsonObject item) {
        return Catalog.isFree(item) || (user != null && user.paid);
    }

    Session startSession(Login login, JsonObject item) {
        Session session = new Session();
        session.id = "s-" + Long.toHexString(random.nextLong());
        session.login = login;
        session.user = login != null ? login.user : null;
        session.item = item;
        History history = session.user != null ? session.user.history(item.get("contentId").getAsInt()) : null;
        session.resumeSeconds = history != null && !history.completed ? history.resumeSeconds : 0;
        sessions.put(session.id, session);
        return session;
    }

    /** Records where a signed-in user is in the title, now; done at the credits or the end. */
    void progress(Session session, int resumeSeconds) {
        session.resumeSeconds = resumeSeconds;
        if (session.user == null) {
            return;
        }
        int contentId = session.item.get("contentId").getAsInt();
        History history = session.user.history(contentId);
        if (history == null) {
            history = new History();
            history.contentId = contentId;
            session.user.history.add(history);
        }
        int end = session.item.has("creditTimeIn") ? session.item.get("creditTimeIn").getAsInt()
                : session.item.has("runtime") ? session.item.get("runtime").getAsInt() : 0;
        history.resumeSeconds = resumeSeconds;
        history.completed = end > 0 && resumeSeconds >= end;
        history.lastViewed = utc(new Date(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    static String utc(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
