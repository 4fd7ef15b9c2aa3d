// Part of the stand-in for the real CRM server, which can't be had here: the message centre (WA00049) over the
// seed's "messages": notices, mails between users and lost-customer warnings, with each user's read state.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stubs.server.Records.arr;
import static stubs.server.Records.field;
import static stubs.server.Records.page;
import static stubs.server.Records.param;
import static stubs.server.Records.str;
import static stubs.server.Records.text;
import static stubs.server.Records.wrap;

final class Messages {

    private final Records records;
    private final JsonObject seed;

    Messages(Records records) {
        this.records = records;
        this.seed = records.seed;
    }

    /**
     * The group a message is in for a user, or null when the user doesn't see it: a notice ("notice", to all
     * when "to" is empty) is in Notifycation, a lost-customer warning ("churn") in LSKHYJ, a mail ("mail") in
     * the inbox of its receivers and the outbox of its sender.
     */
    static String group(JsonObject m, String usrid) {
        boolean to = arr(m, "to").size() == 0 ? !"mail".equals(str(m, "kind")) : arr(m, "to").contains(new JsonPrimitive(usrid));
        switch (str(m, "kind")) {
            case "notice":
                return to ? "Notifycation" : null;
            case "churn":
                return to ? "LSKHYJ" : null;
            case "mail":
                return to ? "inbox" : usrid.equals(str(m, "from")) ? "outbox" : null;
            default:
                return null;
        }
    }

    /**
     * getMessageList {orgid, filter, sorter, type, startline, count}: the user's messages of the org in the
     * group named by type (every group when empty), newest first ("asc" sorter: oldest first), one page. A
     * filter that is a message's id opens that message, which marks it read; another filter is looked for in
     * the theme and summary. Each: {msgid, msgtheme, msgsummary, msgsendtime, msgsendperson, isread,
     * ishasattach, paramitemlist [grouptype]}; the reply's returnvalue is the list itself.
     */
    JsonElement messageList(Store.Call c) {
        String org = Records.org(c);
        String type = c.param("type");
        String filter = c.param("filter").trim();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : arr(seed, "messages")) {
            JsonObject m = e.getAsJsonObject();
            String group = group(m, c.user.usrid);
            if (group == null || !org.equals(str(m, "orgid"))) continue;
            if (!type.isEmpty() && !type.equals(group)) continue;
            if (!filter.isEmpty() && !filter.equals(str(m, "id"))
                    && !(str(m, "theme") + " " + str(m, "summary")).toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))) {
                continue;
            }
            hits.add(m);
        }
        hits.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        if ("asc".equalsIgnoreCase(c.param("sorter"))) java.util.Collections.reverse(hits);
        JsonArray list = new JsonArray();
        for (JsonObject m : page(hits, c)) {
            if (filter.equals(str(m, "id"))) markRead(m, c.user.usrid);
            String group = group(m, c.user.usrid);
            JsonObject o = new JsonObject();
            o.addProperty("msgid", str(m, "id"));
            o.addProperty("msgtheme", str(m, "theme"));
            o.addProperty("msgsummary", str(m, "summary"));
            o.addProperty("msgsendtime", str(m, "time"));
            o.addProperty("msgsendperson", sender(m));
            o.addProperty("isread", "outbox".equals(group) || isRead(m, c.user.usrid) ? "Y" : "N");
            o.addProperty("ishasattach", "N");
            JsonArray params = new JsonArray();
            params.add(param("grouptype", group));
            o.add("paramitemlist", params);
            list.add(o);
        }
        return list;
    }

    /**
     * getChurnCustList {orgid, msgid, paramitemlist}: the customers of a lost-customer warning the user
     * received (those still on record), each {id, name, item [name, level, last visit, phone, owner]}; reading
     * them marks the warning read.
     */
    JsonElement churnCustList(Store.Call c) throws Store.Failure {
        JsonObject m = Records.find(arr(seed, "messages"), c.param("msgid"));
        if (m == null || !"LSKHYJ".equals(group(m, c.user.usrid))) throw new Store.Failure("消息不存在或已被删除");
        markRead(m, c.user.usrid);
        JsonArray rows = new JsonArray();
        for (JsonElement id : arr(m, "customers")) {
            JsonObject r = records.records.get(id.getAsString());
            if (r != null) rows.add(churnRow(r));
        }
        JsonObject majorlist = new JsonObject();
        majorlist.add("majorobject", rows);
        JsonArray params = new JsonArray();
        params.add(param("totalnum", String.valueOf(rows.size())));
        majorlist.add("paramitem", params);
        return wrap("majorlist", majorlist);
    }

    /** A customer of a lost-customer warning: {id, name, item [name, level, last visit, phone, owner]}. */
    static JsonObject churnRow(JsonObject r) {
        JsonObject row = new JsonObject();
        row.addProperty("id", str(r, "id"));
        row.addProperty("name", text(field(r, "vname")));
        JsonArray items = new JsonArray();
        String[][] shown = {{"vname", "客户名称"}, {"vlevel", "客户等级"}, {"tlast_visit_time", "上次拜访"},
                {"vmain_tell", "电话"}, {"owner_user_name", "负责人"}};
        for (String[] s : shown) {
            JsonObject item = new JsonObject();
            item.addProperty("key", s[0]);
            item.addProperty("name", s[1]);
            item.addProperty("value", text(field(r, s[0])));
            items.add(item);
        }
        row.add("item", items);
        return row;
    }

    private String sender(JsonObject m) {
        String from = str(m, "from");
        for (JsonElement u : arr(seed, "users")) {
            if (from.equals(str(u.getAsJsonObject(), "usrid"))) return str(u.getAsJsonObject(), "username");
        }
        return "系统";
    }

    private static boolean isRead(JsonObject m, String usrid) {
        return arr(m, "readby").contains(new JsonPrimitive(usrid));
    }

    private static void markRead(JsonObject m, String usrid) {
        if (!m.has("readby")) m.add("readby", new JsonArray());
        if (!isRead(m, usrid)) m.getAsJsonArray("readby").add(usrid);
    }
}
