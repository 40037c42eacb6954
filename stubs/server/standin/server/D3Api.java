/*
 * Stand-in for the app's D3 API (test code), under /v1 and /v2: sign-in and user creation,
 * accounts, devices, parental controls, PINs, playback control with entitlement, resume points,
 * the Adobe requestor, the MVPD list, the catalog check, geo features, client log and feedback.
 * The requestor's TV providers (the affiliates other than Friends that its provider offers) go to
 * the Adobe Pass stand-in when the app asks for the requestor, as Adobe Pass knows a requestor's
 * providers once the requestor is set. Part of StandInServer.
 */
package standin.server;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.server.StandInServer.Failure;
import standin.server.StandInServer.Request;
import standin.server.StandInServer.Response;
import standin.server.Users.Account;
import standin.server.Users.Control;
import standin.server.Users.Device;
import standin.server.Users.History;
import standin.server.Users.Login;
import standin.server.Users.Session;
import standin.server.Users.User;

final class D3Api {

    /** The app's provider API keys (X-D3-API-KEY) and the providers they name. */
    private static final List<String> PROVIDERS = Arrays.asList("starz", "encore", "movieplex");
    private static final List<String> API_KEYS = Arrays.asList("API_KEY_PLACEHOLDER_1", "API_KEY_PLACEHOLDER_2", "API_KEY_PLACEHOLDER_3");

    /** ErrorCode and ErrorMsg for a removed device; strings.xml gives the app the same text. */
    private static final String DEVICE_NOT_REGISTERED = "DeviceNotRegistered";

    private final StandInServer server;
    private final Users users;
    /** TV provider ids of the affiliate list, without the Friends affiliate (D3 sign-in). */
    private final List<String> mvpdIds = new ArrayList<String>();
    /** The affiliate list, for the providers of a requestor. */
    private final String affiliates;
    final List<String> clientLog = new ArrayList<String>();
    final List<String> feedback = new ArrayList<String>();

