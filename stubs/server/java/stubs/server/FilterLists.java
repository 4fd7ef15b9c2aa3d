// Part of the stand-in for the real CRM server, which can't be had here: the early-warning lists a push opens
// (MajorObjectFilterListActivity): overdue opportunities, lost customers and the customers' base amounts, and the
// base-amount save.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubs.server.Records.arr;
import static stubs.server.Records.field;
import static stubs.server.Records.num;
import static stubs.server.Records.page;
import static stubs.server.Records.param;
import static stubs.server.Records.paramItems;
import static stubs.server.Records.pk;
import static stubs.server.Records.str;
import static stubs.server.Records.text;
import static stubs.server.Records.wrap;

final class FilterLists {

    private final Records records;

    FilterLists(Records records) {
        this.records = records;
    }

    /**
     * getObjectFilterList {funinfo, paramitemlist (the push's, with "type"), startline, count}: for type
     * BNSOportunity the user's opportunities in progress whose estimated date has passed, each item [rate,
     * name, estimatedtime, stage, money]; for BaseAmount the user's customers that have a base amount (seed "baseamounts"), each
     * item [rate (sales over the base amount, %), customername, sales, baseamount], amounts in 万元; for
     * Customer the customers that the lost-customer warnings the user received in the org name, as the
     * message centre lists a warning's customers.
     */
    JsonElement list(Store.Call c) throws Store.Failure {
        String type = "";
        for (String[] p : paramItems(c.paramValue("paramitemlist"))) if ("type".equals(p[0])) type = p[1];
        String org = Records.org(c);
        List<JsonObject> rows = new ArrayList<>();
        if ("BNSOportunity".equals(type)) {
            for (JsonObject r : records.ofType("4")) {
                if (!mine(r, org, c) || !"进行中".equals(text(field(r, "vstate")))) continue;
                String date = text(field(r, "estimatedtime"));
                if (date.isEmpty() || date.compareTo(Records.today()) >= 0) continue;
                rows.add(row(r, item("rate", "赢单率", text(field(r, "nprobability"))),
                        item("name", "商机名称", text(field(r, "vname"))),
                        item("estimatedtime", "预计完成", date),
                        item("stage", "阶段", text(field(r, "pk_stage_name"))),
                        item("money", "预计金额", text(field(r, "nmoney")))));
            }
        } else if ("BaseAmount".equals(type)) {
            for (JsonObject r : records.ofType("1")) {
                String base = str(Records.obj(records.seed, "baseamounts"), str(r, "id"));
                if (!mine(r, org, c) || base.isEmpty()) continue;
                BigDecimal sales = BigDecimal.ZERO;
                for (JsonObject o : records.ofType("SalesOrder")) {
                    if (str(r, "id").equals(pk(field(o, "customer")))) {
                        sales = sales.add(BigDecimal.valueOf(num(text(field(o, "ntotalmny")))));
                    }
                }
                sales = sales.divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP);
                BigDecimal b = new BigDecimal(base);
                String rate = b.signum() == 0 ? "0" : sales.subtract(b).multiply(BigDecimal.valueOf(100))
                        .divide(b, 1, RoundingMode.HALF_UP).toPlainString();
                rows.add(row(r, item("rate", "增长率", rate),
                        item("customername", "客户", text(field(r, "vname"))),
                        item("sales", "销售额(万元)", sales.toPlainString()),
                        item("baseamount", "业务量额度(万元)", base)));
            }
        } else if ("Customer".equals(type)) {
            Set<String> named = new LinkedHashSet<>();
            for (JsonElement e : arr(records.seed, "messages")) {
                JsonObject m = e.getAsJsonObject();
                if (!"LSKHYJ".equals(Messages.group(m, c.user.usrid)) || !org.equals(str(m, "orgid"))) continue;
                for (JsonElement id : arr(m, "customers")) named.add(id.getAsString());
            }
            for (String id : named) {
                JsonObject r = records.records.get(id);
                if (r != null) rows.add(Messages.churnRow(r));
            }
        } else {
            throw new Store.Failure("不支持的预警类型: " + type);
        }
        JsonArray list = new JsonArray();
        for (JsonObject r : page(rows, c)) list.add(r);
        JsonObject majorlist = new JsonObject();
        majorlist.add("majorobject", list);
        JsonArray params = new JsonArray();
        params.add(param("totalnum", String.valueOf(rows.size())));
        majorlist.add("paramitem", params);
        return wrap("majorlist", majorlist);
    }

    /**
     * saveBaseAmount {orgid, baseamountlist [{id, baseamount}]}: each customer's new base amount, at most 4
     * integer and 2 decimal digits (".50" too, as the client writes 0.5); nothing is saved when one is refused.
     */
    JsonElement save(Store.Call c) throws Store.Failure {
        List<JsonObject> customers = new ArrayList<>();
        List<String> amounts = new ArrayList<>();
        JsonElement v = c.paramValue("baseamountlist");
        JsonArray list = v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            JsonObject r = records.record(str(o, "id"), Records.kind("1"));
            String amount = str(o, "baseamount").trim();
            if (!amount.matches("\\d{1,4}(\\.\\d{1,2})?|\\d{0,4}\\.\\d{1,2}")) {
                throw new Store.Failure("业务量额度格式不正确: " + text(field(r, "vname")));
            }
            customers.add(r);
            amounts.add(new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        if (!records.seed.has("baseamounts")) records.seed.add("baseamounts", new JsonObject());
        JsonObject baseAmounts = records.seed.getAsJsonObject("baseamounts");
        for (int i = 0; i < customers.size(); i++) {
            baseAmounts.addProperty(str(customers.get(i), "id"), amounts.get(i));
            Records.log(customers.get(i), c, "saveBaseAmount", amounts.get(i));
        }
        return new JsonObject();
    }

    private static boolean mine(JsonObject r, String org, Store.Call c) {
        return org.equals(str(r, "orgid")) && c.user.usrid.equals(str(r, "owner"));
    }

    private static JsonObject row(JsonObject r, JsonObject... items) {
        JsonObject row = new JsonObject();
        row.addProperty("id", str(r, "id"));
        row.addProperty("name", text(field(r, "vname")));
        JsonArray a = new JsonArray();
        for (JsonObject i : items) a.add(i);
        row.add("item", a);
        return row;
    }

    private static JsonObject item(String key, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }
}
