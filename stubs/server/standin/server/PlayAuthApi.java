/*
 * Stand-in for the app's play-auth API (test code), under /api/Play/v3/ on playauth.example and
 * on the two QA hosts that playlist migration names: messages, the user's history and queue, and
 * queue changes, for requests whose PLAYAUTH1.0 token checks out. Part of StandInServer.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import standin.server.StandInServer.Failure;
import standin.server.StandInServer.Request;
import standin.server.StandInServer.Response;
import standin.server.Users.History;
import standin.server.Users.Login;
import standin.server.Users.User;

final class PlayAuthApi {

    private static final String SCHEME = "PLAYAUTH1.0 x=";
    private static final String SIGNATURE = ", signature=";

    /** The app's API keys and secrets, as SecurityUtil holds them. */
    private static final Map<String, String> SECRETS = new HashMap<String, String>();

    static {
        for (String brand : new String[] {"STARZ", "ENCORE", "MP"}) {
            for (String device : new String[] {"HANDSET", "TABLET"}) {
                SECRETS.put("YOUR_" + brand + "_" + device + "_API_KEY", "YOUR_" + brand + "_" + device + "_API_SECRET");
            }
        }
    }

    private final StandInServer server;
    private final Users users;

    PlayAuthApi(StandInServer server) {
        this.server = server;
        this.users = server.users;
    }

    /** The path is what follows /api/Play/v3/, for example User/0. */
    Response handle(Request request, String path) {
        try {
            User user = verify(request.header("Authorization"));
            String[] parts = path.split("/");
            String method = request.method;
            if (path.equals("Message") && method.equals("GET")) {
                String max = request.param("maxMessages");
                return messages(user, max != null && max.matches("\\d+") ? Integer.parseInt(max) : Integer.MAX_VALUE);
            } else if (parts.length == 2 && parts[0].equals("Message") && method.equals("DELETE")) {
                return deleteMessage(user, parts[1], Boolean.parseBoolean(request.param("unDelete")), Boolean.parseBoolean(request.param("reset")));
            } else if (parts.length == 2 && parts[0].equals("User") && (parts[1].equals("0") || parts[1].equals(user.id)) && method.equals("GET")) {
                return userModel(user);
            } else if (parts.length == 2 && parts[0].equals("UserContentQueue") && parts[1].matches("\\d+")
                    && (method.equals("PUT") || method.equals("DELETE"))) {
                Integer contentId = Integer.valueOf(parts[1]);
                if (server.catalog.byId(contentId) == null) {
                    throw new Failure(404, "ContentNotFound", "No such title");
                }
                if (method.equals("DELETE")) {
                    user.queue.remove(contentId);
                } else if (!user.queue.contains(contentId)) {
                    user.queue.add(contentId);
                }
                return userModel(user);
            }
            throw new Failure(404, "NotFound", "No such resource");
        } catch (Failure failure) {
            return failure.toResponse();
        }
    }

    /**
     * Checks "PLAYAUTH1.0 x={params}, signature={Base64(SHA-256(secret + params))}" with the
     * secret of the params' apikey, and that DlxUserId and DlxToken are a current sign-in.
     */
    private User verify(String header) throws Failure {
        int at = header != null && header.startsWith(SCHEME) ? header.lastIndexOf(SIGNATURE) : -1;
        if (at < 0) {
            throw new Failure(403, "InvalidToken", "The request is not signed");
        }
        String params = header.substring(SCHEME.length(), at);
        Map<String, String> values = new HashMap<String, String>();
        for (String param : params.split(", ")) {
            int eq = param.indexOf('=');
            if (eq > 0) {
                values.put(param.substring(0, eq), param.substring(eq + 1));
            }
        }
        String secret = SECRETS.get(values.get("apikey"));
        if (secret == null || !Base64.getEncoder().encodeToString(D3Api.sha256(secret + params)).equals(header.substring(at + SIGNATURE.length()))) {
            throw new Failure(403, "InvalidSignature", "The request signature does not match");
        }
        Login login = users.login(values.get("DlxToken"));
        if (login == null || !login.user.id.equals(values.get("DlxUserId"))) {
            throw new Failure(403, "NotSignedIn", "Please sign in again");
        }
        return login.user;
    }

    private Response messages(User user, int max) {
        JsonArray messages = new JsonArray();
        for (JsonObject message : user.messages) {
            if (messages.size() < max) {
                messages.add(message);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", messages);
        return Response.json(200, answer);
    }

    /** Deletes the message unless unDelete; reset marks it new again. */
    private Response deleteMessage(User user, String id, boolean unDelete, boolean reset) throws Failure {
        for (Iterator<JsonObject> it = user.messages.iterator(); it.hasNext(); ) {
            JsonObject message = it.next();
            if (message.get("Id").getAsString().equals(id)) {
                if (!unDelete) {
                    it.remove();
                } else if (reset) {
                    message.addProperty("Status", "New");
                }
                return messages(user, Integer.MAX_VALUE);
            }
        }
        throw new Failure(404, "MessageNotFound", "No such message");
    }

    /**
     * {"PlaybackUserContentHistory":[{PlayContentId, ResumeSeconds, LastViewed, Completed}],
     * "PlaybackUserContentQueue":[{ContentId, Order}]}, LastViewed in ISO 8601 UTC.
     */
    private Response userModel(User user) {
        JsonArray history = new JsonArray();
        for (History entry : user.history) {
            JsonObject item = new JsonObject();
            item.addProperty("PlayContentId", entry.contentId);
            item.addProperty("Completed", entry.completed);
            item.addProperty("ResumeSeconds", entry.resumeSeconds);
            item.addProperty("LastViewed", entry.lastViewed);
            history.add(item);
        }
        JsonArray queue = new JsonArray();
        for (int i = 0; i < user.queue.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("ContentId", user.queue.get(i));
            item.addProperty("Order", i + 1);
            queue.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("PlaybackUserContentHistory", history);
        answer.add("PlaybackUserContentQueue", queue);
        return Response.json(200, answer);
    }
}
