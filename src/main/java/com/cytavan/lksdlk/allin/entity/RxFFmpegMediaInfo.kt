package com.cytavan.lksdlk.allin.entity

/** The video stream of path as ffprobe reads it; bitRate in kb/s (the container's when the stream has none). */
class RxFFmpegMediaInfo(private val path: String) {
    private val info = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
        "stream=codec_name,width,height,bit_rate:format=duration,bit_rate", "-of", "default=nw=1", path)
        .start().inputStream.bufferedReader().readLines()
    val bitRate: Int = (info.mapNotNull { it.substringAfter("bit_rate=", "").toIntOrNull() }.firstOrNull() ?: 0) / 1000

    fun print() = println("$path: $info")
}
