// Part of the stand-in for the real CRM server, which can't be had here: what the tabs of the customer
// detail list — the customer's action records, its related records grouped by type, its sales orders
// and its assist orders — computed from the records that point at the customer.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubs.server.Records.arr;
import static stubs.server.Records.field;
import static stubs.server.Records.fields;
import static stubs.server.Records.obj;
import static stubs.server.Records.pk;
import static stubs.server.Records.str;
import static stubs.server.Records.text;
import static stubs.server.Records.wrap;

final class CustomerTabs {

    private final Records records;

    CustomerTabs(Records records) {
        this.records = records;
    }

    /** getCustomerActionRecordList {id, startline, count, funinfo}: the customer's actions, latest first. */
    JsonElement actionRecords(Store.Call c) throws Store.Failure {
        List<JsonObject> hits = pointingAt(customer(c), "5");
        hits.sort(Comparator.comparing((JsonObject r) -> text(field(r, "dstartdate"))).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject r : Records.page(hits, c)) {
            String type = text(field(r, "pk_biz_type_vname"));
            rows.add(row(r, item("starttime", text(field(r, "dstartdate"))),
                    item("pk_biz_type_vname", type.isEmpty() ? Records.displayName(r) : type),
                    item("owner_user_name", text(field(r, "owner_user_name"))),
                    item("visitsummarizes", text(field(r, "vnote"))),
                    item("location", text(field(r, "location")))));
        }
        return list(rows);
    }

    /**
     * getCustomerRelatedGroups {id, funinfo}: the customer's leads, opportunities, contacts, equipment,
     * competitors and receivables, each a list of rows; and the customer's allowed actions.
     */
    JsonElement relatedGroups(Store.Call c) throws Store.Failure {
        JsonObject cu = customer(c);
        JsonObject groups = new JsonObject();
        JsonArray leads = new JsonArray();
        for (JsonObject r : pointingAt(cu, "2")) {
            leads.add(row(r, item("vname", Records.displayName(r)), item("vcompany", text(field(r, "vcompany"))),
                    item("vmobile", text(field(r, "vmobile"))), item("owner_user_name", text(field(r, "owner_user_name")))));
        }
        groups.add("Lead", wrapRows(leads));
        JsonArray bos = new JsonArray();
        for (JsonObject r : pointingAt(cu, "4")) {
            JsonObject row = row(r, item("nprobability", text(field(r, "nprobability"))),
                    item("vname", Records.displayName(r)), item("owner_user_name", text(field(r, "owner_user_name"))),
                    item("pk_stage_name", text(field(r, "pk_stage_name"))), item("estimatedtime", text(field(r, "estimatedtime"))));
            row.add("configureitem", records.listRow(r, Records.kind("4")).get("configureitem"));
            bos.add(row);
        }
        groups.add("BNSOportunity", wrapRows(bos));
        JsonArray contacts = new JsonArray();
        for (JsonObject r : pointingAt(cu, "3")) {
            JsonObject row = row(r, item("vname", Records.displayName(r)), item("vposition", text(field(r, "vposition"))),
                    item("vmobile", text(field(r, "vmobile"))), item("vemail", text(field(r, "vemail"))));
            JsonArray configure = new JsonArray();
            JsonObject main = new JsonObject();
            main.addProperty("configurename", "mismaincontact");
            main.addProperty("configurevalue", "Y".equals(pk(field(r, "mismaincontact"))) ? "Y" : "N");
            configure.add(main);
            row.add("configureitem", configure);
            contacts.add(row);
        }
        groups.add("Contact", wrapRows(contacts));
        JsonArray equipment = new JsonArray();
        for (JsonObject r : pointingAt(cu, "CustomerEquipment")) {
            equipment.add(row(r, item("vname", Records.displayName(r)), item("devicetype_refname", text(field(r, "devicetype_refname"))),
                    item("vserialno", text(field(r, "vserialno"))), item("dbuydate", text(field(r, "dbuydate"))),
                    item("nperiod", text(field(r, "nperiod")))));
        }
        groups.add("CustomerEquipment", wrapRows(equipment));
        JsonArray competitors = new JsonArray();
        for (JsonObject r : pointingAt(cu, "CompeteOrder")) {
            competitors.add(row(r, item("competitor_name", Records.displayName(r)), item("vnote", text(field(r, "vnote")))));
        }
        groups.add("CompeteOrder", wrapRows(competitors));
        JsonArray receivables = new JsonArray();
        for (JsonObject r : pointingAt(cu, "8")) {
            receivables.add(row(r, item("vbillcode", Records.displayName(r)), item("nmoney", text(field(r, "nmoney"))),
                    item("dbilldate", text(field(r, "dbilldate"))), item("vstate", text(field(r, "vstate")))));
        }
        groups.add("Receivables", wrapRows(receivables));
        JsonArray actions = new JsonArray();
        for (JsonElement a : arr(obj(records.seed, "objectactions"), "Customer")) actions.add(str(a.getAsJsonObject(), "type"));
        groups.add("actiondesclist", actions);
        return wrap("relatedgroups", groups);
    }

