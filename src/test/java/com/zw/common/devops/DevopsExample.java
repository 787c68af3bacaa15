/*
 * Spring configuration that scans this package and turns on scheduling. For each argument, main
 * bumps that argument's heartbeat count and pushes an alarm keyed by the argument.
 */
package com.zw.common.devops;

import com.zw.common.devops.models.DevOpsAlarmInfo;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Example host: counts and reports each argument as an alarm.
 */
@ComponentScan
@EnableScheduling
public class DevopsExample {

    public static void main(String[] args) {
        DevOpsUtil devOpsUtil = new AnnotationConfigApplicationContext(DevopsExample.class).getBean(DevOpsUtil.class);
        for (String arg : args) {
            // merge starts the count at 1 or adds 1, so the arguments "a a" give a count of 2.
            DevOpsUtil.HEART_MESSAGE.merge(arg, 1, Integer::sum);
            devOpsUtil.pushAlarmInfo(new DevOpsAlarmInfo(DevopsConstant.WAIT_DATA_ALARM, arg), arg);
        }
    }
}
