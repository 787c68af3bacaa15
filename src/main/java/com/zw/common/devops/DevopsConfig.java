/*
 * Binds the devops.enable, devops.monitorUrl, devops.artifactId and devops.version properties into
 * a Spring bean. If a property is unset, enable defaults to false and the three strings default to
 * empty.
 */
package com.zw.common.devops;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The devops.* settings.
 */
@Component
public class DevopsConfig {

    @Value("${devops.enable:false}")
    private boolean enable;

    @Value("${devops.monitorUrl:}")
    private String monitorUrl;

    @Value("${devops.artifactId:}")
    private String artifactId;

    @Value("${devops.version:}")
    private String version;

    public boolean isEnable() {
        return enable;
    }

    public String getMonitorUrl() {
        return monitorUrl;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getVersion() {
        return version;
    }
}
