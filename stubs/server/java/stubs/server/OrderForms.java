// Part of the stand-in for the real CRM server, which can't be had here: the new-order form — the
// SalesOrder template's init data, the order save with its credit check, and a customer's credit.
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
import static stubs.server.Records.find;
import static stubs.server.Records.obj;
import static stubs.server.Records.pk;
import static stubs.server.Records.str;
import static stubs.server.Records.text;
import static stubs.server.Records.wrap;

final class OrderForms {

    static final String TYPE = "SalesOrder";

    private final Records records;
    private final Forms forms;

    OrderForms(Records records, Forms forms) {
        this.records = records;
        this.forms = forms;
    }

    /**
     * getOrderInitData {objecttype, funinfo, paramitemlist [{id, value}]}: the SalesOrder template with
     * the prerequisites filled in — the order type (ordertypeid) and, for an order made from an
     * opportunity (boid), the opportunity's customer; a copy (copyorderid) starts from that order's customer,
     * memo and lines.
     */
    JsonElement initData(Store.Call c) throws Store.Failure {
        Map<String, String> pre = new LinkedHashMap<>();
        for (String[] p : Records.paramItems(c.paramValue("paramitemlist"))) pre.put(p[0], p[1]);
        JsonObject values = new JsonObject();
        String type = pre.getOrDefault("ordertypeid", "");
        if (!type.isEmpty()) values.add("ordertype", orderType(type));
        String boid = pre.getOrDefault("boid", "");
        if (!boid.isEmpty()) {
            JsonObject bo = records.records.get(boid);
            if (bo == null || !"4".equals(str(bo, "type"))) throw new Store.Failure("商机不存在");
            JsonElement customer = field(bo, "pk_account_vname");
            if (customer != null) values.add("customer", customer.deepCopy());
        }
        JsonObject draft = new JsonObject();
        String copyId = pre.getOrDefault("copyorderid", "");
        if (!copyId.isEmpty()) {
            JsonObject source = records.records.get(copyId);
            if (source == null || !TYPE.equals(str(source, "type"))) throw new Store.Failure("订单不存在或已被删除");
            for (String key : new String[] {"customer", "vmemo"}) {
                JsonElement v = field(source, key);
                if (v != null) values.add(key, v.deepCopy());
            }
            if (source.has("body")) draft.add("body", source.get("body").deepCopy());
        }
        draft.addProperty("id", "");
        draft.add("fields", values);
        return wrap("template", forms.templateVO(TYPE, forms.template(TYPE), draft, c));
    }

    /**
     * saveOrderData {savedata, clientid, orgid, iscomfirm, gpslocation, orderid, workitemid, mainid, ordertype}:
     * checks the customer, the order type and the lines (material, quantity above 0), works out each line's
     * amount and the order total, and stores the order (a new one, or orderid). When the total exceeds what
     * is left of the customer's credit limit it stores nothing and asks (flag 2), unless iscomfirm says the
     * user already confirmed.
     */
    JsonElement save(Store.Call c) throws Store.Failure {
        Map<String, JsonElement> values = new LinkedHashMap<>();
        List<Map<String, JsonElement>> lines = new ArrayList<>();
        Forms.collect(c, values, lines);
        String orderid = c.param("orderid");
        JsonObject order = orderid.isEmpty() ? null : records.records.get(orderid);
        if (!orderid.isEmpty() && (order == null || !TYPE.equals(str(order, "type")))) throw new Store.Failure("订单不存在或已被删除");

        JsonElement cust = values.containsKey("customer") ? values.get("customer") : order == null ? null : field(order, "customer");
        String custId = pk(cust);
        if (custId.trim().isEmpty()) throw new Store.Failure("客户不能为空");
        JsonObject customer = records.records.get(custId);
        if (customer == null || !"1".equals(str(customer, "type"))) throw new Store.Failure("客户不存在");
        String typeId = c.param("ordertype");
        if (typeId.isEmpty()) typeId = pk(values.containsKey("ordertype") ? values.get("ordertype") : order == null ? null : field(order, "ordertype"));
        if (typeId.isEmpty()) throw new Store.Failure("订单类型不能为空");
        JsonObject ordertype = orderType(typeId);

        JsonArray body = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < lines.size(); i++) {
            Map<String, JsonElement> l = lines.get(i);
            JsonObject material = find(arr(records.seed, "materials"), pk(l.get("material")));
            if (material == null) throw new Store.Failure("第" + (i + 1) + "行物料不存在");
            BigDecimal num = number(text(l.get("nnum")));
            BigDecimal price = number(text(l.get("nprice")));
            if (num == null || num.signum() <= 0) throw new Store.Failure("第" + (i + 1) + "行数量须大于0");
            if (price == null || price.signum() < 0) throw new Store.Failure("第" + (i + 1) + "行单价不正确");
            BigDecimal mny = num.multiply(price);
            total = total.add(mny);
            JsonObject line = new JsonObject();
            line.add("material", Records.ref(str(material, "id"), str(material, "name")));
            line.addProperty("nnum", plain(num));
            line.addProperty("nprice", plain(price));
            line.addProperty("nmny", plain(mny));
            body.add(line);
        }
        if (body.size() == 0) {
            if (order == null) throw new Store.Failure("请至少添加一行物料");
            body = arr(order, "body").deepCopy();
            for (JsonElement l : body) {
                BigDecimal v = number(str(l.getAsJsonObject(), "nmny"));
                if (v != null) total = total.add(v);
            }
        }

