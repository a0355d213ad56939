package com.valvirix.sactin.Conference.Data

class DataChannelEvent {
    companion object {
        val CAMERA_TURNED_OFF = 0
        var CAMERA_TURNED_ON = 1
            private set
        var MIC_MUTED = 2
            private set
        var MIC_UNMUTED = 3
            private set
        var TEXT_MESSAGE = 4
            private set
        var START_STREAM = 5
            private set
        var END_STREAM = 6
            private set
    }
}
