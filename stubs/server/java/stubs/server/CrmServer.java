// Stand-in for the real CRM server, which can't be had here: the HTTP part (pre-login and the
// JSON action servlet) and the dispatch of each action to a handler of Store, Records, Refers or Forms.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CrmServer {

    static final String PRELOGIN_PATH = "/servlet/wapreloginservlet";
    static final String ACTION_PATH = "/servlet/waservlet";

    /** What an action does; returns returnvalue[0] of the reply, or throws Store.Failure for flag 1. */
    interface Action {
        JsonElement run(Store.Call call) throws Store.Failure;
    }

    private static final class Entry {
        final boolean needsSession;
        final Action action;
        /** The handler's list is the reply's returnvalue itself (one map per entry), not its first entry. */
        boolean spread;

        Entry(boolean needsSession, Action action) {
            this.needsSession = needsSession;
            this.action = action;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store;
    private final Records records;
    private final Comments comments;
    private final Map<String, Entry> actions = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private CrmServer(Store store, int port) throws IOException {
        this.store = store;

        // "componentid/actiontype" -> handler. Add new actions here in the same style.
        open("WA00001/login", store::login);
        secured("WA00053/getYYCRMFunList", store::getFunList);
        secured("WA00053/getDefaultOrg", store::getDefaultOrg);
        secured("WA00053/getOrgList", store::getOrgList);
        secured("WA00053/modifyPwd", store::modifyPwd);
        secured("WA00049/getScore", store::getScore);

        // Records of every object type: schemes, lists, details, related lists, actions, deletes, states.
        records = new Records(store);
        for (String a : new String[] {"getQueryScheme", "getAssistOrderQueryScheme"}) {
            secured("WA00053/" + a, records::queryScheme);
        }
        for (Records.Kind k : Records.KINDS) {
            if (!k.list.isEmpty()) secured("WA00053/" + k.list, c -> records.list(c, k));
            if (!k.detail.isEmpty()) secured("WA00053/" + k.detail, c -> records.detail(c, k));
            if (!k.related.isEmpty()) secured("WA00053/" + k.related, c -> records.related(c, k));
        }
        secured("WA00053/getCustomerRelateObjectDetail", c -> records.detail(c, null));
        secured("WA00053/getBOActionList", c -> records.recordActions(c, Records.kind("4")));
        secured("WA00053/getSOActionList", c -> records.recordActions(c, Records.kind("7")));
        secured("WA00053/getReceiptActionList", c -> records.recordActions(c, Records.kind("8")));
        secured("WA00053/getObjectListActionList", records::listActions);
        secured("WA00053/getDuplicateCheckList", records::duplicateCheck);
        secured("WA00053/getCFAttachList", records::attachList);
        secured("WA00053/getSubBnsType", records::subBnsTypes);
        for (String a : new String[] {"delObject", "delCustomerObject", "delLeadObject", "delContactor", "delBOObject",
                "delActionObject", "delCFormObject", "delSeviceOrder"}) {
            secured("WA00053/" + a, records::delete);
        }
        secured("WA00053/submitReceiptAction", c -> records.orderAction(c, Records.kind("8")));
        secured("WA00053/submitAssistOrderAction", c -> records.orderAction(c, Records.kind("9")));
        secured("WA00053/submitBOAction", records::submitBOAction);
        secured("WA00053/doActive", records::doActive);
        secured("WA00053/modifyBOEstimatedCompletionTime", records::delay);
        secured("WA00053/getNextStageList", records::nextStages);
        secured("WA00053/getSuccessTypeList", c -> records.pickList(c, "successtypes", "successtypelist", "successtype", "name"));
        secured("WA00053/getDropReasonList", c -> records.pickList(c, "dropreasons", "dropreasonlist", "dropreason", "reasonname"));
        secured("WA00053/getDropObjectList", c -> records.pickList(c, "dropobjects", "dropobjectlist", "dropobject", "objectname"));

        // Pickers: refer archives, trees, addresses, users and people, the related chain, the registry.
        Refers refers = new Refers(records);
        secured("WA00053/getReferValues", refers::referValues);
        secured("WA00053/getInvCnt", refers::invCnt);
        secured("WA00053/getReferInventoryValues", c -> refers.inventory(c, "物料", "inventory"));
        secured("WA00053/getReferInventoryClassValues", c -> refers.inventory(c, "物料分类", "inventoryclass"));
        secured("WA00053/getParentTreeValues", refers::parentTree);
        secured("WA00053/getChildTreeValues", refers::childTree);
        secured("WA00053/getLowerLevelAddressReferTo", refers::lowerAddress);
        secured("WA00053/getActionUserList", refers::personList);
        secured("WA00053/getSearchCondition", refers::searchCondition);
        secured("WA00053/getUserList", refers::personList);
        secured("WA00053/getYYPersonList", refers::personList);
        secured("WA00053/getNewPersonnalList", refers::personnalList);
        secured("WA00053/getActionRelatedList", refers::actionRelated);
        secured("WA00053/getCustomerInfoByTYC", refers::customerInfoByTYC);
        secured("WA00053/getBasicInfoByTYC", refers::basicInfoByTYC);
        secured("WA00053/getTYCLikeInfo", refers::tycLikeInfo);
        secured("WA00053/confirmTYCInfo", refers::confirmTYCInfo);
        secured("WA00053/batchConfirmTYCInfo", refers::batchConfirmTYCInfo);

        // The available-quantity inquiry over the materials' stock.
        Inventory inventory = new Inventory(records);
        secured("WA00053/getInvConditionDesc", inventory::conditionDesc);
        secured("WA00053/getInvList", inventory::invList);

        // Sales orders and their types.
        Orders orders = new Orders(records);
        secured("WA00053/getOrderType", orders::orderTypes);
        secured("WA00053/getOrderQueryScheme", orders::queryScheme);
        secured("WA00053/getOrderList", orders::list);
        secured("WA00053/getOrderListActionList", orders::listActions);
        secured("WA00053/getOrderActionList", orders::orderActions);
        secured("WA00053/getOrderDetail", orders::detail);
        secured("WA00053/getOrderDetailDetail", orders::detailDetail);
        secured("WA00053/delOrder", orders::delete);

        // Customers: the basic-info screen's actions (delete, return to the pool, claim; approval as Records
        // does it) and making a potential customer official under a base customer type.
        Customers customers = new Customers(records);
        secured("WA00053/getObjectActionList", customers::actions);
        secured("WA00053/submitObjectAction", customers::submitObjectAction);
        secured("WA00053/getCustomerType", customers::customerTypes);
        secured("WA00053/changeCustomToOfficial", customers::changeToOfficial);

        // The customer detail's tabs, and the comments on a record.
        CustomerTabs tabs = new CustomerTabs(records);
        secured("WA00053/getCustomerActionRecordList", tabs::actionRecords);
        secured("WA00053/getCustomerRelatedGroups", tabs::relatedGroups);
        secured("WA00053/getCustomerSalesOrderList", tabs::salesOrders);
        secured("WA00053/getCustomerAssistOrderList", tabs::assistOrders);
        comments = new Comments(records);
        secured("WA00053/getCommentList", comments::list);
        secured("WA00053/saveComment", comments::save);
        secured("WA00053/delComment", comments::delete);

        // Template forms: templates, init data, saves, refer-related autofill, formulas.
        Forms forms = new Forms(records, refers);
        secured("WA00053/getTemplate", forms::getTemplate);
        secured("WA00053/getAssistOrderTemplate", forms::getTemplate);
        for (Records.Kind k : Records.KINDS) {
            secured("WA00053/" + k.init, c -> forms.initData(c, k.name));
            secured("WA00053/" + k.save, c -> forms.save(c, k.name));
        }
        secured("WA00053/getCustomerRelateObjectInitData", c -> forms.initData(c, ""));
        secured("WA00053/saveCustomerRelatedData", c -> forms.save(c, ""));
        secured("WA00053/getWorkItemInitData", forms::workItemInit);
        secured("WA00053/saveWorkItemData", c -> forms.save(c, "WorkItem"));
        secured("WA00053/getBatchReferRelatedValues", forms::batchRelated);
        secured("WA00053/getMultiBatchReferRelatedValues", forms::multiBatchRelated);
        secured("WA00053/submitFomula", forms::submitFomula);

        // The new-order form: its init data, the save with the credit check, a customer's credit.
        OrderForms orderForms = new OrderForms(records, forms);
        secured("WA00053/getOrderInitData", orderForms::initData);
        secured("WA00053/saveOrderData", orderForms::save);
        secured("WA00053/getCreditSum", orderForms::creditSum);

        // The main board's home page (banners, grid badges, report forms) and the announcements.
        Home home = new Home(records, () -> "http://127.0.0.1:" + getPort());
        secured("WA00053/getBannerList", home::bannerList);
        secured("WA00053/getBadge", home::badge);
        secured("WA00053/getReportForms", home::reportForms);
        secured("WA00053/getAnnounceList", home::announceList);
        secured("WA00053/getAnnounceDetail", home::announceDetail);

        // Visit schedules (visit records, type "10"): the schedule form, a task's schedule edit, deletes,
        // a customer's location status, the assist orders' business types.
        Schedules schedules = new Schedules(records, forms);
        secured("WA00053/getPOPSAScheduleDetail", schedules::detail);
        secured("WA00053/submitPOPSAScheduleData", schedules::save);
        secured("WA00053/submitScheduleAction", schedules::action);
        secured("WA00053/getCMVScheduleInitData", schedules::editInit);
        secured("WA00053/submitEditScheduleData", schedules::editSave);
        secured("WA00053/getPOPSACustomerRelateInfoStatus", schedules::customerStatus);
        secured("WA00053/getPOPSASubBnsType", schedules::subBnsTypes);

        // The weekly work plans, per user and week.
        WorkPlans workPlans = new WorkPlans(records);
        secured("WA00053/getWorkPlansList", workPlans::list);
        secured("WA00053/submitWorkPlans", workPlans::submit);

        // Visits: the visit tab's own and subordinates' visits, sign-in details, the temporary visit, the detail.
        Visits visits = new Visits(records);
        secured("WA00053/getCustomerVisitList", visits::customerVisitList);
        secured("WA00053/getSubVisitList", visits::subVisitList);
        secured("WA00053/getScheduleDateList", c -> visits.scheduleDates(c, false));
        secured("WA00053/getSubScheduleDateList", c -> visits.scheduleDates(c, true));
        secured("WA00053/getVisitTaskCompleteRate", visits::completeRate);
        secured("WA00053/getVisitRankList", visits::rankList);
        secured("WA00053/getVisitorSignDetail", c -> visits.signDetail(c, true));
        secured("WA00053/getVistorSignOutDetail", c -> visits.signDetail(c, false));
        secured("WA00053/getReferCustomerList", visits::customerSearch);
        secured("WA00053/submitNewScheduleData", visits::submitNewSchedule);
        secured("WA00053/getDetail", visits::detail);

        // The message centre (WA00049): messages by group with their read state, a warning's lost customers.
        Messages messages = new Messages(records);
        secured("WA00049/getMessageList", messages::messageList);
        actions.get("WA00049/getMessageList").spread = true;
        secured("WA00049/getChurnCustList", messages::churnCustList);

        // The achievement tab's figures, and the early-warning lists a push opens.
        Achievements achievements = new Achievements(records);
        secured("WA00053/getAchievementType", achievements::types);
        secured("WA00053/getAchievement", achievements::achievement);
        FilterLists filterLists = new FilterLists(records);
        secured("WA00053/getObjectFilterList", filterLists::list);
        secured("WA00053/saveBaseAmount", filterLists::save);

        // The address book: a department's people, a person's details, finding a person by push.
        Contacts contacts = new Contacts(records);
        secured("WA00053/getDeptPsnList", contacts::deptPsnList);
        secured("WA00053/getPersonDetail", contacts::personDetail);
        secured("WA00053/searchPersonInPush", contacts::searchPersonInPush);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "crm-stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.createContext(Home.IMAGE_PATH, home::image);
        http.start();
    }

    /** An action that needs no session. */
    private void open(String key, Action action) {
        actions.put(key, new Entry(false, action));
    }

    /** An action that runs as the logged-in user (same-request login or a live top-level sessionid). */
    private void secured(String key, Action action) {
        actions.put(key, new Entry(true, action));
    }

    // ---- public API ---------------------------------------------------------------------------

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from -Dcrm.seed or stubs/server/seed.json. */
    public static CrmServer start(int port) {
        Path seed = Paths.get(System.getProperty("crm.seed", "stubs/server/seed.json"));
        try {
            return new CrmServer(Store.load(seed), port);
        } catch (IOException e) {
            throw new UncheckedIOException("CRM stub server: cannot start (seed " + seed.toAbsolutePath() + ")", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    /** The ids of the records of an object type ("1".."10", or a related object's name), in store order. */
    public List<String> recordIds(String type) {
        synchronized (store) {
            List<String> ids = new ArrayList<>();
            for (JsonObject r : records.ofType(type)) ids.add(Records.str(r, "id"));
            return ids;
        }
    }

    /** A record's field as shown (a refer's or enum's name), "" when unset, null when there is no such record. */
    public String recordField(String id, String key) {
        synchronized (store) {
            JsonObject r = records.records.get(id);
            return r == null ? null : Records.text(Records.field(r, key));
        }
    }

    /** Removes a record, as another user's delete would; false when there is no such record. */
    public boolean deleteRecord(String id) {
        synchronized (store) {
            return records.records.remove(id) != null;
        }
    }

    /** Adds a record of an object type ("1".."9") in the org, owned by the user id and named name; returns its id. */
    public String addRecord(String type, String orgid, String owner, String name) {
        synchronized (store) {
            JsonObject r = new JsonObject();
            String id = records.newId(type);
            r.addProperty("type", type);
            r.addProperty("id", id);
            r.addProperty("orgid", orgid);
            r.addProperty("owner", owner);
            r.addProperty("ts", Records.now());
            JsonObject fields = new JsonObject();
            fields.addProperty("vname", name);
            r.add("fields", fields);
            records.records.put(id, r);
            return id;
        }
    }

    /** Sets a record's plain field, as a change made elsewhere would. */
    public void setRecordField(String id, String key, String value) {
        synchronized (store) {
            Records.setField(records.records.get(id), key, new com.google.gson.JsonPrimitive(value));
        }
    }

    /** A field of each body line of a record (e.g. of a sales order's lines), as shown; empty when none. */
    public List<String> recordLines(String id, String key) {
        synchronized (store) {
            List<String> values = new ArrayList<>();
            JsonObject r = records.records.get(id);
            if (r != null && r.has("body")) {
                for (JsonElement line : r.getAsJsonArray("body")) values.add(Records.text(line.getAsJsonObject().get(key)));
            }
            return values;
        }
    }

    /** The comments on a record as "author: text", oldest first. */
    public List<String> comments(String recordId) {
        synchronized (store) {
            return comments.of(recordId);
        }
    }

    /** Ends every session, as the server does when sessions time out: later requests are refused. */
    public void endSessions() {
        synchronized (store) {
            store.endSessions();
        }
    }

    /** Removes a message of the message centre, as its withdrawal would; false when there is no such message. */
    public boolean deleteMessage(String id) {
        synchronized (store) {
            JsonArray messages = store.seed.has("messages") ? store.seed.getAsJsonArray("messages") : new JsonArray();
            for (int i = 0; i < messages.size(); i++) {
                if (id.equals(Records.str(messages.get(i).getAsJsonObject(), "id"))) {
                    messages.remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        CrmServer server = start(port);
        System.out.println("CRM stub server on http://127.0.0.1:" + server.getPort() + "/");
        // The HTTP dispatcher thread keeps the JVM running until it is killed.
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (!PRELOGIN_PATH.equals(path) && !ACTION_PATH.equals(path)) {
                sendText(ex, 404, "not found: " + path);
            } else if (!"POST".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "POST");
                sendText(ex, 405, "POST only");
            } else if (PRELOGIN_PATH.equals(path)) {
                for (Map.Entry<String, String> h : store.preloginHeaders().entrySet()) {
                    ex.getResponseHeaders().set(h.getKey(), h.getValue());
                }
                ex.sendResponseHeaders(200, -1);
            } else {
                List<Component> request;
                String sessionid;
                try {
                    JsonObject root = parseObject(new String(body, StandardCharsets.UTF_8));
                    sessionid = optString(root, "sessionid");
                    request = components(root);
                } catch (BadRequest e) {
                    sendText(ex, 400, "bad request: " + e.getMessage());
                    return;
                }
                byte[] reply = GSON.toJson(run(sessionid, request)).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
            }
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            sendText(ex, 500, "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    // ---- running a request ------------------------------------------------------------------

    private JsonObject run(String sessionid, List<Component> request) {
        JsonArray replyComponents = new JsonArray();
        synchronized (store) {
            Store.User user = store.sessionUser(sessionid);
            for (Component comp : request) {
                JsonArray replyActions = new JsonArray();
                for (ActionReq act : comp.actions) {
                    JsonElement rv = null;
                    String failure;
                    String confirm = null;
                    Entry entry = actions.get(comp.id + "/" + act.type);
                    if (entry == null) {
                        failure = "不支持的操作: " + act.type;
                    } else if (entry.needsSession && user == null) {
                        failure = "会话已失效，请重新登录";
                    } else {
                        Store.Call call = new Store.Call(user, act.params);
                        try {
                            rv = entry.action.run(call);
                            user = call.user;
                            failure = null;
                            confirm = call.confirm;
                        } catch (Store.Failure f) {
                            failure = f.desc;
                        }
                    }
                    replyActions.add(replyAction(act.type, failure, confirm, rv, entry != null && entry.spread));
                }
                JsonObject c = new JsonObject();
                c.addProperty("componentid", comp.id);
                c.add("actions", replyActions);
                replyComponents.add(c);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("components", replyComponents);
        return reply;
    }

    /** One reply action: flag 1 with the failure, else flag 2 with the confirm question, else flag 0. */
    private static JsonObject replyAction(String actiontype, String failure, String confirm, JsonElement rv,
            boolean spread) {
        JsonObject a = new JsonObject();
        a.addProperty("actiontype", actiontype);
        a.addProperty("flag", failure != null ? 1 : confirm != null ? 2 : 0);
        a.addProperty("desc", failure != null ? failure : confirm != null ? confirm : "");
        JsonArray responselist = new JsonArray();
        if (failure == null) {
            JsonArray returnvalue = new JsonArray();
            if (spread && rv != null && rv.isJsonArray()) {
                returnvalue = rv.getAsJsonArray();
            } else {
                returnvalue.add(rv);
            }
            JsonObject response = new JsonObject();
            response.add("returnvalue", returnvalue);
            responselist.add(response);
        }
        a.add("responselist", responselist);
        return a;
    }

    // ---- reading a request --------------------------------------------------------------------

    private static final class Component {
        final String id;
        final List<ActionReq> actions = new ArrayList<>();

        Component(String id) {
            this.id = id;
        }
    }

    private static final class ActionReq {
        final String type;
        final Map<String, JsonElement> params = new LinkedHashMap<>();

        ActionReq(String type) {
            this.type = type;
        }
    }

    private static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    /** Strict JSON (no lenient syntax, nothing after the value); the value must be an object. */
    private static JsonObject parseObject(String text) throws BadRequest {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(false);
            JsonElement e = GSON.getAdapter(JsonElement.class).read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) throw new BadRequest("trailing data after the JSON value");
            if (e == null || !e.isJsonObject()) throw new BadRequest("body is not a JSON object");
            return e.getAsJsonObject();
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new BadRequest("body is not valid JSON: " + e.getMessage());
        }
    }

    private static List<Component> components(JsonObject root) throws BadRequest {
        List<Component> list = new ArrayList<>();
        for (JsonObject c : objects(root, "components")) {
            Component comp = new Component(optString(c, "componentid"));
            for (JsonObject a : objects(c, "actions")) {
                ActionReq act = new ActionReq(optString(a, "actiontype"));
                for (JsonObject p : objects(a, "params")) {
                    String id = optString(p, "paramid");
                    if (!id.isEmpty()) act.params.put(id, p.get("paramvalue"));
                }
                comp.actions.add(act);
            }
            list.add(comp);
        }
        return list;
    }

    /** The objects of an optional array member. */
    private static List<JsonObject> objects(JsonObject o, String key) throws BadRequest {
        List<JsonObject> list = new ArrayList<>();
        JsonElement v = o.get(key);
        if (v == null || v.isJsonNull()) return list;
        if (!v.isJsonArray()) throw new BadRequest("\"" + key + "\" is not an array");
        for (JsonElement e : v.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new BadRequest("an element of \"" + key + "\" is not an object");
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** An optional string member: "" when missing or null. */
    private static String optString(JsonObject o, String key) throws BadRequest {
        JsonElement v = o.get(key);
        if (v == null || v.isJsonNull()) return "";
        if (!v.isJsonPrimitive()) throw new BadRequest("\"" + key + "\" is not a string");
        return v.getAsString();
    }
}
