/*
 * Holds one map from login to status string. The map is stored and returned by reference and stays
 * null until set.
 */
package ru.teltanex.cphone.appclient.messages.dto.json;

import java.util.Map;

/**
 * JSON answer to a status request: each login with its status, such as "online".
 */
public class UserStatusesDto implements JsonDto {
    private Map<String, String> statuses;

    public Map<String, String> getStatuses() {
        return statuses;
    }

    public void setStatuses(Map<String, String> statuses) {
        this.statuses = statuses;
    }
}
