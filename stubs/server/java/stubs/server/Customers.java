// Part of the stand-in for the real CRM server, which can't be had here: what a customer's basic-info
// screen sends (its allowed actions and the actions themselves) and making a potential customer official.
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
import static stubs.server.Records.obj;
import static stubs.server.Records.pk;
import static stubs.server.Records.ref;
import static stubs.server.Records.setField;
import static stubs.server.Records.str;
import static stubs.server.Records.text;
import static stubs.server.Records.wrap;

/**
 * A customer's pool state is its field vstate: "正常" (also when unset; only its owner works it) or "公海"
 * (returned to the public pool, for anyone to claim). A customer is potential while its field misoffical is "N"; making
 * it official files it under a base customer type (seed "custtypes": {id, name, pid}) as pk_custclass.
 */
final class Customers {

    static final String IN_USE = "正常";
    static final String IN_POOL = "公海";

    private final Records records;

    Customers(Records records) {
        this.records = records;
    }

    static String state(JsonObject cu) {
        String s = text(field(cu, "vstate"));
        return s.isEmpty() ? IN_USE : s;
    }

    /** getObjectActionList {id, objecttype, funinfo}: the seed's actions of the object type allowed in the record's state. */
    JsonElement actions(Store.Call c) throws Store.Failure {
        Records.Kind k = Records.kind(c.param("objecttype"));
        if (k == null) throw new Store.Failure("未知的对象类型: " + c.param("objecttype"));
        JsonObject r = records.record(c.param("id"), k);
        String state = "1".equals(k.no) ? state(r) : text(field(r, "vstate"));
        JsonArray list = new JsonArray();
        // Another user's customer allows nothing until it is returned to the pool.
        boolean others = "1".equals(k.no) && IN_USE.equals(state) && !c.user.usrid.equals(str(r, "owner"));
        for (JsonElement e : others ? new JsonArray() : arr(obj(records.seed, "objectactions"), k.name)) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("state") && !str(a, "state").equals(state)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("type", str(a, "type"));
            o.addProperty("name", str(a, "name"));
            o.add("paramitem", new JsonArray());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("boaction", list);
        return wrap("boactionlist", o);
    }

    /**
     * submitObjectAction {id, clientid, actiontype, objecttype, gpslocation, funinfo}: on a customer, delete
     * (not while in the pool), return (to the pool) and open (claim it from the pool: the caller owns it);
     * anything else as Records does it (approval).
     */
    JsonElement submitObjectAction(Store.Call c) throws Store.Failure {
        Records.Kind k = Records.kind(c.param("objecttype"));
        String action = c.param("actiontype");
        if (k == null || !"1".equals(k.no) || "approval".equals(action)) return records.submitObjectAction(c);
        JsonObject cu = records.record(c.param("id"), k);
        String state = state(cu);
        if (IN_USE.equals(state) && !c.user.usrid.equals(str(cu, "owner"))) throw new Store.Failure("只有客户负责人可以操作");
        switch (action) {
            case "delete":
                if (IN_POOL.equals(state)) throw new Store.Failure("公海客户不能删除");
                records.records.remove(str(cu, "id"));
                return new JsonObject();
            case "return":
                if (IN_POOL.equals(state)) throw new Store.Failure("客户已在公海中");
                setField(cu, "vstate", new JsonPrimitive(IN_POOL));
                break;
            case "open":
                if (!IN_POOL.equals(state)) throw new Store.Failure("客户不在公海中，不能领取");
                setField(cu, "vstate", new JsonPrimitive(IN_USE));
                setField(cu, "owner_user_name", ref(c.user.usrid, c.user.username));
                cu.addProperty("owner", c.user.usrid);
                break;
            default:
                throw new Store.Failure("不支持的操作: " + action);
        }
        Records.log(cu, c, action, "");
        return new JsonObject();
    }

    /**
     * getCustomerType {orgid, condition, startline, count, isleaf (Y: only types without sub-types), level
     * (depth from 1, 0 any)}: the base customer types whose name holds the condition, one page.
     */
    JsonElement customerTypes(Store.Call c) {
        String condition = c.param("condition").trim().toLowerCase(Locale.ROOT);
        boolean leafOnly = "Y".equals(c.param("isleaf"));
        int level = (int) Records.num(c.param("level"));
        JsonArray all = arr(records.seed, "custtypes");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : all) {
            JsonObject t = e.getAsJsonObject();
            if (leafOnly && hasChildren(all, str(t, "id"))) continue;
            if (level > 0 && depth(all, t) != level) continue;
            if (!condition.isEmpty() && !str(t, "name").toLowerCase(Locale.ROOT).contains(condition)) continue;
            found.add(t);
        }
        JsonArray page = new JsonArray();
        for (JsonObject t : Records.page(found, c)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(t, "id"));
            o.addProperty("name", str(t, "name"));
            page.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("basecustype", page);
        return wrap("basecustyplist", o);
    }

    private static boolean hasChildren(JsonArray all, String id) {
        for (JsonElement e : all) if (id.equals(str(e.getAsJsonObject(), "pid"))) return true;
        return false;
    }

    private static int depth(JsonArray all, JsonObject t) {
        int d = 1;
        JsonObject parent = Records.find(all, str(t, "pid"));
        while (parent != null && d < all.size()) {
            d++;
            parent = Records.find(all, str(parent, "pid"));
        }
        return d;
    }

    /** changeCustomToOfficial {id, baseclassid, funinfo, gpslocation}: the potential customer becomes official under the type. */
    JsonElement changeToOfficial(Store.Call c) throws Store.Failure {
        JsonObject cu = records.record(c.param("id"), Records.kind("1"));
        if (!"N".equals(pk(field(cu, "misoffical")))) throw new Store.Failure("该客户已是正式客户");
        JsonArray all = arr(records.seed, "custtypes");
        JsonObject type = Records.find(all, c.param("baseclassid"));
        if (type == null) throw new Store.Failure("客户基本分类不存在");
        if (hasChildren(all, str(type, "id"))) throw new Store.Failure("请选择末级客户基本分类");
        setField(cu, "misoffical", ref("Y", "正式客户"));
        setField(cu, "pk_custclass", ref(str(type, "id"), str(type, "name")));
        Records.log(cu, c, "changeCustomToOfficial", str(type, "name"));
        return new JsonObject();
    }
}
