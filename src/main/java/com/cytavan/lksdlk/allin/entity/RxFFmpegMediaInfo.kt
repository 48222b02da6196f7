package com.cytavan.lksdlk.allin.entity

/** The bit rate of path's video stream as ffprobe reads it, in kb/s (the container's when the stream has none). */
class RxFFmpegMediaInfo(private val path: String) {
    private val info = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
        "stream=bit_rate:format=bit_rate", "-of", "default=nw=1", path)
        .start().inputStream.bufferedReader().readLines()
    val bitRate: Int = (info.mapNotNull { it.substringAfter("bit_rate=", "").toIntOrNull() }.firstOrNull() ?: 0) / 1000

    fun print() = println("$path: $info")
}
