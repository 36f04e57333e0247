/*
 * Checks that printed file sizes keep two decimals, with 1084 MB printed as 1.05GB rather than
 * rounded up, and that uppercase amounts use the rounded value.
 */
package com.dorvaren.info.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {

    @Test
    public void fileSizesKeepTheirHundredths() {
        assertEquals("1.50MB", FormatUtils.getPrintSize(1536L * 1024));
        assertEquals("1.05GB", FormatUtils.getPrintSize(1024L * 1024 * 1084));
    }

    @Test
    public void uppercaseAmountTakesTheFenOfTheRoundedAmount() {
        assertEquals("伍角柒分", FormatUtils.digitUppercase(0.57));
    }
}