    /** getCustomerSalesOrderList {id, startline, count, funinfo}: the customer's sales orders, latest first. */
    JsonElement salesOrders(Store.Call c) throws Store.Failure {
        String id = str(customer(c), "id");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : records.ofType("SalesOrder")) if (id.equals(pk(field(r, "customer")))) hits.add(r);
        hits.sort(Comparator.comparing((JsonObject r) -> text(field(r, "dbilldate"))).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject r : Records.page(hits, c)) {
            rows.add(row(r, item("vbillcode", text(field(r, "vbillcode"))), item("ordertype", text(field(r, "ordertype"))),
                    item("dbilldate", text(field(r, "dbilldate"))), item("ntotalmny", text(field(r, "ntotalmny")))));
        }
        return list(rows);
    }

    /** getCustomerAssistOrderList {id, startline, count, funinfo}: the customer's assist orders, latest first. */
    JsonElement assistOrders(Store.Call c) throws Store.Failure {
        List<JsonObject> hits = pointingAt(customer(c), "9");
        hits.sort(Comparator.comparing((JsonObject r) -> text(field(r, "dvisitdate"))).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject r : Records.page(hits, c)) {
            String who = text(field(r, "cooperateuser"));
            rows.add(row(r, item("visitdate", text(field(r, "dvisitdate"))),
                    item("cooperateuserName", who.isEmpty() ? text(field(r, "pk_dept_name")) : who),
                    item("owner_user_name", text(field(r, "owner_user_name"))),
                    item("cooperatereason", text(field(r, "cooperatereason")))));
        }
        return list(rows);
    }

    private JsonObject customer(Store.Call c) throws Store.Failure {
        return records.record(c.param("id"), Records.kind("1"));
    }

    /** The records of the type kept under the customer (mainid) or naming it in a refer field, in store order. */
    private List<JsonObject> pointingAt(JsonObject cu, String type) {
        String id = str(cu, "id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : records.ofType(type)) {
            boolean points = id.equals(str(o, "mainid"));
            for (Map.Entry<String, JsonElement> f : fields(o).entrySet()) {
                if (f.getValue().isJsonObject() && id.equals(pk(f.getValue()))) points = true;
            }
            if (points) list.add(o);
        }
        return list;
    }

    private static JsonObject item(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("name", key);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject row(JsonObject r, JsonObject... items) {
        JsonObject row = new JsonObject();
        row.addProperty("id", str(r, "id"));
        row.addProperty("name", Records.displayName(r));
        JsonArray list = new JsonArray();
        for (JsonObject i : items) list.add(i);
        row.add("item", list);
        row.add("configureitem", new JsonArray());
        return row;
    }

    private static JsonObject wrapRows(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.add("nomajorobject", rows);
        return o;
    }

    private static JsonObject list(JsonArray rows) {
        return wrap("nomajorlist", wrapRows(rows));
    }
}
