// Part of the stand-in for the real CRM server, which can't be had here: the pickers' data — refer
// archives (records of the org, people, departments, materials with stock, the seed's small archives),
// the tree refers, the address tree, users and people, the related-object chain and the company
// registry lookup — computed from the seed and the records.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.Records.arr;
import static stubs.server.Records.field;
import static stubs.server.Records.fields;
import static stubs.server.Records.find;
import static stubs.server.Records.firstObj;
import static stubs.server.Records.obj;
import static stubs.server.Records.page;
import static stubs.server.Records.pk;
import static stubs.server.Records.str;
import static stubs.server.Records.text;
import static stubs.server.Records.wrap;

final class Refers {

    private final Records records;
    private final JsonObject seed;

    Refers(Records records) {
        this.records = records;
        this.seed = records.seed;
    }

    // ---- refer archives -------------------------------------------------------------------------

    /**
     * The archive rows of a referto in the org: records for 客户/联系人/商机/线索/客户设备, the org's people
     * for 人员, the tree refers flattened, materials, sales stages and the seed's small archives. Each row
     * is {id, name, code, referto, item[], configureitem[]}.
     */
    List<JsonObject> archive(String referto, String org, Store.Call c) throws Store.Failure {
        List<JsonObject> rows = new ArrayList<>();
        Records.Kind k = recordKind(referto);
        if (k != null) {
            for (JsonObject r : records.ofType(k.no)) {
                if (org.equals(str(r, "orgid"))) rows.add(recordRow(r, k, referto));
            }
        } else if ("客户设备".equals(referto)) {
            String customer = c.param("customerid");
            for (JsonObject r : records.ofType("CustomerEquipment")) {
                if (customer.isEmpty() || customer.equals(str(r, "mainid"))) rows.add(recordRow(r, null, referto));
            }
        } else if ("人员".equals(referto) || "用户".equals(referto) || "Crm协访用户".equals(referto)) {
            for (JsonObject p : people(org)) rows.add(row(str(p, "id"), str(p, "name"), str(p, "code"), referto,
                    "deptname", deptName(str(p, "dept")), "phone", str(p, "phone")));
        } else if ("物料".equals(referto) || "存货".equals(referto)) {
            for (JsonElement e : arr(seed, "materials")) rows.add(materialRow(e.getAsJsonObject(), referto));
        } else if ("销售阶段".equals(referto)) {
            for (JsonElement e : arr(seed, "stages")) {
                JsonObject s = e.getAsJsonObject();
                rows.add(row(str(s, "id"), str(s, "name"), str(s, "id"), referto, "probability", str(s, "probability")));
            }
        } else if (obj(seed, "trees").has(referto)) {
            for (JsonElement e : arr(obj(seed, "trees"), referto)) {
                JsonObject n = e.getAsJsonObject();
                rows.add(row(str(n, "id"), str(n, "name"), str(n, "code"), referto));
            }
        } else if (obj(seed, "archives").has(referto)) {
            for (JsonElement e : arr(obj(seed, "archives"), referto)) {
                JsonObject n = e.getAsJsonObject();
                JsonObject row = row(str(n, "id"), str(n, "name"), str(n, "code"), referto);
                // The seed row's other fields (e.g. its key under the name related paths use) are
                // read by the refer-related autofill, not shown.
                for (Map.Entry<String, JsonElement> f : n.entrySet()) {
                    if (!row.has(f.getKey())) row.getAsJsonObject("fields").add(f.getKey(), f.getValue().deepCopy());
                }
                rows.add(row);
            }
        } else {
            throw new Store.Failure("未知的参照: " + referto);
        }
        return rows;
    }

    private static Records.Kind recordKind(String referto) {
        switch (referto) {
            case "客户": case "Customer": case "CRM客户": return Records.kind("1");
            case "线索": case "Lead": return Records.kind("2");
            case "联系人": case "Contact": case "CRM联系人": return Records.kind("3");
            case "商机": case "Bnsopportunity": return Records.kind("4");
            default: return null;
        }
    }

