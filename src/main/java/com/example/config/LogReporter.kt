/*
 * Copies a nullable map of event fields into a JSONObject and passes it to UiLogHandler, either as
 * a click report or as a report under a given task.
 */
package com.example.config

import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import org.json.JSONObject

object LogReporter {

    public fun reportEvent(param: Map<*, *>?) {
        val eventsObjet = JSONObject()
        // A null param sends nothing, while an empty map still sends an empty JSONObject.
        param?.let {
            // Each key is cast to String; a non-String key throws ClassCastException here, outside
            // the try.
            it.entries.forEach { (gKey, gValue) ->
                eventsObjet.put(gKey as String, gValue)
            }
            // Handler exceptions are printed and not rethrown.
            try {
                UiLogHandler.getInstance().reportClick(eventsObjet)
            } catch (error: java.lang.Exception) {
                error.printStackTrace()
            }
        }
    }

    public fun reportTask(task: Tasks, param: Map<*, *>?) {
        val eventsObjet = JSONObject()
        // Same null-map and key-cast rules as reportEvent; the task is passed through unchanged.
        param?.let {
            it.entries.forEach { (gKey, gValue) ->
                eventsObjet.put(gKey as String, gValue)
            }
            try {
                UiLogHandler.getInstance().reportTask(task, eventsObjet)
            } catch (error: java.lang.Exception) {
                error.printStackTrace()
            }
        }
    }
}
