// Part of the stand-in for the real CRM server, which can't be had here: the visits (records of type "10")
// as the visit tab, the temporary visit and the visit detail ask for them — a day's own and subordinates'
// visits with their work items, the sign-in and sign-out details, the customer search by text or nearby,
// a new (temporary) visit, a visit's detail.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Visits {

    private final Records records;

    /**
     * Visit fields used here besides vname, pk_account_vname and visitstatus ({pk "1" not yet, "2" visited}):
     * visitdate (yyyy-MM-dd; "$today" in the seed is the day the server starts; else the day of planstarttime,
     * which the schedule form and the work plan set, else of ts),
     * istemp (Y/N), ispopsa (Y/N: a schedule made with the schedule form), signin / signout ({signtime, address,
     * jlongitude, wlatitude}).
     */
    Visits(Records records) {
        this.records = records;
        for (JsonObject r : records.ofType("10")) {
            if ("$today".equals(Records.text(Records.field(r, "visitdate")))) {
                Records.setField(r, "visitdate", new JsonPrimitive(Records.today()));
            }
        }
    }

    static String visitDate(JsonObject r) {
        String d = Records.text(Records.field(r, "visitdate"));
        if (d.isEmpty()) d = Records.text(Records.field(r, "planstarttime"));
        if (d.isEmpty()) d = Records.str(r, "ts");
        return d.length() >= 10 ? d.substring(0, 10) : d;
    }

    /** getCustomerVisitList {date, funinfo}: the caller's visits of the day in the org. */
    JsonElement customerVisitList(Store.Call c) throws Store.Failure {
        String date = date(c);
        JsonArray rows = new JsonArray();
        int done = 0;
        for (JsonObject r : dayVisits(Records.org(c), date, List.of(c.user.usrid))) {
            JsonObject row = row(r, c.user.usrid);
            if ("2".equals(Records.str(row, "eventstatus"))) done++;
            rows.add(row);
        }
        JsonObject list = counts(rows.size(), done);
        list.add("customervisit", rows);
        return Records.wrap("customervisitlist", list);
    }

    /** getSubVisitList {date, funinfo}: the day's visits of the caller's subordinates (seed "subordinates"). */
    JsonElement subVisitList(Store.Call c) throws Store.Failure {
        String date = date(c);
        List<String> subs = new ArrayList<>();
        for (JsonElement e : Records.arr(Records.obj(records.seed, "subordinates"), c.user.usrid)) subs.add(e.getAsString());
        JsonArray rows = new JsonArray();
        int done = 0;
        for (JsonObject r : dayVisits(Records.org(c), date, subs)) {
            JsonObject row = row(r, c.user.usrid);
            JsonObject cust = records.records.get(Records.pk(Records.field(r, "pk_account_vname")));
            row.addProperty("visitorinfo", "拜访人：" + personName(Records.str(r, "owner")));
            row.addProperty("level", cust == null ? "" : Records.text(Records.field(cust, "vlevel")));
            row.addProperty("status", cust == null ? "" : Records.text(Records.field(cust, "misoffical")));
            row.addProperty("address", Records.str(Records.firstObj(row.get("gpsinfo")), "address"));
            if ("2".equals(Records.str(row, "eventstatus"))) done++;
            rows.add(row);
        }
        JsonObject list = counts(rows.size(), done);
        list.add("dayeventlist", rows);
        return Records.wrap("subeventlist", list);
    }

    /**
     * getScheduleDateList / getSubScheduleDateList {startdate, enddate, funinfo}: the days from startdate to
     * enddate on which the caller (or the caller's subordinates) has visits, with how many and how many done.
     */
    JsonElement scheduleDates(Store.Call c, boolean sub) throws Store.Failure {
        String[] period = period(c);
        String start = period[0], end = period[1];
        List<String> owners = new ArrayList<>();
        if (sub) {
            for (JsonElement e : Records.arr(Records.obj(records.seed, "subordinates"), c.user.usrid)) owners.add(e.getAsString());
        } else {
            owners.add(c.user.usrid);
        }
        java.util.TreeMap<String, int[]> days = new java.util.TreeMap<>();
        String org = Records.org(c);
        for (JsonObject r : records.ofType("10")) {
            String d = visitDate(r);
            if (!org.equals(Records.str(r, "orgid")) || !owners.contains(Records.str(r, "owner"))
                    || d.compareTo(start) < 0 || d.compareTo(end) > 0) {
                continue;
            }
            int[] n = days.computeIfAbsent(d, x -> new int[2]);
            n[0]++;
            if ("2".equals(Records.pk(Records.field(r, "visitstatus")))) n[1]++;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, int[]> e : days.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("date", e.getKey());
            o.addProperty("count", String.valueOf(e.getValue()[0]));
            o.addProperty("donenum", String.valueOf(e.getValue()[1]));
            list.add(o);
        }
        return Records.wrap("scheduledatelist", Records.wrap("scheduledate", list));
    }

    /** getVisitTaskCompleteRate {startdate, enddate, funinfo}: how many of the caller's visits of the period are done. */
    JsonElement completeRate(Store.Call c) throws Store.Failure {
        int[] n = counts(Records.org(c), period(c), c.user.usrid);
        JsonObject o = new JsonObject();
        o.addProperty("donenum", String.valueOf(n[1]));
        o.addProperty("totalnum", String.valueOf(n[0]));
        o.addProperty("rate", String.valueOf(n[0] == 0 ? 0 : Math.round(100.0 * n[1] / n[0])));
        return Records.wrap("taskcompleterate", o);
    }

    /**
     * getVisitRankList {startdate, enddate, funinfo}: the caller and the caller's subordinates ranked by their
     * visits done in the period (then by name).
     */
    JsonElement rankList(Store.Call c) throws Store.Failure {
        String[] period = period(c);
        List<String> users = new ArrayList<>();
        users.add(c.user.usrid);
        for (JsonElement e : Records.arr(Records.obj(records.seed, "subordinates"), c.user.usrid)) users.add(e.getAsString());
        List<JsonObject> rows = new ArrayList<>();
        for (String u : users) {
            int[] n = counts(Records.org(c), period, u);
            JsonObject o = new JsonObject();
            o.addProperty("userid", u);
            o.addProperty("username", personName(u));
            o.addProperty("donenum", String.valueOf(n[1]));
            o.addProperty("totalnum", String.valueOf(n[0]));
            rows.add(o);
        }
        rows.sort((a, b) -> {
            int d = Integer.compare(Integer.parseInt(Records.str(b, "donenum")), Integer.parseInt(Records.str(a, "donenum")));
            return d != 0 ? d : Records.str(a, "username").compareTo(Records.str(b, "username"));
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rank", String.valueOf(i + 1));
            list.add(rows.get(i));
        }
        return Records.wrap("visitranklist", Records.wrap("visitrank", list));
    }

    private static String[] period(Store.Call c) throws Store.Failure {
        String start = c.param("startdate"), end = c.param("enddate");
        if (!start.matches("\\d{4}-\\d{2}-\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Store.Failure("日期格式不正确: " + start + " " + end);
        }
        return new String[] {start, end};
    }

    /** {visits, done} of the owner in the org within the period. */
    private int[] counts(String org, String[] period, String owner) {
        int[] n = new int[2];
        for (JsonObject r : records.ofType("10")) {
            String d = visitDate(r);
            if (org.equals(Records.str(r, "orgid")) && owner.equals(Records.str(r, "owner"))
                    && d.compareTo(period[0]) >= 0 && d.compareTo(period[1]) <= 0) {
                n[0]++;
                if ("2".equals(Records.pk(Records.field(r, "visitstatus")))) n[1]++;
            }
        }
        return n;
    }

    /** getVisitorSignDetail / getVistorSignOutDetail {eventid, funinfo}: where and when the visit was signed. */
    JsonElement signDetail(Store.Call c, boolean signIn) throws Store.Failure {
        JsonObject r = records.record(c.param("eventid"), Records.kind("10"));
        JsonObject sign = Records.obj(Records.fields(r), signIn ? "signin" : "signout");
        if (sign.size() == 0) throw new Store.Failure(signIn ? "该拜访尚未签到" : "该拜访尚未签退");
        JsonObject detail = sign.deepCopy();
        detail.addProperty("customername", Records.text(Records.field(r, "pk_account_vname")));
        return Records.wrap(signIn ? "visitorsigndetail" : "vistorsignoutdetail", detail);
    }

    /**
     * getReferCustomerList {condition, startline, count, type, gpsinfo[{jlongitude, wlatitude}], distance,
     * funinfo}: the org's customers whose fields hold the condition, or with a distance those within that many
     * km of the position (seed "customerlocations"), nearest first.
     */
    JsonElement customerSearch(Store.Call c) throws Store.Failure {
        String org = Records.org(c);
        String condition = c.param("condition").trim().toLowerCase(Locale.ROOT);
        double km = Records.num(c.param("distance"));
        JsonObject gps = Records.firstObj(c.paramValue("gpsinfo"));
        JsonObject locations = Records.obj(records.seed, "customerlocations");
        List<JsonObject> hits = new ArrayList<>();
        List<Double> dist = new ArrayList<>();
        for (JsonObject r : records.ofType("1")) {
            if (!org.equals(Records.str(r, "orgid"))) continue;
            if (!condition.isEmpty() && !Records.displayName(r).toLowerCase(Locale.ROOT).contains(condition)) continue;
            double d = 0;
            if (km > 0) {
                JsonObject at = Records.obj(locations, Records.str(r, "id"));
                if (at.size() == 0 || gps.size() == 0) continue;
                d = distance(Records.num(Records.str(gps, "wlatitude")), Records.num(Records.str(gps, "jlongitude")),
                        Records.num(Records.str(at, "wlatitude")), Records.num(Records.str(at, "jlongitude")));
                if (d > km) continue;
            }
            int i = 0;
            while (i < dist.size() && dist.get(i) <= d) i++;
            hits.add(i, r);
            dist.add(i, d);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject r : Records.page(hits, c)) {
            JsonObject o = new JsonObject();
            o.addProperty("customerid", Records.str(r, "id"));
            o.addProperty("customername", Records.displayName(r));
            String addr = Records.str(Records.obj(locations, Records.str(r, "id")), "address");
            o.addProperty("customeraddr", addr.isEmpty() ? Records.text(Records.field(r, "vaddress")) : addr);
            o.addProperty("customerindustry", Records.text(Records.field(r, "pk_industrygrade_name")));
            o.addProperty("customertype", Records.text(Records.field(r, "pk_custtype")));
            o.addProperty("lastvisitdate", Records.text(Records.field(r, "tlast_visit_time")));
            rows.add(o);
        }
        return Records.wrap("customerlist", Records.wrap("customer", rows));
    }

    /** submitNewScheduleData {clientid, funinfo, customerid, date}: a temporary visit of the caller's on that day. */
    JsonElement submitNewSchedule(Store.Call c) throws Store.Failure {
        JsonObject cust = records.record(c.param("customerid"), Records.kind("1"));
        String date = c.param("date");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Store.Failure("请选择拜访日期");
        String org = Records.org(c);
        for (JsonObject r : dayVisits(org, date, List.of(c.user.usrid))) {
            if (Records.str(cust, "id").equals(Records.pk(Records.field(r, "pk_account_vname")))) {
                throw new Store.Failure("该客户当天已有拜访安排");
            }
        }
        JsonObject r = new JsonObject();
        String id = records.newId("10");
        r.addProperty("type", "10");
        r.addProperty("id", id);
        r.addProperty("orgid", org);
        r.addProperty("owner", c.user.usrid);
        r.addProperty("ts", Records.now());
        JsonObject f = new JsonObject();
        f.addProperty("vname", "临时拜访：" + Records.displayName(cust));
        f.add("pk_account_vname", Records.ref(Records.str(cust, "id"), Records.displayName(cust)));
        f.add("visitstatus", Records.ref("1", "未拜访"));
        f.addProperty("visitdate", date);
        f.addProperty("istemp", "Y");
        r.add("fields", f);
        records.records.put(id, r);
        Records.log(r, c, "submitNewScheduleData", c.param("clientid"));
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("date", date);
        return Records.wrap("schedule", out);
    }

    /** getDetail {id, type, funinfo}: a visit laid out by the seed's Visit template, with its sign-in. */
    JsonElement detail(Store.Call c) throws Store.Failure {
        JsonObject r = records.record(c.param("id"), Records.kind("10"));
        JsonObject tpl = Records.obj(Records.obj(records.seed, "templates"), "Visit").deepCopy();
        JsonObject shown = r.deepCopy();
        JsonObject sign = Records.obj(Records.fields(r), "signin");
        if (sign.size() > 0) {
            JsonArray items = new JsonArray();
            items.add(item("signtime", "签到时间"));
            items.add(item("signaddress", "签到地点"));
            JsonObject group = new JsonObject();
            group.addProperty("name", "签到");
            group.add("items", items);
            Records.arr(tpl, "groups").add(group);
            Records.setField(shown, "signtime", new JsonPrimitive(Records.str(sign, "signtime")));
            Records.setField(shown, "signaddress", new JsonPrimitive(Records.str(sign, "address")));
        }
        Records.arr(Records.arr(tpl, "groups").get(0).getAsJsonObject(), "items").add(item("visitdate", "拜访日期"));
        Records.setField(shown, "visitdate", new JsonPrimitive(visitDate(r)));
        return Records.wrap("objectdetail", records.showForm(shown, tpl, Integer.MAX_VALUE));
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static String date(Store.Call c) throws Store.Failure {
        String date = c.param("date");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Store.Failure("日期格式不正确: " + date);
        return date;
    }

    private List<JsonObject> dayVisits(String org, String date, List<String> owners) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : records.ofType("10")) {
            if (org.equals(Records.str(r, "orgid")) && owners.contains(Records.str(r, "owner"))
                    && date.equals(visitDate(r))) {
                list.add(r);
            }
        }
        return list;
    }

    private static JsonObject counts(int total, int done) {
        JsonObject o = new JsonObject();
        o.addProperty("totalnum", String.valueOf(total));
        o.addProperty("donenum", String.valueOf(done));
        o.addProperty("undonenum", String.valueOf(total - done));
        return o;
    }

    /**
     * A visit as a row of the visit lists: customer, state, work items (seed "visitworkitems"), position, and
     * the schedule's actions the caller may take (编辑 and 删除 on the caller's own visits not yet visited).
     */
    private JsonObject row(JsonObject r, String caller) {
        JsonObject f = Records.fields(r);
        String custId = Records.pk(f.get("pk_account_vname"));
        JsonObject cust = records.records.get(custId);
        boolean signed = Records.obj(f, "signin").size() > 0;
        boolean visited = "2".equals(Records.pk(f.get("visitstatus")));
        JsonObject row = new JsonObject();
        row.addProperty("eventid", Records.str(r, "id"));
        row.addProperty("customerid", custId);
        row.addProperty("customername", Records.text(f.get("pk_account_vname")));
        row.addProperty("lastvisittime", cust == null ? "" : Records.text(Records.field(cust, "tlast_visit_time")));
        row.addProperty("visittype", "1");
        row.addProperty("eventstatus", visited ? "2" : signed ? "1" : "0");
        row.addProperty("businessstate", Records.text(f.get("visitstatus")));
        row.addProperty("eventsrctype", "Y".equals(Records.text(f.get("istemp"))) ? "temp" : "plan");
        row.addProperty("tel", cust == null ? "" : Records.text(Records.field(cust, "vmain_tell")));
        JsonArray items = new JsonArray();
        int done = 0;
        for (JsonElement e : Records.arr(records.seed, "visitworkitems")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            String type = Records.str(w, "itemtype");
            boolean isDone = "Signin".equals(type) ? signed : "VisitAction".equals(type) && visited;
            if (isDone) done++;
            w.addProperty("itemcode", type);
            w.addProperty("status", isDone ? "1" : "0");
            items.add(w);
        }
        row.add("workitem", items);
        JsonObject gps = new JsonObject();
        JsonObject sign = Records.obj(f, "signin");
        String address = Records.str(sign, "address");
        if (address.isEmpty()) address = Records.str(Records.obj(Records.obj(records.seed, "customerlocations"), custId), "address");
        gps.addProperty("address", address);
        gps.addProperty("jlongitude", Records.str(sign, "jlongitude"));
        gps.addProperty("wlatitude", Records.str(sign, "wlatitude"));
        JsonArray gpsinfo = new JsonArray();
        gpsinfo.add(gps);
        row.add("gpsinfo", gpsinfo);
        JsonArray params = new JsonArray();
        params.add(Records.param("level", cust == null ? "" : Records.text(Records.field(cust, "vlevel"))));
        params.add(Records.param("status", cust == null ? "" : Records.text(Records.field(cust, "misoffical"))));
        params.add(Records.param("processflag", done + "/" + items.size()));
        params.add(Records.param("istemp", "Y".equals(Records.text(f.get("istemp"))) ? "Y" : "N"));
        params.add(Records.param("ishotspanco",
                cust != null && "1".equals(Records.pk(Records.field(cust, "pk_custtype"))) ? "Y" : "N"));
        params.add(Records.param("ispopsa", "Y".equals(Records.text(f.get("ispopsa"))) ? "Y" : "N"));
        row.add("paramitemlist", params);
        JsonArray actions = new JsonArray();
        if (caller.equals(Records.str(r, "owner")) && !visited) {
            actions.add(action("edit", "编辑"));
            actions.add(action("delete", "删除"));
        }
        row.add("scheactionlist", actions);
        return row;
    }

    private String personName(String id) {
        for (JsonElement e : Records.arr(records.seed, "people")) {
            if (id.equals(Records.str(e.getAsJsonObject(), "id"))) return Records.str(e.getAsJsonObject(), "name");
        }
        return id;
    }

    private static JsonObject action(String type, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("name", name);
        return o;
    }

    private static JsonObject item(String key, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("name", name);
        o.addProperty("type", "text");
        return o;
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
