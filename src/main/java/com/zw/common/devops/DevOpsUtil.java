/*
 * Reports heartbeats and alarms to a monitoring URL as HTTP form posts, and does nothing when the
 * configuration is disabled. Each push builds a string map with a message type and an optional
 * JSON message. httpPost then adds the project id and version and posts the whole map as JSON in a
 * "data" field. Every heartbeat serializes the shared HEART_MESSAGE map. The overloaded alarm
 * method first checks a per-message timestamp cache, so it drops a repeat within 180 seconds.
 */
package com.zw.common.devops;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.zw.common.devops.models.DevOpsAlarmInfo;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 组件与devops监控信息交互基础工具类
 */
@Component
public class DevOpsUtil {

    @Autowired
    private DevopsConfig devopsConfig;

    /**
     * Public and concurrent so that other components can put entries that every later heartbeat
     * carries; nothing here removes them.
     */
    public static final Map<String, Integer> HEART_MESSAGE = new ConcurrentHashMap<>();

    /**
     * Maps artifactId_messageId to the epoch second of its last accepted send, with one entry kept
     * per distinct id.
     */
    private static final Map<String, Long> MESSAGE_SEND_TIME_CACHE = new ConcurrentHashMap<>();

    /**
     * 向devops推送项目心跳信息
     */
    public void pushProjectHeart() {
        if (!devopsConfig.isEnable()) {
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("messageType", DevopsConstant.MESSAGE_TYPE_HEART);
        // An empty map yields a heartbeat with no "message" key at all.
        if (!CollectionUtils.isEmpty(HEART_MESSAGE)) {
            paramMap.put("message", JSON.toJSONString(HEART_MESSAGE));
        }
        httpPost(paramMap);
    }

    /**
     * 向devops上报异常信息
     */
    public void pushAlarmInfo(DevOpsAlarmInfo alarmInfo) {
        if (!devopsConfig.isEnable()) {
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("message", JSON.toJSONString(alarmInfo));
        paramMap.put("messageType", DevopsConstant.MESSAGE_TYPE_ALARM);
        httpPost(paramMap);
    }

    /**
     * 仅在3分钟内相同消息只发送一条
     */
    public void pushAlarmInfo(DevOpsAlarmInfo alarmInfo, String messageId) {
        // The duplicate check runs before the enable check, so a timestamp is recorded even when
        // sending is disabled.
        if (!checkMessage(messageId)) {
            return;
        }
        pushAlarmInfo(alarmInfo);
    }

    /**
     * 向devops发送结构化数据
     *
     * @param paramMap 待发送结构化的数据
     */
    private void httpPost(Map<String, String> paramMap) {
        // Hyphens become underscores, e.g. "my-app" is sent as "my_app".
        paramMap.put("projectId", devopsConfig.getArtifactId().replace("-", "_"));
        paramMap.put("version", devopsConfig.getVersion());
        HttpRequest.post(devopsConfig.getMonitorUrl())
                .form("data", JSON.toJSONString(paramMap))
                .execute();
    }

    /**
     * 校验3分钟内指定消息是否重复
     */
    private synchronized boolean checkMessage(String messageId) {
        // Synchronized so that the read and the put are atomic, and two threads cannot both accept
        // the same id.
        long nowTime = Instant.now().getEpochSecond();
        String key = devopsConfig.getArtifactId() + "_" + messageId;
        // A missing key defaults to 0, so the first send passes; with a last send at 1000, a call
        // at 1180 is rejected and one at 1181 is accepted.
        Long lastTime = MESSAGE_SEND_TIME_CACHE.getOrDefault(key, 0L);
        int INTERVAL_TIME = 180;
        boolean result = nowTime - lastTime > INTERVAL_TIME;
        if (result) {
            MESSAGE_SEND_TIME_CACHE.put(key, nowTime);
        }
        return result;
    }
}
