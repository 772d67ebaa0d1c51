package com.syvotec.woreply.util;

import android.content.Context;
import android.util.Log;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of pending events in the key-value store.
 **/
public class TodoEventStore {
	private static Object lock = new Object();

	public static void init(Context ctxt) {

	}

	/**
	 * Reads the whole stored list and rewrites it with event appended. An event already present
	 * per Event.equals is not added again. A null context is ignored and errors are only logged.
	 */
	public static void appendTodoEvent(Context ctxt, Event event) {
		if(ctxt==null){
			return;
		}
		try {
			String reqJson = KeyValueStore.getInstance(ctxt).getValue(
					"TODO_EVENTS");
			List<Event> reqs = new ArrayList<Event>();
			if (reqJson != null) {
				List<Event> stored = Event.toList(reqJson);
				if (stored != null && stored.size() > 0) {
					reqs.addAll(stored);
				}
			}
			if (!reqs.contains(event)) {
				reqs.add(event);
			}

			reqJson = Event.toEventListString(reqs);
			KeyValueStore.getInstance(ctxt).putValue(
					"TODO_EVENTS", reqJson);

		} catch (Exception e) {
			Log.e("WoReply2","",e);

		}

	}

}
