/*
 * Holds the event types that screens exchange over EventBus; LocationSelected carries the server
 * that was picked on the locations screen.
 */
package core;

/**
 * Events posted through EventBus between the screens.
 */
public final class AppEvents {
    private AppEvents() {
    }

    public static final class LocationSelected {
        public final ServerRepository.Server server;

        public LocationSelected(ServerRepository.Server server) {
            this.server = server;
        }
    }
}
