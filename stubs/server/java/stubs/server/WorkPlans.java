// Stand-in server part: the weekly work plans, kept per user and week (by the week's Monday). A submitted
// plan's visits become visit records (type "10", not yet visited) on their days, in place of the ones
// the week's earlier submission made.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.Records.arr;
import static stubs.server.Records.obj;
import static stubs.server.Records.str;
import static stubs.server.Records.wrap;

final class WorkPlans {

    private final Records records;
    /** "usrid|startdate" -> the week's submitted plans, one per day with customers. */
    private final Map<String, JsonArray> plans = new HashMap<>();

    WorkPlans(Records records) {
        this.records = records;
    }

    /**
     * getWorkPlansList {funinfo, startdate, enddate}: the user's plan of the week {workplanlist, actionlist
     * (edit while the week is not over), paramlist (version)}; a week without one answers flag 2 (none yet).
     */
    JsonElement list(Store.Call c) throws Store.Failure {
        LocalDate start = date(c.param("startdate"), "开始日期");
        LocalDate end = date(c.param("enddate"), "结束日期");
        JsonArray week = plans.get(key(c, start));
        JsonObject reply = new JsonObject();
        reply.add("workplanlist", week == null ? new JsonArray() : week.deepCopy());
        JsonArray actions = new JsonArray();
        if (week != null && !end.isBefore(LocalDate.now())) actions.add("edit");
        reply.add("actionlist", actions);
        JsonArray params = new JsonArray();
        String version = str(obj(records.seed, "workplans"), "version");
        if (!version.isEmpty()) {
            JsonObject p = new JsonObject();
            p.addProperty("paramid", "version");
            p.addProperty("paramvalue", version);
            params.add(p);
        }
        reply.add("paramlist", params);
        if (week == null) c.confirm = "本周尚未制定工作计划";
        return reply;
    }

    /**
     * submitWorkPlans {clientid, funinfo, startdate, enddate, workplanlist [{plandate, workplandesc,
     * customerlist [{customerid, contactid, assitid, visitpurpose, visitaim, customersituation,
     * visitstrategy, customerproblem, popsaflag}]}]}: checks each visit (a customer, its contact and a
     * purpose, on a day of the week) and keeps the week's plan with the names.
     */
    JsonElement submit(Store.Call c) throws Store.Failure {
        LocalDate start = date(c.param("startdate"), "开始日期");
        LocalDate end = date(c.param("enddate"), "结束日期");
        JsonElement sent = c.paramValue("workplanlist");
        if (sent == null || !sent.isJsonArray() || sent.getAsJsonArray().size() == 0) throw new Store.Failure("没有要提交的计划");
        JsonArray week = new JsonArray();
        List<JsonObject> visits = new ArrayList<>();
        for (JsonElement pe : sent.getAsJsonArray()) {
            JsonObject p = pe.getAsJsonObject();
            LocalDate day = date(str(p, "plandate"), "计划日期");
            if (day.isBefore(start) || day.isAfter(end)) throw new Store.Failure(day + "不在本周内");
            JsonArray customers = new JsonArray();
            for (JsonElement ce : arr(p, "customerlist")) {
                JsonObject in = ce.getAsJsonObject();
                JsonObject customer = records.records.get(str(in, "customerid"));
                if (customer == null || !"1".equals(str(customer, "type"))) throw new Store.Failure(day + "：客户不存在");
                JsonObject contact = records.records.get(str(in, "contactid"));
                if (contact == null || !"3".equals(str(contact, "type"))) throw new Store.Failure(day + "：请选择联系人");
                if (str(in, "visitpurpose").trim().isEmpty()) throw new Store.Failure(day + "：请填写拜访目的");
                JsonObject out = in.deepCopy();
                out.addProperty("customername", Records.displayName(customer));
                out.addProperty("contactname", Records.displayName(contact));
                out.addProperty("assitname", personName(str(in, "assitid")));
                customers.add(out);
            }
            if (customers.size() == 0) continue;
            JsonObject plan = new JsonObject();
            plan.addProperty("plandate", day.toString());
            plan.addProperty("workplandesc", str(p, "workplandesc"));
            plan.add("customerlist", customers);
            week.add(plan);
            for (JsonElement ce : customers) visits.add(visit(c, day, ce.getAsJsonObject()));
        }
        String key = key(c, start);
        // The visits of the week's earlier submission give way to these.
        records.records.values().removeIf(r -> "10".equals(str(r, "type")) && key.equals(str(r, "workplan")));
        for (JsonObject v : visits) {
            v.addProperty("workplan", key);
            records.records.put(str(v, "id"), v);
        }
        plans.put(key, week);
        JsonObject reply = new JsonObject();
        reply.add("workplanlist", week.deepCopy());
        return wrap("workplans", reply);
    }

    /** A planned visit: a visit record of the day, not yet visited. */
    private JsonObject visit(Store.Call c, LocalDate day, JsonObject customer) {
        JsonObject r = new JsonObject();
        r.addProperty("type", "10");
        r.addProperty("id", records.newId("10"));
        r.addProperty("orgid", Records.org(c));
        r.addProperty("owner", c.user.usrid);
        r.addProperty("ts", Records.now());
        Records.setField(r, "vname", new JsonPrimitive(str(customer, "customername") + "拜访"));
        Records.setField(r, "pk_account_vname", Records.ref(str(customer, "customerid"), str(customer, "customername")));
        Records.setField(r, "pk_contact_vname", Records.ref(str(customer, "contactid"), str(customer, "contactname")));
        Records.setField(r, "planstarttime", new JsonPrimitive(day.toString()));
        for (String k : new String[] {"visitpurpose", "visitaim", "customersituation", "visitstrategy", "customerproblem"}) {
            Records.setField(r, k, new JsonPrimitive(str(customer, k)));
        }
        Records.setField(r, "vdef5", new JsonPrimitive(str(customer, "popsaflag")));
        Records.setField(r, "visitstatus", Records.ref("1", "未拜访"));
        return r;
    }

    private String personName(String id) {
        if (id.isEmpty()) return "";
        for (JsonElement e : arr(records.seed, "people")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return str(e.getAsJsonObject(), "name");
        }
        return "";
    }

    private static String key(Store.Call c, LocalDate start) {
        return c.user.usrid + "|" + start;
    }

    private static LocalDate date(String text, String name) throws Store.Failure {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new Store.Failure(name + "无效: " + text);
        }
    }
}
