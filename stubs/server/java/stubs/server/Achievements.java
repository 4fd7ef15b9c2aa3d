// Part of the stand-in for the real CRM server, which can't be had here: the achievement tab's figures, computed
// from the user's sales orders and opportunities in the store, against the seed's "achievementtargets".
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

import static stubs.server.Records.field;
import static stubs.server.Records.num;
import static stubs.server.Records.obj;
import static stubs.server.Records.pk;
import static stubs.server.Records.str;
import static stubs.server.Records.text;
import static stubs.server.Records.wrap;

final class Achievements {

    private final Records records;

    Achievements(Records records) {
        this.records = records;
    }

    /** getAchievementType {orgid}: the kinds of achievement, each {id, name, value (how many records)}. */
    JsonElement types(Store.Call c) {
        JsonArray list = new JsonArray();
        list.add(item("order", "销售订单", String.valueOf(mine(c, "SalesOrder").size())));
        list.add(item("opportunity", "商机", String.valueOf(mine(c, "4").size())));
        JsonObject o = new JsonObject();
        o.add("achievement", list);
        return wrap("achievementtype", o);
    }

    /**
     * getAchievement {orgid, type}: the user's figures of one kind: {type (what data is), data (the amount),
     * overtime (Y when data is over the user's target of that kind), achievementitems [{id, name, value}]}.
     * order: the orders' total, with their count, customers and the largest order; opportunity: the amount
     * won, with the opportunities in progress, won and lost.
     */
    JsonElement achievement(Store.Call c) throws Store.Failure {
        String type = c.param("type");
        JsonArray items = new JsonArray();
        BigDecimal data = BigDecimal.ZERO;
        String label;
        if ("order".equals(type)) {
            label = "订单金额";
            Set<String> customers = new LinkedHashSet<>();
            BigDecimal max = BigDecimal.ZERO;
            List<JsonObject> orders = mine(c, "SalesOrder");
            for (JsonObject r : orders) {
                BigDecimal v = BigDecimal.valueOf(num(text(field(r, "ntotalmny"))));
                data = data.add(v);
                max = max.max(v);
                customers.add(pk(field(r, "customer")));
            }
            items.add(item("ordercount", "订单数", String.valueOf(orders.size())));
            items.add(item("customercount", "客户数", String.valueOf(customers.size())));
            items.add(item("maxorder", "最大订单", money(max)));
        } else if ("opportunity".equals(type)) {
            label = "赢单金额";
            int open = 0, won = 0, lost = 0;
            for (JsonObject r : mine(c, "4")) {
                String state = text(field(r, "vstate"));
                if ("成功关闭".equals(state)) {
                    won++;
                    data = data.add(BigDecimal.valueOf(num(text(field(r, "nmoney")))));
                } else if ("失败关闭".equals(state)) {
                    lost++;
                } else {
                    open++;
                }
            }
            items.add(item("open", "进行中", String.valueOf(open)));
            items.add(item("won", "成功关闭", String.valueOf(won)));
            items.add(item("lost", "失败关闭", String.valueOf(lost)));
        } else {
            throw new Store.Failure("不支持的业绩类型: " + type);
        }
        String target = str(obj(obj(records.seed, "achievementtargets"), c.user.usrid), type);
        JsonObject o = new JsonObject();
        o.addProperty("type", label);
        o.addProperty("data", money(data));
        o.addProperty("overtime", !target.isEmpty() && data.compareTo(new BigDecimal(target)) > 0 ? "Y" : "N");
        o.add("achievementitems", items);
        return wrap("totalachievements", o);
    }

    /** The user's records of a type in the call's org. */
    private List<JsonObject> mine(Store.Call c, String type) {
        String org = Records.org(c);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : records.ofType(type)) {
            if (org.equals(str(r, "orgid")) && c.user.usrid.equals(str(r, "owner"))) list.add(r);
        }
        return list;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject item(String id, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }
}
