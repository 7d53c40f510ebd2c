package com.example.config.model

import java.io.Serializable

/**
 * The settings answer of the backend, as LoadModel keeps its config part. The app reads none of
 * its fields; the classes are kept so LoadModel parses whole.
 */
class SettingsBean : Serializable {
    class DataBean : Serializable {
        class ConfigBean : Serializable
    }
}
