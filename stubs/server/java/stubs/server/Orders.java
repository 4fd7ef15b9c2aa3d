// Part of the stand-in for the real CRM server, which can't be had here: sales orders (records of type
// "SalesOrder") and their order types — the order list with its schemes, the actions on the list and on an
// order, the order's detail and its delete.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubs.server.Records.arr;
import static stubs.server.Records.field;
import static stubs.server.Records.fits;
import static stubs.server.Records.fields;
import static stubs.server.Records.obj;
import static stubs.server.Records.param;
import static stubs.server.Records.pk;
import static stubs.server.Records.str;
import static stubs.server.Records.text;
import static stubs.server.Records.wrap;

final class Orders {

    static final String TYPE = "SalesOrder";
    /** The state of an order that has none (a saved order is free until approved). */
    private static final String FREE = "自由";

    private final Records records;

    Orders(Records records) {
        this.records = records;
    }

    /** getOrderType {orgid}: the seed's order types, each {id, name}. */
    JsonElement orderTypes(Store.Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(records.seed, "ordertypes")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty("name", str(e.getAsJsonObject(), "name"));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("orderbnstype", list);
        return wrap("orderbnstypelist", o);
    }

    // ---- the list -------------------------------------------------------------------------------

    /** getOrderQueryScheme {objecttype}: the order schemes, sorts and filters (seed "orderschemes"). */
    JsonElement queryScheme(Store.Call c) throws Store.Failure {
        if (!TYPE.equals(c.param("objecttype"))) throw new Store.Failure("未知的对象类型: " + c.param("objecttype"));
        JsonObject all = obj(records.seed, "orderschemes");
        JsonObject out = new JsonObject();
        out.add("scheme", strip(arr(all, "scheme"), "where"));
        out.add("sort", strip(arr(all, "sort"), "field", "desc"));
        JsonArray filters = new JsonArray();
        for (JsonElement f : arr(all, "filter")) {
            JsonObject fo = f.getAsJsonObject().deepCopy();
            fo.remove("field");
            fo.add("filterdata", strip(arr(fo, "filterdata"), "value"));
            filters.add(fo);
        }
        out.add("filter", filters);
        return wrap("schemelist", out);
    }

    /**
     * getOrderList {orgid, condition, type, queryid, startline, count, paramitemlist}: the org's orders whose
     * number, customer, type, memo or materials hold the condition, in the scheme, passing the filters
     * ("filter" filter data ids, "userlist" owners, "sort" a sort id), sorted (newest bill date first
     * unless a sort is chosen), one page grouped by bill date; paramitem totalnum counts every hit.
     */
    JsonElement list(Store.Call c) throws Store.Failure {
        String org = Records.org(c);
        JsonObject all = obj(records.seed, "orderschemes");
        String queryid = c.param("queryid");
        JsonObject where = null;
        for (JsonElement s : arr(all, "scheme")) {
            if (str(s.getAsJsonObject(), "id").equals(queryid)) where = obj(s.getAsJsonObject(), "where");
        }
        if (where == null && !queryid.isEmpty() && !"default".equals(queryid)) {
            throw new Store.Failure("查询方案不存在: " + queryid);
        }
        Map<String, Set<String>> chosen = new LinkedHashMap<>();
        Set<String> owners = new LinkedHashSet<>();
        JsonObject sort = null;
        for (String[] p : Records.paramItems(c.paramValue("paramitemlist"))) {
            List<String> tokens = tokens(p[1]);
            if ("filter".equals(p[0])) {
                for (JsonElement f : arr(all, "filter")) {
                    for (JsonElement d : arr(f.getAsJsonObject(), "filterdata")) {
                        if (tokens.contains(str(d.getAsJsonObject(), "id"))) {
                            chosen.computeIfAbsent(str(f.getAsJsonObject(), "field"), x -> new LinkedHashSet<>())
                                    .add(str(d.getAsJsonObject(), "value"));
                        }
                    }
                }
            } else if ("userlist".equals(p[0])) {
                owners.addAll(tokens);
            } else if ("sort".equals(p[0])) {
                for (JsonElement s : arr(all, "sort")) {
                    if (tokens.contains(str(s.getAsJsonObject(), "id"))) sort = s.getAsJsonObject();
                }
            }
        }
        String condition = c.param("condition").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : records.ofType(TYPE)) {
            if (!org.equals(str(r, "orgid"))) continue;
            if (!condition.isEmpty() && !matches(r, condition)) continue;
            if (where != null && !fits(r, where, c)) continue;
            if (!owners.isEmpty() && !owners.contains(str(r, "owner"))) continue;
            boolean ok = true;
            for (Map.Entry<String, Set<String>> f : chosen.entrySet()) {
                JsonElement v = field(r, f.getKey());
                if (!f.getValue().contains(pk(v)) && !f.getValue().contains(text(v))) ok = false;
            }
            if (ok) hits.add(r);
        }
        String sortField = sort == null ? "dbilldate" : str(sort, "field");
        boolean desc = sort == null || "Y".equals(str(sort, "desc"));
        Comparator<JsonObject> cmp = Comparator.comparing((JsonObject r) -> sortKey(r, sortField))
                .thenComparing(r -> str(r, "ts"));
        hits.sort(desc ? cmp.reversed() : cmp);

