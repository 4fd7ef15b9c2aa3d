// Part of the stand-in for the real CRM server, which can't be had here: sales orders (records of type
// "SalesOrder") and their order types.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubs.server.Records.arr;
import static stubs.server.Records.str;
import static stubs.server.Records.wrap;

final class Orders {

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
}
