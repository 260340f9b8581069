package com.bravofen.launcherguard.sdk

import com.google.gson.Gson

fun <T> getModelData(data: Map<String, Any>, type: Class<T>): T {
    // Converts the map to JSON and back into the requested type.
    return Gson().fromJson(Gson().toJson(data), type)
}
