// Stand-in server part: visit schedules (records of type "10", as the visits are) — the schedule form
// (its template VisitSchedule, details, saves, deletes), the schedule edit of a visit task, a customer's
// location status and the assist orders' business types.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static stubs.server.Records.arr;
import static stubs.server.Records.field;
import static stubs.server.Records.str;
import static stubs.server.Records.text;
import static stubs.server.Records.wrap;

final class Schedules {

    /** The seed template the schedule forms show. */
    static final String TEMPLATE = "VisitSchedule";

    private final Records records;
    private final Forms forms;

    Schedules(Records records, Forms forms) {
        this.records = records;
        this.forms = forms;
    }

    /** A schedule: a visit record (type "10"), or a flag-1 failure. */
    private JsonObject schedule(String id) throws Store.Failure {
        return records.record(id, Records.kind("10"));
    }

    /**
     * The schedule form with the record's values (or the defaults for no id), with the template's
     * parameters (isCheckCustomerInfo).
     */
    private JsonElement form(JsonObject record, Store.Call c) throws Store.Failure {
        JsonObject tpl = forms.template(TEMPLATE);
        JsonObject t = forms.templateVO(TEMPLATE, tpl, record, c);
        t.add("paramitemlist", arr(tpl, "paramitemlist").deepCopy());
        return wrap("template", t);
    }

    /** getPOPSAScheduleDetail {id, funinfo}: the schedule form of the schedule id, or a new one for no id. */
    JsonElement detail(Store.Call c) throws Store.Failure {
        String id = c.param("id");
        return form(id.isEmpty() ? null : schedule(id), c);
    }

    /** getCMVScheduleInitData {id, objecttype, funinfo}: the schedule id in the schedule form, to edit. */
    JsonElement editInit(Store.Call c) throws Store.Failure {
        return form(schedule(c.param("id")), c);
    }

    /**
     * submitPOPSAScheduleData {id, mainid, submittype, savedata, funinfo}: a new POPSA schedule (ispopsa Y, not
     * yet visited) or an update of one, through the form save (required fields checked); answers its id.
     */
    JsonElement save(Store.Call c) throws Store.Failure {
        String id = c.param("id");
        if (id.isEmpty() && "2".equals(c.param("submittype"))) id = c.param("mainid");
        JsonObject created = null;
        if (id.isEmpty()) {
            created = new JsonObject();
            id = records.newId("10");
            created.addProperty("type", "10");
            created.addProperty("id", id);
            created.addProperty("orgid", Records.org(c));
            created.addProperty("owner", c.user.usrid);
            created.addProperty("ts", Records.now());
            Records.setField(created, "visitstatus", Records.ref("1", "未拜访"));
            Records.setField(created, "ispopsa", new JsonPrimitive("Y"));
            records.records.put(id, created);
        } else {
            schedule(id);
        }
        c.params.put("id", new JsonPrimitive(id));
        c.params.put("objecttype", new JsonPrimitive(TEMPLATE));
        try {
            return forms.save(c, TEMPLATE);
        } catch (Store.Failure f) {
            if (created != null) records.records.remove(id);
            throw f;
        }
    }

    /** submitEditScheduleData {id, clientid, savedata, gpslocation, funinfo}: saves the edited schedule id. */
    JsonElement editSave(Store.Call c) throws Store.Failure {
        schedule(c.param("id"));
        c.params.put("objecttype", new JsonPrimitive(TEMPLATE));
        return forms.save(c, TEMPLATE);
    }

    /**
     * submitScheduleAction {id, actiontype|type: delete when missing}: deletes a schedule not yet visited
     * (a visited one keeps its record).
     */
    JsonElement action(Store.Call c) throws Store.Failure {
        JsonObject r = schedule(c.param("id"));
        String type = c.param("actiontype").isEmpty() ? c.param("type") : c.param("actiontype");
        if (!type.isEmpty() && !"delete".equals(type) && !"del".equals(type)) {
            throw new Store.Failure("不支持的操作: " + type);
        }
        if ("2".equals(Records.pk(field(r, "visitstatus")))) throw new Store.Failure("已拜访的日程不能删除");
        records.records.remove(str(r, "id"));
        return wrap("objectdetail", new JsonPrimitive(str(r, "id")));
    }

    /**
     * getPOPSACustomerRelateInfoStatus {id, funinfo}: whether the customer id has the address a visit
     * needs, as "location" {infodescribe}.
     */
    JsonElement customerStatus(Store.Call c) throws Store.Failure {
        JsonObject customer = records.record(c.param("id"), Records.kind("1"));
        String address = text(field(customer, "vaddress"));
        JsonObject location = new JsonObject();
        location.addProperty("infodescribe", address.isEmpty()
                ? Records.displayName(customer) + "尚无地址信息，请拜访时补充"
                : Records.displayName(customer) + "地址：" + address);
        return wrap("location", location);
    }

    /** getPOPSASubBnsType {orgid, funcode, bnstype, winid, objecttype}: the object's business types. */
    JsonElement subBnsTypes(Store.Call c) {
        return records.subBnsTypes(c);
    }
}
