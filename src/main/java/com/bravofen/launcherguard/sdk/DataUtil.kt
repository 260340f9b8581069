package com.bravofen.launcherguard.sdk

import com.google.gson.Gson

import java.lang.reflect.Type

fun getModelData(data: Map<String, Any>, `object`: Any): Any {
    // Converts the map to JSON and back into the requested type. `object` must be a Type, such as
    // a Class, or the cast throws.
    return Gson().fromJson(Gson().toJson(data), `object` as Type)
}