        // One group per run of orders with the same bill date; the client joins a page's first group to
        // the last one it holds when their dates match.
        JsonArray groups = new JsonArray();
        JsonArray orders = null;
        String date = null;
        for (JsonObject r : Records.page(hits, c)) {
            String d = text(field(r, "dbilldate"));
            if (orders == null || !d.equals(date)) {
                date = d;
                orders = new JsonArray();
                JsonObject group = new JsonObject();
                JsonArray heading = new JsonArray();
                heading.add(item("dbilldate", "单据日期", d));
                group.add("groupitem", heading);
                group.add("orderitem", orders);
                groups.add(group);
            }
            orders.add(row(r));
        }
        JsonObject orderlist = new JsonObject();
        orderlist.add("orderobject", groups);
        JsonArray params = new JsonArray();
        params.add(param("totalnum", String.valueOf(hits.size())));
        orderlist.add("paramitem", params);
        return wrap("orderlist", orderlist);
    }

    /** An order's row: its number first, then customer, type and total. */
    private static JsonObject row(JsonObject r) {
        JsonObject row = new JsonObject();
        row.addProperty("id", str(r, "id"));
        JsonArray items = new JsonArray();
        items.add(item("vbillcode", "订单号", text(field(r, "vbillcode"))));
        items.add(item("customer", "客户", text(field(r, "customer"))));
        items.add(item("ordertype", "订单类型", text(field(r, "ordertype"))));
        items.add(item("ntotalmny", "价税合计", text(field(r, "ntotalmny"))));
        row.add("item", items);
        return row;
    }

    private static JsonObject item(String key, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    private static String sortKey(JsonObject r, String f) {
        if ("ts".equals(f)) return str(r, "ts");
        // Amounts sort as numbers, right-aligned.
        if ("ntotalmny".equals(f)) return String.format(Locale.ROOT, "%020.2f", Records.num(text(field(r, f))));
        return text(field(r, f));
    }

    private static boolean matches(JsonObject r, String condition) {
        for (Map.Entry<String, JsonElement> f : fields(r).entrySet()) {
            if (text(f.getValue()).toLowerCase(Locale.ROOT).contains(condition)) return true;
        }
        for (JsonElement line : arr(r, "body")) {
            if (text(line.getAsJsonObject().get("material")).toLowerCase(Locale.ROOT).contains(condition)) return true;
        }
        return false;
    }

    private static List<String> tokens(String v) {
        List<String> list = new ArrayList<>();
        for (String t : v.split("[\\s,;:=|\"\\[\\]{}]+")) if (!t.isEmpty()) list.add(t);
        return list;
    }

    private static JsonArray strip(JsonArray list, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String k : keys) o.remove(k);
            out.add(o);
        }
        return out;
    }

    // ---- actions ------------------------------------------------------------------------------

    /** getOrderListActionList {type, funinfo}: what the order list allows (seed "orderactions" list). */
    JsonElement listActions(Store.Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(obj(records.seed, "orderactions"), "list")) list.add(action(e.getAsJsonObject(), null));
        return wrap("boactionlist", actions(list));
    }

    /**
     * getOrderActionList {orgid, id}: what the order allows (seed "orderactions" order; an action with a
     * state only in that state, an order without vstate being free); copy carries the order's type.
     */
    JsonElement orderActions(Store.Call c) throws Store.Failure {
        JsonObject r = order(c.param("id"));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(obj(records.seed, "orderactions"), "order")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("state") && !str(a, "state").equals(state(r))) continue;
            list.add(action(a, r));
        }
        return wrap("actionlist", actions(list));
    }

    private static JsonObject action(JsonObject a, JsonObject order) {
        JsonObject o = new JsonObject();
        o.addProperty("type", str(a, "type"));
        o.addProperty("name", str(a, "name"));
        JsonArray params = new JsonArray();
        if (order != null && "copy".equals(str(a, "type"))) {
            params.add(param("ordertypeid", pk(field(order, "ordertype"))));
            params.add(param("ordertypename", text(field(order, "ordertype"))));
        }
        o.add("paramitem", params);
        return o;
    }

    private static JsonObject actions(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("boaction", list);
        return o;
    }

    private static String state(JsonObject r) {
        String s = text(field(r, "vstate"));
        return s.isEmpty() ? FREE : s;
    }

    // ---- detail and delete ----------------------------------------------------------------------

    /** getOrderDetail {id, orgid, maxrows}: the order's header and at most maxrows lines (seed "orderlayout"). */
    JsonElement detail(Store.Call c) throws Store.Failure {
        JsonObject r = order(c.param("id"));
        int maxrows = (int) Records.num(c.param("maxrows"));
        return wrap("objectdetail", records.showForm(r, obj(records.seed, "orderlayout"),
                maxrows <= 0 ? Integer.MAX_VALUE : maxrows));
    }

    /** getOrderDetailDetail {orgid, paramlist[{itemkey: id, itemvalue}]}: the order with all its lines. */
    JsonElement detailDetail(Store.Call c) throws Store.Failure {
        String id = "";
        JsonElement list = c.paramValue("paramlist");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonObject() && "id".equals(str(e.getAsJsonObject(), "itemkey"))) {
                    id = str(e.getAsJsonObject(), "itemvalue");
                }
            }
        } else if (list != null && list.isJsonObject() && "id".equals(str(list.getAsJsonObject(), "itemkey"))) {
            id = str(list.getAsJsonObject(), "itemvalue");
        }
        return wrap("objectdetail", records.showForm(order(id), obj(records.seed, "orderlayout"), Integer.MAX_VALUE));
    }

    /** delOrder {orgid, clientid, id, gpslocation}: removes a free order; an approved one is refused. */
    JsonElement delete(Store.Call c) throws Store.Failure {
        JsonObject r = order(c.param("id"));
        if (!FREE.equals(state(r))) throw new Store.Failure("订单已" + state(r) + "，不能删除");
        records.records.remove(str(r, "id"));
        return wrap("objectdetail", new JsonPrimitive(str(r, "id")));
    }

    private JsonObject order(String id) throws Store.Failure {
        JsonObject r = records.records.get(id);
        if (r == null || !TYPE.equals(str(r, "type"))) throw new Store.Failure("订单不存在或已被删除");
        return r;
    }
}
