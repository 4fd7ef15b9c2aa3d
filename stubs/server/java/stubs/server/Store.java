// Stand-in for the real CRM server, which can't be had here: the in-memory data (seeded from
// stubs/server/seed.json), the sessions and the action handlers that CrmServer dispatches to.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    /** A user of the seed; the password changes with modifyPwd. */
    static final class User {
        final String usrid, usercode, username, defaultorg, score, attsize;
        final List<String> orgs;
        String password;

        User(JsonObject o) {
            usrid = str(o, "usrid");
            usercode = str(o, "usercode");
            username = str(o, "username");
            password = str(o, "password");
            defaultorg = str(o, "defaultorg");
            score = str(o, "score");
            attsize = str(o, "attsize");
            List<String> list = new ArrayList<>();
            if (o.has("orgs")) {
                for (JsonElement e : o.getAsJsonArray("orgs")) list.add(e.getAsString());
            }
            orgs = Collections.unmodifiableList(list);
        }
    }

    /** An organisation with its function list and that list's version. */
    static final class Org {
        final String id, name, versionnum;
        final JsonArray funlist;

        Org(JsonObject o) {
            id = str(o, "id");
            name = str(o, "name");
            versionnum = str(o, "versionnum");
            funlist = o.has("funlist") ? o.getAsJsonArray("funlist") : new JsonArray();
        }
    }

    /** One action being run: its parameters and the user it runs as (null when there is none yet). */
    static final class Call {
        User user;
        final Map<String, JsonElement> params;
        /** Set by a handler whose reply needs the user's confirmation: flag 2 with this desc. */
        String confirm;

        Call(User user, Map<String, JsonElement> params) {
            this.user = user;
            this.params = params;
        }

        /** A parameter's value when it is a string; "" when it is missing or not a string. */
        String param(String id) {
            JsonElement v = params.get(id);
            return v != null && v.isJsonPrimitive() ? v.getAsString() : "";
        }

        /** A parameter's raw value (string, object or array), or null. */
        JsonElement paramValue(String id) {
            return params.get(id);
        }
    }

    /** A business error: the reply action gets flag 1 and this desc. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;

        final String desc;

        Failure(String desc) {
            super(desc);
            this.desc = desc;
        }
    }

    private final Map<String, String> prelogin = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Org> orgs = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    /** The whole seed, for the record, archive and form parts (Records, Refers, Forms). */
    final JsonObject seed;

    Store(JsonObject seed) {
        this.seed = seed;
        if (seed.has("prelogin")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("prelogin").entrySet()) {
                prelogin.put(e.getKey(), e.getValue().getAsString());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = new User(e.getAsJsonObject());
            users.put(u.usercode, u);
        }
        for (JsonElement e : seed.getAsJsonArray("orgs")) {
            Org o = new Org(e.getAsJsonObject());
            orgs.put(o.id, o);
        }
    }

    static Store load(Path seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    // ---- what tests may read -------------------------------------------------------------

    /** The user's current password, or null for an unknown user. */
    public synchronized String password(String usercode) {
        User u = users.get(usercode);
        return u == null ? null : u.password;
    }

    // ---- used by CrmServer ------------------------------------------------------------------

    Map<String, String> preloginHeaders() {
        return Collections.unmodifiableMap(prelogin);
    }

    /** The user of a live session, or null. */
    synchronized User sessionUser(String sessionid) {
        return sessionid == null ? null : sessions.get(sessionid);
    }

    /** Forgets every session (CrmServer.endSessions). */
    void endSessions() {
        sessions.clear();
    }

    // ---- action handlers ------------------------------------------------------------------

    /** WA00001/login {usercode, password}: opens a session; later actions of the request run as the user. */
    synchronized JsonElement login(Call c) throws Failure {
        User u = users.get(c.param("usercode"));
        if (u == null || !u.password.equals(c.param("password"))) throw new Failure("用户名或密码错误");
        String sessionid = UUID.randomUUID().toString();
        sessions.put(sessionid, u);
        c.user = u;

        JsonObject login = new JsonObject();
        login.addProperty("usrid", u.usrid);
        login.addProperty("usercode", u.usercode);
        login.addProperty("username", u.username);
        login.addProperty("sessionid", sessionid);
        login.addProperty("attsize", u.attsize);
        JsonObject session = new JsonObject();
        session.addProperty("servicecode", "WA00053");
        session.addProperty("usrid", u.usrid);
        JsonArray sessionArr = new JsonArray();
        sessionArr.add(session);
        JsonObject sessionlist = new JsonObject();
        sessionlist.add("session", sessionArr);

        JsonObject rv = new JsonObject();
        rv.add("login", login);
        rv.add("sessionlist", sessionlist);
        return rv;
    }

    /**
     * WA00053/getYYCRMFunList {orgid, versionnum, size, mobiletype}: the org's function list unless unchanged.
     * No org, or one that is not the user's (saved on the device for another user), is the user's default org.
     */
    synchronized JsonElement getFunList(Call c) throws Failure {
        String orgid = c.param("orgid");
        if (!c.user.orgs.contains(orgid)) orgid = c.user.defaultorg;
        Org org = orgs.get(orgid);
        if (org == null) throw new Failure("组织不存在");

        JsonObject funlist = new JsonObject();
        funlist.addProperty("versionnum", org.versionnum);
        if (!org.versionnum.equals(c.param("versionnum"))) funlist.add("func", org.funlist.deepCopy());
        return wrap("funlist", funlist);
    }

    /** WA00053/getDefaultOrg {}. */
    synchronized JsonElement getDefaultOrg(Call c) throws Failure {
        Org org = orgs.get(c.user.defaultorg);
        if (org == null) throw new Failure("组织不存在");
        return wrap("defaultorg", orgRef(org));
    }

    /** WA00053/getOrgList {}: the orgs the user belongs to, in the seed's order for that user. */
    synchronized JsonElement getOrgList(Call c) {
        JsonArray list = new JsonArray();
        for (String id : c.user.orgs) {
            Org org = orgs.get(id);
            if (org != null) list.add(orgRef(org));
        }
        JsonObject orglist = new JsonObject();
        orglist.add("org", list);
        return wrap("orglist", orglist);
    }

    /** WA00053/modifyPwd {oldpwd, newpwd}. */
    synchronized JsonElement modifyPwd(Call c) throws Failure {
        if (!c.user.password.equals(c.param("oldpwd"))) throw new Failure("原密码错误");
        String newpwd = c.param("newpwd");
        if (newpwd.isEmpty()) throw new Failure("新密码不能为空");
        c.user.password = newpwd;
        return new JsonObject();
    }

    /** WA00049/getScore {}. */
    synchronized JsonElement getScore(Call c) {
        JsonObject scores = new JsonObject();
        scores.addProperty("score", c.user.score);
        return wrap("scores", scores);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static JsonObject orgRef(Org org) {
        JsonObject o = new JsonObject();
        o.addProperty("id", org.id);
        o.addProperty("name", org.name);
        return o;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
