/*
 * Guesses the charset of raw bytes, decodes them with it and sorts the text by script.
 * guessEncoding1 keeps UTF-8 unless the detector rates UTF-8 below 100, and then picks Shift_JIS,
 * EUC-KR or GBK by the highest nonzero rate. decode applies that choice, and the has*Character
 * checks and guessFullNameStyle all read the decoded text through the block predicates at the end.
 * guessFullNameStyle hands off to guessCJKNameStyle after the first ideograph, and
 * getAdjustedFullNameStyle can then turn UNDEFINED or CJK into a concrete style from the default
 * locale's language.
 */
package com.evrovan.scannersdk.support.encoding

import java.lang.Character.UnicodeBlock
import java.nio.charset.Charset
import java.util.Locale

object EncodingUtils {

    /**
     * Style codes returned by guessFullNameStyle and getAdjustedFullNameStyle; they are plain
     * Ints, so callers compare numbers and any Int can be passed in.
     */
    interface FullNameStyle {
        companion object {
            val UNDEFINED = 0
            val WESTERN = 1
            val CJK = 2
            val CHINESE = 3
            val JAPANESE = 4
            val KOREAN = 5
        }
    }

    /**
     * Lowercased so they compare equal to the lowercased default-locale language in
     * getAdjustedFullNameStyle.
     */
    private val JAPANESE_LANGUAGE = Locale.JAPANESE.language.toLowerCase()
    private val KOREAN_LANGUAGE = Locale.KOREAN.language.toLowerCase()
    private val CHINESE_LANGUAGE = Locale.CHINESE.language.toLowerCase()

    /**
     * Example: UTF-8 rate 95, GBK 60, Shift_JIS 20, EUC-KR 10 gives "GBK"; if every other rate is
     * 0, UTF-8 stays even though its rate was below 100.
     */
    fun guessEncoding1(bytes: ByteArray): String {
        var encoding = "UTF-8"
        val detector = BytesEncodingDetect()
        val utf8Rate = detector.utf8_probability(bytes)

        // 判断是否为 UTF8
        if (utf8Rate < 100) {

            // 判断是否为 GBK
            val gbkRate = detector.gbk_probability(bytes)

            // 判断是否为 SJIS
            val shiftJisRate = detector.sjis_probability(bytes)

            // 判断是否为 EUC-KR
            val eucKrRate = detector.euc_kr_probability(bytes)
            // The >= tests settle ties in order: Shift_JIS 40, EUC-KR 40, GBK 30 gives Shift_JIS,
            // and GBK wins only when it beats both others.
            if (shiftJisRate > 0 && shiftJisRate >= gbkRate && shiftJisRate >= eucKrRate) {
                encoding = "Shift_JIS"
            } else if (eucKrRate > 0 && eucKrRate >= gbkRate && eucKrRate >= shiftJisRate) {
                encoding = "EUC-KR"
            } else if (gbkRate > 0) {
                encoding = "GBK"
            }
        }
        return encoding
    }

    /**
     * The bytes as text, in the encoding that guessEncoding1 finds for them.
     */
    private fun decode(bytes: ByteArray): String = String(bytes, Charset.forName(guessEncoding1(bytes)))

    /**
     * True at the first kana character; the halfwidth and fullwidth forms block also holds
     * fullwidth Latin letters and digits, so those count too.
     */
    fun hasJapaneseCharacter(bytes: ByteArray): Boolean {
        var isJapanese = false
        for (c in decode(bytes)) {
            val ub = UnicodeBlock.of(c)!!
            if (isJapanesePhoneticUnicodeBlock(ub)) {
                isJapanese = true
                break
            }
        }
        return isJapanese
    }

    fun hasKoreanCharacter(bytes: ByteArray): Boolean {
        var isKorean = false
        for (c in decode(bytes)) {
            val ub = UnicodeBlock.of(c)!!
            if (isKoreanUnicodeBlock(ub)) {
                isKorean = true
                break
            }
        }
        return isKorean
    }

    /**
     * Any CJK block counts here, including symbols and punctuation, so kanji in Japanese text also
     * make this true.
     */
    fun hasChineseCharacter(bytes: ByteArray): Boolean {
        var isChinese = false
        for (c in decode(bytes)) {
            val ub = UnicodeBlock.of(c)!!
            if (isCJKUnicodeBlock(ub)) {
                isChinese = true
                break
            }
        }
        return isChinese
    }

