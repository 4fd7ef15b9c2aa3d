// Part of the stand-in for the real CRM server, which can't be had here: the available-quantity
// inquiry over the seed's materials and their stock.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stubs.server.Records.arr;
import static stubs.server.Records.page;
import static stubs.server.Records.str;
import static stubs.server.Records.wrap;

final class Inventory {

    /** The material fields a condition is looked for in. */
    private static final String[] SEARCHED = {"code", "name", "spec"};

    private final JsonObject seed;

    Inventory(Records records) {
        this.seed = records.seed;
    }

    /** getInvConditionDesc {orgid}: what the search box may hold. */
    JsonElement conditionDesc(Store.Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("conditiondesc", "物料编码/名称/规格");
        return o;
    }

    /**
     * getInvList {orgid, condition, startline, count}: one page of the materials whose code, name or
     * spec holds the condition, each {id, code, name, spec, unit, num (the stock)}.
     */
    JsonElement invList(Store.Call c) {
        String condition = c.param("condition").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : arr(seed, "materials")) {
            JsonObject m = e.getAsJsonObject();
            boolean hit = condition.isEmpty();
            for (String key : SEARCHED) hit |= str(m, key).toLowerCase(Locale.ROOT).contains(condition);
            if (hit) hits.add(m);
        }
        JsonArray items = new JsonArray();
        for (JsonObject m : page(hits, c)) {
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "code", "name", "spec", "unit"}) item.addProperty(key, str(m, key));
            item.addProperty("num", str(m, "stock"));
            items.add(item);
        }
        JsonObject list = new JsonObject();
        list.add("invitem", items);
        return wrap("invlist", list);
    }
}
