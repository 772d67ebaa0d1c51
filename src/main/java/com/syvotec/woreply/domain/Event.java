package com.syvotec.woreply.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An event waiting in the TODO_EVENTS list to be sent to the server. Two events are equal when
 * type, device, name and props are equal, so the list holds each one once.
 */
public class Event {
    private static final Gson gson = new Gson();
    private static final Type listType = new TypeToken<List<Event>>() {
    }.getType();

    private int eventType;
    private String deviceId;
    private String eventName;
    private Map<String, String> eventProps;

    public static List<Event> toList(String json) {
        return gson.fromJson(json, listType);
    }

    public static String toEventListString(List<Event> events) {
        return gson.toJson(events, listType);
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventProps(Map<String, String> eventProps) {
        this.eventProps = eventProps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;
        Event that = (Event) o;
        return eventType == that.eventType && Objects.equals(deviceId, that.deviceId)
                && Objects.equals(eventName, that.eventName) && Objects.equals(eventProps, that.eventProps);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventType, deviceId, eventName, eventProps);
    }
}
