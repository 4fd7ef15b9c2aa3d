// Part of the stand-in for the real CRM server, which can't be had here: the template forms — the
// templates of the seed (per object type and per related object), the init data of a new or edited
// record, the saves writing the records, the refer-related autofill and the formulas.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.Records.arr;
import static stubs.server.Records.field;
import static stubs.server.Records.fields;
import static stubs.server.Records.firstObj;
import static stubs.server.Records.obj;
import static stubs.server.Records.pk;
import static stubs.server.Records.str;
import static stubs.server.Records.text;
import static stubs.server.Records.wrap;

final class Forms {

    private final Records records;
    private final Refers refers;
    private final JsonObject seed;

    Forms(Records records, Refers refers) {
        this.records = records;
        this.refers = refers;
        this.seed = records.seed;
    }

    // ---- templates -----------------------------------------------------------------------------

    /** The seed template of an object type (number or name), related object or form name, or a failure. */
    JsonObject template(String name) throws Store.Failure {
        Records.Kind k = Records.kind(name);
        String key = k == null ? name : k.name;
        JsonObject templates = obj(seed, "templates");
        for (Map.Entry<String, JsonElement> e : templates.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) return e.getValue().getAsJsonObject();
        }
        throw new Store.Failure("没有找到模板: " + name);
    }

    /** The template name a call names: objecttype, else objectname, else the funinfo's subbnstype. */
    static String templateName(Store.Call c) {
        for (String p : new String[] {"objecttype", "objectname", "objectType", "type"}) {
            if (!c.param(p).isEmpty()) return c.param(p);
        }
        return str(firstObj(c.paramValue("funinfo")), "subbnstype");
    }

    /** getTemplate / getAssistOrderTemplate {objecttype, funinfo, templatetype, …}: the form template. */
    JsonElement getTemplate(Store.Call c) throws Store.Failure {
        String name = templateName(c);
        return wrap("template", templateVO(name, template(name), null, c));
    }

    /**
     * The template as the form reads it: header groups of elements, the body group, the formulas and the
     * relate filters; with a record, each element carries the record's value as its default.
     */
    JsonObject templateVO(String name, JsonObject tpl, JsonObject record, Store.Call c) {
        JsonArray header = new JsonArray();
        int g = 0;
        for (JsonElement ge : arr(tpl, "groups")) {
            JsonObject group = ge.getAsJsonObject();
            JsonArray elements = new JsonArray();
            for (JsonElement ie : arr(group, "items")) {
                elements.add(element(ie.getAsJsonObject(), record == null ? null : field(record, str(ie.getAsJsonObject(), "key")), c));
            }
            JsonObject go = new JsonObject();
            go.addProperty("groupid", "h" + (++g));
            go.addProperty("groupname", str(group, "name"));
            go.add("element", elements);
            header.add(go);
        }
        JsonArray body = new JsonArray();
        JsonObject bodyTpl = obj(tpl, "body");
        if (bodyTpl.has("items")) {
            JsonArray elements = new JsonArray();
            for (JsonElement ie : arr(bodyTpl, "items")) elements.add(element(ie.getAsJsonObject(), null, c));
            JsonObject bo = new JsonObject();
            bo.addProperty("childdocid", name + "_b");
            bo.addProperty("groupname", str(bodyTpl, "name"));
            bo.add("element", elements);
            JsonArray lines = new JsonArray();
            if (record != null) {
                for (JsonElement le : arr(record, "body")) {
                    JsonObject line = new JsonObject();
                    for (Map.Entry<String, JsonElement> f : le.getAsJsonObject().entrySet()) {
                        line.add(f.getKey(), value(f.getValue()));
                    }
                    lines.add(line);
                }
            }
            bo.add("bodyline", lines);
            body.add(bo);
        }
        JsonObject t = new JsonObject();
        t.addProperty("objecttype", name);
        t.addProperty("id", record == null ? "" : str(record, "id"));
        t.add("header", header);
        t.add("body", body);
        t.add("fomulastruct", formulas(tpl));
        t.add("relatedfilterlist", arr(tpl, "relatedfilterlist").deepCopy());
        return t;
    }

    /** One element of the template, with its default value (from the record, else the seed's default). */
    private JsonObject element(JsonObject el, JsonElement current, Store.Call c) {
        JsonObject e = new JsonObject();
        String key = str(el, "key");
        e.addProperty("itemkey", key);
        e.addProperty("itemname", str(el, "name"));
        e.addProperty("itemtype", str(el, "type"));
        e.addProperty("controlid", key);
        e.addProperty("isnull", "Y".equals(str(el, "required")) ? "N" : "Y");
        e.addProperty("isedit", "Y".equals(str(el, "readonly")) ? "N" : "Y");
        e.addProperty("length", el.has("length") ? str(el, "length") : "0");
        e.addProperty("referto", str(el, "referto"));
        e.addProperty("istree", "Y".equals(str(el, "tree")) ? "Y" : "N");
        JsonElement v = current;
        if (v == null && el.has("default")) {
            String d = str(el, "default");
            if ("$me".equals(d)) {
                v = Records.ref(c.user.usrid, c.user.username);
            } else if ("$today".equals(d)) {
                v = new JsonPrimitive(Records.today());
            } else {
                v = new JsonPrimitive(d);
            }
        }
        e.addProperty("defaultvalue", text(v));
        e.addProperty("defaultreferpk", v != null && v.isJsonObject() ? pk(v) : "");
        JsonArray enums = new JsonArray();
        for (JsonElement en : arr(el, "enum")) {
            JsonObject o = new JsonObject();
            o.addProperty("value", en.getAsJsonArray().get(0).getAsString());
            o.addProperty("text", en.getAsJsonArray().get(1).getAsString());
            enums.add(o);
        }
        e.add("enumitem", enums);
        JsonArray related = new JsonArray();
        for (JsonElement r : arr(el, "related")) {
            JsonObject o = new JsonObject();
            o.addProperty("itemkey", r.getAsJsonArray().get(0).getAsString());
            o.addProperty("relatedpath", r.getAsJsonArray().get(1).getAsString());
            related.add(o);
        }
        e.add("relateditem", related);
        for (String copied : new String[] {"enumfilter", "effectedfilter", "localfomula", "precision"}) {
            if (el.has(copied)) e.add(copied, el.get(copied).deepCopy());
        }
        return e;
    }

    /** A stored field value as the form gets it: {value, pk} for refers and enums, else the text. */
    private static JsonElement value(JsonElement v) {
        if (v != null && v.isJsonObject()) {
            JsonObject o = new JsonObject();
            o.addProperty("value", text(v));
            o.addProperty("pk", pk(v));
            return o;
        }
        return new JsonPrimitive(text(v));
    }

    /** The template's formulas: for each input of a "formula" element, which element it fills and from what. */
    private static JsonArray formulas(JsonObject tpl) {
        JsonArray list = new JsonArray();
        List<JsonObject> elements = new ArrayList<>();
        for (JsonElement g : arr(tpl, "groups")) for (JsonElement e : arr(g.getAsJsonObject(), "items")) elements.add(e.getAsJsonObject());
        for (JsonElement e : arr(obj(tpl, "body"), "items")) elements.add(e.getAsJsonObject());
        for (JsonObject el : elements) {
            if (!el.has("formula")) continue;
            List<String> inputs = Formula.names(str(el, "formula"));
            for (String in : inputs) {
                JsonObject f = new JsonObject();
                f.addProperty("itemkey", in);
                f.addProperty("resultkey", str(el, "key"));
                f.addProperty("formula", str(el, "formula"));
                JsonArray effect = new JsonArray();
                JsonArray relate = new JsonArray();
                for (String other : inputs) {
                    effect.add(other);
                    if (!other.equals(in)) relate.add(other);
                }
                f.add("effectlist", effect);
                f.add("relatefomulalist", relate);
                list.add(f);
            }
        }
        return list;
    }

    // ---- init data -------------------------------------------------------------------------------

    /**
     * The …InitData actions {id, objecttype, funinfo, mainid, …}: the template filled with the record's
     * values when id names one (an edit), else with the defaults (a new record).
     */
    JsonElement initData(Store.Call c, String fallbackName) throws Store.Failure {
        String id = c.param("id");
        JsonObject record = id.isEmpty() ? null : records.records.get(id);
        if (!id.isEmpty() && record == null) throw new Store.Failure("数据不存在或已被删除");
        String name = formName(c, record, fallbackName);
        return wrap("template", templateVO(name, template(name), record, c));
    }

    /**
     * getWorkItemInitData {id (the visit), objecttype (the work item's object), funinfo}: a blank form of the
     * work item's object (WorkItem when the call names no template of its own).
     */
    JsonElement workItemInit(Store.Call c) throws Store.Failure {
        String id = c.param("id");
        if (!id.isEmpty() && !records.records.containsKey(id)) throw new Store.Failure("拜访不存在");
        String named = templateName(c);
        String name = hasTemplate(named) ? named : "WorkItem";
        return wrap("template", templateVO(name, template(name), null, c));
    }

    /**
     * The form a call is for: a form of its own that the call names (e.g. BOSuccessClose on an
     * opportunity), else the record's type's, else the template the call names, else the action's own.
     */
    private String formName(Store.Call c, JsonObject record, String fallback) {
        String named = templateName(c);
        boolean namedExists = !named.isEmpty() && hasTemplate(named);
        if (namedExists && (record == null || Records.kind(named) == null)) return named;
        if (record != null) return Records.templateName(record);
        return fallback.isEmpty() ? named : fallback;
    }

    private boolean hasTemplate(String name) {
        try {
            template(name);
            return true;
        } catch (Store.Failure e) {
            return false;
        }
    }

    // ---- saves -----------------------------------------------------------------------------------

    /**
     * The saves {id, mainid, submittype, clientid, objecttype, savedata, gpslocation, funinfo, mainfuninfo,
     * basicinfomap}: inserts a record (no id; mainid then names the record it belongs to) or updates the
     * record id, checking the template's required fields; answers the record's id and values, with flag 2
     * (confirm submitting for approval) for the templates marked "approval".
     */
    JsonElement save(Store.Call c, String typeName) throws Store.Failure {
        Map<String, JsonElement> values = new LinkedHashMap<>();
        List<Map<String, JsonElement>> lines = new ArrayList<>();
        collect(c, values, lines);
        String id = c.param("id");
        if (id.isEmpty() && "2".equals(c.param("submittype"))) id = c.param("mainid");
        JsonObject record = id.isEmpty() ? null : records.records.get(id);
        if (!id.isEmpty() && record == null) throw new Store.Failure("数据不存在或已被删除");
        String name = formName(c, record, typeName);
        JsonObject tpl = template(name);
        if ("BOSuccessClose".equalsIgnoreCase(name) && (record == null || !"4".equals(str(record, "type")))) {
            throw new Store.Failure("商机不存在");
        }
        if ("BOSuccessClose".equalsIgnoreCase(name) && !"进行中".equals(text(field(record, "vstate")))) {
            throw new Store.Failure("商机已关闭");
        }
        // Required fields: a new record needs them sent; an edit keeps what it had when they are not.
        for (JsonElement g : arr(tpl, "groups")) {
            for (JsonElement e : arr(g.getAsJsonObject(), "items")) {
                JsonObject el = e.getAsJsonObject();
                if (!"Y".equals(str(el, "required"))) continue;
                JsonElement v = values.containsKey(str(el, "key")) ? values.get(str(el, "key"))
                        : record == null ? null : field(record, str(el, "key"));
                if (text(v).trim().isEmpty() && pk(v).trim().isEmpty()) throw new Store.Failure(str(el, "name") + "不能为空");
            }
        }
        if (record == null) {
            Records.Kind k = Records.kind(name);
            String type = k == null ? name : k.no;
            record = new JsonObject();
            id = records.newId(type);
            record.addProperty("type", type);
            record.addProperty("id", id);
            record.addProperty("orgid", Records.org(c));
            record.addProperty("owner", c.user.usrid);
            record.addProperty("ts", Records.now());
            String mainid = c.param("mainid");
            if (!mainid.isEmpty()) record.addProperty("mainid", mainid);
            String sub = str(firstObj(c.paramValue("funinfo")), "subbnstype");
            if (!sub.isEmpty()) record.addProperty("subbnstype", sub);
            records.records.put(id, record);
            // The form shows the state read-only: a new opportunity's comes empty.
            if ("4".equals(type) && text(values.get("vstate")).isEmpty()) values.put("vstate", new JsonPrimitive("进行中"));
            if (("8".equals(type) || "9".equals(type)) && !values.containsKey("vstate")) Records.setField(record, "vstate", new JsonPrimitive("自由"));
        }
        for (Map.Entry<String, JsonElement> v : values.entrySet()) Records.setField(record, v.getKey(), v.getValue());
        // A customer filled from the company registry is bound to that company.
        JsonObject info = firstObj(c.paramValue("basicinfomap"));
        if (!str(info, "name").isEmpty()) {
            String company = str(info, "pk_company").isEmpty() ? str(info, "id") : str(info, "pk_company");
            Records.setField(record, "pk_company", new JsonPrimitive(company));
            Records.setField(record, "vdef35", new JsonPrimitive(str(info, "name")));
            Records.setField(record, "vdef26", Records.ref("Y", "已识别"));
        }
        if ("BOSuccessClose".equalsIgnoreCase(name)) {
            // The success-close form closes the opportunity as won.
            Records.setField(record, "vstate", new JsonPrimitive("成功关闭"));
            Records.setField(record, "nprobability", new JsonPrimitive("100"));
        }
        JsonElement owner = field(record, "owner_user_name");
        if (owner != null && owner.isJsonObject() && !pk(owner).isEmpty()) record.addProperty("owner", pk(owner));
        if (!lines.isEmpty()) {
            JsonArray body = new JsonArray();
            for (Map<String, JsonElement> l : lines) {
                JsonObject line = new JsonObject();
                l.forEach(line::add);
                body.add(line);
            }
            record.add("body", body);
        }
        record.addProperty("ts", Records.now());
        JsonObject saved = new JsonObject();
        saved.addProperty("id", str(record, "id"));
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonElement> f : fields(record).entrySet()) {
            JsonObject it = new JsonObject();
            it.addProperty("key", f.getKey());
            it.addProperty("value", pk(f.getValue()));
            items.add(it);
        }
        saved.add("itemcollect", items);
        // A form that goes through approval asks whether to submit it now (flag 2).
        if ("Y".equals(str(tpl, "approval")) && !"审批中".equals(text(field(record, "vapprovestatus")))) {
            c.confirm = "保存成功，是否提交审批？";
        }
        return wrap("saveformdata", saved);
    }

    /**
     * Reads the submitted values: "savedata" {childdocid, headitemlist [{itemkey, value (an id for refers
     * and enums), showvalue}], bodylist [{rowno, item [...]}]}.
     */
    static void collect(Store.Call c, Map<String, JsonElement> values, List<Map<String, JsonElement>> lines) {
        JsonObject data = firstObj(c.paramValue("savedata"));
        items(data.get("headitemlist"), values);
        for (JsonElement line : arr(data, "bodylist")) {
            if (!line.isJsonObject()) continue;
            Map<String, JsonElement> l = new LinkedHashMap<>();
            items(line.getAsJsonObject().get("item"), l);
            if (!l.isEmpty()) lines.add(l);
        }
    }

    private static void items(JsonElement v, Map<String, JsonElement> out) {
        if (v == null) return;
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) items(e, out);
            return;
        }
        if (!v.isJsonObject()) return;
        JsonObject o = v.getAsJsonObject();
        String key = str(o, "itemkey");
        if (key.isEmpty()) return;
        String real = str(o, "value");
        String shown = o.has("showvalue") ? str(o, "showvalue") : real;
        out.put(key, real.equals(shown) ? new JsonPrimitive(shown) : Records.ref(real, shown));
    }

    // ---- autofill and formulas -------------------------------------------------------------------

    /**
     * getBatchReferRelatedValues {referitemlist [{itemkey, referto, pkvalue, relatedpathlist [path, …]}]}: for
     * each picked refer value, the values found along each related path (a path "a.b" goes through the
     * refer field a of the picked record to field b of the record it points at).
     */
    JsonElement batchRelated(Store.Call c) throws Store.Failure {
        JsonObject list = new JsonObject();
        list.add("relatedvalue", relatedValues(c.paramValue("referitemlist"), c));
        return wrap("batchrelatedvalue", list);
    }

    /**
     * getMultiBatchReferRelatedValues {multireferitemlist [{sectionnumber, referitemlist [...]}]}: the same
     * per body line.
     */
    JsonElement multiBatchRelated(Store.Call c) throws Store.Failure {
        JsonArray batches = new JsonArray();
        JsonElement sections = c.paramValue("multireferitemlist");
        for (JsonObject section : objects(sections == null ? new JsonArray() : sections)) {
            JsonObject b = new JsonObject();
            b.addProperty("sectionnumber", str(section, "sectionnumber"));
            b.add("relatedvalue", relatedValues(section.get("referitemlist"), c));
            batches.add(b);
        }
        JsonObject list = new JsonObject();
        list.add("batch", batches);
        return wrap("multibatchrelatedvalue", list);
    }

    private JsonArray relatedValues(JsonElement referitems, Store.Call c) throws Store.Failure {
        JsonArray out = new JsonArray();
        for (JsonObject item : objects(referitems == null ? new JsonArray() : referitems)) {
            JsonArray values = new JsonArray();
            for (String path : paths(item.get("relatedpathlist"))) {
                JsonObject rv = new JsonObject();
                rv.addProperty("relatedpath", path);
                rv.addProperty("relatedvalue", follow(str(item, "referto"), str(item, "pkvalue"), path, c));
                values.add(rv);
            }
            JsonObject o = new JsonObject();
            o.addProperty("itemkey", str(item, "itemkey"));
            o.add("relatedvaluelist", values);
            out.add(o);
        }
        return out;
    }

    private static List<JsonObject> objects(JsonElement v) {
        List<JsonObject> list = new ArrayList<>();
        if (v.isJsonObject()) list.add(v.getAsJsonObject());
        if (v.isJsonArray()) for (JsonElement e : v.getAsJsonArray()) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    /** Related paths sent as a list of strings or of {relatedpath} items, or as one comma-joined string. */
    private static List<String> paths(JsonElement v) {
        List<String> list = new ArrayList<>();
        if (v == null) return list;
        if (v.isJsonPrimitive()) {
            for (String s : v.getAsString().split(",")) if (!s.trim().isEmpty()) list.add(s.trim());
        } else if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) {
                if (e.isJsonPrimitive()) list.add(e.getAsString());
                else if (e.isJsonObject()) list.add(str(e.getAsJsonObject(), "relatedpath"));
            }
        }
        return list;
    }

    /** The value at a related path of the picked row of a referto. */
    private String follow(String referto, String pkvalue, String path, Store.Call c) throws Store.Failure {
        JsonObject r = records.records.get(pkvalue);
        String[] steps = path.split("\\.");
        for (int i = 0; i < steps.length; i++) {
            if (r == null) break;
            JsonElement v = field(r, steps[i]);
            if (i == steps.length - 1) return text(v);
            r = records.records.get(pk(v));
        }
        if (r == null && !referto.isEmpty()) {
            for (JsonObject row : refers.archive(referto, Records.org(c), c)) {
                if (str(row, "id").equals(pkvalue)) return str(row.getAsJsonObject("fields"), path);
            }
        }
        return "";
    }

    /**
     * submitFomula {objecttype, id, funinfo, isdelete, fomulalist [{itemkey, itemvalue, position,
     * relatefomulalist [{rfkey, rfvalue, position}]}]}: each formula of the template that reads the changed
     * item, computed from the values sent, at the position the formula's element declares.
     */
    JsonElement submitFomula(Store.Call c) throws Store.Failure {
        // The call's own template; without one, every template's formulas (each result key once).
        String name = templateName(c);
        List<JsonObject> elements = new ArrayList<>();
        if (hasTemplate(name)) {
            elements.addAll(formulaElements(template(name)));
        } else {
            for (Map.Entry<String, JsonElement> e : obj(seed, "templates").entrySet()) {
                for (JsonObject el : formulaElements(e.getValue().getAsJsonObject())) {
                    boolean seen = false;
                    for (JsonObject o : elements) seen |= str(o, "key").equals(str(el, "key"));
                    if (!seen) elements.add(el);
                }
            }
        }
        JsonArray out = new JsonArray();
        JsonElement fomulas = c.paramValue("fomulalist");
        for (JsonObject sub : objects(fomulas == null ? new JsonArray() : fomulas)) {
            String changed = str(sub, "itemkey");
            Map<String, BigDecimal> vars = new LinkedHashMap<>();
            vars.put(changed, Formula.number(str(sub, "itemvalue")));
            JsonElement relates = sub.get("relatefomulalist");
            for (JsonObject rf : objects(relates == null ? new JsonArray() : relates)) {
                vars.put(str(rf, "rfkey"), Formula.number(str(rf, "rfvalue")));
            }
            for (JsonObject el : elements) {
                String f = str(el, "formula");
                if (!Formula.names(f).contains(changed)) continue;
                String result = Formula.eval(f, vars).stripTrailingZeros().toPlainString();
                JsonObject cv = new JsonObject();
                cv.addProperty("key", str(el, "key"));
                cv.addProperty("value", result);
                cv.addProperty("realvalue", result);
                cv.addProperty("position", resultPosition(str(el, "position"), str(sub, "position")));
                out.add(cv);
            }
        }
        JsonObject list = new JsonObject();
        list.add("compute", out);
        return wrap("resComputeList", list);
    }

    /**
     * Where a formula's result lands: the position its element declares — "1" the header, "2" every body
     * line, "2n" body line n — or, for "3" (own line) and none, the changed input's position.
     */
    private static String resultPosition(String declared, String changedAt) {
        return declared.isEmpty() || "3".equals(declared) ? changedAt : declared;
    }

    private static List<JsonObject> formulaElements(JsonObject tpl) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement g : arr(tpl, "groups")) {
            for (JsonElement e : arr(g.getAsJsonObject(), "items")) if (e.getAsJsonObject().has("formula")) list.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(obj(tpl, "body"), "items")) if (e.getAsJsonObject().has("formula")) list.add(e.getAsJsonObject());
        return list;
    }

    /** Arithmetic over item keys: + - * / and brackets, decimals; a missing or empty value counts as 0. */
    static final class Formula {
        private final String s;
        private final Map<String, BigDecimal> vars;
        private int i;

        private Formula(String s, Map<String, BigDecimal> vars) {
            this.s = s.replace(" ", "");
            this.vars = vars;
        }

        static BigDecimal eval(String formula, Map<String, BigDecimal> vars) throws Store.Failure {
            Formula f = new Formula(formula, vars);
            BigDecimal v = f.sum();
            if (f.i != f.s.length()) throw new Store.Failure("公式错误: " + formula);
            return v;
        }

        static List<String> names(String formula) {
            List<String> list = new ArrayList<>();
            for (String t : formula.split("[^A-Za-z0-9_]+")) {
                if (!t.isEmpty() && !Character.isDigit(t.charAt(0)) && !list.contains(t)) list.add(t);
            }
            return list;
        }

        static BigDecimal number(String v) {
            try {
                return new BigDecimal(v.trim());
            } catch (NumberFormatException e) {
                return BigDecimal.ZERO;
            }
        }

        private BigDecimal sum() throws Store.Failure {
            BigDecimal v = product();
            while (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                char op = s.charAt(i++);
                v = op == '+' ? v.add(product()) : v.subtract(product());
            }
            return v;
        }

        private BigDecimal product() throws Store.Failure {
            BigDecimal v = atom();
            while (i < s.length() && (s.charAt(i) == '*' || s.charAt(i) == '/')) {
                char op = s.charAt(i++);
                BigDecimal r = atom();
                if (op == '*') {
                    v = v.multiply(r);
                } else {
                    v = r.signum() == 0 ? BigDecimal.ZERO : v.divide(r, 8, java.math.RoundingMode.HALF_UP);
                }
            }
            return v;
        }

        private BigDecimal atom() throws Store.Failure {
            if (i >= s.length()) throw new Store.Failure("公式错误: " + s);
            char ch = s.charAt(i);
            if (ch == '(') {
                i++;
                BigDecimal v = sum();
                if (i >= s.length() || s.charAt(i) != ')') throw new Store.Failure("公式错误: " + s);
                i++;
                return v;
            }
            if (ch == '-') {
                i++;
                return atom().negate();
            }
            int start = i;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '.')) i++;
            String t = s.substring(start, i);
            if (t.isEmpty()) throw new Store.Failure("公式错误: " + s);
            if (Character.isDigit(t.charAt(0))) return number(t);
            BigDecimal v = vars.get(t);
            return v == null ? BigDecimal.ZERO : v;
        }
    }
}
