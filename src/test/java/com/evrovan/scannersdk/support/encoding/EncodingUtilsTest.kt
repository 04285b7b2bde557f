package com.evrovan.scannersdk.support.encoding

import com.evrovan.scannersdk.support.encoding.EncodingUtils.FullNameStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.charset.Charset
import java.util.Locale

class EncodingUtilsTest {
    private fun bytes(text: String, charset: String) = text.toByteArray(Charset.forName(charset))

    @Test
    fun guessEncoding1PicksEachEncoding() {
        for ((text, charset) in listOf("ABC\u007F" to "UTF-8", "条码扫描" to "UTF-8", "中文条码" to "GBK",
                "バーコード" to "Shift_JIS", "바코드" to "EUC-KR")) {
            assertEquals(text, charset, EncodingUtils.guessEncoding1(bytes(text, charset)))
        }
    }

    @Test
    fun characterChecksFindEachScriptInTheDecodedText() {
        assertTrue(EncodingUtils.hasJapaneseCharacter(bytes("バ", "Shift_JIS")))
        assertFalse(EncodingUtils.hasJapaneseCharacter(bytes("中文条码", "UTF-8")))
        assertTrue(EncodingUtils.hasKoreanCharacter(bytes("바코드", "EUC-KR")))
        assertFalse(EncodingUtils.hasKoreanCharacter(bytes("AB", "UTF-8")))
        assertTrue(EncodingUtils.hasChineseCharacter(bytes("中文", "GBK")))
    }

    @Test
    fun nameStylesFollowTheFirstLetterAndTheLocale() {
        assertEquals(FullNameStyle.UNDEFINED, EncodingUtils.guessFullNameStyle(null))
        assertEquals(FullNameStyle.UNDEFINED, EncodingUtils.guessFullNameStyle(bytes("12-3", "UTF-8")))
        assertEquals(FullNameStyle.WESTERN, EncodingUtils.guessFullNameStyle(bytes("1Ab", "UTF-8")))
        assertEquals(FullNameStyle.JAPANESE, EncodingUtils.guessFullNameStyle(bytes("Aバ", "Shift_JIS")))
        assertEquals(FullNameStyle.KOREAN, EncodingUtils.guessFullNameStyle(bytes("김민수", "EUC-KR")))
        assertEquals(FullNameStyle.CJK, EncodingUtils.guessFullNameStyle(bytes("王小明", "UTF-8")))
        assertEquals(FullNameStyle.WESTERN, EncodingUtils.guessFullNameStyle(bytes("Müller", "UTF-8")))

        val locale = Locale.getDefault()
        try {
            Locale.setDefault(Locale.JAPANESE)
            assertEquals(FullNameStyle.JAPANESE, EncodingUtils.getAdjustedFullNameStyle(FullNameStyle.UNDEFINED))
            Locale.setDefault(Locale.KOREAN)
            assertEquals(FullNameStyle.KOREAN, EncodingUtils.getAdjustedFullNameStyle(FullNameStyle.CJK))
            Locale.setDefault(Locale.ENGLISH)
            assertEquals(FullNameStyle.WESTERN, EncodingUtils.getAdjustedFullNameStyle(FullNameStyle.UNDEFINED))
            assertEquals(FullNameStyle.CHINESE, EncodingUtils.getAdjustedFullNameStyle(FullNameStyle.CJK))
            assertEquals(FullNameStyle.KOREAN, EncodingUtils.getAdjustedFullNameStyle(FullNameStyle.KOREAN))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
