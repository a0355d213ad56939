package com.valvirix.sactin.VoiceMessage

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Records the microphone into [file] until stopped. No MP3 encoder can be had here (it is a native library), so
 * the sound is kept as 16-bit PCM in a WAV container, which MediaPlayer plays whatever the file's name says.
 */
class Mp3Recorder(private val file: File?) {
    private var audioRecord: AudioRecord? = null
    private var thread: Thread? = null
    @Volatile private var recording = false

    @Throws(IOException::class)
    fun startRecording() {
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        if (record.state != AudioRecord.STATE_INITIALIZED) throw IllegalStateException("The microphone can't be opened")
        val output = RandomAccessFile(file ?: throw IOException("No file to record into"), "rw")
        output.setLength(0)
        output.write(ByteArray(44)) // the header, written when the length is known
        audioRecord = record
        recording = true
        record.startRecording()
        thread = Thread {
            val buffer = ByteArray(bufferSize)
            output.use {
                while (recording) {
                    val read = record.read(buffer, 0, buffer.size)
                    if (read > 0) it.write(buffer, 0, read)
                }
                it.seek(0)
                it.write(header(it.length().toInt() - 44))
            }
        }.apply { start() }
    }

    fun stopRecording() {
        recording = false
        thread?.join()
        audioRecord?.stop()
        audioRecord?.release()
        audioRecord = null
    }

    private fun header(dataSize: Int): ByteArray = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
        put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
            .putShort(2).putShort(16)
        put("data".toByteArray()).putInt(dataSize)
    }.array()

    companion object {
        private const val SAMPLE_RATE = 16000
    }
}
