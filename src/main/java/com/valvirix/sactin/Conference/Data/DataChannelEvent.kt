/*
 * Fixed integer codes for camera, microphone, text message and stream start or end events.
 */
package com.valvirix.sactin.Conference.Data

class DataChannelEvent {
    companion object {
        val CAMERA_TURNED_OFF = 0
        val CAMERA_TURNED_ON = 1
        val MIC_MUTED = 2
        val MIC_UNMUTED = 3
        val TEXT_MESSAGE = 4
        val START_STREAM = 5
        val END_STREAM = 6
    }
}
