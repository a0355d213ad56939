package com.valvirix.sactin.delta

import org.json.JSONArray
import org.json.JSONObject

/** A Quill delta, as the editor saves it: {"ops":[{"insert": ..., "attributes": {...}}, ...]}. */
class Delta(json: String) {
    val ops: JSONArray = JSONObject(json).getJSONArray("ops")
}
