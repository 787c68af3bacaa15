/*
 * Pushes a heartbeat one second after startup, then again after each push.
 */
package com.zw.common.devops;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DevopsScheduled {

    @Autowired
    DevOpsUtil devOpsUtil;

    /**
     * fixedDelay waits one minute after each run ends, so a slow post delays the next one instead
     * of overlapping it.
     */
    @Scheduled(fixedDelay = 1000L * 60L, initialDelay = 1000)
    public void refreshProjectHeart() {
        devOpsUtil.pushProjectHeart();
    }
}