        // The credit check: what the customer's other orders leave of the limit.
        BigDecimal limit = limit(custId);
        if (limit != null && !"Y".equalsIgnoreCase(c.param("iscomfirm")) && !"true".equalsIgnoreCase(c.param("iscomfirm"))) {
            BigDecimal remaining = limit.subtract(used(custId, orderid));
            if (total.compareTo(remaining) > 0) {
                c.confirm = "订单金额" + plain(total) + "超出客户可用信用额度" + plain(remaining) + "，是否继续保存？";
                return new JsonObject();
            }
        }

        if (order == null) {
            order = new JsonObject();
            orderid = records.newId(TYPE);
            order.addProperty("type", TYPE);
            order.addProperty("id", orderid);
            order.addProperty("orgid", Records.org(c));
            order.addProperty("owner", c.user.usrid);
            if (!c.param("mainid").isEmpty()) order.addProperty("mainid", c.param("mainid"));
            order.add("fields", new JsonObject());
            records.records.put(orderid, order);
        }
        String code = text(values.get("vbillcode")).trim();
        if (code.isEmpty()) code = text(field(order, "vbillcode"));
        if (code.isEmpty()) code = "SO" + Records.today().replace("-", "") + String.format("%03d", records.ofType(TYPE).size());
        String date = text(values.get("dbilldate")).trim();
        if (date.isEmpty()) date = text(field(order, "dbilldate"));
        Records.setField(order, "vbillcode", new JsonPrimitive(code));
        Records.setField(order, "customer", Records.ref(custId, text(field(customer, "vname"))));
        Records.setField(order, "ordertype", ordertype);
        Records.setField(order, "dbilldate", new JsonPrimitive(date.isEmpty() ? Records.today() : date));
        Records.setField(order, "ntotalmny", new JsonPrimitive(plain(total)));
        if (values.containsKey("vmemo")) Records.setField(order, "vmemo", new JsonPrimitive(text(values.get("vmemo"))));
        order.add("body", body);
        order.addProperty("ts", Records.now());

        JsonObject saved = new JsonObject();
        saved.addProperty("id", orderid);
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonElement> f : fields(order).entrySet()) {
            JsonObject it = new JsonObject();
            it.addProperty("key", f.getKey());
            it.addProperty("value", pk(f.getValue()));
            items.add(it);
        }
        saved.add("itemcollect", items);
        return wrap("saveformdata", saved);
    }

    /**
     * getCreditSum {orgid, customerid}: the customer's credit limit (seed "creditlimits"), what its sales
     * orders take and what is left; a customer without a limit has unlimited credit.
     */
    JsonElement creditSum(Store.Call c) throws Store.Failure {
        String custId = c.param("customerid");
        JsonObject customer = records.records.get(custId);
        if (customer == null || !"1".equals(str(customer, "type"))) throw new Store.Failure("客户不存在");
        BigDecimal limit = limit(custId);
        BigDecimal used = used(custId, "");
        JsonArray rows = new JsonArray();
        rows.add(row("信用额度", limit == null ? "不限" : plain(limit)));
        rows.add(row("已用额度", plain(used)));
        rows.add(row("可用余额", limit == null ? "不限" : plain(limit.subtract(used))));
        JsonObject sum = new JsonObject();
        sum.addProperty("customerid", custId);
        sum.add("creditsumitem", rows);
        return wrap("creditsum", sum);
    }

    private static JsonObject row(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    /** A seed order type as {pk, name}, or a failure. */
    private JsonObject orderType(String id) throws Store.Failure {
        JsonObject t = find(arr(records.seed, "ordertypes"), id);
        if (t == null) throw new Store.Failure("订单类型不存在");
        return Records.ref(id, str(t, "name"));
    }

    /** The customer's credit limit, or null when it has none. */
    private BigDecimal limit(String custId) {
        JsonObject limits = obj(records.seed, "creditlimits");
        return limits.has(custId) ? number(str(limits, custId)) : null;
    }

    /** The totals of the customer's sales orders but the one being saved. */
    private BigDecimal used(String custId, String exceptId) {
        BigDecimal used = BigDecimal.ZERO;
        for (JsonObject o : records.ofType(TYPE)) {
            if (custId.equals(pk(field(o, "customer"))) && !str(o, "id").equals(exceptId)) {
                BigDecimal v = number(text(field(o, "ntotalmny")));
                if (v != null) used = used.add(v);
            }
        }
        return used;
    }

    private static BigDecimal number(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static String plain(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }
}
