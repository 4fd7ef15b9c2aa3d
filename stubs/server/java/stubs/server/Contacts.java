// Part of the stand-in for the real CRM server, which can't be had here: the address book's
// department people (the seed's people and its 部门 tree), a person's details, and the request that
// finds a person by push.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static stubs.server.Records.arr;
import static stubs.server.Records.find;
import static stubs.server.Records.firstObj;
import static stubs.server.Records.obj;
import static stubs.server.Records.str;
import static stubs.server.Records.wrap;

/**
 * The client's providers send these actions; the tree never names the detail and push ones, so
 * getPersonDetail and searchPersonInPush are the names the client's providers were given.
 */
final class Contacts {

    /** The record type a push request to find a person is kept as. */
    static final String SEARCH_TYPE = "PersonSearch";

    private final Records records;
    private final JsonObject seed;

    Contacts(Records records) {
        this.records = records;
        this.seed = records.seed;
    }

    /**
     * getDeptPsnList {deptid, funinfo}: the people of the department (the caller's own when deptid is
     * empty), in seed order, each {psnid, item: [name, department, phone]}.
     */
    JsonElement deptPsnList(Store.Call c) throws Store.Failure {
        String deptid = c.param("deptid");
        if (deptid.isEmpty()) {
            deptid = str(person(c.user.usrid), "dept");
            if (deptid.isEmpty()) throw new Store.Failure("当前用户不属于任何部门");
        }
        if (department(deptid) == null) throw new Store.Failure("部门不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(seed, "people")) {
            JsonObject p = e.getAsJsonObject();
            if (!deptid.equals(str(p, "dept"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("psnid", str(p, "id"));
            JsonArray items = new JsonArray();
            items.add(item("name", "姓名", str(p, "name")));
            items.add(item("deptname", "部门", deptName(p)));
            items.add(item("phone", "手机", str(p, "phone")));
            o.add("item", items);
            list.add(o);
        }
        return wrap("personlist", wrap("person", list));
    }

    /** getPersonDetail {psnid, funinfo}: {person: {psnid, item: [name, code, department, phone, email]}}. */
    JsonElement personDetail(Store.Call c) throws Store.Failure {
        JsonObject p = person(c.param("psnid"));
        if (p == null) throw new Store.Failure("人员不存在");
        JsonObject o = new JsonObject();
        o.addProperty("psnid", str(p, "id"));
        JsonArray items = new JsonArray();
        items.add(item("name", "姓名", str(p, "name")));
        items.add(item("code", "编码", str(p, "code")));
        items.add(item("deptname", "部门", deptName(p)));
        items.add(item("phone", "手机", str(p, "phone")));
        items.add(item("email", "邮箱", str(p, "email")));
        o.add("item", items);
        return wrap("person", o);
    }

    /**
     * searchPersonInPush {psnid, funinfo, gpslocation}: keeps a push request to the person, with the
     * caller's position, as a record of type PersonSearch {owner: caller, fields {psnid, jlongitude,
     * wlatitude}}; {desc} tells the caller it was sent.
     */
    JsonElement searchPersonInPush(Store.Call c) throws Store.Failure {
        JsonObject p = person(c.param("psnid"));
        if (p == null) throw new Store.Failure("人员不存在");
        JsonObject gps = firstObj(c.paramValue("gpslocation"));
        JsonObject r = new JsonObject();
        String id = records.newId(SEARCH_TYPE);
        r.addProperty("type", SEARCH_TYPE);
        r.addProperty("id", id);
        r.addProperty("orgid", Records.org(c));
        r.addProperty("owner", c.user.usrid);
        r.addProperty("ts", Records.now());
        JsonObject fields = new JsonObject();
        fields.addProperty("psnid", str(p, "id"));
        fields.addProperty("jlongitude", str(gps, "jlongitude"));
        fields.addProperty("wlatitude", str(gps, "wlatitude"));
        r.add("fields", fields);
        records.records.put(id, r);
        return wrap("desc", new JsonPrimitive("已向" + str(p, "name") + "发送定位请求"));
    }

    private JsonObject person(String id) {
        return id.isEmpty() ? null : find(arr(seed, "people"), id);
    }

    private JsonObject department(String id) {
        return find(arr(obj(seed, "trees"), "部门"), id);
    }

    private String deptName(JsonObject person) {
        return str(department(str(person, "dept")), "name");
    }

    private static JsonObject item(String key, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("itemkey", key);
        o.addProperty("itemname", name);
        o.addProperty("displayvalue", value);
        return o;
    }
}
