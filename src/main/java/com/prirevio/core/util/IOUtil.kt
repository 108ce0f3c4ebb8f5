/*
 * Copies all bytes of an input stream into a file through a buffer, then closes both streams; the
 * two methods differ in buffer size and in taking a File or a path string.
 */
package com.prirevio.core.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object IOUtil {
    @Throws(IOException::class)
    fun wirteToFile(inputStream: InputStream, file: File) {
        val buff = ByteArray(1024 * 4)
        val fos = FileOutputStream(file)
        // read returns -1 only at end of stream, and each pass writes just the first len bytes of
        // buff.
        var len = inputStream.read(buff)
        while (len != -1) {
            fos.write(buff, 0, len)
            fos.flush()
            len = inputStream.read(buff)
        }
        fos.flush()
        fos.close()
        inputStream.close()   // 关闭流
    }
    @Throws(IOException::class)
    private fun writeToLocal(destination: String, input: InputStream) {
        val buff = ByteArray(1024)
        val fos = FileOutputStream(destination)
        var len = input.read(buff)
        while (len != -1) {
            fos.write(buff, 0, len)
            fos.flush()
            len = input.read(buff)
        }
        fos.close()
        input.close()   // 关闭流
    }
}