    D3Api(StandInServer server) throws IOException {
        this.server = server;
        this.users = server.users;
        affiliates = new String(Files.readAllBytes(new File(server.dataDir, "affiliates.xml").toPath()), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("<ID>(.*?)</ID>.*?<Friends>(.*?)</Friends>").matcher(affiliates);
        while (matcher.find()) {
            if (!Boolean.parseBoolean(matcher.group(2))) {
                mvpdIds.add(matcher.group(1));
            }
        }
    }

    /** The path is what follows /v1 or /v2, for example /users/u1001/devices. */
    Response handle(Request request, String path) throws IOException {
        try {
            String key = request.header("X-D3-API-KEY") != null ? request.header("X-D3-API-KEY") : request.header("X-DL-API-KEY");
            if (!API_KEYS.contains(key)) {
                throw new Failure(403, "InvalidApiKey", "Unknown API key");
            }
            String provider = PROVIDERS.get(API_KEYS.indexOf(key));
            String method = request.method;
            String[] parts = path.substring(1).split("/");
            if (path.equals("/D3User") && method.equals("POST")) {
                return signIn(request);
            } else if (path.equals("/apuser") && method.equals("POST")) {
                return adobeSignIn(request);
            } else if (path.equals("/D3UserRegistration") && method.equals("POST")) {
                return register(request);
            } else if (path.equals("/ap/requestor") && method.equals("GET")) {
                return requestor(provider);
            } else if (path.equals("/ap/mvpds") && method.equals("GET")) {
                return server.file(request, "affiliates.xml");
            } else if (parts[0].equals("catalogs") && parts.length == 2 && PROVIDERS.contains(parts[1]) && method.equals("GET")) {
                return StandInServer.notModifiedOr(request, server.catalog.lastModified(), Response.json(200, server.catalog.everything()));
            } else if (path.equals("/utilities/clientLog") && method.equals("POST")) {
                clientLog.add(request.body);
                return Response.xml(200, "");
            } else if (parts[0].equals("utilities") && parts.length == 5 && parts[3].equals("features") && method.equals("GET")) {
                Boolean available = users.features.get(parts[4]);
                return Response.xml(200, "<Feature>" + element("IsAvailable", available != null && available) + "</Feature>");
            } else if ((path.equals("/fps/") || path.equals("/fps")) && method.equals("POST")) {
                if (!API_KEYS.contains(text(xml(request.body), "customerAPIKey"))) {
                    throw new Failure(403, "InvalidApiKey", "Unknown customer API key");
                }
                feedback.add(request.body);
                return Response.xml(200, "");
            } else if (parts[0].equals("users") && parts.length >= 3) {
                return user(request, parts);
            }
            throw new Failure(404, "NotFound", "No such resource");
        } catch (Failure failure) {
            return failure.toResponse();
        }
    }

    private Response signIn(Request request) throws Failure {
        Document body = xml(request.body);
        User user = users.byUsername(text(body, "RegisteredUserID"));
        if (user == null || !user.password.equals(text(body, "RegisteredPassword"))) {
            throw new Failure(403, "InvalidCredentials", "Invalid user name or password");
        }
        return signedIn(user, text(body, "ClientDeviceID"), false);
    }

    /** A TV provider's user, known by provider and media token; made at the first sign-in. */
    private Response adobeSignIn(Request request) throws Failure {
        Document body = xml(request.body);
        String mvpd = text(body, "MVPDID");
        String token = text(body, "MediaToken");
        if (!mvpdIds.contains(mvpd) || token == null || token.isEmpty()) {
            throw new Failure(403, "InvalidMediaToken", "The TV provider sign-in could not be verified");
        }
        String adobeKey = mvpd + "|" + token;
        User user = users.byAdobeKey(adobeKey);
        boolean isNew = user == null;
        if (isNew) {
            user = users.create(null, null, adobeKey);
        }
        return signedIn(user, text(body, "DeviceID"), isNew);
    }

    private Response signedIn(User user, String deviceId, boolean isNew) {
        String device = deviceId != null ? deviceId : "";
        return Response.xml(200, "<D3User>" + element("UserID", user.id) + element("DeviceID", device)
                + element("ShortLivedPassword", users.signIn(user, device)) + element("IsNewUser", isNew) + "</D3User>");
    }

    private Response register(Request request) throws Failure {
        Document body = xml(request.body);
        String email = text(body, "EmailAddress");
        String password = text(body, "Password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new Failure(400, "InvalidRegistration", "An e-mail address and a password are needed");
        }
        if (users.byUsername(email) != null) {
            throw new Failure(409, "UserExists", "That e-mail address is already registered");
        }
        users.create(email, password, null);
        return Response.xml(201, "");
    }

    private Response requestor(String provider) {
        ArrayList<Mvpd> mvpds = new ArrayList<Mvpd>();
        Matcher matcher = Pattern.compile("<Affiliate>(.*?)</Affiliate>").matcher(affiliates);
        while (matcher.find()) {
            String affiliate = matcher.group(1);
            String id = between(affiliate, "ID");
            String providers = between(affiliate, "Providers");
            if (mvpdIds.contains(id) && (providers == null || Arrays.asList(providers.split(",")).contains(provider))) {
                mvpds.add(new Mvpd(id, between(affiliate, "DisplayName")));
            }
        }
        AccessEnabler.setProviders(mvpds);
        JsonObject requestor = new JsonObject();
        requestor.addProperty("ID", provider);
        requestor.addProperty("Signature", Base64.getEncoder().encodeToString(sha256("standin-requestor:" + provider)));
        return Response.json(200, requestor);
    }

    /** Text of the first element of that name in an affiliate, or null. */
    private static String between(String affiliate, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(affiliate);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** /users/{uid}/... */
    private Response user(Request request, String[] parts) throws Failure {
        String uid = parts[1];
        String resource = parts[2];
        String method = request.method;
        if (resource.equals("playcontrol")) {
            Login login = uid.isEmpty() || uid.equals("0") ? null : auth(request, uid);
            if (parts.length == 3 && method.equals("POST")) {
                return startPlayback(login, xml(request.body));
            } else if (parts.length == 4 && method.equals("PUT")) {
                return updatePlayback(login, parts[3], xml(request.body));
            }
            throw new Failure(404, "NotFound", "No such resource");
        }
        User user = auth(request, uid).user;
        if (resource.equals("account") && parts.length == 3 && method.equals("GET")) {
            return account(user);
        } else if (resource.equals("account") && parts.length == 3 && method.equals("PUT")) {
            return updateAccount(user, xml(request.body));
        } else if (resource.equals("devices") && parts.length == 3 && method.equals("GET")) {
            return devices(user);
        } else if (resource.equals("devices") && parts.length == 4 && method.equals("PUT")) {
            return putDevice(user, parts[3], xml(request.body));
        } else if (resource.equals("devices") && parts.length == 4 && method.equals("DELETE")) {
            Device device = user.device(parts[3]);
            if (device == null) {
                throw new Failure(404, "DeviceNotFound", "No such device");
            }
            users.removeDevice(user, device);
            return devices(user);
        } else if (resource.equals("parentalControls") && parts.length == 3 && method.equals("GET")) {
            StringBuilder xml = new StringBuilder("<ParentalControls>");
            for (Control control : user.parentalControls) {
                xml.append("<ParentalControl>").append(element("Rating", control.rating)).append(element("Type", control.type))
                        .append(element("Enabled", control.enabled)).append("</ParentalControl>");
            }
            return Response.xml(200, xml.append("</ParentalControls>").toString());
        } else if (resource.equals("pin") && parts.length == 3 && method.equals("GET")) {
            return Response.xml(200, element("string", user.pin));
        } else if (resource.equals("pin") && parts.length == 3 && method.equals("POST")) {
            // the reminder goes to the account's e-mail address
            if (user.account.email.isEmpty()) {
                throw new Failure(400, "NoEmailAddress", "There is no e-mail address to send the PIN to");
            }
            return Response.xml(202, "");
        } else if (resource.equals("media") && parts.length == 4 && parts[3].equals("resumePoints") && method.equals("GET")) {
            return resumePoints(user);
        }
        throw new Failure(404, "NotFound", "No such resource");
    }

    /**
     * Basic userID:shortLivedPassword from a sign-in of the user in the path. A sign-in whose
     * device was removed answers DeviceNotRegistered, which makes the app sign out.
     */
    private Login auth(Request request, String uid) throws Failure {
        String header = request.header("Authorization");
        String credentials = "";
        try {
            if (header != null && header.startsWith("Basic ")) {
                credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) {
            credentials = "";
        }
        int colon = credentials.indexOf(':');
        String password = colon < 0 ? "" : credentials.substring(colon + 1);
        if (users.isRevoked(password)) {
            throw new Failure(403, DEVICE_NOT_REGISTERED, DEVICE_NOT_REGISTERED);
        }
        Login login = users.login(password);
        if (login == null || !login.user.id.equals(credentials.substring(0, Math.max(colon, 0))) || !login.user.id.equals(uid)) {
            throw new Failure(403, "InvalidCredentials", "Please sign in again");
        }
        return login;
    }

    private Response account(User user) {
        Account account = user.account;
        StringBuilder xml = new StringBuilder("<UserAccount>").append(element("UserID", user.id)).append(element("EmailAddress", account.email))
                .append("<ContactDetails><ContactDetail>").append(element("ZipCode", account.zip)).append(element("PhoneNumber", account.phone))
                .append("</ContactDetail></ContactDetails><Preferences>");
        for (Map.Entry<String, Boolean> preference : account.preferences.entrySet()) {
            xml.append("<Preference>").append(element("Name", preference.getKey())).append(element("Enabled", preference.getValue())).append("</Preference>");
        }
        xml.append("</Preferences>").append(element("IsAccountRegistered", account.registered)).append("</UserAccount>");
        return Response.xml(200, xml.toString());
    }

    private Response updateAccount(User user, Document body) {
        Account account = user.account;
        account.email = textOr(body, "EmailAddress", account.email);
        account.zip = textOr(body, "ZipCode", account.zip);
        account.phone = textOr(body, "PhoneNumber", account.phone);
        NodeList preferences = body.getElementsByTagName("Preference");
        for (int i = 0; i < preferences.getLength(); i++) {
            Element preference = (Element) preferences.item(i);
            String name = text(preference, "Name");
            if (name != null && !name.isEmpty()) {
                account.preferences.put(name, Boolean.parseBoolean(text(preference, "Enabled")));
            }
        }
        account.registered = Boolean.parseBoolean(textOr(body, "IsAccountRegistered", String.valueOf(account.registered)));
        return account(user);
    }

    private Response devices(User user) {
        StringBuilder xml = new StringBuilder("<Devices>");
        for (Device device : user.devices) {
            xml.append("<Device>").append(element("ID", device.ID)).append(element("Name", device.Name))
                    .append(element("Platform", device.Platform)).append(element("PlatformDescription", device.PlatformDescription))
                    .append(element("PlatformVersion", device.PlatformVersion)).append(element("OperatingSystem", device.OperatingSystem))
                    .append(element("OperatingSystemVersion", device.OperatingSystemVersion)).append(element("IsRegistered", true))
                    .append("</Device>");
        }
        return Response.xml(200, xml.append("</Devices>").toString());
    }

    /** Registers (or updates) the device in the path, up to the device limit. */
    private Response putDevice(User user, String deviceId, Document body) throws Failure {
        Device device = user.device(deviceId);
        if (device == null) {
            if (user.devices.size() >= users.maxDevices) {
                throw new Failure(403, "DeviceLimitReached", "You have registered the most devices allowed. Remove one under Settings to add this one.");
            }
            device = new Device();
            device.ID = deviceId;
            user.devices.add(device);
        }
        device.Name = textOr(body, "Name", "");
        device.Platform = textOr(body, "Platform", "");
        device.PlatformDescription = textOr(body, "PlatformDescription", "");
        device.PlatformVersion = textOr(body, "PlatformVersion", "");
        device.OperatingSystem = textOr(body, "OperatingSystem", "");
        device.OperatingSystemVersion = textOr(body, "OperatingSystemVersion", "");
        return devices(user);
    }

    /**
     * Starts a session for a title that the guest or user may play: free titles and previews, or
     * any title for a user who has paid. Others get 403.
     */
    private Response startPlayback(Login login, Document body) throws Failure {
        if (login != null && login.user.device(login.deviceId) == null) {
            throw new Failure(403, DEVICE_NOT_REGISTERED, DEVICE_NOT_REGISTERED);
        }
        String mediaId = text(body, "MediaId");
        JsonObject item = mediaId != null ? server.catalog.byMediaId(mediaId) : null;
        if (item == null) {
            throw new Failure(404, "MediaNotFound", "This title is not available");
        }
        if (!Users.entitled(login != null ? login.user : null, item)) {
            throw new Failure(403, "NotEntitled", login == null ? "Please sign in to watch this title" : "Your subscription does not include this title");
        }
        Session session = users.startSession(login, item);
        JsonObject answer = new JsonObject();
        answer.addProperty("SessionID", session.id);
        answer.addProperty("ResumePointSeconds", session.resumeSeconds);
        answer.addProperty("KeepAliveSeconds", users.keepAliveSeconds);
        JsonObject primary = new JsonObject();
        primary.addProperty("PlaybackUrl", StandInServer.MEDIA_BASE + mediaId + ".mp4");
        primary.addProperty("LicenseToken", Base64.getEncoder().encodeToString(sha256("standin-license:" + session.id)));
        answer.add("PrimaryPlaybackUrl", primary);
        if (!server.catalog.captions(item).isEmpty()) {
            JsonObject caption = new JsonObject();
            caption.addProperty("Language", "en");
            caption.addProperty("Type", "DFXP");
            caption.addProperty("Url", StandInServer.MEDIA_BASE + mediaId + ".dfxp");
            JsonArray captions = new JsonArray();
            captions.add(caption);
            answer.add("Captions", captions);
        }
        return Response.json(200, answer);
    }

    /** Keep-alive (continue) or stop: records the position; refuses sessions that are gone or no longer allowed. */
    private Response updatePlayback(Login login, String sessionId, Document body) throws Failure {
        Session session = users.sessions.get(sessionId);
        if (session == null || session.user != (login != null ? login.user : null)) {
            throw new Failure(404, "PlaybackSessionNotFound", "PlaybackSessionNotFound");
        }
        if (login != null && login.user.device(login.deviceId) == null) {
            users.sessions.remove(sessionId);
            throw new Failure(403, DEVICE_NOT_REGISTERED, DEVICE_NOT_REGISTERED);
        }
        if (!Users.entitled(session.user, session.item)) {
            users.sessions.remove(sessionId);
            throw new Failure(403, "PlaybackSessionExpired", "PlaybackSessionExpired");
        }
        String seconds = text(body, "ResumePointSeconds");
        users.progress(session, seconds != null && seconds.matches("\\d+") ? Integer.parseInt(seconds) : session.resumeSeconds);
        boolean stop = "stop".equalsIgnoreCase(text(body, "Action"));
        if (stop) {
            users.sessions.remove(sessionId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("SessionID", sessionId);
        answer.addProperty("ResumePointSeconds", session.resumeSeconds);
        answer.addProperty("KeepAliveSeconds", stop ? 0 : users.keepAliveSeconds);
        return Response.json(200, answer);
    }

    private Response resumePoints(User user) {
        JsonArray points = new JsonArray();
        for (History history : user.history) {
            JsonObject item = server.catalog.byId(history.contentId);
            JsonObject point = new JsonObject();
            point.addProperty("ID", user.id + "-" + history.contentId);
            point.addProperty("CatalogItemID", String.valueOf(history.contentId));
            point.addProperty("MediaItemID", item != null && item.has("mediaId") ? item.get("mediaId").getAsString() : "");
            try {
                point.addProperty("LastViewed", Users.utc(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(history.lastViewed), "yyyy-MM-dd'T'HH:mm:ss"));
            } catch (ParseException e) {
                point.addProperty("LastViewed", "");
            }
            point.addProperty("ResumePointSeconds", history.resumeSeconds);
            point.addProperty("IsCompleted", history.completed);
            points.add(point);
        }
        return Response.json(200, points);
    }

    private static Document xml(String body) throws Failure {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Failure(400, "InvalidRequest", "The request body is not valid XML");
        }
    }

    /** Text of the first element of that name, or null. */
    private static String text(Document document, String name) {
        return text(document.getDocumentElement(), name);
    }

    private static String text(Element parent, String name) {
        if (parent.getTagName().equals(name)) {
            return parent.getTextContent();
        }
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }

    private static String textOr(Document document, String name, String otherwise) {
        String text = text(document, name);
        return text != null ? text : otherwise;
    }

    static String element(String name, Object value) {
        return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
