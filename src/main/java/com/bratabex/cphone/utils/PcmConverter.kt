package com.bratabex.cphone.utils

import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Defaults describe 16-bit mono linear PCM (format 1); the mixing and WAV code read samples as
 * 16-bit little-endian pairs.
 */
class PcmConverter constructor(
    val mySubChunk1Size: Int = 16,
    val myBitsPerSample: Int = 16,
    val myFormat: Int = 1,
    val myChannels: Int = 1,
    var mySampleRate: Int = 22100
) {
    /**
     * Both derived fields are recomputed from the constructor values at the start of mergePcm and
     * convertToWav.
     */
    var myByteRate: Int = 0
    var myBlockAlign: Int = 0
    private var bufferSize: Int = 1024


    @Throws(IOException::class)
    fun mergePcm(fileToConvertOne: File, fileToConvertTwo: File, outputFile: File) {
        val output: DataOutputStream = DataOutputStream(BufferedOutputStream(FileOutputStream(outputFile)))

        val ois: InputStream = FileInputStream(fileToConvertOne)
        val ois2: InputStream = FileInputStream(fileToConvertTwo)

        // For the defaults: 22100 * 1 * 16 / 8 = 44200 bytes per second.
        myByteRate = mySampleRate * myChannels * myBitsPerSample / 8
        // For the defaults: 1 * 16 / 8 = 2 bytes per sample frame.
        myBlockAlign = myChannels * myBitsPerSample / 8

        output.use {
            ois.use { bufferedInputStream ->
                ois2.use { bufferedInputStream2 ->
                    val buffer: ByteArray = ByteArray(bufferSize)
                    val buffer2: ByteArray = ByteArray(bufferSize)


                    // Each count records how many bytes the last read returned. The loop stops
                    // only when both files return nothing in the same pass.
                    var buffer1read = bufferedInputStream.read(buffer)
                    var buffer2read = bufferedInputStream2.read(buffer2)

                    // микшируем, пока хотя бы один из файлов ещё читается
                    while (buffer1read > 0 || buffer2read > 0) {
                        // Bytes past each read count are zeroed, and each pass writes only as
                        // many bytes as the longer read returned.
                        buffer.fill(0, maxOf(buffer1read, 0))
                        buffer2.fill(0, maxOf(buffer2read, 0))
                        val mixedBuffer: ByteArray = mixBuffers(buffer, buffer2)
                        output.write(mixedBuffer, 0, maxOf(buffer1read, buffer2read))

                        buffer1read = bufferedInputStream.read(buffer)

                        buffer2read = bufferedInputStream2.read(buffer2)
                    }
                }
            }
        }
    }


    /**
     * Микширует 2 аудио буфера
     * @param bufferA     первый входной буффер
     * @param bufferB     второй входной буффер
     * @return  микс из первого и второго буфера
     */
    private fun mixBuffers(bufferA: ByteArray, bufferB: ByteArray): ByteArray {

        // Samples are taken in byte pairs (i, i + 1), so the buffers must have an even length, and
        // bufferB must be at least as long as bufferA.
        val mixedBuffer: ByteArray = ByteArray(bufferA.size)
        var i = 0

        var bAh = 0
        var bAl = 0
        var bBh = 0
        var bBl = 0

        while (i < bufferA.size) {
            bAh = 255.toByte().toInt() and bufferA.get(i + 1).toInt()
            bAl = 255.toByte().toInt() and bufferA.get(i).toInt()
            bBh = 255.toByte().toInt() and bufferB.get(i + 1).toInt()
            bBl = 255.toByte().toInt() and bufferB.get(i).toInt()


            val bufA = readShort(bAl.toByte(), bAh.toByte())
            val bufB = readShort(bBl.toByte(), bBh.toByte())

            // The mixed sample goes back little-endian, low byte first, matching the order it was
            // read in.
            val value: Short = samartMix(bufA, bufB)

            mixedBuffer[i] = value.toByte()
            mixedBuffer[i + 1] = (value.toInt() shr 8).toByte()
            i += 2
        }
        return mixedBuffer
    }

    /**
     * Микширование 2 значений для 16 - битных семплов
     * @param bufAinit     входной буффер а
     * @param bufBinit     входной буффер b
     * @return  микс
     */
    fun samartMix(bufAinit: Short, bufBinit: Short): Short {
        // Shifts both samples into the range 0..65534 so the mix can work on non-negative values.
        val bufA = bufAinit + 32767
        val bufB = bufBinit + 32767
        val result: Int
        // If both values are at or below the midpoint, the result is their product scaled back.
        // Otherwise it takes the mirrored form. For example, 16384 and 16384 become 49151 and
        // 49151, m = 73727, and the result is 196604 - 73727 - 65534 = 57343, which returns 24576.
        var m = bufA * bufB / 32767
        if (bufA > 32767 || bufB > 32767) {
            result = (bufA + bufB) * 2 - m - 65534
        } else {
            result = m
        }
        return (result - 32767).toShort()
    }

    @Throws(IOException::class)
    fun convertToWav(fileToConvert: File, outputFile: File) {

        val fileSize = fileToConvert.length()

        val oStream = DataOutputStream(BufferedOutputStream(FileOutputStream(outputFile)))


        // The data size is the raw file size, which the data chunk header also uses.
        val subChunk2Size = fileSize
        val chunkSize = 36 + subChunk2Size

        val iStream = FileInputStream(fileToConvert)

        myByteRate = mySampleRate * myChannels * myBitsPerSample / 8
        myBlockAlign = myChannels * myBitsPerSample / 8

        oStream.use {
            // The canonical 44-byte WAV header. Every numeric field is little-endian, and
            // chunkSize counts everything after its own 8-byte prefix.
            oStream.writeBytes("RIFF")

            oStream.write(intToByteArray(chunkSize.toInt()), 0, 4)
            oStream.writeBytes("WAVE")


            oStream.writeBytes("fmt ")

            oStream.write(intToByteArray(mySubChunk1Size), 0, 4)

            oStream.write(shortToByteArray(myFormat.toShort()), 0, 2)

            oStream.write(shortToByteArray(myChannels.toShort()), 0, 2)

            oStream.write(intToByteArray(mySampleRate), 0, 4)

            oStream.write(intToByteArray(myByteRate), 0, 4)

            oStream.write(shortToByteArray(myBlockAlign.toShort()), 0, 2)

            oStream.write(shortToByteArray(myBitsPerSample.toShort()), 0, 2)

            oStream.writeBytes("data")

            // The input is taken as raw PCM, so its byte length becomes the data chunk size.
            oStream.write(intToByteArray(fileSize.toInt()), 0, 4)

            iStream.use { it.copyTo(oStream) }
        }
    }


    private fun intToByteArray(i: Int): ByteArray {
        //определение массива байтов размером 4, который будет хранить полученное значение
        val b = ByteArray(4)
        //первые 8 записанных битов (от 1 до 8)
        b[0] = (i and 0x000000FF).toByte()

        //вторые 8 записанных битов (от 8 до 16)
        b[1] = ((i shr 8) and 0x000000FF).toByte()

        //третьи 8 записанных битов (от 16 до 24)
        b[2] = ((i shr 16) and 0x000000FF).toByte()

        //четвертые 8 записанных битов (от 24 до 32)
        b[3] = ((i shr 24) and 0x000000FF).toByte()
        return b
    }

    /* Собирает short из младшего и старшего байта */
    private fun readShort(lo: Byte, hi: Byte): Short {
        // Masking with 0xff stops a negative low byte from sign-extending over the high byte.
        return ((lo.toInt() and 0xff) or ((hi.toInt() and 0xff) shl 8)).toShort()
    }

    fun shortToByteArray(data: Short): ByteArray {
        /* Возвращает маленькие байтовые массивы */
        return byteArrayOf(
            (data.toInt() and 0xff).toByte(),
            ((data.toInt() ushr 8) and 0xff).toByte()
        )
    }
}
