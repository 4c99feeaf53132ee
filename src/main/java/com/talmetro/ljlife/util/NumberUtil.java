/*
 * Turns a hundredths amount string into two decimals: "1234" gives 12.34.
 */
package com.talmetro.ljlife.util;

import java.text.DecimalFormat;

public class NumberUtil {

    public static String getTotalFee(String total_fee) {
        DecimalFormat df = new DecimalFormat("0.00");
        double d1 = Double.parseDouble(total_fee) / 100;
        return df.format(d1);
    }

}
