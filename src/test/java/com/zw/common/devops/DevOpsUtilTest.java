/*
 * Starts an in-process HTTP server that records each posted form's data field as JSON, points the
 * devops.* system properties at it, and builds a DevopsExample context to get its DevOpsUtil. Each
 * test then counts recorded posts by messageType and message. POSTED is static and shared by every
 * test, so each test uses its own message text to keep its counts apart.
 */
package com.zw.common.devops;

import static org.junit.Assert.assertEquals;

import cn.hutool.core.io.IoUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zw.common.devops.models.DevOpsAlarmInfo;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Runs DevopsExample against a recording monitor.
 */
public class DevOpsUtilTest {

    /**
     * The server's handler thread adds to this list while test threads read it, so it must be a
     * thread-safe list.
     */
    private static final List<JSONObject> POSTED = new CopyOnWriteArrayList<>();

    private static DevOpsUtil devOpsUtil;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building monitorUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Decoding before parsing turns form escapes back into characters, so "disk+50%&up"
            // arrives intact. The body is expected to begin with "data=", and everything after it
            // is parsed as JSON.
            String body = URLDecoder.decode(IoUtil.readUtf8(exchange.getRequestBody()), "UTF-8");
            POSTED.add(JSON.parseObject(body.substring("data=".length())));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // These are set before the context is built so that the @Value fields in DevopsConfig
        // resolve to them.
        System.setProperty("devops.enable", "true");
        System.setProperty("devops.monitorUrl", "http://localhost:" + server.getAddress().getPort() + "/");
        System.setProperty("devops.artifactId", "demo-app-test");
        System.setProperty("devops.version", "1.0");
        // Seeded before the context starts, so the first scheduled heartbeat is expected to carry
        // {"db-down":1}.
        DevOpsUtil.HEART_MESSAGE.put("db-down", 1);
        devOpsUtil = new AnnotationConfigApplicationContext(DevopsExample.class).getBean(DevOpsUtil.class);
        // Waits at most 50 × 100 ms = 5 s for the first post, the scheduled heartbeat.
        for (int i = 0; i < 50 && POSTED.isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    private static long posts(String messageType, String message) {
        return POSTED.stream().filter(data -> messageType.equals(data.get("messageType"))
                && Objects.equals(message, data.get("message"))).count();
    }

    private static long alarms(String message) {
        // Matches the alarm JSON text exactly, including field order.
        return posts(DevopsConstant.MESSAGE_TYPE_ALARM, "{\"alarmType\":2,\"message\":\"" + message + "\"}");
    }

    @Test
    public void scheduledHeartbeatCarriesCounts() {
        JSONObject heart = POSTED.get(0);
        assertEquals(DevopsConstant.MESSAGE_TYPE_HEART, heart.get("messageType"));
        assertEquals("{\"db-down\":1}", heart.get("message"));
        // The artifactId "demo-app-test" is expected to arrive with its hyphens turned into
        // underscores.
        assertEquals("demo_app_test", heart.get("projectId"));
        assertEquals("1.0", heart.get("version"));
    }

    @Test
    public void alarmIsPostedWithItsJson() {
        devOpsUtil.pushAlarmInfo(new DevOpsAlarmInfo(DevopsConstant.WAIT_DATA_ALARM, "disk+50%&up"));
        assertEquals(1, alarms("disk+50%&up"));
    }

    @Test
    public void alarmIsPostedOncePerMessageIdIn3Minutes() {
        for (String id : new String[] {"queue-full", "queue-full", "net-down"}) {
            // "queue-full" is pushed twice under the same id, but only one post is expected for
            // it.
            devOpsUtil.pushAlarmInfo(new DevOpsAlarmInfo(DevopsConstant.WAIT_DATA_ALARM, id), id);
        }
        assertEquals(1, alarms("queue-full"));
        assertEquals(1, alarms("net-down"));
    }

    @Test
    public void heartbeatWithoutCountsOrWhenDisabled() {
        DevOpsUtil.HEART_MESSAGE.clear();
        devOpsUtil.pushProjectHeart();
        System.setProperty("devops.enable", "false");
        // Only this new context reads enable=false, while the first bean keeps the value it was
        // built with. The single heartbeat with no message must therefore come from the enabled
        // util.
        DevOpsUtil disabled = new AnnotationConfigApplicationContext(DevopsExample.class).getBean(DevOpsUtil.class);
        disabled.pushProjectHeart();
        disabled.pushAlarmInfo(new DevOpsAlarmInfo(DevopsConstant.WAIT_DATA_ALARM, "off"));
        assertEquals(1, posts(DevopsConstant.MESSAGE_TYPE_HEART, null));
        assertEquals(0, alarms("off"));
    }
}
