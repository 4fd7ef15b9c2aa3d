// Part of the stand-in for the real CRM server, which can't be had here: the records of every object
// type (seeded from stubs/server/seed.json) and the actions over them — query schemes, lists, details
// and related lists, the actions a record allows, deletes and state changes.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Records {

    /** An object type: its number in the app, its name on the wire and its action names. */
    static final class Kind {
        final String no, name, title, list, detail, related, init, save, del;

        Kind(String no, String name, String title, String list, String detail, String related, String init,
                String save, String del) {
            this.no = no;
            this.name = name;
            this.title = title;
            this.list = list;
            this.detail = detail;
            this.related = related;
            this.init = init;
            this.save = save;
            this.del = del;
        }
    }

    static final List<Kind> KINDS = List.of(
            new Kind("1", "Customer", "客户", "getCustomerList", "getCustomerObjectDetail", "getCustomerRelateObjectList",
                    "getCustomerObjectInitData", "saveCustomerData", "delCustomerObject"),
            new Kind("2", "Lead", "线索", "getLeadList", "getLeadObjectDetail", "getLeadRelateObjectList",
                    "getLeadObjectInitData", "saveLeadData", "delLeadObject"),
            new Kind("3", "Contact", "联系人", "getContactorList", "getContactorDetail", "getContactorROList",
                    "getContactorOInit", "saveContactor", "delContactor"),
            new Kind("4", "Bnsopportunity", "商机", "getBOList", "getBOObjectDetail", "getBORelateObjectList",
                    "getBOObjectInitData", "saveBOData", "delBOObject"),
            new Kind("5", "Action", "行动", "getActionList", "getActionObjectDetail", "getActionRelateObjectList",
                    "getActionObjectInitData", "saveActionData", "delActionObject"),
            new Kind("6", "CForm", "表单", "getCFormList", "getCFormDetail", "getCFormRelateObjectList",
                    "getCFormInitData", "saveCFormData", "delCFormObject"),
            new Kind("7", "ServiceOrder", "服务单", "getSeviceOrderList", "getSeviceOrderDetail",
                    "getServiceOrderRelateObjectList", "getSeviceOrderInitData", "saveSeviceOrderData", "delSeviceOrder"),
            new Kind("8", "ReceiptOrder", "回款单", "getReceiptObjectList", "getReceiptObjectDetail",
                    "getReceiptRelateObjectList", "getReceiptObjectInitData", "saveReceiptData", "submitReceiptAction"),
            new Kind("9", "AssistOrder", "协访单", "getAssistOrderVisitList", "getAssistOrderDetail",
                    "getAssistOrderRelatedObjectList", "getAssistOrderObjectInitData", "saveAssistOrderData",
                    "submitAssistOrderAction"),
            new Kind("10", "Visit", "拜访", "", "", "", "getVisitRecordInitData", "submitVisitRecordData", ""));

    /** The kind with this number, object name (also the related objects' names), or null. */
    static Kind kind(String noOrName) {
        for (Kind k : KINDS) {
            if (k.no.equals(noOrName) || k.name.equalsIgnoreCase(noOrName)) return k;
        }
        return null;
    }

    final Store store;
    final JsonObject seed;
    /** Every record by id; a record is {type, id, orgid, owner, ts, mainid?, fields{}, body[]?, log[]?}. */
    final Map<String, JsonObject> records = new LinkedHashMap<>();
    private int serial;

    Records(Store store) {
        this.store = store;
        this.seed = store.seed;
        JsonArray arr = seed.has("records") ? seed.getAsJsonArray("records") : new JsonArray();
        for (JsonElement e : arr) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            records.put(str(r, "id"), r);
        }
    }

    // ---- schemes and lists -------------------------------------------------------------------

    /** getQueryScheme / getAssistOrderQueryScheme {objecttype, funinfo}: schemes, sorts, filters. */
    JsonElement queryScheme(Store.Call c) throws Store.Failure {
        Kind k = kind(c.param("objecttype"));
        if (k == null) throw new Store.Failure("未知的对象类型: " + c.param("objecttype"));
        JsonObject all = scheme(k);
        JsonObject out = new JsonObject();
        out.add("scheme", strip(all.getAsJsonArray("scheme"), "where"));
        out.add("sort", strip(all.getAsJsonArray("sort"), "field", "desc"));
        JsonArray filters = new JsonArray();
        for (JsonElement f : all.getAsJsonArray("filter")) {
            JsonObject fo = f.getAsJsonObject().deepCopy();
            fo.remove("field");
            fo.add("filterdata", strip(fo.getAsJsonArray("filterdata"), "value"));
            filters.add(fo);
        }
        out.add("filter", filters);
        return wrap("schemelist", out);
    }

    /** The seed's "*" schemes and sorts followed by the type's own, and the type's filters. */
    private JsonObject scheme(Kind k) {
        JsonObject schemes = obj(seed, "schemes");
        JsonObject common = obj(schemes, "*"), own = obj(schemes, k.name);
        JsonObject all = new JsonObject();
        for (String part : new String[] {"scheme", "sort", "filter"}) {
            JsonArray a = new JsonArray();
            if (common.has(part)) a.addAll(common.getAsJsonArray(part));
            if (own.has(part)) a.addAll(own.getAsJsonArray(part));
            all.add(part, a);
        }
        return all;
    }

    /**
     * The list actions {condition, queryid, startline, count, funinfo, paramitemlist}: the org's records
     * of the type whose fields hold the condition, in the scheme, passing the filters, sorted, one page.
     */
    JsonElement list(Store.Call c, Kind k) throws Store.Failure {
        String org = org(c);
        JsonObject all = scheme(k);
        String queryid = c.param("queryid");
        JsonObject where = null;
        for (JsonElement s : all.getAsJsonArray("scheme")) {
            if (str(s.getAsJsonObject(), "id").equals(queryid)) where = obj(s.getAsJsonObject(), "where");
        }
        if (where == null && !queryid.isEmpty() && !"default".equals(queryid)) {
            throw new Store.Failure("查询方案不存在: " + queryid);
        }
        // paramitemlist: "filter" values name filter data ids, "userlist" owner ids, "sort" a sort id;
        // any other item named after a field of the type must match that field.
        Map<String, Set<String>> chosen = new LinkedHashMap<>();
        Set<String> owners = new LinkedHashSet<>();
        JsonObject sort = null;
        Map<String, String> exact = new LinkedHashMap<>();
        for (String[] p : paramItems(c.paramValue("paramitemlist"))) {
            List<String> tokens = tokens(p[1]);
            if ("filter".equals(p[0])) {
                for (JsonElement f : all.getAsJsonArray("filter")) {
                    JsonObject fo = f.getAsJsonObject();
                    for (JsonElement d : fo.getAsJsonArray("filterdata")) {
                        JsonObject dob = d.getAsJsonObject();
                        if (tokens.contains(str(dob, "id"))) {
                            chosen.computeIfAbsent(str(fo, "field"), x -> new LinkedHashSet<>()).add(str(dob, "value"));
                        }
                    }
                }
            } else if ("userlist".equals(p[0])) {
                owners.addAll(tokens);
            } else if ("sort".equals(p[0])) {
                for (JsonElement s : all.getAsJsonArray("sort")) {
                    if (tokens.contains(str(s.getAsJsonObject(), "id"))) sort = s.getAsJsonObject();
                }
            } else if (!p[0].isEmpty() && !p[1].isEmpty() && !"newCondition".equals(p[0]) && !"totalnum".equals(p[0])) {
                exact.put(p[0], p[1]);
            }
        }
        String condition = c.param("condition").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : ofType(k.no)) {
            if (!org.equals(str(r, "orgid"))) continue;
            if (!condition.isEmpty() && !matches(r, condition)) continue;
            if (where != null && !fits(r, where, c)) continue;
            if (!owners.isEmpty() && !owners.contains(str(r, "owner"))) continue;
            boolean ok = true;
            for (Map.Entry<String, Set<String>> f : chosen.entrySet()) {
                JsonElement v = field(r, f.getKey());
                if (!f.getValue().contains(pk(v)) && !f.getValue().contains(text(v))) ok = false;
            }
            for (Map.Entry<String, String> f : exact.entrySet()) {
                JsonElement v = fields(r).get(f.getKey());
                if (v != null && !f.getValue().equals(pk(v)) && !f.getValue().equals(text(v))) ok = false;
            }
            if (ok && relateFilters(r, c)) hits.add(r);
        }
        String sortField = sort == null ? "ts" : str(sort, "field");
        boolean desc = sort == null || "Y".equals(str(sort, "desc"));
        Comparator<JsonObject> cmp = Comparator.comparing(r -> "ts".equals(sortField) ? str(r, "ts") : text(field(r, sortField)));
        hits.sort(desc ? cmp.reversed() : cmp);

        JsonArray rows = new JsonArray();
        for (JsonObject r : page(hits, c)) rows.add(listRow(r, k));
        JsonObject majorlist = new JsonObject();
        majorlist.add("majorobject", rows);
        JsonArray params = new JsonArray();
        params.add(param("totalnum", String.valueOf(hits.size())));
        majorlist.add("paramitem", params);
        return wrap("majorlist", majorlist);
    }

    /**
     * Whether the record passes the call's relate filters (submitfilter [{rfkey, rfvalue}]): its field of
     * that key holds the value, or, without such a field, one of its refer fields points at it.
     */
    static boolean relateFilters(JsonObject r, Store.Call c) {
        JsonElement v = c.paramValue("submitfilter");
        if (v == null || !v.isJsonArray()) return true;
        for (JsonElement e : v.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            String key = str(e.getAsJsonObject(), "rfkey"), value = str(e.getAsJsonObject(), "rfvalue");
            if (value.isEmpty()) continue;
            JsonElement f = fields(r).get(key);
            if (f != null) {
                if (!value.equals(pk(f)) && !value.equals(text(f))) return false;
            } else {
                boolean any = false;
                for (Map.Entry<String, JsonElement> o : fields(r).entrySet()) any |= value.equals(pk(o.getValue()));
                if (!any) return false;
            }
        }
        return true;
    }

    /** getDuplicateCheckList {objecttype, condition, startline, count, funinfo}: the type's records like it. */
    JsonElement duplicateCheck(Store.Call c) throws Store.Failure {
        Kind k = kind(c.param("objecttype"));
        if (k == null) throw new Store.Failure("未知的对象类型: " + c.param("objecttype"));
        if (c.param("condition").trim().isEmpty()) throw new Store.Failure("请输入查重内容");
        return list(c, k);
    }

    /** One row of a list: id, name, the type's list items and, for opportunities, the bostatus item. */
    JsonObject listRow(JsonObject r, Kind k) {
        JsonObject row = new JsonObject();
        row.addProperty("id", str(r, "id"));
        row.addProperty("name", displayName(r));
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(obj(seed, "listitems"), k.name)) {
            JsonObject li = e.getAsJsonObject();
            String key = str(li, "key");
            String source = li.has("field") ? str(li, "field") : key;
            JsonObject item = new JsonObject();
            item.addProperty("key", key);
            item.addProperty("name", str(li, "name"));
            // "show": "pk" lists a coded field by its code (the rows test codes such as Y/D).
            item.addProperty("value", "pk".equals(str(li, "show")) ? pk(field(r, source)) : text(field(r, source)));
            // A styled item is a row's marker (the customer rows' 工商识别 flag), not a plain value.
            if (li.has("style")) item.addProperty("style", str(li, "style"));
            items.add(item);
        }
        row.add("item", items);
        JsonArray configure = new JsonArray();
        if ("4".equals(k.no)) {
            // Probability against the standard one of the record's stage.
            JsonObject stage = find(arr(seed, "stages"), pk(field(r, "pk_stage_name")));
            if (stage != null) {
                int cmp = Double.compare(num(text(field(r, "nprobability"))), num(str(stage, "probability")));
                JsonObject ci = new JsonObject();
                ci.addProperty("key", "nprobability");
                ci.addProperty("configurename", "bostatus");
                ci.addProperty("configurevalue", cmp < 0 ? "lessthan" : cmp == 0 ? "equal" : "greaterthan");
                ci.addProperty("displayvalue", str(stage, "probability"));
                configure.add(ci);
            }
        }
        row.add("configureitem", configure);
        return row;
    }

    // ---- details ------------------------------------------------------------------------------

    /** The detail actions {id, maxrows, funinfo}: the record shown through its type's template. */
    JsonElement detail(Store.Call c, Kind k) throws Store.Failure {
        JsonObject r = record(c.param("id"), k);
        int maxrows = (int) num(c.param("maxrows"));
        return wrap("objectdetail", showForm(r, maxrows <= 0 ? Integer.MAX_VALUE : maxrows));
    }

    /** A record as show-form data: one header group per template group, the body lines below. */
    JsonObject showForm(JsonObject r, int maxrows) {
        return showForm(r, obj(obj(seed, "templates"), templateName(r)), maxrows);
    }

    /** A record as show-form data laid out by tpl ({groups[{name, items[{key, name}]}], body{items}}). */
    JsonObject showForm(JsonObject r, JsonObject tpl, int maxrows) {
        JsonArray groups = new JsonArray();
        int g = 0;
        for (JsonElement ge : arr(tpl, "groups")) {
            JsonObject group = ge.getAsJsonObject();
            JsonArray rows = new JsonArray();
            for (JsonElement ie : arr(group, "items")) {
                JsonObject el = ie.getAsJsonObject();
                String key = str(el, "key");
                JsonArray items = new JsonArray();
                items.add(showItem(null, str(el, "name"), "text", null));
                items.add(showItem(key, text(field(r, key)), mode(el), field(r, key)));
                JsonObject row = new JsonObject();
                row.add("item", items);
                rows.add(row);
            }
            JsonObject go = new JsonObject();
            go.addProperty("groupid", "g" + (++g));
            go.addProperty("groupname", str(group, "name"));
            go.add("row", rows);
            groups.add(go);
        }
        // The records kept under this one (equipment, competitors) as rows of their own groups.
        for (Map.Entry<String, JsonElement> d : obj(seed, "detailrows").entrySet()) {
            JsonObject how = d.getValue().getAsJsonObject();
            JsonArray rows = new JsonArray();
            for (JsonObject o : ofType(d.getKey())) {
                if (!str(r, "id").equals(str(o, "mainid"))) continue;
                JsonObject value = showItem(str(how, "idparam"), displayName(o), "text", null);
                JsonArray params = new JsonArray();
                params.add(param(str(how, "idparam"), str(o, "id")));
                params.add(param("subbnstype", d.getKey()));
                params.add(param("winid", ""));
                params.add(param("type", d.getKey()));
                value.add("paramitem", params);
                JsonArray items = new JsonArray();
                items.add(showItem(null, str(how, "label"), "text", null));
                items.add(value);
                JsonObject row = new JsonObject();
                row.add("item", items);
                rows.add(row);
            }
            if (rows.size() == 0) continue;
            JsonObject go = new JsonObject();
            go.addProperty("groupid", "g" + (++g));
            go.addProperty("groupname", str(how, "group"));
            go.add("row", rows);
            groups.add(go);
        }
        JsonObject header = new JsonObject();
        header.add("group", groups);
        JsonArray headers = new JsonArray();
        headers.add(header);

        JsonObject form = new JsonObject();
        form.addProperty("style", "3");
        // A customer is potential (N) while its misoffical field says so; other records are never official.
        form.addProperty("misoffical", "1".equals(str(r, "type")) && !"N".equals(pk(field(r, "misoffical"))) ? "Y" : "N");
        form.addProperty("subbnstype", str(r, "subbnstype"));
        form.addProperty("detailtype", "1");
        form.add("header", headers);
        JsonArray body = new JsonArray();
        JsonObject bodyTpl = obj(tpl, "body");
        if (r.has("body") && bodyTpl.has("items")) {
            JsonArray lines = new JsonArray();
            int n = 0;
            for (JsonElement le : r.getAsJsonArray("body")) {
                if (n++ >= maxrows) break;
                JsonObject line = le.getAsJsonObject();
                JsonArray summary = new JsonArray(), children = new JsonArray();
                for (JsonElement ie : bodyTpl.getAsJsonArray("items")) {
                    JsonObject el = ie.getAsJsonObject();
                    String key = str(el, "key");
                    if (summary.size() < 2) summary.add(showItem(key, text(line.get(key)), mode(el), null));
                    JsonArray pair = new JsonArray();
                    pair.add(showItem(null, str(el, "name"), "text", null));
                    pair.add(showItem(key, text(line.get(key)), mode(el), null));
                    JsonObject child = new JsonObject();
                    child.add("item", pair);
                    children.add(child);
                }
                JsonObject childGroup = new JsonObject();
                childGroup.add("row", children);
                JsonArray child = new JsonArray();
                child.add(childGroup);
                JsonObject row = new JsonObject();
                row.addProperty("id", str(r, "id") + "_" + n);
                row.addProperty("style", "2");
                row.add("item", summary);
                row.add("child", child);
                lines.add(row);
            }
            JsonObject b = new JsonObject();
            b.add("row", lines);
            body.add(b);
        }
        form.add("body", body);
        return form;
    }

    /** An item of a show-form row; a value pointing at a record carries its id and org as param items. */
    private JsonObject showItem(String id, String value, String mode, JsonElement raw) {
        JsonObject item = new JsonObject();
        if (id != null) {
            item.addProperty("id", id);
            item.addProperty("name", id);
        } else {
            item.addProperty("name", "label");
        }
        item.addProperty("value", value);
        item.addProperty("mode", mode);
        item.addProperty("readonly", "Y");
        String pk = pk(raw);
        if (raw != null && raw.isJsonObject() && records.containsKey(pk)) {
            JsonArray params = new JsonArray();
            params.add(param("mainid", pk));
            params.add(param("orgid", str(records.get(pk), "orgid")));
            params.add(param("objecttype", str(records.get(pk), "type")));
            item.add("paramitem", params);
            item.addProperty("referid", pk);
        }
        return item;
    }

    private static String mode(JsonObject el) {
        switch (str(el, "type")) {
            case "email": return "email";
            case "phone": case "mobile": return "phone";
            case "link": return "link";
            case "percent": return "percent";
            case "textarea": return "textarea";
            case "file": return "file";
            case "pic": return "pic";
            default: return "text";
        }
    }

    /** The related lists {id, funinfo}: the records that point at this one, counted per type. */
    JsonElement related(Store.Call c, Kind k) throws Store.Failure {
        JsonObject r = record(c.param("id"), k);
        String id = str(r, "id");
        Map<String, List<JsonObject>> byType = new LinkedHashMap<>();
        for (JsonObject o : records.values()) {
            if (o == r) continue;
            boolean points = id.equals(str(o, "mainid"));
            for (Map.Entry<String, JsonElement> f : fields(o).entrySet()) {
                if (f.getValue().isJsonObject() && id.equals(pk(f.getValue()))) points = true;
            }
            if (points) byType.computeIfAbsent(str(o, "type"), t -> new ArrayList<>()).add(o);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : byType.entrySet()) {
            Kind rk = kind(e.getKey());
            JsonObject ro = new JsonObject();
            ro.addProperty("relateobjtype", rk == null ? e.getKey() : rk.no);
            ro.addProperty("relateobjname", rk == null ? e.getKey() : rk.name);
            ro.addProperty("relatename", rk == null ? templateTitle(e.getKey()) : rk.title);
            ro.addProperty("relatenum", String.valueOf(e.getValue().size()));
            JsonArray desc = new JsonArray();
            desc.add("add");
            ro.add("actiondesclist", desc);
            JsonArray objs = new JsonArray();
            for (JsonObject o : e.getValue()) {
                JsonObject ob = new JsonObject();
                ob.addProperty("id", str(o, "id"));
                ob.addProperty("name", displayName(o));
                objs.add(ob);
            }
            ro.add("objects", objs);
            list.add(ro);
        }
        JsonObject rol = new JsonObject();
        rol.add("relateobj", list);
        return wrap("relateobjlist", rol);
    }

    /** getCFAttachList {id}: the record's attachments (none are stored by this stand-in's saves). */
    JsonElement attachList(Store.Call c) throws Store.Failure {
        JsonObject r = record(c.param("id"), null);
        JsonObject list = new JsonObject();
        list.add("attach", r.has("attach") ? r.get("attach").deepCopy() : new JsonArray());
        return wrap("attendattachlist", list);
    }

    // ---- the actions a record or a list allows -------------------------------------------------

    /** getBOActionList / getSOActionList / getReceiptActionList {id, orgid}: the record's allowed actions. */
    JsonElement recordActions(Store.Call c, Kind k) throws Store.Failure {
        JsonObject r = record(c.param("id"), k);
        String state = text(field(r, "vstate"));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(obj(seed, "objectactions"), k.name)) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("state") && !str(a, "state").equals(state)) continue;
            list.add(boAction(a));
        }
        return wrap("boactionlist", actionList(list));
    }

    /** getObjectListActionList {objecttype?, funinfo}: what a list allows (add, duplicate check). */
    JsonElement listActions(Store.Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(obj(seed, "objectactions"), "list")) list.add(boAction(e.getAsJsonObject()));
        return wrap("boactionlist", actionList(list));
    }

    private static JsonObject boAction(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("type", str(a, "type"));
        o.addProperty("name", str(a, "name"));
        JsonArray params = new JsonArray();
        for (JsonElement p : arr(a, "paramitem")) params.add(param(str(p.getAsJsonObject(), "id"), str(p.getAsJsonObject(), "value")));
        o.add("paramitem", params);
        return o;
    }

    private static JsonObject actionList(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("boaction", list);
        return o;
    }

    /** getSubBnsType {orgid, funcode, bnstype, winid, objecttype}: the subtypes of the object type. */
    JsonElement subBnsTypes(Store.Call c) {
        Kind k = kind(c.param("objecttype"));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(obj(seed, "subbnstypes"), k == null ? c.param("objecttype") : k.name)) list.add(e.deepCopy());
        JsonObject o = new JsonObject();
        o.add("subbnstype", list);
        return wrap("subbnstypelist", o);
    }

    // ---- deletes and state changes ------------------------------------------------------------

    /** delObject / del… {id, clientid, funinfo}: removes the record (its own related records stay). */
    JsonElement delete(Store.Call c) throws Store.Failure {
        JsonObject r = record(c.param("id"), null);
        records.remove(str(r, "id"));
        return wrap("objectdetail", new JsonPrimitive(str(r, "id")));
    }

    /**
     * submitReceiptAction / submitAssistOrderAction {id, type|actiontype: delete (also when missing)|return|
     * submit}: deletes a free order, returns one (back to 自由) or submits it (已提交).
     */
    JsonElement orderAction(Store.Call c, Kind k) throws Store.Failure {
        JsonObject r = record(c.param("id"), k);
        String type = c.param("type").isEmpty() ? c.param("actiontype") : c.param("type");
        // Sent by the delete providers without a type: a delete.
        if (type.isEmpty()) type = "delete";
        switch (type) {
            case "delete": case "del":
                if (!"自由".equals(text(field(r, "vstate")))) throw new Store.Failure("单据已提交，不能删除");
                records.remove(str(r, "id"));
                break;
            case "return":
                setField(r, "vstate", new JsonPrimitive("自由"));
                break;
            case "submit": case "approval":
                setField(r, "vstate", new JsonPrimitive("已提交"));
                break;
            default:
                throw new Store.Failure("不支持的操作: " + type);
        }
        log(r, c, type, "");
        return wrap("objectdetail", new JsonPrimitive(str(r, "id")));
    }

    /** submitObjectAction {id, clientid, actiontype, objecttype, gpslocation, funinfo}: approval is recorded. */
    JsonElement submitObjectAction(Store.Call c) throws Store.Failure {
        JsonObject r = record(c.param("id"), kind(c.param("objecttype")));
        String action = c.param("actiontype");
        if (!"approval".equals(action)) throw new Store.Failure("不支持的操作: " + action);
        if ("审批中".equals(text(field(r, "vapprovestatus")))) throw new Store.Failure("已提交审批，请勿重复提交");
        setField(r, "vapprovestatus", new JsonPrimitive("审批中"));
        if (fields(r).has("vstate") && "自由".equals(text(field(r, "vstate")))) setField(r, "vstate", new JsonPrimitive("已提交"));
        log(r, c, action, "");
        return new JsonObject();
    }

    /** submitBOAction {id, type, clientid, orgid, promoteobject|successobject|failedobject}. */
    JsonElement submitBOAction(Store.Call c) throws Store.Failure {
        JsonObject r = record(c.param("id"), kind("4"));
        String type = c.param("type");
        String state = text(field(r, "vstate"));
        switch (type) {
            case "doPromote": {
                if (!"进行中".equals(state)) throw new Store.Failure("商机已关闭，不能推进");
                String stageid = str(firstObj(c.paramValue("promoteobject")), "stageid");
                JsonObject stage = find(arr(seed, "stages"), stageid);
                if (stage == null) throw new Store.Failure("请选择下一阶段");
                setField(r, "pk_stage_name", ref(stageid, str(stage, "name")));
                setField(r, "nprobability", new JsonPrimitive(str(stage, "probability")));
                break;
            }
            case "shutSuccess": {
                if (!"进行中".equals(state)) throw new Store.Failure("商机已关闭");
                JsonObject o = firstObj(c.paramValue("successobject"));
                JsonObject st = find(arr(seed, "successtypes"), str(o, "successtype"));
                if (st == null) throw new Store.Failure("请选择成交类型");
                setField(r, "vstate", new JsonPrimitive("成功关闭"));
                setField(r, "successtype", ref(str(st, "id"), str(st, "name")));
                setField(r, "successdate", new JsonPrimitive(str(o, "successdate")));
                setField(r, "note", new JsonPrimitive(str(o, "note")));
                setField(r, "nprobability", new JsonPrimitive("100"));
                break;
            }
            case "shutFailed": {
                if (!"进行中".equals(state)) throw new Store.Failure("商机已关闭");
                JsonObject o = firstObj(c.paramValue("failedobject"));
                JsonObject reason = find(arr(seed, "dropreasons"), str(o, "dropreason"));
                if (reason == null) throw new Store.Failure("请选择失败原因");
                if ("ddyy07".equals(str(reason, "id")) && str(o, "note").trim().isEmpty()) {
                    throw new Store.Failure("请填写失败说明");
                }
                setField(r, "vstate", new JsonPrimitive("失败关闭"));
                setField(r, "dropreason", ref(str(reason, "id"), str(reason, "name")));
                JsonObject drop = find(arr(seed, "dropobjects"), str(o, "dropobject"));
                if (drop != null) setField(r, "dropobject", ref(str(drop, "id"), str(drop, "name")));
                setField(r, "faileddate", new JsonPrimitive(str(o, "faileddate")));
                setField(r, "note", new JsonPrimitive(str(o, "note")));
                break;
            }
            case "doActive":
                return doActive(c);
            default:
                throw new Store.Failure("不支持的操作: " + type);
        }
        log(r, c, type, "");
        return new JsonObject();
    }

    /** doActive {id} (also submitBOAction type doActive): a closed opportunity goes back to 进行中. */
    JsonElement doActive(Store.Call c) throws Store.Failure {
        JsonObject r = record(c.param("id"), kind("4"));
        if ("进行中".equals(text(field(r, "vstate")))) throw new Store.Failure("商机未关闭，无需激活");
        setField(r, "vstate", new JsonPrimitive("进行中"));
        JsonObject stage = find(arr(seed, "stages"), pk(field(r, "pk_stage_name")));
        if (stage != null) setField(r, "nprobability", new JsonPrimitive(str(stage, "probability")));
        log(r, c, "doActive", "");
        return new JsonObject();
    }

    /** modifyBOEstimatedCompletionTime {id, estimatedtime, orgid, clientid}. */
    JsonElement delay(Store.Call c) throws Store.Failure {
        JsonObject r = record(c.param("id"), kind("4"));
        String date = c.param("estimatedtime").trim();
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}.*")) throw new Store.Failure("日期格式不正确");
        setField(r, "estimatedtime", new JsonPrimitive(date.substring(0, 10)));
        log(r, c, "delay", date);
        return new JsonObject();
    }

    /** getNextStageList {id, orgid}: the stages after the opportunity's current one. */
    JsonElement nextStages(Store.Call c) throws Store.Failure {
        JsonObject r = record(c.param("id"), kind("4"));
        String current = pk(field(r, "pk_stage_name"));
        JsonArray list = new JsonArray();
        boolean after = current.isEmpty();
        for (JsonElement e : arr(seed, "stages")) {
            JsonObject s = e.getAsJsonObject();
            if (after) {
                JsonObject o = new JsonObject();
                o.addProperty("promoteid", str(s, "id"));
                o.addProperty("promotename", str(s, "name"));
                list.add(o);
            }
            if (str(s, "id").equals(current)) after = true;
        }
        JsonObject o = new JsonObject();
        o.add("nextstage", list);
        return wrap("nextstagelist", o);
    }

    /** getSuccessTypeList / getDropReasonList / getDropObjectList {id, orgid}: the seed's lists. */
    JsonElement pickList(Store.Call c, String seedKey, String replyKey, String listKey, String nameKey)
            throws Store.Failure {
        record(c.param("id"), kind("4"));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(seed, seedKey)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty(nameKey, str(e.getAsJsonObject(), "name"));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add(listKey, list);
        return wrap(replyKey, o);
    }

    // ---- record helpers ------------------------------------------------------------------------

    List<JsonObject> ofType(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : records.values()) if (type.equals(str(r, "type"))) list.add(r);
        return list;
    }

    /** The record with this id (of the kind, when given), or a flag-1 failure. */
    JsonObject record(String id, Kind k) throws Store.Failure {
        JsonObject r = records.get(id);
        if (r == null || (k != null && !k.no.equals(str(r, "type")))) throw new Store.Failure("数据不存在或已被删除");
        return r;
    }

    String newId(String type) {
        Kind k = kind(type);
        String prefix = k == null ? type.toLowerCase(Locale.ROOT) : k.name.substring(0, 2).toLowerCase(Locale.ROOT);
        String id;
        do {
            id = prefix + "n" + (++serial);
        } while (records.containsKey(id));
        return id;
    }

    static JsonObject fields(JsonObject r) {
        if (!r.has("fields")) r.add("fields", new JsonObject());
        return r.getAsJsonObject("fields");
    }

    static JsonElement field(JsonObject r, String key) {
        return fields(r).get(key);
    }

    static void setField(JsonObject r, String key, JsonElement v) {
        fields(r).add(key, v);
    }

    /** The name a record shows under: vname, else the bill code, else the id. */
    static String displayName(JsonObject r) {
        String n = text(field(r, "vname"));
        if (n.isEmpty()) n = text(field(r, "vbillcode"));
        if (n.isEmpty()) n = text(field(r, "competitor_name"));
        return n.isEmpty() ? str(r, "id") : n;
    }

    /** The template a record is shown and edited with: its type's object name. */
    static String templateName(JsonObject r) {
        Kind k = kind(str(r, "type"));
        return k == null ? str(r, "type") : k.name;
    }

    private String templateTitle(String name) {
        JsonObject tpl = obj(obj(seed, "templates"), name);
        JsonArray groups = arr(tpl, "groups");
        return groups.size() > 0 ? str(groups.get(0).getAsJsonObject(), "name") : name;
    }

    private boolean matches(JsonObject r, String condition) {
        if (displayName(r).toLowerCase(Locale.ROOT).contains(condition)) return true;
        for (Map.Entry<String, JsonElement> f : fields(r).entrySet()) {
            if (text(f.getValue()).toLowerCase(Locale.ROOT).contains(condition)) return true;
        }
        return false;
    }

    /** Whether the record fits a scheme's where: field -> value ("$me" = the caller; "owner" = the owner). */
    static boolean fits(JsonObject r, JsonObject where, Store.Call c) {
        for (Map.Entry<String, JsonElement> w : where.entrySet()) {
            String want = w.getValue().getAsString();
            if ("$me".equals(want)) want = c.user.usrid;
            String have = "owner".equals(w.getKey()) ? str(r, "owner") : null;
            if (have != null ? !have.equals(want)
                    : !want.equals(pk(field(r, w.getKey()))) && !want.equals(text(field(r, w.getKey())))) {
                return false;
            }
        }
        return true;
    }

    static void log(JsonObject r, Store.Call c, String action, String note) {
        if (!r.has("log")) r.add("log", new JsonArray());
        JsonObject e = new JsonObject();
        e.addProperty("action", action);
        e.addProperty("user", c.user.usrid);
        e.addProperty("time", now());
        e.addProperty("note", note);
        r.getAsJsonArray("log").add(e);
    }

    // ---- shared helpers (also used by Refers and Forms) -----------------------------------------

    /** The org an action works in: its orgid, else its funinfo's, else the user's default org. */
    static String org(Store.Call c) {
        String org = c.param("orgid");
        if (org.isEmpty()) org = str(firstObj(c.paramValue("funinfo")), "orgid");
        if (org.isEmpty()) org = str(firstObj(c.paramValue("mainfuninfo")), "orgid");
        return org.isEmpty() ? c.user.defaultorg : org;
    }

    /** One page of a list by the call's startline (1-based) and count (25 when missing). */
    static <T> List<T> page(List<T> all, Store.Call c) {
        int start = Math.max(1, (int) num(c.param("startline")));
        int count = (int) num(c.param("count"));
        if (count <= 0) count = 25;
        int from = Math.min(all.size(), start - 1);
        return all.subList(from, Math.min(all.size(), from + count));
    }

    /** The param items of a list parameter as [id, value] pairs (paramid/paramvalue or id/value). */
    static List<String[]> paramItems(JsonElement v) {
        List<String[]> list = new ArrayList<>();
        if (v == null) return list;
        List<JsonObject> objs = new ArrayList<>();
        if (v.isJsonObject()) objs.add(v.getAsJsonObject());
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) if (e.isJsonObject()) objs.add(e.getAsJsonObject());
        }
        for (JsonObject o : objs) {
            String id = o.has("paramid") ? str(o, "paramid") : str(o, "id");
            String value = o.has("paramvalue") ? str(o, "paramvalue") : str(o, "value");
            if (!o.has("paramid") && !o.has("id")) {
                for (Map.Entry<String, JsonElement> e : o.entrySet()) list.add(new String[] {e.getKey(), text(e.getValue())});
            } else {
                list.add(new String[] {id, value});
            }
        }
        return list;
    }

    private static List<String> tokens(String v) {
        List<String> list = new ArrayList<>();
        for (String t : v.split("[\\s,;:=|\"\\[\\]{}]+")) if (!t.isEmpty()) list.add(t);
        return list;
    }

    /** A parameter value's first object (the value itself, or an array's first object); empty when none. */
    static JsonObject firstObj(JsonElement v) {
        if (v != null && v.isJsonObject()) return v.getAsJsonObject();
        if (v != null && v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) if (e.isJsonObject()) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    /** A field value's shown text: a refer {pk, name} shows its name. */
    static String text(JsonElement v) {
        if (v == null || v.isJsonNull()) return "";
        if (v.isJsonObject()) return str(v.getAsJsonObject(), "name");
        if (v.isJsonArray()) return "";
        return v.getAsString();
    }

    /** A field value's key: a refer's pk, else the text itself. */
    static String pk(JsonElement v) {
        if (v != null && v.isJsonObject()) return str(v.getAsJsonObject(), "pk");
        return text(v);
    }

    static JsonObject ref(String pk, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("pk", pk);
        o.addProperty("name", name);
        return o;
    }

    /** A param item of a reply, in the wire's own param shape. */
    static JsonObject param(String id, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("paramid", id);
        o.addProperty("paramvalue", value);
        return o;
    }

    static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray strip(JsonArray list, String... keys) {
        JsonArray out = new JsonArray();
        if (list == null) return out;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String k : keys) o.remove(k);
            out.add(o);
        }
        return out;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v != null && v.isJsonObject() ? v.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() || !v.isJsonPrimitive() ? "" : v.getAsString();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }
}
