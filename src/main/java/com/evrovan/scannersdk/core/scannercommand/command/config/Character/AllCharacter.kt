/*
 * Converts between text that writes control characters as space-separated names and the raw
 * characters themselves. Each name's index in myAllCharacter is the character code it stands for,
 * so GetAllChart and GetAllText are inverse mappings over codes 0 to 32.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Character

object AllCharacter {
    /**
     * The position is the code, for example "NUL" at 0, "CR" at 13 and "SP" at 32, so the names
     * must stay unique and in this order.
     */
    val myAllCharacter = arrayOf("NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "TH", "LF", "VT", "FF", "CR", "SO", "SI", "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "TB", "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US", "SP")

    fun GetAllChart(text: String): String {
        // Splitting on single spaces means the tokens are rejoined with no separator, so "STX A
        // CR" becomes char 2, then "A", then char 13.
        val character = text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var allCharacter = ""
        for (x in character.indices) {
            var isFound = false
            for (y in myAllCharacter.indices) {
                if (character[x] == myAllCharacter[y]) {
                    allCharacter += y.toChar()
                    isFound = true
                }
            }
            if (!isFound) {
                allCharacter += character[x]
            }
        }
        return allCharacter
    }

    fun GetAllText(allChar: String): String {
        val character = allChar.toCharArray()
        var allText = ""

        for (x in character.indices) {
            var isFound = false
            for (y in myAllCharacter.indices) {
                if (character[x].code == y) {
                    // Every output token is followed by a space, and the trim below drops the last
                    // one, so char 2 then "A" gives "STX A".
                    allText = allText + myAllCharacter[y] + " "
                    isFound = true
                }
            }
            if (!isFound) {
                allText = allText + character[x] + " "
            }
        }
        return allText.trim { it <= ' ' }
    }
}
