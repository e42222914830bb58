/*
 * Turns byte counts into readable size text and ratios. formatBytes and formatBytesPrecise divide
 * by the largest 1024-based unit the count reaches and round half-up through BigDecimal.
 * splitSizeParts and splitSizePartsKb switch units at 1000 while still dividing by 1024, then pick
 * one of three shared DecimalFormat instances by magnitude. formatWithPattern switches at 1024 and
 * formats with a caller-given pattern. The DecimalFormat fields are prepared once in the static
 * initializer, and the static resultParts/resultBuffer pair is shared scratch state that
 * formatFileSizeSynchronized uses under a lock on resultParts.
 */
package com.jalvavo.basemodule.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ByteFormatUtils {

    /**
     * Unit labels that splitSizeParts and splitSizePartsKb store in result[1]; they are mutable
     * statics, so every caller sees the same values.
     */
    static String UNIT_MB = "";
    static String UNIT_KB = "";
    static String UNIT_GB = "";
    static String UNIT_BYTE = "";

    /**
     * Scratch array and buffer reused by formatFileSizeSynchronized; both are guarded by the lock
     * on resultParts, so they are only consistent while that lock is held.
     */
    static String[] resultParts  = new String[2];;
    static StringBuffer resultBuffer  = new StringBuffer();

    public static final long BYTES_PER_KB = 1024;
    public static final long BYTES_PER_MB = 1024 * 1024;
    /**
     * 1024 * 1024 * 1024 is computed in int and equals 1,073,741,824, which still fits below
     * Integer.MAX_VALUE before widening to long.
     */
    public static final long BYTES_PER_GB = 1024 * 1024 * 1024;

    /**
     * Negative input returns early. Otherwise the first threshold the count reaches, tested from
     * GB downward, picks the divisor, and the double quotient is wrapped in BigDecimal and rounded
     * half-up to decimalPlaces. Example: 1536 bytes fails the GB and MB tests and passes the KB
     * test; 1536 / 1024.0 = 1.5, and with decimalPlaces 2 the rounded value prints as 1.50.
     * Exactly 0 and counts from 1 to 1023 take the last two returns without any division.
     */
    public static String formatBytes(long bytes, int decimalPlaces) {
        if (bytes < 0) {
            return "";
        } else if (bytes >= BYTES_PER_GB) {
            return String.format("", (new BigDecimal(bytes / (double) BYTES_PER_GB).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toString()));
        } else if (bytes >= BYTES_PER_MB) {
            return String.format("", (new BigDecimal(bytes / (double) BYTES_PER_MB).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toString()));
        } else if (bytes >= BYTES_PER_KB) {
            return String.format("", (new BigDecimal(bytes / (double) BYTES_PER_KB).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toString()));
        } else if (bytes == 0) {
            return "";
        }
        return "";
    }

    /**
     * Returns a fraction, not a percentage: 250 of 1000 with decimalPlaces 2 gives 0.25. Negative
     * bytes give 0, and a max of zero or less returns bytes itself as a float, so the division
     * never runs on a zero denominator.
     */
    public static float percentOf(long bytes, long max, int decimalPlaces) {
        if (bytes < 0) {
            return 0;
        } else if (max <= 0) {
            return bytes;
        } else {
            return new BigDecimal(bytes / (double) max).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).floatValue();
        }
    }

    /**
     * Same unit selection and half-up rounding as formatBytes, with the divisor cast to double
     * before dividing; 3 * 1,048,576 bytes takes the MB branch and rounds 3.0 to the requested
     * scale.
     */
    public static String formatBytesPrecise(long bytes, int decimalPlaces) {
        if (bytes < 0) {
            return "";
        } else if (bytes >= BYTES_PER_GB) {
            return String.format("", (new BigDecimal(bytes / ((double) BYTES_PER_GB)).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toString()));
        } else if (bytes >= BYTES_PER_MB) {
            return String.format("", (new BigDecimal(bytes / ((double) BYTES_PER_MB)).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toString()));
        } else if (bytes >= BYTES_PER_KB) {
            return String.format("", (new BigDecimal(bytes / ((double) BYTES_PER_KB)).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toString()));
        } else if (bytes == 0) {
            return "";
        }
        return "";
    }

    static DecimalFormat oneDecimalFormat = new DecimalFormat("");
    static DecimalFormat integerFormat;
    static DecimalFormat twoDecimalFormat;
    static DecimalFormat megabyteFormat;

    static {
        // getDecimalFormatSymbols hands back a copy, so the separator change only takes effect
        // once that copy is set back on the format. The same object is then applied to
        // integerFormat and twoDecimalFormat, so all three use '.' whatever the default locale is.
        DecimalFormatSymbols otherSymbols = oneDecimalFormat.getDecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        oneDecimalFormat.setDecimalFormatSymbols(otherSymbols);
        integerFormat = new DecimalFormat("");
        integerFormat.getDecimalFormatSymbols().setDecimalSeparator('.');
        integerFormat.setDecimalFormatSymbols(otherSymbols);
        twoDecimalFormat = new DecimalFormat("");
        twoDecimalFormat.getDecimalFormatSymbols().setDecimalSeparator('.');
        twoDecimalFormat.setDecimalFormatSymbols(otherSymbols);

        // megabyteFormat starts from English symbols and is also forced to use '.'.
        megabyteFormat = new DecimalFormat("", new DecimalFormatSymbols(Locale.ENGLISH));
        DecimalFormatSymbols megabyteSymbols = megabyteFormat.getDecimalFormatSymbols();
        megabyteSymbols.setDecimalSeparator('.');
        megabyteFormat.setDecimalFormatSymbols(megabyteSymbols);
    }

    /**
     * Zero and negative counts return early. Otherwise the count is divided by 1,048,576 and
     * narrowed to float before formatting, so 1,572,864 bytes formats the value 1.5.
     */
    public static String formatMegabytes(long bytes) {
        if (bytes <= 0) {
            return "";
        }
        return megabyteFormat.format((float) (bytes / (double) BYTES_PER_MB)).replaceAll("", "");
    }

    /**
     * Delegates to formatWithPattern, so units switch at 1024 here, unlike the 1000 thresholds of
     * splitSizeParts.
     */
    public static String formatFileSize(long bytes) {
        return formatWithPattern(bytes, "");
    }

    public static String formatFileSizeUnit(long bytes) {
        return formatWithPattern(bytes, "");
    }

    /**
     * Fills the shared resultParts and joins value and unit through the shared buffer. Holding the
     * lock across the split, the reset and the append keeps concurrent callers from overwriting
     * each other's parts before the string is built.
     */
    public static String formatFileSizeSynchronized(long fileS) {
        synchronized (resultParts) {
            splitSizeParts(fileS, resultParts);
            resultBuffer.setLength(0);
            return resultBuffer.append(resultParts[0]).append(resultParts[1]).toString();
        }
    }

    /**
     * 将字节数拆分为数值(result[0])和单位(result[1])两部分
     *
     * @param fileS  数据大小 ，单位：字节
     * @param result 长度至少为2的结果数组
     */
    public static void splitSizeParts(long fileS, String[] result) {
        // Unit steps switch at 1000 but divide by 1024, so 1000 to 1023 bytes show as a KB value
        // below 1; for example, 1000 becomes 0.9765625.
        float fileSizeFactor = 0;
        if (fileS >= 1000) {
            result[1] = UNIT_KB;
            fileSizeFactor = (float) (fileS / 1024.0);
            // The MB step only runs on a KB value of at least 1000, that is from 1,024,000 bytes.
            // The GB test follows it, so a value can step twice, and nothing goes beyond GB.
            if (fileSizeFactor >= 1000) {
                result[1] = UNIT_MB;
                fileSizeFactor = fileSizeFactor / 1024;
            }
            if (fileSizeFactor >= 1000) {
                result[1] = UNIT_GB;
                fileSizeFactor = fileSizeFactor / 1024;
            }

        } else if (fileS >= 100) {
            // Counts from 100 to 999 are also shown in KB; 500 bytes becomes 0.48828125. Only
            // counts under 100, including zero and negatives, keep the byte unit and the raw
            // value.
            fileSizeFactor = (float) (fileS / 1024.0);
            result[1] = UNIT_KB;
        } else {
            fileSizeFactor = fileS;
            result[1] = UNIT_BYTE;
        }

        // The format is picked with strict comparisons. Values above 100 use integerFormat, values
        // above 10 up to exactly 100 use oneDecimalFormat, and 10 or less (including 0.98 from
        // 1000 bytes) use twoDecimalFormat.
        if (fileSizeFactor > 100F) {
            result[0] = integerFormat.format(fileSizeFactor).replaceAll("", "");
        } else if (fileSizeFactor > 10F) {
            result[0] = oneDecimalFormat.format(fileSizeFactor).replaceAll("", "");
        } else {
            result[0] = twoDecimalFormat.format(fileSizeFactor).replaceAll("", "");
        }
    }

    /**
     * 同上，但小于1000字节时也以KB为单位
     *
     * @param fileS  数据大小 ，单位：字节
     * @param result 长度至少为2的结果数组
     */
    public static void splitSizePartsKb(long fileS, String[] result) {
        float fileSizeFactor = 0;
        // Same stepping for KB, MB and GB as splitSizeParts, with a 1000 threshold and a 1024
        // divisor.
        if (fileS >= 1000) {
            result[1] = UNIT_KB;
            fileSizeFactor = (float) (fileS / 1024.0);
            if (fileSizeFactor >= 1000) {
                result[1] = UNIT_MB;
                fileSizeFactor = fileSizeFactor / 1024;
            }
            if (fileSizeFactor >= 1000) {
                result[1] = UNIT_GB;
                fileSizeFactor = fileSizeFactor / 1024;
            }

        } else {
            // Unlike splitSizeParts, every count below 1000, including 0 and negatives, is
            // expressed in KB; 200 bytes becomes 0.1953125.
            fileSizeFactor = (float) (fileS / 1024.0);
            result[1] = UNIT_KB;
        }

        if (fileSizeFactor > 100F) {
            result[0] = integerFormat.format(fileSizeFactor).replaceAll("", "");
        } else if (fileSizeFactor > 10F) {
            result[0] = oneDecimalFormat.format(fileSizeFactor).replaceAll("", "");
        } else {
            result[0] = twoDecimalFormat.format(fileSizeFactor).replaceAll("", "");
        }
    }


    /**
     * Steps through at most three 1024 divisions. Counts under 1024 keep the raw value and a null
     * unit, which the else branch below replaces with a fixed suffix. Example: 5,242,880 bytes
     * gives 5120 after the first division, which reaches 1024 and becomes 5.0 after the second. A
     * new DecimalFormat is built from pattern on each call, so an invalid pattern throws
     * IllegalArgumentException here.
     */
    public static String formatWithPattern(long fileS, String pattern) {
        String fileSizeString = "";
        String fileSizeUnit = null;
        float fileSizeFactor = 0;
        if (fileS >= 1024) {// 1024
            fileSizeUnit = "";
            fileSizeFactor = (float) (fileS / 1024.0);
            if (fileSizeFactor >= 1024) {
                fileSizeUnit = "";
                fileSizeFactor = fileSizeFactor / 1024;
            }
            if (fileSizeFactor >= 1024) {
                fileSizeUnit = "";
                fileSizeFactor = fileSizeFactor / 1024;
            }

        } else {
            fileSizeFactor = fileS;
        }

        DecimalFormat df = new DecimalFormat(pattern);
        StringBuilder sb = new StringBuilder(df.format(fileSizeFactor));
        if (fileSizeUnit != null) {
            sb.append(fileSizeUnit);
        } else {
            sb.append("");
        }
        fileSizeString = sb.toString();
        return fileSizeString;
    }
}
