package com.evrovan.scannersdk.support.encoding

import org.mozilla.universalchardet.prober.distributionanalysis.EUCKRDistributionAnalysis
import org.mozilla.universalchardet.prober.distributionanalysis.GB2312DistributionAnalysis

/**
 * Scores how well bytes fit UTF-8, GBK, Shift_JIS and EUC-KR: the share (0 to 100) of the
 * non-ASCII bytes that form that encoding's typical characters, found by plain byte ranges. GBK and
 * EUC-KR share byte ranges, so those two weigh each character by how common it is in its language.
 */
class BytesEncodingDetect {

    /**
     * Valid multi-byte sequences. Bytes with no non-ASCII byte are valid UTF-8 and score 100.
     */
    fun utf8_probability(bytes: ByteArray): Int = share(bytes, 100) { i ->
        val length = when (unsigned(bytes[i])) {
            in 0xC2..0xDF -> 2
            in 0xE0..0xEF -> 3
            in 0xF0..0xF4 -> 4
            else -> 0
        }
        if (length > 0 && i + length <= bytes.size && (1 until length).all { unsigned(bytes[i + it]) in 0x80..0xBF }) length else 0
    }

    /**
     * GB2312 hanzi pairs, weighed by their frequency in Chinese.
     */
    fun gbk_probability(bytes: ByteArray): Int =
        share(bytes, 0, GbkFrequency::weight) { i -> pair(bytes, i, 0xB0..0xF7, 0xA1..0xFE) }

    /**
     * Hiragana and katakana pairs, and the long-vowel mark.
     */
    fun sjis_probability(bytes: ByteArray): Int = share(bytes, 0) { i ->
        maxOf(pair(bytes, i, 0x82..0x82, 0x9F..0xF1), pair(bytes, i, 0x83..0x83, 0x40..0x96), pair(bytes, i, 0x81..0x81, 0x5B..0x5B))
    }

    /**
     * Hangul syllable pairs, weighed by their frequency in Korean.
     */
    fun euc_kr_probability(bytes: ByteArray): Int =
        share(bytes, 0, EucKrFrequency::weight) { i -> pair(bytes, i, 0xB0..0xC8, 0xA1..0xFE) }

    private fun unsigned(b: Byte): Int = b.toInt() and 0xFF

    private fun pair(bytes: ByteArray, i: Int, leads: IntRange, trails: IntRange): Int =
        if (i + 1 < bytes.size && unsigned(bytes[i]) in leads && unsigned(bytes[i + 1]) in trails && bytes[i + 1].toInt() != 0x7F) 2 else 0

    /**
     * charLength gives the length of a typical character starting at a non-ASCII byte, or 0; weight
     * (0 to 1) how much such a character counts.
     */
    private fun share(
        bytes: ByteArray, noNonAsciiScore: Int, weight: (ByteArray, Int) -> Double = { _, _ -> 1.0 }, charLength: (Int) -> Int
    ): Int {
        var nonAscii = 0
        var typical = 0.0
        var i = 0
        while (i < bytes.size) {
            if (unsigned(bytes[i]) < 0x80) {
                i++
                continue
            }
            val length = charLength(i)
            val step = maxOf(length, 1)
            val high = (i until i + step).count { unsigned(bytes[it]) >= 0x80 }
            nonAscii += high
            if (length > 0) typical += high * weight(bytes, i)
            i += step
        }
        return if (nonAscii == 0) noNonAsciiScore else (typical * 100 / nonAscii).toInt()
    }
}

/**
 * 1 for a language's commonest character, less the rarer it is; a character past the frequency
 * table weighs as its last.
 */
private fun frequencyWeight(order: Int, charToFreqOrder: IntArray): Double =
    512.0 / (512 + (charToFreqOrder.getOrNull(order) ?: charToFreqOrder.size))

/**
 * juniversalchardet's frequency orders of GB2312 hanzi and of EUC-KR Hangul, reached through
 * subclasses. Their own confidence stays flat on barcode-length text, so only the orders are used.
 */
private object GbkFrequency : GB2312DistributionAnalysis() {
    fun weight(bytes: ByteArray, i: Int): Double = frequencyWeight(getOrder(bytes, i), charToFreqOrder)
}

private object EucKrFrequency : EUCKRDistributionAnalysis() {
    fun weight(bytes: ByteArray, i: Int): Double = frequencyWeight(getOrder(bytes, i), charToFreqOrder)
}
