/* Stand-in for the Sqoop client library's HealthBean (outside code that can't be had). */
package org.apache.sqoop.model.transformation;

public class HealthBean {
    /** The health a server reports: its HA state, active or standby. */
    public static class Health {
        private final String haState;

        public Health(String haState) {
            this.haState = haState;
        }

        public String getHaState() {
            return haState;
        }
    }

    private final Health health;

    public HealthBean(Health health) {
        this.health = health;
    }

    public Health getHealth() {
        return health;
    }
}
