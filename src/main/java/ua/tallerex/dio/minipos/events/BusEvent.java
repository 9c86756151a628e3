/*
 * Pairs an event type with a payload of any type, both fixed at construction.
 */
package ua.tallerex.dio.minipos.events;

public class BusEvent<T> {
    private final BusEventType event;
    private final T object;

    public BusEvent(BusEventType event, T object) {
        this.event = event;
        this.object = object;
    }

    public BusEventType getEvent() {
        return event;
    }

    public T getObject() {
        return object;
    }
}
