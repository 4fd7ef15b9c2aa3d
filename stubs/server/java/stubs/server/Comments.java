// Part of the stand-in for the real CRM server, which can't be had here: the comments on a record (seeded
// from the seed's "comments"): listing them, writing one (a reply names the comment it answers) and
// deleting one's own.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.server.Records.arr;
import static stubs.server.Records.str;
import static stubs.server.Records.wrap;

final class Comments {

    /** The longest comment, in characters. */
    static final int MAX_LENGTH = 200;

    private final Records records;
    /** Every comment: {id, mainid (the record), owner (usrid), time, comment, score, replyid?, clientid?}. */
    private final List<JsonObject> comments = new ArrayList<>();
    private int serial;

    Comments(Records records) {
        this.records = records;
        for (JsonElement e : arr(records.seed, "comments")) comments.add(e.getAsJsonObject().deepCopy());
    }

    /** getCommentList {id, funinfo}: the record's comments, latest first; candel "1" on the caller's own. */
    JsonElement list(Store.Call c) throws Store.Failure {
        String id = str(records.record(c.param("id"), null), "id");
        JsonArray list = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject o = comments.get(i);
            if (!id.equals(str(o, "mainid"))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", str(o, "id"));
            row.addProperty("name", userName(str(o, "owner")));
            JsonObject answered = find(str(o, "replyid"));
            if (answered != null) row.addProperty("replyname", userName(str(answered, "owner")));
            row.addProperty("comment", str(o, "comment"));
            row.addProperty("time", str(o, "time"));
            row.addProperty("score", str(o, "score"));
            row.addProperty("candel", c.user.usrid.equals(str(o, "owner")) ? "1" : "0");
            list.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("comment", list);
        return wrap("commenlist", o);
    }

    /**
     * saveComment {clientid, id, commentid, comment, score, gpslocation, funinfo, paramitemlist}: a new
     * comment on the record, or a reply to commentid; text or a score of 1-5 is needed, text of at most
     * 200 characters. A clientid already saved by the caller saves nothing again.
     */
    JsonElement save(Store.Call c) throws Store.Failure {
        String id = str(records.record(c.param("id"), null), "id");
        String text = c.param("comment").trim();
        String score = c.param("score").trim();
        if (text.codePointCount(0, text.length()) > MAX_LENGTH) throw new Store.Failure("评论不能超过" + MAX_LENGTH + "字");
        if (!score.isEmpty() && !score.matches("[1-5]")) throw new Store.Failure("评分应为1到5星");
        if (text.isEmpty() && score.isEmpty()) throw new Store.Failure("请填写评论或评分");
        String replyid = c.param("commentid");
        if (!replyid.isEmpty()) {
            JsonObject answered = find(replyid);
            if (answered == null || !id.equals(str(answered, "mainid"))) throw new Store.Failure("回复的评论不存在或已被删除");
        }
        String clientid = c.param("clientid");
        for (JsonObject o : comments) {
            if (!clientid.isEmpty() && clientid.equals(str(o, "clientid")) && c.user.usrid.equals(str(o, "owner"))) {
                return wrap("commentid", o.get("id"));
            }
        }
        JsonObject o = new JsonObject();
        String cid;
        do {
            cid = "cmn" + (++serial);
        } while (find(cid) != null);
        o.addProperty("id", cid);
        o.addProperty("mainid", id);
        o.addProperty("owner", c.user.usrid);
        o.addProperty("time", Records.now().substring(0, 16));
        o.addProperty("comment", text);
        o.addProperty("score", score);
        if (!replyid.isEmpty()) o.addProperty("replyid", replyid);
        o.addProperty("clientid", clientid);
        comments.add(o);
        return wrap("commentid", o.get("id"));
    }

    /** delComment {clientid, id, gpslocation}: removes the caller's own comment. */
    JsonElement delete(Store.Call c) throws Store.Failure {
        JsonObject o = find(c.param("id"));
        if (o == null) throw new Store.Failure("评论不存在或已被删除");
        if (!c.user.usrid.equals(str(o, "owner"))) throw new Store.Failure("只能删除自己的评论");
        comments.remove(o);
        return wrap("commentid", o.get("id"));
    }

    /** The comments of a record as text (author: comment), oldest first; for tests. */
    List<String> of(String recordId) {
        List<String> list = new ArrayList<>();
        for (JsonObject o : comments) {
            if (recordId.equals(str(o, "mainid"))) list.add(userName(str(o, "owner")) + ": " + str(o, "comment"));
        }
        return list;
    }

    private JsonObject find(String id) {
        if (id.isEmpty()) return null;
        for (JsonObject o : comments) if (id.equals(str(o, "id"))) return o;
        return null;
    }

    private String userName(String usrid) {
        for (JsonElement e : arr(records.seed, "users")) {
            if (usrid.equals(str(e.getAsJsonObject(), "usrid"))) return str(e.getAsJsonObject(), "username");
        }
        return usrid;
    }
}