    /**
     * Returns UNDEFINED for null or letter-free text. Latin letters set WESTERN but the scan goes
     * on, so "John 山田はな" ends as JAPANESE through the ideograph hand-off, while "John Smith" stays
     * WESTERN.
     */
    fun guessFullNameStyle(bytes: ByteArray?): Int {
        if (bytes == null) return FullNameStyle.UNDEFINED
        val text = decode(bytes)
        val len = text.length
        var cur = 0

        var style = FullNameStyle.UNDEFINED
        while (cur < len) {
            // get unicode code point and block.
            val codepoint: Int = text.codePointAt(cur)
            // skip non-letter symbols.
            if (!Character.isLetter(codepoint)) {
                // Stepping by charCount keeps cur on code point boundaries, since an Extension B
                // ideograph takes two chars.
                cur += Character.charCount(codepoint)
                continue
            }
            val unicodeBlock: UnicodeBlock = UnicodeBlock.of(codepoint)!!

            // a CJK, Japanese or Korean letter decides the style; other letters count as western.
            if (isLatinUnicodeBlock(unicodeBlock)) {
                style = FullNameStyle.WESTERN
            } else if (isCJKUnicodeBlock(unicodeBlock)) {
                // The look-ahead starts just past this ideograph; only a later kana or Hangul
                // letter narrows the style, otherwise the result is CJK.
                style = guessCJKNameStyle(text, cur + Character.charCount(codepoint))
                break
            } else if (isJapanesePhoneticUnicodeBlock(unicodeBlock)) {
                style = FullNameStyle.JAPANESE
                break
            } else if (isKoreanUnicodeBlock(unicodeBlock)) {
                style = FullNameStyle.KOREAN
                break
            } else {
                // Letters such as Greek or Cyrillic also count as western, and like Latin they do
                // not stop the scan.
                style = FullNameStyle.WESTERN
            }
            cur += Character.charCount(codepoint)
        }
        return style
    }

    /**
     * UNDEFINED maps by default-locale language, falling back to WESTERN; CJK maps to JAPANESE or
     * KOREAN for those languages and otherwise to CHINESE, so CJK under "fr" gives CHINESE. Any
     * other value comes back unchanged.
     */
    fun getAdjustedFullNameStyle(nameStyle: Int): Int {
        val defaultLocale: Locale = Locale.getDefault()
        val language: String = defaultLocale.getLanguage().toLowerCase()
        if (nameStyle == FullNameStyle.UNDEFINED) {
            if (JAPANESE_LANGUAGE == language) {
                return FullNameStyle.JAPANESE
            } else if (KOREAN_LANGUAGE == language) {
                return FullNameStyle.KOREAN
            } else if (CHINESE_LANGUAGE == language) {
                return FullNameStyle.CHINESE
            } else {
                return FullNameStyle.WESTERN
            }
        } else if (nameStyle == FullNameStyle.CJK) {
            if (JAPANESE_LANGUAGE == language) {
                return FullNameStyle.JAPANESE
            } else if (KOREAN_LANGUAGE == language) {
                return FullNameStyle.KOREAN
            }
            return FullNameStyle.CHINESE
        }
        return nameStyle
    }

    /**
     * Non-letters and ideographs are skipped; the first kana or Hangul letter from offset on
     * decides, and none found leaves CJK.
     */
    private fun guessCJKNameStyle(data: String?, offset: Int): Int {
        var cur = offset
        // try to first find a hint character in other CJK family styles.
        val len: Int = data!!.length
        while (cur < len) {
            // get unicode code point and block.
            val codepoint: Int = data.codePointAt(cur)
            if (!Character.isLetter(codepoint)) {
                cur += Character.charCount(codepoint)
                continue
            }
            val unicodeBlock: UnicodeBlock =
                UnicodeBlock.of(codepoint)!!
            if (isJapanesePhoneticUnicodeBlock(unicodeBlock)) {
                return FullNameStyle.JAPANESE
            } else if (isKoreanUnicodeBlock(unicodeBlock)) {
                return FullNameStyle.KOREAN
            }
            cur += Character.charCount(codepoint)
        }
        return FullNameStyle.CJK
    }

    /**
     * Both this branch and the final else in guessFullNameStyle set WESTERN, so letters outside
     * these five blocks end the same way.
     */
    private fun isLatinUnicodeBlock(unicodeBlock: UnicodeBlock): Boolean {
        return (unicodeBlock === UnicodeBlock.BASIC_LATIN || unicodeBlock === UnicodeBlock.LATIN_1_SUPPLEMENT || unicodeBlock === UnicodeBlock.LATIN_EXTENDED_A || unicodeBlock === UnicodeBlock.LATIN_EXTENDED_B || unicodeBlock === UnicodeBlock.LATIN_EXTENDED_ADDITIONAL)
    }

    private fun isCJKUnicodeBlock(block: UnicodeBlock): Boolean {
        return (block === UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || block === UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || block === UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || block === UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || block === UnicodeBlock.CJK_RADICALS_SUPPLEMENT || block === UnicodeBlock.CJK_COMPATIBILITY || block === UnicodeBlock.CJK_COMPATIBILITY_FORMS || block === UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || block === UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT)
    }

    private fun isKoreanUnicodeBlock(unicodeBlock: UnicodeBlock): Boolean {
        return (unicodeBlock === UnicodeBlock.HANGUL_SYLLABLES || unicodeBlock === UnicodeBlock.HANGUL_JAMO || unicodeBlock === UnicodeBlock.HANGUL_COMPATIBILITY_JAMO)
    }

    private fun isJapanesePhoneticUnicodeBlock(unicodeBlock: UnicodeBlock): Boolean {
        return (unicodeBlock === UnicodeBlock.KATAKANA || unicodeBlock === UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS || unicodeBlock === UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || unicodeBlock === UnicodeBlock.HIRAGANA)
    }
}
