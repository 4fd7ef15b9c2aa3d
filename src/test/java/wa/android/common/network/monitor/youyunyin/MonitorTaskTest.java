/*
 * Checks that the monitor task turns one handler message, which carries a map of request details,
 * into a single HTTP request whose body is a JSON array of records. A throwaway HTTP server on a
 * loopback port copies each request body into a queue. The test then waits for the task's handler
 * to exist, sends the map as the message object, and blocks until a body arrives so it can inspect
 * the fields. The server is stopped in finally, so a failed assertion does not leave the port
 * bound.
 */
package wa.android.common.network.monitor.youyunyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorTaskTest {

    @Test
    public void postsOneRecordToTheUrlInTheMessage() throws Exception {
        // Capacity one is enough because exactly one request is expected, and add would throw if a
        // second arrived before the first was taken.
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back later to build the url
        // entry.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/monitor", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                bodies.add(out.toString(StandardCharsets.UTF_8));
            }
            // The task gets a minimal JSON reply with a 200 status, so the exchange ends normally.
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            MonitorTask task = MonitorTask.getInstance(RuntimeEnvironment.getApplication());
            // The handler may still be null right after getInstance, so this polls up to 100 times
            // at 20 ms, about two seconds, before using it.
            for (int i = 0; i < 100 && task.mHandler == null; i++) {
                Thread.sleep(20);
            }
            Map<String, String> map = new HashMap<>();
            map.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/monitor");
            map.put("tid", "t1");
            map.put("cappid", "app1");
            map.put("srid", "s1");
            map.put("pt", "p1");
            map.put("deviceInfo", "{\"appid\":\"crm\",\"appversion\":\"6.3\",\"os\":\"android\",\"osversion\":\"15\"}");
            map.put("username", "张三");
            map.put("usercode", "zs");
            map.put("request", "{\"a\":1}");
            map.put("response", "{\"b\":2}");
            map.put("begin", "0");
            map.put("end", "1000");
            map.put("jlongitude", "116.3");
            map.put("wlatitude", "39.9");
            map.put("busiid", "b7");
            task.mHandler.sendMessage(Message.obtain(null, 0, map));

            // Waits up to twenty seconds for the body; a timeout leaves null, which fails the next
            // assertion with a readable message.
            String body = bodies.poll(20, TimeUnit.SECONDS);
            assertNotNull("nothing arrived", body);
            JSONArray records = new JSONArray(body);
            assertEquals(1, records.length());
            JSONObject record = records.getJSONObject(0);
            // Fields are renamed and regrouped on the way out: cappid appears as header appid, the
            // appid inside deviceInfo as the context appkey, and wlatitude as gps lat.
            assertEquals("app1", record.getJSONObject("header").getString("appid"));
            JSONObject content = record.getJSONArray("content").getJSONObject(0);
            assertEquals("张三", content.getJSONObject("context").getString("username"));
            assertEquals("crm", content.getJSONObject("context").getString("appkey"));
            // The response string is sent as nested JSON rather than as text, so its b field reads
            // back as the number 2.
            assertEquals(2, content.getJSONObject("business").getJSONObject("response").getInt("b"));
            assertEquals("39.9", content.getJSONObject("gps").getString("lat"));
            assertEquals("b7", content.getString("busiid"));
        } finally {
            server.stop(0);
        }
    }
}