    /** An archive row made of a record: its list items become the row's items. */
    private JsonObject recordRow(JsonObject r, Records.Kind k, String referto) {
        JsonObject row = k == null ? row(str(r, "id"), Records.displayName(r), str(r, "id"), referto)
                : records.listRow(r, k);
        row.addProperty("code", str(r, "id"));
        row.addProperty("referto", referto);
        if (k == null) row.add("configureitem", new JsonArray());
        // Every field, so relate filters and related paths can read them.
        JsonObject values = new JsonObject();
        for (Map.Entry<String, JsonElement> f : fields(r).entrySet()) values.addProperty(f.getKey(), pk(f.getValue()));
        row.add("fields", values);
        return row;
    }

    private static JsonObject materialRow(JsonObject m, String referto) {
        return row(str(m, "id"), str(m, "name"), str(m, "code"), referto, "spec", str(m, "spec"), "unit", str(m, "unit"),
                "price", str(m, "price"), "classid", str(m, "classid"));
    }

    /** An archive row: id, name, code, referto, and items from key/value pairs. */
    private static JsonObject row(String id, String name, String code, String referto, String... kv) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("name", name);
        row.addProperty("code", code);
        row.addProperty("referto", referto);
        JsonArray items = new JsonArray();
        JsonObject values = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            JsonObject item = new JsonObject();
            item.addProperty("key", kv[i]);
            item.addProperty("name", kv[i]);
            item.addProperty("value", kv[i + 1]);
            items.add(item);
            values.addProperty(kv[i], kv[i + 1]);
        }
        row.add("item", items);
        row.add("configureitem", new JsonArray());
        row.add("fields", values);
        return row;
    }

    /**
     * getReferValues {orgid, referto, condition, startline, count, ispaging, submitfilter [{rfkey, rfvalue,
     * position}], customerid, …}: the archive's rows holding the condition and passing the relate filters,
     * one page (all of them with ispaging N, as for materials), and the total.
     */
    JsonElement referValues(Store.Call c) throws Store.Failure {
        String referto = c.param("referto");
        List<JsonObject> rows = filtered(archive(referto, Records.org(c), c), c);
        JsonArray page = new JsonArray();
        for (JsonObject r : "N".equals(c.param("ispaging")) ? rows : page(rows, c)) page.add(r);
        JsonObject list = new JsonObject();
        list.addProperty("type", referto);
        list.addProperty("totalnum", String.valueOf(rows.size()));
        list.add("archive", page);
        return wrap("referlist", list);
    }

    /**
     * getReferInventoryValues / getReferInventoryClassValues {orgid, condition, startline, count}: one page of
     * the materials or of the material classes holding the condition, under the list key.
     */
    JsonElement inventory(Store.Call c, String referto, String listKey) throws Store.Failure {
        JsonArray page = new JsonArray();
        for (JsonObject r : page(filtered(archive(referto, Records.org(c), c), c), c)) page.add(r);
        return wrap(listKey, page);
    }

    /** The rows holding the call's condition (name, code or an item) and passing its relate filters. */
    private List<JsonObject> filtered(List<JsonObject> rows, Store.Call c) {
        String condition = c.param("condition").trim().toLowerCase(Locale.ROOT);
        List<String[]> filters = new ArrayList<>();
        for (String key : new String[] {"relatefilter", "submitfilter"}) {
            JsonElement v = c.paramValue(key);
            if (v == null || !v.isJsonArray()) continue;
            for (JsonElement e : v.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                String value = str(e.getAsJsonObject(), "rfvalue");
                if (!value.isEmpty()) filters.add(new String[] {str(e.getAsJsonObject(), "rfkey"), value});
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            JsonObject values = r.getAsJsonObject("fields");
            if (!condition.isEmpty()) {
                boolean hit = str(r, "name").toLowerCase(Locale.ROOT).contains(condition)
                        || str(r, "code").toLowerCase(Locale.ROOT).contains(condition);
                for (Map.Entry<String, JsonElement> f : values.entrySet()) {
                    if (f.getValue().getAsString().toLowerCase(Locale.ROOT).contains(condition)) hit = true;
                }
                if (!hit) continue;
            }
            boolean ok = true;
            for (String[] f : filters) {
                // "code" names the object type the refer lists (code=Contact for a contact refer);
                // otherwise the row's field of that key must hold the value, and a row without
                // that field must point at the value through any of its fields.
                if ("code".equals(f[0])) {
                    Records.Kind k = recordKind(str(r, "referto"));
                    // code=User: the users (the work plan's assist user).
                    ok &= k != null ? k.name.equalsIgnoreCase(f[1])
                            : "User".equalsIgnoreCase(f[1]) && "Crm协访用户".equals(str(r, "referto"));
                } else if (values.has(f[0])) {
                    ok &= f[1].equals(values.get(f[0]).getAsString());
                } else {
                    boolean any = false;
                    for (Map.Entry<String, JsonElement> v : values.entrySet()) any |= f[1].equals(v.getValue().getAsString());
                    ok &= any;
                }
            }
            if (ok) out.add(r);
        }
        return out;
    }

    /** getInvCnt {orgid, itemid, date}: the stock of one material. */
    JsonElement invCnt(Store.Call c) throws Store.Failure {
        JsonObject m = find(arr(seed, "materials"), c.param("itemid"));
        if (m == null) throw new Store.Failure("物料不存在");
        JsonArray items = new JsonArray();
        items.add(kv("natpnum", str(m, "stock")));
        items.add(kv("salesunit", str(m, "unit")));
        JsonObject list = new JsonObject();
        list.addProperty("id", str(m, "id"));
        list.add("item", items);
        return wrap("invcnt", list);
    }

    private static JsonObject kv(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    // ---- trees and the address tree -------------------------------------------------------------

    /** getParentTreeValues {orgid, referto, submitfilter, paramitemlist}: the tree's top nodes. */
    JsonElement parentTree(Store.Call c) throws Store.Failure {
        JsonArray nodes = new JsonArray();
        for (JsonObject n : tree(c.param("referto"))) {
            if (str(n, "pid").isEmpty()) nodes.add(node(n, c.param("referto"), 0));
        }
        JsonObject o = new JsonObject();
        o.add("pnode", nodes);
        return wrap("parenttreelist", o);
    }

    /**
     * getChildTreeValues {condition, orgid, referto, startline, ispaging, count, pnodeid, pnodedepth}: the
     * nodes under pnodeid (all depths when a condition is given) holding the condition, one page.
     */
    JsonElement childTree(Store.Call c) throws Store.Failure {
        String referto = c.param("referto");
        List<JsonObject> tree = tree(referto);
        String pid = c.param("pnodeid");
        int depth = (int) Records.num(c.param("pnodedepth"));
        String condition = c.param("condition").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        collect(tree, pid, depth + 1, !condition.isEmpty(), condition, hits, referto);
        List<JsonObject> shown = "N".equals(c.param("ispaging")) ? hits : page(hits, c);
        JsonArray nodes = new JsonArray();
        for (JsonObject n : shown) nodes.add(n);
        JsonObject o = new JsonObject();
        o.addProperty("pid", pid);
        o.addProperty("totalnum", String.valueOf(hits.size()));
        o.add("cnode", nodes);
        return wrap("childtreelist", o);
    }

    private void collect(List<JsonObject> tree, String pid, int depth, boolean deep, String condition,
            List<JsonObject> out, String referto) {
        for (JsonObject n : tree) {
            if (!str(n, "pid").equals(pid)) continue;
            if (condition.isEmpty() || str(n, "name").toLowerCase(Locale.ROOT).contains(condition)
                    || str(n, "code").contains(condition)) {
                out.add(node(n, referto, depth));
            }
            if (deep) collect(tree, str(n, "id"), depth + 1, true, condition, out, referto);
        }
    }

    private List<JsonObject> tree(String referto) throws Store.Failure {
        if (!obj(seed, "trees").has(referto)) throw new Store.Failure("未知的树形参照: " + referto);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(obj(seed, "trees"), referto)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject node(JsonObject n, String referto, int depth) {
        boolean leaf = true;
        for (JsonElement e : arr(obj(seed, "trees"), referto)) {
            if (str(e.getAsJsonObject(), "pid").equals(str(n, "id"))) leaf = false;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(n, "id"));
        o.addProperty("name", str(n, "name"));
        o.addProperty("code", str(n, "code"));
        o.addProperty("pid", str(n, "pid"));
        o.addProperty("depth", String.valueOf(depth));
        o.addProperty("isleaf", leaf ? "Y" : "N");
        return o;
    }

    /**
     * getLowerLevelAddressReferTo {parentid, countryid}: the places one level below the parent (the countries
     * when there is none).
     */
    JsonElement lowerAddress(Store.Call c) throws Store.Failure {
        String parent = c.param("parentid");
        if (!parent.isEmpty() && find(arr(seed, "address"), parent) == null) throw new Store.Failure("地址不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(seed, "address")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "pid").equals(parent)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(a, "id"));
                o.addProperty("name", str(a, "name"));
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("address", list);
        return wrap("addresslist", o);
    }

    // ---- users and people -----------------------------------------------------------------------

    /** The seed's people of the org. */
    List<JsonObject> people(String org) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(seed, "people")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement o : arr(p, "orgs")) {
                if (org.equals(o.getAsString())) list.add(p);
            }
        }
        return list;
    }

    private String deptName(String id) {
        JsonObject d = find(arr(obj(seed, "trees"), "部门"), id);
        return d == null ? "" : str(d, "name");
    }

    /** The org's people holding the condition (name, code, department, phone), one page, as person maps. */
    private List<JsonObject> persons(Store.Call c, List<JsonObject> total) {
        String condition = c.param("condition").trim().toLowerCase(Locale.ROOT);
        for (JsonObject p : people(Records.org(c))) {
            String dept = deptName(str(p, "dept"));
            String hay = (str(p, "name") + " " + str(p, "code") + " " + dept + " " + str(p, "phone")).toLowerCase(Locale.ROOT);
            if (!condition.isEmpty() && !hay.contains(condition)) continue;
            if (!c.param("deptid").isEmpty() && !c.param("deptid").equals(str(p, "dept"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(p, "id"));
            o.addProperty("name", str(p, "name"));
            o.addProperty("code", str(p, "code"));
            o.addProperty("deptname", dept);
            o.addProperty("deptid", str(p, "dept"));
            o.addProperty("phone", str(p, "phone"));
            o.addProperty("mobile", str(p, "phone"));
            o.addProperty("email", str(p, "email"));
            total.add(o);
        }
        return page(total, c);
    }

    /**
     * getActionUserList {orgid, startline, count, condition, deptid, type} and getUserList / getYYPersonList
     * {startline, count, condition}: one page of the org's people, with the search hint.
     */
    JsonElement personList(Store.Call c) {
        List<JsonObject> all = new ArrayList<>();
        JsonArray list = new JsonArray();
        for (JsonObject p : persons(c, all)) list.add(p);
        JsonObject persons = new JsonObject();
        persons.add("person", list);
        persons.addProperty("totalnum", String.valueOf(all.size()));
        JsonObject rv = wrap("personlist", persons);
        rv.add("searchcondition", searchHint());
        return rv;
    }

    /** getSearchCondition {type}: what the person search looks in. */
    JsonElement searchCondition(Store.Call c) {
        return wrap("searchcondition", searchHint());
    }

    private static JsonObject searchHint() {
        JsonObject condition = new JsonObject();
        condition.addProperty("conditiondesc", "姓名/编码/部门/电话");
        return condition;
    }

    /** getNewPersonnalList {condition, count, startline, orgid, version, paramitemlist}: the screening's people. */
    JsonElement personnalList(Store.Call c) {
        List<JsonObject> all = new ArrayList<>();
        JsonArray list = new JsonArray();
        for (JsonObject p : persons(c, all)) list.add(p);
        JsonObject users = new JsonObject();
        users.add("user", list);
        users.addProperty("totalnum", String.valueOf(all.size()));
        return wrap("userlist", users);
    }

    // ---- the related-object chain ---------------------------------------------------------------

    /**
     * getActionRelatedList {type, contextid, relatetype, funinfo}: type 1 the object types an action can
     * relate to, 2 the org's records of the type contextid (by condition), 3 the stages of the related
     * object (contextid) of type relatetype, 4 the tasks of the stage contextid.
     */
    JsonElement actionRelated(Store.Call c) throws Store.Failure {
        String type = c.param("type");
        String org = Records.org(c);
        JsonArray list = new JsonArray();
        if ("1".equals(type)) {
            for (JsonElement e : arr(seed, "relatetypes")) {
                JsonObject t = e.getAsJsonObject();
                list.add(relatedInfo(str(t, "id"), str(t, "name"), str(t, "bnstype"), str(t, "funcode"), org));
            }
        } else if ("2".equals(type)) {
            for (JsonObject r : filtered(archive(c.param("contextid"), org, c), c)) {
                list.add(relatedInfo(str(r, "id"), str(r, "name"), "", "", org));
            }
        } else if ("3".equals(type)) {
            JsonObject r = records.records.get(c.param("contextid"));
            if (r == null) throw new Store.Failure("请先选择关联对象");
            // Only opportunities go through stages; from the current stage on.
            if ("4".equals(str(r, "type"))) {
                String current = pk(field(r, "pk_stage_name"));
                boolean on = current.isEmpty();
                for (JsonElement e : arr(seed, "stages")) {
                    JsonObject s = e.getAsJsonObject();
                    if (str(s, "id").equals(current)) on = true;
                    if (on) list.add(relatedInfo(str(s, "id"), str(s, "name"), "", "", org));
                }
            }
        } else if ("4".equals(type)) {
            for (JsonElement e : arr(obj(seed, "stageactions"), c.param("contextid"))) {
                JsonObject a = e.getAsJsonObject();
                list.add(relatedInfo(str(a, "id"), str(a, "name"), "", "", org));
            }
        } else {
            throw new Store.Failure("不支持的关联类型: " + type);
        }
        List<JsonElement> all = new ArrayList<>();
        list.forEach(all::add);
        JsonArray shown = new JsonArray();
        for (JsonElement e : page(all, c)) shown.add(e);
        JsonObject o = new JsonObject();
        o.add("actionrelated", shown);
        return wrap("actionrelatedlist", o);
    }

    private static JsonObject relatedInfo(String id, String name, String bnstype, String funcode, String org) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("bnstype", bnstype);
        o.addProperty("funcode", funcode);
        o.addProperty("orgid", org);
        return o;
    }

    // ---- the company registry -------------------------------------------------------------------

    private List<JsonObject> companies(String name) {
        String n = name.trim();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(seed, "companies")) {
            JsonObject co = e.getAsJsonObject();
            if (!n.isEmpty() && str(co, "name").contains(n)) list.add(co);
        }
        return list;
    }

    /** The registry entry of the name, exact first, else the only one containing it; null otherwise. */
    private JsonObject company(String name) {
        for (JsonElement e : arr(seed, "companies")) {
            if (str(e.getAsJsonObject(), "name").equals(name.trim())) return e.getAsJsonObject();
        }
        List<JsonObject> like = companies(name);
        return like.size() == 1 ? like.get(0) : null;
    }

    private static JsonObject companyMap(JsonObject co) {
        JsonObject o = co.deepCopy();
        o.addProperty("id", str(co, "pk_company"));
        return o;
    }

    /** getCustomerInfoByTYC {id, groupid, usrid, funinfo, paramitemlist[{type, name}]}: companies named like it. */
    JsonElement customerInfoByTYC(Store.Call c) throws Store.Failure {
        String name = str(firstObj(c.paramValue("paramitemlist")), "name");
        if (name.trim().isEmpty()) throw new Store.Failure("请输入企业名称");
        JsonArray list = new JsonArray();
        for (JsonObject co : companies(name)) list.add(companyMap(co));
        return wrap("objectdetail", list);
    }

    /** getBasicInfoByTYC {id (the company's pk), …, paramitemlist[{type, name, companyType}]}: its registry record. */
    JsonElement basicInfoByTYC(Store.Call c) throws Store.Failure {
        String name = str(firstObj(c.paramValue("paramitemlist")), "name");
        JsonObject co = find(companiesWithId(), c.param("id"));
        if (co == null) co = company(name);
        if (co == null) throw new Store.Failure("未找到企业: " + name);
        return wrap("objectdetail", companyMap(co));
    }

    /**
     * getTYCLikeInfo {id, groupid, usrid, funinfo}: the registry company most like the customer's name; none
     * (an empty objectdetail) for a customer already bound to one, or when nothing is alike.
     */
    JsonElement tycLikeInfo(Store.Call c) throws Store.Failure {
        JsonObject cu = records.record(c.param("id"), Records.kind("1"));
        JsonObject co = text(field(cu, "pk_company")).isEmpty() ? likeCompany(text(field(cu, "vname"))) : null;
        JsonObject o = new JsonObject();
        if (co != null) {
            o.addProperty("name", str(co, "name"));
            o.addProperty("pk_company", str(co, "pk_company"));
        }
        return wrap("objectdetail", o);
    }

    /** The company whose name contains the customer's name, or shares the longest leading part (two or more). */
    private JsonObject likeCompany(String name) {
        JsonObject best = company(name);
        int bestLen = 1;
        if (best != null) return best;
        for (JsonElement e : arr(seed, "companies")) {
            String cn = str(e.getAsJsonObject(), "name");
            int len = 0;
            for (int i = 2; i <= name.length(); i++) {
                for (int j = 0; j + i <= name.length(); j++) {
                    if (cn.contains(name.substring(j, j + i))) len = i;
                }
            }
            if (len > bestLen) {
                bestLen = len;
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    /** confirmTYCInfo {id, pk_company, …}: binds the customer to the registry company and fills its fields. */
    JsonElement confirmTYCInfo(Store.Call c) throws Store.Failure {
        JsonObject cu = records.record(c.param("id"), Records.kind("1"));
        JsonObject co = find(companiesWithId(), c.param("pk_company"));
        if (co == null) throw new Store.Failure("工商信息不存在");
        bind(cu, co);
        return wrap("objectdetail", new JsonPrimitive("提交成功!"));
    }

    /**
     * batchConfirmTYCInfo {id, pk_company, paramitemlist[{ids: "a,b,"}]}: binds each listed customer to the
     * registry company most like its name.
     */
    JsonElement batchConfirmTYCInfo(Store.Call c) throws Store.Failure {
        String ids = "";
        for (String[] p : Records.paramItems(c.paramValue("paramitemlist"))) {
            if ("ids".equals(p[0])) ids = p[1];
        }
        int bound = 0;
        for (String id : ids.split(",")) {
            JsonObject cu = records.records.get(id.trim());
            if (cu == null || !"1".equals(str(cu, "type"))) continue;
            JsonObject co = likeCompany(text(field(cu, "vname")));
            if (co != null) {
                bind(cu, co);
                bound++;
            }
        }
        if (bound == 0) throw new Store.Failure("未找到可确认的工商信息");
        return wrap("objectdetail", new JsonPrimitive("提交成功!"));
    }

    private JsonArray companiesWithId() {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(seed, "companies")) list.add(companyMap(e.getAsJsonObject()));
        return list;
    }

    private static void bind(JsonObject cu, JsonObject co) {
        Records.setField(cu, "pk_company", new JsonPrimitive(str(co, "pk_company")));
        Records.setField(cu, "vdef35", new JsonPrimitive(str(co, "name")));
        Records.setField(cu, "vdef26", Records.ref("Y", "已识别"));
        Records.setField(cu, "vdef37", new JsonPrimitive(str(co, "taxNumber")));
        Records.setField(cu, "vdef28", new JsonPrimitive(str(co, "regStatus")));
        Records.setField(cu, "vdef29", new JsonPrimitive(str(co, "industry")));
    }
}
